/*
 * ListView adapter for price quotes. Each Variety's new price and last close are parsed as doubles
 * to decide up or down and to compute a percentage change, which then picks the text colour and
 * tag background. Rows alternate background colours. The items, inflater and context come from
 * BaseListAdapter.
 */
package com.dormerex.licaiapp.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dormerex.licaiapp.R;
import com.dormerex.licaiapp.model.Variety;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.text.DecimalFormat;
import java.util.List;

public class PriceAdapter extends BaseListAdapter<Variety> {
	public PriceAdapter(Context context, List<Variety> items) {
		super(context, items);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Variety variety = m_items.get(position);
		ViewHolder holder;
		if (convertView == null) {
			convertView = m_inflater.inflate(R.layout.quote_item, null);
			holder = new ViewHolder();
			ViewUtils.inject(holder, convertView);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// Odd positions get the fixed tinted colour and even positions white; setting both keeps
		// recycled rows correct.
		if(position % 2 == 1){
			holder.mQuotationLayout.setBackgroundColor(0xfff8f8fa);
		}else{
			holder.mQuotationLayout.setBackgroundColor(m_context.getResources()
					.getColor(R.color.white));
		}
		boolean isUp = true;
		// Both prices must be numeric strings, or parseDouble throws NumberFormatException.
		double double_new_price = Double.parseDouble(variety.getNew_price());
		double double_last_close_price = Double.parseDouble(variety.getLast_close());
		// An unchanged price counts as up, so it shows "+0.00%" in the up style.
		if(double_new_price >= double_last_close_price){
			isUp = true;
		}else{
			isUp = false;
		}
		// 计算涨跌幅
		double change = (double_new_price - double_last_close_price) / double_last_close_price;
		change = change * 100;
		DecimalFormat changeFormat = new DecimalFormat("0.00");
		String changeStr = changeFormat.format(change);
		if(isUp){
			changeStr = "+" + changeStr + "%";
		}else{
			changeStr = changeStr + "%";
		}
		
		holder.mQuoName.setText(variety.getName());
		// A price with no decimal point is shown as received. Otherwise the IXFXCNYAGG label gets
		// three decimals and every other label gets two, so "6.12345" shows as "6.123" or "6.12".
		if(-1 == variety.getNew_price().indexOf(".")){
			holder.mPrice1.setText(variety.getNew_price());
		}else {
			if (variety.getLabel().equals("IXFXCNYAGG")) {
                DecimalFormat number = new DecimalFormat("0.000");
                holder.mPrice1.setText(number.format(Double.parseDouble(variety.getNew_price())));
            } else {
                holder.mPrice1.setText(changeFormat.format(Double.parseDouble(variety.getNew_price())));
            }
		}
		// The price text colour, the change text and the tag drawable all follow the same isUp
		// flag.
		if(isUp){
			holder.mPrice1.setTextColor(0xFFFF6139);
		}else{
			holder.mPrice1.setTextColor(0xFF54D56E);
		}
		holder.mChangePercentage.setText(changeStr);
		if(isUp){
			holder.mPriceTagLayout.setBackgroundResource(R.drawable.red);			
		}else{
			holder.mPriceTagLayout.setBackgroundResource(R.drawable.green);	
		}
		return convertView;
	}
	
	private class ViewHolder {
		@ViewInject(R.id.quotation_item_ly) private RelativeLayout mQuotationLayout;
		@ViewInject(R.id.quo_name) private TextView mQuoName;
		@ViewInject(R.id.price1) private TextView mPrice1;
		@ViewInject(R.id.change_percentage) private TextView mChangePercentage;
		@ViewInject(R.id.price_tag) private RelativeLayout mPriceTagLayout;
	}

}
