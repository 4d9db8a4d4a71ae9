package com.dormerex.licaiapp.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;

import com.dormerex.licaiapp.R;

/**
 * Title bar with a left button (R.id.iv_ex_back) and a right button (R.id.iv_ex_talk). Hosts
 * handle both in one OnClickListener by the button id.
 */
public class ExchangeCircleBar extends RelativeLayout {

	public ExchangeCircleBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	private void init(Context context) {
		LayoutInflater.from(context).inflate(R.layout.view_exchange_circle_bar, this, true);
	}

	public void setLeftButtonListener(View.OnClickListener listener) {
		findViewById(R.id.iv_ex_back).setOnClickListener(listener);
	}

	public void setRightButtonListener(View.OnClickListener listener) {
		findViewById(R.id.iv_ex_talk).setOnClickListener(listener);
	}
}
