package com.dormerex.licaiapp.utils;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.provider.MediaStore;

/**
 * Camera and album helpers.
 */
public class AlbumUtils {

	/**
	 * Starts the camera to take a picture into output; the result comes back with requestCode.
	 */
	public static void openCamera(Activity activity, int requestCode, Uri output) {
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		// With EXTRA_OUTPUT the camera writes the full picture to output, so the result intent
		// need not carry the image.
		intent.putExtra(MediaStore.EXTRA_OUTPUT, output);
		activity.startActivityForResult(intent, requestCode);
	}

	/**
	 * Decodes the picture at path down-sampled and crops it to a width x height thumbnail. Returns
	 * null when the file cannot be decoded.
	 */
	public static Bitmap getImageThumbnail(String path, int width, int height) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		// Bounds only: fills outWidth and outHeight without allocating pixels.
		BitmapFactory.decodeFile(path, options);
		int sample = 1;
		if (options.outWidth > 0 && options.outHeight > 0) {
			int w = options.outWidth / width;
			int h = options.outHeight / height;
			// Uses the smaller ratio so both sides stay at least the target size. For example,
			// 4000x3000 to 200x200 gives min(20, 15) = 15, which the decoder rounds down to a
			// power of two.
			sample = Math.max(1, Math.min(w, h));
		}
		options.inJustDecodeBounds = false;
		options.inSampleSize = sample;
		Bitmap bitmap = BitmapFactory.decodeFile(path, options);
		if (bitmap == null) {
			return null;
		}
		// Centre-crops to width x height. OPTIONS_RECYCLE_INPUT recycles the decoded bitmap, so it
		// must not be used afterwards.
		return ThumbnailUtils.extractThumbnail(bitmap, width, height,
				ThumbnailUtils.OPTIONS_RECYCLE_INPUT);
	}
}
