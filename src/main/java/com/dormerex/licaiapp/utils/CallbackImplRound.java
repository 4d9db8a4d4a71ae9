/*
 * Shows the loaded bitmap, including a null after a failed load, in the given ImageView on the
 * thread that called loadBitmap.
 */
package com.dormerex.licaiapp.utils;

import android.graphics.Bitmap;
import android.widget.ImageView;

public class CallbackImplRound implements AsyncRoundImageLoader.ImageCallback {
	private ImageView imageView;

	public CallbackImplRound(final ImageView imageView) {
		this.imageView = imageView;
	}

	@Override
	public void imageLoaded(final Bitmap bitmap) {
		imageView.setImageBitmap(bitmap);
	}
}
