/*
 * getView reuses a row and its Holder from the view's tag. The xUtils ViewUtils.inject call fills
 * the Holder's fields from their @ViewInject ids.
 */
package com.dormerex.licaiapp.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dormerex.licaiapp.R;
import com.dormerex.licaiapp.model.ETF;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.ArrayList;

/**
 * Plain list adapter for ETF holdings: one row per day with the date, the holding in tonnes and
 * the change from the day before.
 */
public class ETFAdapter extends BaseAdapter {

	LayoutInflater inflter;
	ArrayList<ETF> list;

	public ETFAdapter(Activity context, ArrayList<ETF> list) {
		inflter = LayoutInflater.from(context);
		this.list = list;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Holder holder;
		if (convertView == null) {
			// Inflated with no parent, so the layout parameters on the row's XML root are not
			// applied.
			convertView = inflter.inflate(R.layout.list_item_etf, null);
			holder = new Holder();
			// The holder is stored as the tag, which the else branch reads when the row is
			// recycled.
			convertView.setTag(holder);
			ViewUtils.inject(holder, convertView);
		}else{
			holder = (Holder)convertView.getTag();
		}
		// Every bind sets all three texts, so a reused row shows only the current day.
		holder.dateTextView.setText(list.get(position).getDate());
		holder.totalTextView.setText(list.get(position).getTotal());
		holder.changeTextView.setText(list.get(position).getChange());
		return convertView;
	}
	/**
	 * These ids must exist in list_item_etf, since injection looks them up in that row.
	 */
	static class Holder{
		@ViewInject(R.id.tv_etf_date)
		TextView dateTextView;
		@ViewInject(R.id.tv_etf_total)
		TextView totalTextView;
		@ViewInject(R.id.tv_etf_change)
		TextView changeTextView;
	}

}
