/*
 * Fills a ListView-style list with news rows, each showing a title, a summary and the first
 * picture, which BitmapUtils loads into the row image. Row views are reused: a newly inflated row
 * gets a Holder, filled by xUtils annotation injection and stored as the view's tag, and a
 * recycled row takes its Holder back from that tag.
 */
package com.dormerex.licaiapp.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dormerex.licaiapp.R;
import com.dormerex.licaiapp.model.News;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.ArrayList;

public class NewsAdapter extends BaseAdapter {
    LayoutInflater inflter;
    BitmapUtils bitmapUtils;
    ArrayList<News> list;
    public NewsAdapter(Context applicationContext, ArrayList<News> list) {
        this.inflter = (LayoutInflater.from(applicationContext));
        this.list = list;
        bitmapUtils = new BitmapUtils(applicationContext);
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int pos) {
        return null;
    }

    @Override
    public long getItemId(int pos) {
        return 0;
    }

    /**
     * Only the first entry of getPic() is shown, so each News needs at least one picture for this
     * bind to find an index 0.
     */
    @Override
    public View getView(int pos, View view, ViewGroup viewGroup) {
        Holder holder;
        if (view == null) {
            view = inflter.inflate(R.layout.list_item_news, null);
            holder = new Holder();
            view.setTag(holder);
            // ViewUtils.inject fills the @ViewInject fields of the holder from the inflated view,
            // so list_item_news must contain all three ids.
            ViewUtils.inject(holder,view);
        }else{
            holder = (Holder) view.getTag();
        }
        holder.titleTextView.setText(list.get(pos).getTitle());
        holder.summaryTextView.setText(list.get(pos).getSummary());
        bitmapUtils.display(holder.imageView, list.get(pos).getPic()[0]);
        return view;
    }

    /**
     * Only the ids in the annotations tie each field to a view; the field names play no part in
     * the lookup.
     */
    static class Holder{
        @ViewInject(R.id.image_topic)
        ImageView imageView;

        @ViewInject(R.id.new_title)
        TextView titleTextView;
        @ViewInject(R.id.new_summary)
        TextView summaryTextView;
    }
}
