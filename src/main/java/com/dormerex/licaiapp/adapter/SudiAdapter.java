/*
 * Supplies rows of Sudi briefs to an AdapterView through BaseListAdapter, showing each brief's
 * title with its date and time. Row views are recycled through the convertView tag, and xUtils
 * annotation injection fills their TextViews.
 */
package com.dormerex.licaiapp.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dormerex.licaiapp.R;
import com.dormerex.licaiapp.model.Sudi;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class SudiAdapter extends BaseListAdapter<Sudi> {

    public SudiAdapter(Context context, List<Sudi> items) {
        super(context, items);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final Sudi sudiItem = m_items.get(position);
        ViewHolder holder = null;
        // A new row is inflated, its ViewHolder is injected and stored as the tag, and a recycled
        // row reuses that holder.
        if (convertView == null) {
            convertView = m_inflater.inflate(R.layout.item_sudi, null);
            holder = new ViewHolder();
            ViewUtils.inject(holder, convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();

        }
        // If parsing fails, date stays at the current time. The same Date feeds both the "MM-dd"
        // date text and the "HH:mm" time text.
        Date date = new Date();
        try {
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            date = simpleDateFormat.parse(sudiItem.getTime());
        } catch (ParseException e) {
            e.printStackTrace();
        }
        SimpleDateFormat smp1 = new SimpleDateFormat("MM-dd");
        String dataStr = smp1.format(date);
        holder.date.setText(dataStr);
        SimpleDateFormat smp2 = new SimpleDateFormat("HH:mm");
        String dataTime = smp2.format(date);
        holder.time.setText(dataTime);
        holder.content.setText(sudiItem.getTitle());
        sudiItem.getTime();

        return convertView;
    }

    private class ViewHolder {
        @ViewInject(R.id.date)
        private TextView date;

        @ViewInject(R.id.time)
        private TextView time;

        @ViewInject(R.id.content)
        private TextView content;
    }
}
