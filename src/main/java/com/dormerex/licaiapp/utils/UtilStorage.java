package com.dormerex.licaiapp.utils;

import android.graphics.Bitmap;
import android.os.Environment;

import com.dormerex.licaiapp.app.App;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Locale;

/**
 * Storage helpers: external storage state and the JPEG copies of pictures made for an upload.
 */
public class UtilStorage {

	/**
	 * Path of the external storage, or null when it is not mounted.
	 */
	public static String getSdCardDir() {
		if (checkSdcard()) {
			return Environment.getExternalStorageDirectory().getAbsolutePath();
		}
		return null;
	}

	public static boolean checkSdcard() {
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}

	/** Folder of the upload copies, inside the app's cache. */
	private static File getUploadDir() {
		// The app's own cache needs no storage permission, and the system may clear it when space
		// runs low.
		return new File(App.getContext().getCacheDir(), "upload");
	}

	/**
	 * Writes the bitmap as name.jpg into the upload folder and returns the file.
	 */
	public static File saveBitmap(String name, Bitmap bitmap) throws IOException {
		File dir = getUploadDir();
		// exists() is checked first because mkdirs returns false for a folder that already exists.
		if (!dir.exists() && !dir.mkdirs()) {
			throw new IOException("cannot create " + dir);
		}
		// An existing file of the same name is overwritten.
		File file = new File(dir, name + ".jpg");
		FileOutputStream out = new FileOutputStream(file);
		try {
			// JPEG quality 90 of 100.
			bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
			out.flush();
		} finally {
			out.close();
		}
		return file;
	}

	/**
	 * Deletes every upload copy written by saveBitmap.
	 */
	public static void deleteBitmap() {
		File[] files = getUploadDir().listFiles();
		// listFiles is null when the folder does not exist yet.
		if (files != null) {
			for (File file : files) {
				// A failed delete is ignored; the file stays until the next call.
				file.delete();
			}
		}
	}

	/**
	 * Lower-case text after the last dot of the name, or "" when there is none.
	 */
	public static String getExtension(String fileName) {
		if (fileName == null) {
			return "";
		}
		int dot = fileName.lastIndexOf('.');
		if (dot < 0) {
			return "";
		}
		// Locale.US keeps lower-casing fixed whatever the device locale. For example, "a.b.JPG"
		// gives "jpg" and "x." gives "".
		return fileName.substring(dot + 1).toLowerCase(Locale.US);
	}
}
