package com.dormerex.licaiapp.model;

import android.os.Environment;
import android.widget.ListView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * App-wide paths and shared state. The paths lie in the app's folder on external storage, which
 * is made when this class loads (the logo file and camera photos are written there directly).
 */
public class Constant {
	/**
	 * Resolved once when the class loads, so the paths never follow later storage changes.
	 */
	private static final String APP_DIR = Environment.getExternalStorageDirectory().getAbsolutePath()
			+ File.separator + "licaiapp";

	/** The app logo written at start; also the image attached to shares. */
	public static String filename = APP_DIR + File.separator + "logo.png";
	/** Cache folder: temporary photos; cleared from the settings screen. */
	public static String FILEPATH = APP_DIR + File.separator + "cache";
	/** Temporary photos of a new post. */
	public static String pathDir = APP_DIR + File.separator + "temp";

	/** Shared by the old news lists that sit beside a banner ViewPager. */
	public static boolean flag = false;
	public static List<ListView> listViews = new ArrayList<ListView>();

	static {
		// Making cache also creates the app folder that logo.png is written to. temp is not made
		// here.
		new File(FILEPATH).mkdirs();
	}
}
