package com.dormerex.licaiapp.adapter;

import android.app.Activity;

import com.dormerex.licaiapp.model.PostMe;

import java.util.ArrayList;

/**
 * Lists replies to the user's threads ("评论我的"): the replier's avatar and name, the date and
 * the reply.
 */
public class Comment_MyAdapter extends PostAdapter {
	/**
	 * PostMe rows are shown exactly as any Post; nothing is added.
	 */
	public Comment_MyAdapter(Activity context,ArrayList<PostMe> list) {
		super(context, list);
	}
}
