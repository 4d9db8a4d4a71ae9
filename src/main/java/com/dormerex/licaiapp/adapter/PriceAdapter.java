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

/**
 * Quote list rows showing name, latest price, and change from the last close, colored by
 * direction.
 */
public class PriceAdapter extends BaseListAdapter<Variety> {
	public PriceAdapter(Context context, List<Variety> items) {
		super(context, items);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Variety m_Quotation = m_items.get(position);
		ViewHolder holder;
		if (convertView == null) {
			convertView = m_inflater.inflate(R.layout.quote_item, null);
			holder = new ViewHolder();
			ViewUtils.inject(holder, convertView);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// Odd rows get a light grey background and even rows white, giving alternating stripes.
		if(position % 2 == 1){
			holder.mQuotationLayout.setBackgroundColor(0xfff8f8fa);
		}else{
			holder.mQuotationLayout.setBackgroundColor(m_context.getResources()
					.getColor(R.color.white));
		}
		boolean change_price_Drection = true;
		// Both prices are parsed from strings; text that is not numeric throws
		// NumberFormatException.
		double double_new_price = Double.parseDouble(m_Quotation.getNew_price());
		double double_last_close_price = Double.parseDouble(m_Quotation.getLast_close());
		// An unchanged price counts as up, so it gets "+" and the up color.
		if(double_new_price >= double_last_close_price){
			change_price_Drection = true;
		}else{
			change_price_Drection = false;
		}
		// 计算涨跌幅
		double tem_result_double = (double_new_price - double_last_close_price) / double_last_close_price;
		tem_result_double = tem_result_double * 100;
		DecimalFormat changeFormat = new DecimalFormat("0.00");
		String change_precent = changeFormat.format(tem_result_double);
		if(change_price_Drection){
			change_precent = "+" + change_precent + "%";
		}else{
			change_precent = change_precent + "%";
		}
		
		holder.mQuoName.setText(m_Quotation.getName());
		// Whole-number prices are shown exactly as received; decimals are reformatted.
		if(-1 == m_Quotation.getNew_price().indexOf(".")){
			holder.mPrice1.setText(m_Quotation.getNew_price());
		}else {
			// This label gets three decimals, while every other decimal price gets two.
			if (m_Quotation.getLabel().equals("IXFXCNYAGG")) {
                DecimalFormat number = new DecimalFormat("0.000");
                holder.mPrice1.setText(number.format(Double.parseDouble(m_Quotation.getNew_price())));
            } else {
                holder.mPrice1.setText(changeFormat.format(Double.parseDouble(m_Quotation.getNew_price())));
            }
		}
		if(change_price_Drection){
			holder.mPrice1.setTextColor(0xFFFF6139);
		}else{
			holder.mPrice1.setTextColor(0xFF54D56E);
		}
		holder.mChangePercentage.setText(change_precent);
		if(change_price_Drection){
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
