package com.dormerex.licaiapp.utils;

import android.content.Context;
import android.graphics.Bitmap;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;
import com.dormerex.licaiapp.ui.smart.HeadMpaDeal;

/**
 * Glide transformation that crops an image to a circle: the centre square of the image through
 * AsyncRoundImageLoader's round crop (HeadMpaDeal.toRoundBitmap).
 */
public class GlideCircleTransform extends BitmapTransformation {

	public GlideCircleTransform(Context context) {
		super(context);
	}

	@Override
	protected Bitmap transform(BitmapPool pool, Bitmap toTransform, int outWidth, int outHeight) {
		int size = Math.min(toTransform.getWidth(), toTransform.getHeight());
		// Takes the centre square. For example, 400x300 starts at x 50, y 0 with side 300.
		Bitmap square = Bitmap.createBitmap(toTransform, (toTransform.getWidth() - size) / 2,
				(toTransform.getHeight() - size) / 2, size, size);
		return HeadMpaDeal.toRoundBitmap(square);
	}

	@Override
	public String getId() {
		// Glide keys its cache by this id; one id for every instance, as the transform has no
		// settings.
		return getClass().getName();
	}
}
