package com.dormerex.licaiapp.ui.smart;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Avatar helpers: a blocking image download and the round crop of AsyncRoundImageLoader.
 */
public class HeadMpaDeal {

	/**
	 * Downloads and decodes the image at url. Blocks, so it must run off the main thread. Returns
	 * null when the download or the decoding fails.
	 */
	public static Bitmap getHttpBitmap(String url) {
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(10 * 1000);
			conn.setReadTimeout(10 * 1000);
			conn.setDoInput(true);
			InputStream in = conn.getInputStream();
			try {
				return BitmapFactory.decodeStream(in);
			} finally {
				in.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}

	/**
	 * Clips the bitmap to a rounded rectangle whose corner radius is half the width; for a square
	 * image this gives a circle. Returns null on any exception, including a null input.
	 */
	public static Bitmap toRoundBitmap(Bitmap bitmap) {
		try {
			final int width = bitmap.getWidth();
			final int height = bitmap.getHeight();
			final Bitmap roundConcerImage = Bitmap.createBitmap(width, height,
					Bitmap.Config.ARGB_8888);
			final Canvas canvas = new Canvas(roundConcerImage);
			final Paint paint = new Paint();
			final Rect rect = new Rect(0, 0, width, height);
			final RectF rectf = new RectF(rect);
			paint.setAntiAlias(true);
			paint.setDither(false);
			canvas.drawARGB(0, 0, 0, 0);
			canvas.drawRoundRect(rectf, width / 2, width / 2, paint);
			paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
			canvas.drawBitmap(bitmap, null, rectf, paint);
			return roundConcerImage;
		} catch (final Exception e) {
			e.printStackTrace();
			return null;
		}
	}
}
