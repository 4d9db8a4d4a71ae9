package com.dormerex.licaiapp.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;

/**
 * Bitmap helpers of the app (not xUtils' BitmapUtils).
 */
public class BitmapUtils {

	/**
	 * Returns the bitmap turned by degrees clockwise; the input is recycled when a new bitmap is
	 * made. A null bitmap is returned as is.
	 */
	public static Bitmap rotate(Bitmap bitmap, int degrees) {
		if (bitmap == null || degrees % 360 == 0) {
			return bitmap;
		}
		Matrix matrix = new Matrix();
		// The pivot is the centre. createBitmap sizes the result to the rotated bounds, so 90
		// degrees swaps width and height.
		matrix.setRotate(degrees, bitmap.getWidth() / 2f, bitmap.getHeight() / 2f);
		Bitmap rotated = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(),
				bitmap.getHeight(), matrix, true);
		// createBitmap can return the same object; recycling it then would destroy the result.
		if (rotated != bitmap) {
			bitmap.recycle();
		}
		return rotated;
	}

	/**
	 * Power-of-two inSampleSize for the bounds in options: the picture is halved while it has more
	 * than maxNumOfPixels pixels, but not so far that its short side drops below minSideLength.
	 * A limit of 0 or less is no limit.
	 */
	public static int computeSampleSize(BitmapFactory.Options options, int minSideLength,
			int maxNumOfPixels) {
		int w = options.outWidth;
		int h = options.outHeight;
		if (w <= 0 || h <= 0 || maxNumOfPixels <= 0) {
			return 1;
		}
		int sample = 1;
		// The long product avoids int overflow. For example, 4000x3000 with a limit of 1000000
		// gives 4 (750000 pixels); with minSideLength 1000 it stops at 2, since 3000 / 4 = 750.
		while ((long) (w / sample) * (h / sample) > maxNumOfPixels) {
			int next = sample * 2;
			if (minSideLength > 0 && Math.min(w, h) / next < minSideLength) {
				break;
			}
			sample = next;
		}
		return sample;
	}
}
