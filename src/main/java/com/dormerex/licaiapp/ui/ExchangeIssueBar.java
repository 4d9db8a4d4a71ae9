package com.dormerex.licaiapp.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;

import com.dormerex.licaiapp.R;

/**
 * Title bar of the post editor with a cancel button (R.id.tv_ex_cancel_issue) on the left and a
 * publish button (R.id.tv_ex_think_issue) on the right. Hosts handle both in one OnClickListener
 * by the button id.
 */
public class ExchangeIssueBar extends RelativeLayout {

	public ExchangeIssueBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	private void init(Context context) {
		LayoutInflater.from(context).inflate(R.layout.view_exchange_issue_bar, this, true);
	}

	public void setLeftButtonListener(View.OnClickListener listener) {
		findViewById(R.id.tv_ex_cancel_issue).setOnClickListener(listener);
	}

	public void setRightButtonListener(View.OnClickListener listener) {
		findViewById(R.id.tv_ex_think_issue).setOnClickListener(listener);
	}
}
