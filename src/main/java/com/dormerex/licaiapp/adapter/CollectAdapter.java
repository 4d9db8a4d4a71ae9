/*
 * Supplies ListView rows for a list of CollectNews, each showing a title, summary and picture. On
 * first inflation the xUtils ViewUtils fills a Holder's annotated fields, and the holder is kept
 * as the row's tag so recycled rows skip the lookups. Rows read the list directly by position, and
 * getItem and getItemId return null and 0 for every position.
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
import com.dormerex.licaiapp.model.CollectNews;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.List;

public class CollectAdapter extends BaseAdapter {
    LayoutInflater inflter;
    List<CollectNews> list;
    BitmapUtils bitmapUtils;

    public CollectAdapter(Context context, List<CollectNews> list) {
        this.inflter = LayoutInflater.from(context);
        this.list = list;
        // One BitmapUtils instance is shared by all rows of this adapter.
        bitmapUtils=new BitmapUtils(context);
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int i) {
        return null;
    }

    @Override
    public long getItemId(int i) {
        return 0;
    }

    @Override
    public View getView(int position, View view, ViewGroup viewGroup) {
        Holder holder;
        if (view == null) {
            // The row is inflated without a parent view group.
            view = inflter.inflate(R.layout.list_item_news, null);
            holder=new Holder();
            view.setTag(holder);
            // Fills the Holder fields annotated with @ViewInject with the views of those ids
            // inside the row.
            ViewUtils.inject(holder,view);
        }else {
            holder= (Holder) view.getTag();

        }
        holder.titleTextView.setText(list.get(position).getNews_title());
        holder.summaryTextView.setText(list.get(position).getNews_summary());
        // Loads the news picture for this position into the image view, replacing the picture a
        // recycled row may still show.
        bitmapUtils.display(holder.imageView,list.get(position).getNews_pic());
        return view;
    }

    static class Holder {
        @ViewInject(R.id.image_topic)
        ImageView imageView;
        @ViewInject(R.id.new_title)
        TextView titleTextView;
        @ViewInject(R.id.new_summary)
        TextView summaryTextView;
    }
}
