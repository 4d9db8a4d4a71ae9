/*
 * Counts down on a TextView: each tick shows the whole seconds left and keeps the view
 * unclickable, and the finish makes it clickable again with its prompt text and
 * R.color.toolbar_color.
 */
package com.dormerex.licaiapp.utils;

import android.content.Context;
import android.os.CountDownTimer;
import android.widget.TextView;

import com.dormerex.licaiapp.R;

public class MyCount extends CountDownTimer {
	private TextView view;
	private Context context;

	/**
	 * This constructor leaves view and context null, yet onTick and onFinish dereference both.
	 */
	public MyCount(final long millisInFuture, final long countDownInterval) {
		super(millisInFuture, countDownInterval);
	}

	public MyCount(final long millisInFuture, final long countDownInterval, final TextView view, final Context context) {
		super(millisInFuture, countDownInterval);
		this.view = view;
		this.context = context;
	}

	@Override
	public void onFinish() {
		view.setClickable(true);
		view.clearFocus();
		view.setText("获取验证码");
		view.setTextColor(context.getResources().getColor(R.color.toolbar_color));
	}

	@Override
	public void onTick(final long millisUntilFinished) {
		view.setFocusable(true);
		view.setClickable(false);
		// Integer division truncates, so 59400 ms left shows 59秒.
		view.setText(millisUntilFinished / 1000 + "秒");
		view.setTextColor(context.getResources().getColor(R.color._969696));
	}
}
