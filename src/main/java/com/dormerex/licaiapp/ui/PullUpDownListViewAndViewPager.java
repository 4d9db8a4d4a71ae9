package com.dormerex.licaiapp.ui;

import android.content.Context;
import android.util.AttributeSet;

/**
 * PullUpDownListView for lists whose adapter shows a banner ViewPager as its first row: the
 * refresh header is position 0, the banner position 1, data item n position n + 2. A pull-down
 * only starts on a mostly vertical drag, so the banner keeps its horizontal swipes.
 */
public class PullUpDownListViewAndViewPager extends PullUpDownListView {

	public interface OnRefreshListener extends PullUpDownListView.OnRefreshListener {
	}

	public interface OnPullUpRefreshListener extends PullUpDownListView.OnPullUpRefreshListener {
	}

	public PullUpDownListViewAndViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
