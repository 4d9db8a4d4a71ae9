package com.dormerex.licaiapp.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.LruCache;

import java.io.BufferedInputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * A process-wide memory cache of bitmaps by key, and the downscaling of pictures before upload.
 */
public class BitmapCache {

	/** Longest side, in pixels, of a picture prepared for upload. */
	private static final int UPLOAD_MAX_SIDE = 1000;

	/** Uses an eighth of the heap, counted in kilobytes. */
	private static final LruCache<String, Bitmap> CACHE = new LruCache<String, Bitmap>(
			(int) (Runtime.getRuntime().maxMemory() / 1024 / 8)) {
		@Override
		protected int sizeOf(String key, Bitmap bitmap) {
			// Must use the same unit as the max size, kilobytes. For example, a 1000x1000
			// ARGB_8888 bitmap counts 4000000 / 1024 = 3906.
			return bitmap.getRowBytes() * bitmap.getHeight() / 1024;
		}
	};

	public static Bitmap getBitmapCache(String key) {
		return CACHE.get(key);
	}

	/** A null bitmap is not stored. */
	public static void putBitmapCache(String key, Bitmap bitmap) {
		// LruCache.put throws on a null value.
		if (bitmap != null) {
			CACHE.put(key, bitmap);
		}
	}

	/**
	 * Decodes the picture at path, halving its size until neither side is over
	 * UPLOAD_MAX_SIDE pixels.
	 */
	public static Bitmap revitionImageSize(String path) throws IOException {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		InputStream in = new BufferedInputStream(new FileInputStream(path));
		try {
			// A file that cannot be decoded leaves both bounds at -1, so sample stays 1.
			BitmapFactory.decodeStream(in, null, options);
		} finally {
			in.close();
		}
		int sample = 1;
		// Doubling keeps the sample a power of two, which the decoder uses as is. For example,
		// 4000x3000 gives 4, which decodes to 1000x750.
		while (options.outWidth / sample > UPLOAD_MAX_SIDE
				|| options.outHeight / sample > UPLOAD_MAX_SIDE) {
			sample *= 2;
		}
		options.inJustDecodeBounds = false;
		options.inSampleSize = sample;
		in = new BufferedInputStream(new FileInputStream(path));
		try {
			return BitmapFactory.decodeStream(in, null, options);
		} finally {
			in.close();
		}
	}
}
