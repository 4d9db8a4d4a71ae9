/*
 * Takes a list of any Post subtype. getView reuses the row and its injected Holder, then fills the
 * four views from the item at that position, while xUtils BitmapUtils loads the avatar.
 */
package com.dormerex.licaiapp.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dormerex.licaiapp.R;
import com.dormerex.licaiapp.model.Post;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.ArrayList;

/**
 * Lists forum threads (own or favourite posts, replies and mentions of the user): the author's
 * avatar and name, the date and the message. Row clicks are handled by the host list.
 */
public class PostAdapter extends BaseAdapter {
	private LayoutInflater inflater;
	private BitmapUtils bitmapUtils;
	/**
	 * The wildcard lets subclasses pass lists of AtMe or PostMe. The adapter only reads getters
	 * declared on Post.
	 */
	private ArrayList<? extends Post> list;
	public PostAdapter(Activity context,ArrayList<? extends Post> list) {
		inflater=LayoutInflater.from(context);
		// One BitmapUtils, created from the activity, serves every row of this adapter.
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
			// Uses the same list_comment_item row as CommentViewProvider, so the Holder ids below
			// must exist in that layout.
			convertView=inflater.inflate(R.layout.list_comment_item, null);
			holder=new Holder();
			ViewUtils.inject(holder,convertView);
			convertView.setTag(holder);
		}else{
			holder=(Holder)convertView.getTag();
		}
		bitmapUtils.display(holder.iv, list.get(position).getAvatar());
		holder.tv_author.setText(list.get(position).getAuthor());
		// The date is shown as the text getDateline returns. Nothing formats it here.
		holder.tv_date.setText(list.get(position).getDateline());
		holder.tv_message.setText(list.get(position).getMessage());
		return convertView;
	}
	static class Holder{
		@ViewInject(R.id.author_image)
		private ImageView iv;
		@ViewInject(R.id.author_name)
		private TextView tv_author;
		@ViewInject(R.id.author_time)
		private TextView tv_date;
		@ViewInject(R.id.content)
		private TextView tv_message;
	}
}
