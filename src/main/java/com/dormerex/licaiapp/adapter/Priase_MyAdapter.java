/*
 * ListView adapter for praise records. Each row shows the praiser's avatar, name, date and
 * message. Below them is the praised thread: its author's name in the title colour, a colon, then
 * the thread text. New rows get their views through xUtils annotation injection and are reused
 * through the convertView tag. Avatars are loaded through xUtils BitmapUtils.
 */
package com.dormerex.licaiapp.adapter;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dormerex.licaiapp.R;
import com.dormerex.licaiapp.model.PriaseMe;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.ArrayList;

public class Priase_MyAdapter extends BaseAdapter {
	private LayoutInflater inflater;
	private BitmapUtils bitmapUtils;
	private ArrayList<PriaseMe> list;
	public Priase_MyAdapter(Context context,ArrayList<PriaseMe> list) {
		inflater=LayoutInflater.from(context);
		bitmapUtils=new BitmapUtils(context);
		this.list=list;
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
		if(convertView==null){
			// The row is inflated without a parent, and the holder is stored in the tag, so a
			// recycled convertView skips lookup and injection.
			convertView=inflater.inflate(R.layout.list_item_priase_my, null);
			holder=new Holder();
			// Fills each @ViewInject field of the holder with the view of that id found in
			// convertView.
			ViewUtils.inject(holder,convertView);
			convertView.setTag(holder);
		}else{
			holder=(Holder)convertView.getTag();
		}
		bitmapUtils.display(holder.iv, list.get(position).getAvatar());
		holder.tv_author.setText(list.get(position).getAuthor());
		holder.tv_date.setText(list.get(position).getDateline());
		holder.tv_message.setText(list.get(position).getMessage());
		SpannableStringBuilder ssBuilder=new SpannableStringBuilder();
		SpannableString ss1=new SpannableString(list.get(position).getThread_author());
		// The thread author must be non-null because its length sets the span end. For "Wang" the
		// span covers 0..4, and the line reads "Wang:" followed by the thread message.
		ss1.setSpan(new ForegroundColorSpan(inflater.getContext().getResources().getColor(R.color.main_title)), 0, list.get(position).getThread_author().length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		ssBuilder.append(ss1).append(":");
        ssBuilder.append(list.get(position).getThread_message());
		holder.tv_thread.setText(ssBuilder);
		return convertView;
	}
	/**
	 * Maps each field to its layout id for ViewUtils.inject.
	 */
	static class Holder{
		@ViewInject(R.id.imageView)
		private ImageView iv;
		@ViewInject(R.id.textView)
		private TextView tv_author;
		@ViewInject(R.id.textView1)
		private TextView tv_date;
		@ViewInject(R.id.textView2)
		private TextView tv_message;
		@ViewInject(R.id.textView3)
		private TextView tv_thread;
		
	}
}
