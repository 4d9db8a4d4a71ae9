package com.dormerex.licaiapp.ui;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.dormerex.licaiapp.listener.OnStateChangedListener;

/**
 * On/off switch. A tap only asks the OnStateChangedListener (toggleToOn / toggleToOff); the drawn
 * state changes when the host calls toggleSwitch (animated) or setState (at once).
 */
public class SwitchView extends View {

	/** toggleSwitch value for on. */
	public static final int STATE_SWITCH_ON = 4;
	/** toggleSwitch value for off. */
	public static final int STATE_SWITCH_OFF = 1;

	private static final int COLOR_ON = Color.parseColor("#4CD864");
	private static final int COLOR_OFF = Color.parseColor("#E3E3E3");

	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final RectF rect = new RectF();

	private boolean isOn;
	/** Thumb position, 0 at the left (off) to 1 at the right (on). */
	private float fraction;
	private ValueAnimator animator;
	private OnStateChangedListener listener;

	public SwitchView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setOnStateChangedListener(OnStateChangedListener listener) {
		this.listener = listener;
	}

	/** Shows the state at once, without animation and without calling the listener. */
	public void setState(boolean isOn) {
		if (animator != null) {
			animator.cancel();
		}
		this.isOn = isOn;
		fraction = isOn ? 1f : 0f;
		invalidate();
	}

	/** Moves the switch to on (4) or off (1) with an animation; other values are ignored. */
	public void toggleSwitch(int state) {
		if (state != STATE_SWITCH_ON && state != STATE_SWITCH_OFF) {
			return;
		}
		isOn = state == STATE_SWITCH_ON;
		if (animator != null) {
			animator.cancel();
		}
		animator = ValueAnimator.ofFloat(fraction, isOn ? 1f : 0f);
		animator.setDuration(200);
		animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				fraction = (Float) animation.getAnimatedValue();
				invalidate();
			}
		});
		animator.start();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		float density = getResources().getDisplayMetrics().density;
		int width = resolveSize((int) (52 * density), widthMeasureSpec);
		int height = resolveSize((int) (32 * density), heightMeasureSpec);
		setMeasuredDimension(width, height);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float w = getWidth() - getPaddingLeft() - getPaddingRight();
		float h = getHeight() - getPaddingTop() - getPaddingBottom();
		float left = getPaddingLeft();
		float top = getPaddingTop();
		float radius = h / 2f;

		// Track
		paint.setStyle(Paint.Style.FILL);
		paint.setColor(fraction > 0.5f ? COLOR_ON : COLOR_OFF);
		rect.set(left, top, left + w, top + h);
		canvas.drawRoundRect(rect, radius, radius, paint);

		// Thumb
		float inset = h * 0.06f;
		float thumbRadius = radius - inset;
		float cx = left + radius + (w - 2 * radius) * fraction;
		paint.setColor(Color.WHITE);
		canvas.drawCircle(cx, top + radius, thumbRadius, paint);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (!isEnabled()) {
			return false;
		}
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			return true;
		case MotionEvent.ACTION_UP:
			performClick();
			return true;
		}
		return super.onTouchEvent(event);
	}

	@Override
	public boolean performClick() {
		super.performClick();
		if (listener != null) {
			if (isOn) {
				listener.toggleToOff(this);
			} else {
				listener.toggleToOn(this);
			}
		}
		return true;
	}
}
