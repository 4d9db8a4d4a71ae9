package com.dormerex.licaiapp.utils;

import android.app.Activity;
import android.content.Context;
import android.util.DisplayMetrics;

/**
 * Screen size helpers.
 */
public class WindowSize {

	public static int dip2px(Context context, int dp) {
		float density = context.getResources().getDisplayMetrics().density;
		// Adding 0.5 rounds to nearest. For example, 3 dp at density 1.5 gives 4.5 + 0.5, which is
		// 5.
		return (int) (dp * density + 0.5f);
	}

	/**
	 * {width, height} of an image as wide as the screen with the given width / height ratio.
	 */
	public static int[] getImageHWSize(Activity activity, float ratio) {
		DisplayMetrics dm = new DisplayMetrics();
		activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
		int width = dm.widthPixels;
		// Truncates. For example, a width of 1080 with ratio 16/9 gives a height of 607.
		int height = (int) (width / ratio);
		return new int[] { width, height };
	}
}
