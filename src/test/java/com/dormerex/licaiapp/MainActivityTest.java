/*
 * Builds MainActivity once and waits until the home page has shown backend quote text. It then
 * prints all visible text and saves a PNG screenshot of the window as a record of the first
 * screen. Finally it taps each of the five bottom tabs and checks that the pager page and the tab
 * label colour follow each tap.
 */
package com.dormerex.licaiapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

import backend.Backend;

/** The start: README's start command runs this class. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MainActivityTest {

	@BeforeClass
	public static void startBackend() {
		// Started before any activity is built, so the home page's first requests already have a
		// server to answer them.
		Backend.start();
	}

	@Test
	public void startsOnHomeWithBackendDataAndEachTabOpens() throws Exception {
		final MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		final View root = activity.getWindow().getDecorView();
		// Each poll idles the main looper, which delivers the answers of requests the app ran on
		// real threads; the limit is ten seconds.
		Host.waitFor("home quotes", () -> Host.texts(root).contains("黄金"));

		System.out.println("---- first screen ----\n" + Host.texts(root) + "----");
		// The size comes from the decor view as laid out by setup(); with the NATIVE graphics
		// mode, draw() renders real pixels into the bitmap.
		Bitmap shot = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(shot));
		// The path is relative to the working directory, so FileOutputStream throws if target/
		// does not exist.
		File png = new File("target/start.png");
		try (FileOutputStream out = new FileOutputStream(png)) {
			shot.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("screenshot: " + png.getAbsolutePath());

		ViewPager pager = (ViewPager) activity.findViewById(R.id.content_layout);
		int[] tabs = {R.id.llyt_shopping, R.id.llyt_index, R.id.llyt_search, R.id.llyt_person, R.id.llyt_main_page};
		int[] labels = {R.id.main_text_button1, R.id.main_text_button2, R.id.main_text_button3, R.id.main_text_button4,
				R.id.tv_main_page_home};
		// Pager index expected after each tap, in the same order as tabs; home comes last, so
		// every tap moves away from the page before it.
		int[] pages = {1, 2, 3, 4, 0};
		for (int i = 0; i < tabs.length; i++) {
			activity.findViewById(tabs[i]).performClick();
			// The condition holds at once: this only idles the main looper once, so the work the
			// click posted runs before the checks.
			Host.waitFor("page", () -> true);
			assertEquals(pages[i], pager.getCurrentItem());
			// The selected tab's label is expected in toolbar_color.
			assertEquals(activity.getResources().getColor(R.color.toolbar_color),
					((TextView) activity.findViewById(labels[i])).getCurrentTextColor());
		}
		assertTrue(pager.getAdapter().getCount() == 5);
	}
}
