package com.dormerex.licaiapp.ui.smart;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.dormerex.licaiapp.utils.AsyncRoundImageLoader;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Avatar helpers: a blocking image download and the round crop of AsyncRoundImageLoader.
 */
public class HeadMpaDeal {

	/**
	 * One shared loader; only its round crop is used here.
	 */
	private static final AsyncRoundImageLoader ROUND = new AsyncRoundImageLoader();

	/**
	 * Downloads and decodes the image at url. Blocks, so it must run off the main thread. Returns
	 * null when the download or the decoding fails.
	 */
	public static Bitmap getHttpBitmap(String url) {
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(url).openConnection();
			// 10 s to connect and 10 s per read, so a stalled server ends in null instead of
			// blocking forever.
			conn.setConnectTimeout(10 * 1000);
			conn.setReadTimeout(10 * 1000);
			conn.setDoInput(true);
			InputStream in = conn.getInputStream();
			try {
				return BitmapFactory.decodeStream(in);
			} finally {
				// Closed even when decoding throws, before the outer finally disconnects.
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

	/** The round crop of AsyncRoundImageLoader; null for a null input. */
	public static Bitmap toRoundBitmap(Bitmap bitmap) {
		return ROUND.toRoundBitmap(bitmap);
	}
}
