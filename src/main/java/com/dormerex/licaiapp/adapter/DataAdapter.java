/*
 * Shows a ListView of DataInfo rows with title, summary and a placeholder picture that alternates
 * by row parity. Row views are reused through a Holder stored as the view tag, with its fields
 * filled by xUtils ViewInject annotations.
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
import com.dormerex.licaiapp.model.DataInfo;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.ArrayList;

public class DataAdapter extends BaseAdapter {

	LayoutInflater inflter;
	ArrayList<DataInfo> list;
	BitmapUtils bitmapUtils;
	
	public DataAdapter(Context context, ArrayList<DataInfo> list) {
		inflter = LayoutInflater.from(context);
		this.list = list;
		bitmapUtils = new BitmapUtils(context);
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		// Every row returns a null item and id 0, so rows can't be looked up through these.
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Holder holder;
		// New rows are inflated and injected once. Recycled rows reuse the Holder from their tag.
		if (convertView == null) {
			convertView = inflter.inflate(R.layout.list_item_news, null);
			holder = new Holder();
			convertView.setTag(holder);
			ViewUtils.inject(holder, convertView);
		}else{
			holder = (Holder)convertView.getTag();
		}
		holder.titleTextView.setText(list.get(position).getTitle());
		holder.summaryTextView.setText(list.get(position).getSummary());
		// Odd positions get pic_calendar_zw and even ones the blue picture, so row 0 is blue and
		// row 1 is not.
		if (position%2 == 1) {
			holder.imageView.setImageResource(R.mipmap.pic_calendar_zw);
		}else {
			holder.imageView.setImageResource(R.mipmap.pic_calender_zw_blue);
		}
		return convertView;
	}
	/**
	 * Each field is bound by ViewInject to the view with the given id in list_item_news.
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
