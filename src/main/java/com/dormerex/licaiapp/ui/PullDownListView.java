package com.dormerex.licaiapp.ui;

import android.content.Context;
import android.util.AttributeSet;

/**
 * PullUpDownListView without the load-more footer: one refresh header row (position 0), so data
 * item n is at position n + 1.
 */
public class PullDownListView extends PullUpDownListView {

	public interface OnRefreshListener extends PullUpDownListView.OnRefreshListener {
	}

	public PullDownListView(Context context, AttributeSet attrs) {
		super(context, attrs, false);
	}
}
