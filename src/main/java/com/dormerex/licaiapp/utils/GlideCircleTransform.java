package com.dormerex.licaiapp.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;

/**
 * Glide transformation that crops an image to a circle: the centre square of the image is drawn
 * through a round mask, as AsyncRoundImageLoader.toRoundBitmap does.
 */
public class GlideCircleTransform extends BitmapTransformation {

	public GlideCircleTransform(Context context) {
		super(context);
	}

	@Override
	protected Bitmap transform(BitmapPool pool, Bitmap toTransform, int outWidth, int outHeight) {
		int size = Math.min(toTransform.getWidth(), toTransform.getHeight());
		int x = (toTransform.getWidth() - size) / 2;
		int y = (toTransform.getHeight() - size) / 2;

		Bitmap result = pool.get(size, size, Bitmap.Config.ARGB_8888);
		if (result == null) {
			result = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
		}
		Canvas canvas = new Canvas(result);
		Paint paint = new Paint();
		RectF rectf = new RectF(0, 0, size, size);
		paint.setAntiAlias(true);
		paint.setDither(false);
		canvas.drawARGB(0, 0, 0, 0);
		canvas.drawRoundRect(rectf, size / 2, size / 2, paint);
		// SRC_IN keeps the image only where the round shape was drawn.
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
		canvas.drawBitmap(toTransform, new Rect(x, y, x + size, y + size), rectf, paint);
		return result;
	}

	@Override
	public String getId() {
		return getClass().getName();
	}
}
