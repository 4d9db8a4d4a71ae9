/*
 * Loads images by URL, makes them round, and caches them at two levels: a static in-memory map of
 * soft references and raw downloaded files in a folder on external storage, both keyed by one name
 * taken from the URL. loadBitmap checks memory, then disk, and returns a bitmap at once on a hit.
 * Otherwise it returns null and queues a download on a background thread. The rounded result is
 * cached and handed to the ImageCallback through a Handler on the thread that called loadBitmap.
 */
package com.dormerex.licaiapp.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.SoftReference;
import java.net.URL;
import java.util.HashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class AsyncRoundImageLoader {
	/**
	 * Shared by all instances and written from both the caller and the download thread; an entry
	 * whose bitmap was reclaimed counts as a miss, and the disk is tried next.
	 */
	public static HashMap<String, SoftReference<Bitmap>> imageCache = null;
	private static String FILEPATH;
	/**
	 * One worker thread per loader, so its downloads run one after another in submission order.
	 */
	private ExecutorService service = Executors.newSingleThreadExecutor();

	public AsyncRoundImageLoader() {
		if (AsyncRoundImageLoader.imageCache == null) {
			AsyncRoundImageLoader.imageCache = new HashMap<String, SoftReference<Bitmap>>();
		}
		// Reassigned on every construction; nothing here creates this folder, and if it is missing
		// createNewFile throws and the download yields null.
		AsyncRoundImageLoader.FILEPATH = Environment
				.getExternalStorageDirectory().getAbsolutePath()
				+ "/biobank/cache/";
	}

	public Bitmap loadBitmap(final String imageUrl,
			final ImageCallback imagecallback) {
		// The no-argument Handler binds to the calling thread's Looper, so loadBitmap must run on
		// a thread with a Looper, and the callback runs on that thread.
		final Handler handler = new Handler() {
			@Override
			public void handleMessage(final Message msg) {
				imagecallback.imageLoaded((Bitmap) msg.obj);
			}
		};
		// The key comes from the last path segment: .../avatar.png gives avatar (text before the
		// first dot), while .../show?id=42 gives id=42 (text after the first question mark); the
		// same key names the disk file.
		final String[] pathSegments = imageUrl.split("\\/");
		final String lastSegment = pathSegments[pathSegments.length - 1];
		String key;
		if (lastSegment.contains("?")) {
			key = lastSegment.split("\\?")[1];
		} else {
			key = lastSegment.split("\\.")[0];
		}
		final String imageName = key;
		Bitmap cached = null;
		if (AsyncRoundImageLoader.imageCache.containsKey(imageName)) {
			final SoftReference<Bitmap> softReference = AsyncRoundImageLoader.imageCache
					.get(imageName);
			cached = softReference.get();
			if (cached != null) {
				return cached;
			}
		}
		final File file = new File(AsyncRoundImageLoader.FILEPATH + imageName);
		if (file.exists()) {
			// The file holds the raw download, so rounding is redone on each disk hit; a file that
			// fails to decode falls through to the background task.
			cached = toRoundBitmap(BitmapFactory
					.decodeFile(AsyncRoundImageLoader.FILEPATH + imageName));
			if (cached != null) {
				AsyncRoundImageLoader.imageCache.put(imageName,
						new SoftReference<Bitmap>(cached));
				return cached;
			}
		}
		service.submit(new Runnable() {
			public void run() {
				final Bitmap bitmap = loadImageFromUrl(imageUrl, imageName);
				// A failed download gives a null bitmap, toRoundBitmap returns null, and that null
				// is cached and passed to the callback.
				final Bitmap roundBitmap = toRoundBitmap(bitmap);
				AsyncRoundImageLoader.imageCache.put(imageName,
						new SoftReference<Bitmap>(roundBitmap));
				// 通知Handler图片加载完毕,handler回通知调用者
				final Message message = handler.obtainMessage(0, roundBitmap);
				handler.sendMessage(message);
			}

		});
		// Null tells the caller the image will arrive later through the callback.
		return null;
	}

	/**
	 * Any exception, including one from a null input, is caught and yields null.
	 */
	public Bitmap toRoundBitmap(final Bitmap bitmap) {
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
			// The rounded rectangle is drawn first as an opaque mask, and SRC_IN keeps the
			// bitmap's pixels only inside it, so a 100x100 image with radius 50 becomes a circle.
			canvas.drawRoundRect(rectf, width / 2, width / 2, paint);
			paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
			canvas.drawBitmap(bitmap, null, rectf, paint);
			return roundConcerImage;
		} catch (final Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * Writes the stream to the cache file only when that file is absent, then decodes the file
	 * rather than the stream; any exception prints its trace and returns null.
	 */
	public static Bitmap loadImageFromUrl(final String urlPath,
			final String imageName) {
		Bitmap bitmap = null;
		InputStream inputStream = null;
		try {
			final URL url = new URL(urlPath);
			inputStream = url.openStream();
			final File file = new File(
					AsyncRoundImageLoader.FILEPATH + imageName);
			// If the copy fails partway, the partial file is deleted so a later call fetches again.
			if (!file.exists()) {
				file.createNewFile();
				final FileOutputStream outputStream = new FileOutputStream(file);
				final byte[] buf = new byte[1024];
				int len = 0;
				try {
					while ((len = inputStream.read(buf)) != -1) {
						outputStream.write(buf, 0, len);
					}
				} catch (final IOException e) {
					outputStream.close();
					file.delete();
					throw e;
				}
				outputStream.close();
			}
			bitmap = BitmapFactory
					.decodeFile(AsyncRoundImageLoader.FILEPATH + imageName);
			return bitmap;
		} catch (final Exception e) {
			e.printStackTrace();
			return bitmap;
		} finally {
			try {
				// Closed in finally so the network stream is released on every path, while the
				// file stream is closed inside the copy.
				if (inputStream != null) {
					inputStream.close();
				}
			} catch (final IOException e) {
				e.printStackTrace();
			}
		}

	}

	public interface ImageCallback {
		public void imageLoaded(Bitmap bitmap);
	}

}
