package com.dormerex.licaiapp.adapter;

import android.app.Activity;

import com.dormerex.licaiapp.model.AtMe;

import java.util.ArrayList;

/**
 * Lists posts that mention the user ("提到我的"): the poster's avatar and name, the date and the
 * message.
 */
public class Mention_MyAdapter extends PostAdapter {
	/**
	 * AtMe rows are shown exactly as any Post; nothing is added.
	 */
	public Mention_MyAdapter(Activity context,ArrayList<AtMe> list) {
		super(context, list);
	}
}
