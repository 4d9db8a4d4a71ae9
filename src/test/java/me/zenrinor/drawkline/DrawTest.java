/*
 * Robolectric tests of drawing over a product chart. The first opens DrawActivity from
 * QuotationDetail's draw button, draws shapes and text by dispatching touch events to the board,
 * undoes one shape and checks pixel colours in the saved JPEG. The second covers the back button
 * with an open text box, an empty board and a drawn board. Backend.start makes the JVM send HTTP
 * through a local server, so QuotationDetail's requests get answers. DrawActivity.sourceBitmap is
 * static and must hold a bitmap before DrawActivity is built.
 */
package me.zenrinor.drawkline;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Environment;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.dormerex.licaiapp.Host;
import com.dormerex.licaiapp.QuotationDetail;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

import backend.Backend;

/** Drawing over a product's chart (DrawActivity, DrawKLineFragment, DrawView). */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "xxhdpi")
public class DrawTest {

	/**
	 * Expected colours in the saved picture; near accepts each channel within 39 of these, so JPEG
	 * loss and antialiasing still match.
	 */
	private static final int RED = Color.parseColor("#ef8892");
	private static final int YELLOW = Color.parseColor("#efe788");
	private static final int BLUE = Color.parseColor("#3bb6fc");

	@BeforeClass
	public static void startBackend() {
		Backend.start();
	}

	/** 画线 on a product's detail: shapes and text in each colour, undo, save to a picture file. */
	@Test
	public void drawsShapesAndTextOverTheChartUndoesAndSaves() throws Exception {
		final QuotationDetail detail = Robolectric.buildActivity(QuotationDetail.class,
				new Intent().putExtra("label", "XAUUSD")).setup().get();
		// Waits until the title shows the product name, so the quotation has loaded before the
		// draw button is clicked.
		Host.waitFor("price", () -> "黄金".equals(((TextView) detail.findViewById(com.dormerex.licaiapp.R.id.tv_ex_title)).getText().toString()));
		detail.findViewById(com.dormerex.licaiapp.R.id.ll_huaxian).performClick();
		// The click's intent is only recorded by the shadow; the test builds DrawActivity itself
		// from that intent.
		Intent open = shadowOf(detail).getNextStartedActivity();
		assertEquals(DrawActivity.class.getName(), open.getComponent().getClassName());
		assertNotNull("the chart screenshot", DrawActivity.sourceBitmap);

		DrawActivity draw = Robolectric.buildActivity(DrawActivity.class, open).setup().get();
		// Touch coordinates are fractions of the board's size, so layout must have given it a
		// width first.
		Host.waitFor("board", () -> board(draw).getWidth() > 0);
		View board = board(draw);
		int w = board.getWidth(), h = board.getHeight();

		// Popup button ids are shared across popups: in the colour popup, btn_circle,
		// btn_rectangle and btn_arrow pick red, yellow and blue. Shape and colour are picked
		// before each drag.
		pick(draw, R.id.btn_shape, R.id.btn_rectangle);
		pick(draw, R.id.btn_color, R.id.btn_circle); // red
		drag(board, w * 0.1f, h * 0.1f, w * 0.4f, h * 0.3f);
		pick(draw, R.id.btn_shape, R.id.btn_arrow);
		pick(draw, R.id.btn_color, R.id.btn_rectangle); // yellow
		drag(board, w * 0.1f, h * 0.5f, w * 0.5f, h * 0.5f);
		pick(draw, R.id.btn_shape, R.id.btn_circle);
		pick(draw, R.id.btn_color, R.id.btn_arrow); // blue
		drag(board, w * 0.6f, h * 0.1f, w * 0.9f, h * 0.3f);

		draw.findViewById(R.id.btn_text).performClick();
		pick(draw, R.id.btn_color, R.id.btn_rectangle); // yellow
		// In text mode the first tap opens an EditText in rl_main at that point; a tap elsewhere
		// commits its text and removes the box.
		tap(board, w * 0.1f, h * 0.7f);
		EditText box = editText(draw);
		box.setText("支撑位");
		tap(board, w * 0.5f, h * 0.9f);
		assertEquals(null, editText(draw));

		// One more rectangle, then undo takes it away again.
		pick(draw, R.id.btn_shape, R.id.btn_rectangle);
		drag(board, w * 0.6f, h * 0.5f, w * 0.9f, h * 0.6f);
		// Undo removes only the last shape, the yellow rectangle checked at the end.
		draw.findViewById(R.id.btn_back).performClick();

		// The checks below assume Pictures is empty beforehand: the copy takes the first file and
		// exactly one .jpg is expected.
		File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
		draw.findViewById(R.id.btn_save).performClick();
		// Keeps a copy of the saved picture under target for looking at by hand.
		java.nio.file.Files.copy(dir.listFiles()[0].toPath(), new File("target/draw-saved.jpg").toPath(),
				java.nio.file.StandardCopyOption.REPLACE_EXISTING);
		assertTrue(draw.isFinishing());
		assertTrue(ShadowToast.getTextOfLatestToast().startsWith("已保存到" + dir.getAbsolutePath()));
		File[] saved = dir.listFiles((d, name) -> name.endsWith(".jpg"));
		assertEquals(1, saved.length);
		byte[] jpeg = java.nio.file.Files.readAllBytes(saved[0].toPath());
		Bitmap picture = BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length);
		// The picture is saved at the board's width, so board fractions locate pixels in it.
		assertEquals(w, picture.getWidth());
		// Sample points: the rectangle's left side at mid height (0.1w, 0.2h), the arrow's
		// midpoint (0.3w, 0.5h) and the left side of the circle's drag box at mid height (0.6w,
		// 0.2h).
		assertTrue("red rectangle", near(picture.getPixel((int) (w * 0.1f), (int) (h * 0.2f)), RED));
		assertTrue("yellow arrow", near(picture.getPixel((int) (w * 0.3f), (int) (h * 0.5f)), YELLOW));
		assertTrue("blue circle", near(picture.getPixel((int) (w * 0.6f), (int) (h * 0.2f)), BLUE));
		// Glyph pixels fall at places that can't be predicted, so a w/4 by h/20 area from the tap
		// point is scanned.
		assertTrue("yellow text", anyNear(picture, (int) (w * 0.1f), (int) (h * 0.7f), w / 4, h / 20, YELLOW));
		// (0.6w, 0.55h) is the undone rectangle's left side at mid height; yellow there would mean
		// undo failed.
		assertFalse("undone rectangle", near(picture.getPixel((int) (w * 0.6f), (int) (h * 0.55f)), YELLOW));
	}

	/** Back steps down: an open text box goes first; a board with a drawing asks before leaving; an empty one leaves. */
	@Test
	public void backAsksBeforeDroppingADrawingAndTapsOrEmptyTextDrawNothing() {
		// A blank 300x500 bitmap stands in for the chart, and DrawActivity is built without an
		// intent.
		DrawActivity.sourceBitmap = Bitmap.createBitmap(300, 500, Bitmap.Config.ARGB_8888);
		DrawActivity draw = Robolectric.buildActivity(DrawActivity.class).setup().get();
		Host.waitFor("board", () -> board(draw).getWidth() > 0);
		View board = board(draw);

		// A tap without a drag and an empty text box draw nothing: back leaves at once.
		tap(board, 100, 100);
		draw.findViewById(R.id.btn_text).performClick();
		tap(board, 100, 300);
		assertNotNull(editText(draw));
		// With a box open, back only removes the box and the activity stays.
		draw.onBackPressed();
		assertEquals("back removes the text box first", null, editText(draw));
		// The first tap opens a box and the second closes it with no text, which adds nothing, so
		// the next back leaves without asking.
		tap(board, 100, 300);
		tap(board, 200, 400);
		assertEquals(null, editText(draw));
		draw.onBackPressed();
		assertTrue(draw.isFinishing());

		DrawActivity.sourceBitmap = Bitmap.createBitmap(300, 500, Bitmap.Config.ARGB_8888);
		DrawActivity again = Robolectric.buildActivity(DrawActivity.class).setup().get();
		Host.waitFor("board", () -> board(again).getWidth() > 0);
		// One drag draws a shape, so back now asks first.
		drag(board(again), 50, 50, 250, 250);
		again.onBackPressed();
		android.app.AlertDialog ask = (android.app.AlertDialog) ShadowDialog.getLatestDialog();
		assertEquals("确定要退出吗？", shadowOf(ask).getMessage().toString());
		// The positive button is 取消 and keeps drawing; the negative button is 退出 and leaves.
		assertEquals("取消", ask.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
		ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// ask is reassigned below, so the lambda needs this final copy.
		final Dialog first = ask;
		Host.waitFor("dialog closes", () -> !first.isShowing());
		assertFalse("取消 keeps drawing", again.isFinishing());
		again.onBackPressed();
		ask = (android.app.AlertDialog) ShadowDialog.getLatestDialog();
		assertEquals("退出", ask.getButton(DialogInterface.BUTTON_NEGATIVE).getText().toString());
		ask.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		Host.waitFor("退出 leaves", () -> again.isFinishing());
	}

	// ---------------------------------------------------------------- helpers

	private static View board(DrawActivity draw) {
		return draw.findViewById(R.id.drawView);
	}

	/** Opens a toolbar button's popup and taps one of its buttons. */
	private static void pick(DrawActivity draw, int toolbarButton, int popupButton) {
		// Takes the most recent popup from the application's shadow, then checks that it was
		// showing and that a tap on its button closes it.
		draw.findViewById(toolbarButton).performClick();
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		assertTrue(popup.isShowing());
		popup.getContentView().findViewById(popupButton).performClick();
		assertFalse(popup.isShowing());
	}

	/**
	 * DOWN, one MOVE at the midpoint, then UP, at event times 0, 10 and 20 ms.
	 */
	private static void drag(View v, float x0, float y0, float x1, float y1) {
		v.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x0, y0, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, (x0 + x1) / 2, (y0 + y1) / 2, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(0, 20, MotionEvent.ACTION_UP, x1, y1, 0));
	}

	private static void tap(View v, float x, float y) {
		v.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, x, y, 0));
		Host.waitFor("layout", () -> true);
	}

	private static EditText editText(DrawActivity draw) {
		// Looks only at rl_main's direct children and returns the first EditText, or null when no
		// box is open.
		ViewGroup main = (ViewGroup) draw.findViewById(R.id.rl_main);
		for (int i = 0; i < main.getChildCount(); i++) {
			if (main.getChildAt(i) instanceof EditText) {
				return (EditText) main.getChildAt(i);
			}
		}
		return null;
	}

	private static boolean near(int pixel, int color) {
		// Alpha is ignored. Example: RED is (239, 136, 146), so a pixel of (220, 150, 150) passes,
		// with differences of 19, 14 and 4.
		return Math.abs(Color.red(pixel) - Color.red(color)) < 40 && Math.abs(Color.green(pixel) - Color.green(color)) < 40
				&& Math.abs(Color.blue(pixel) - Color.blue(color)) < 40;
	}

	private static boolean anyNear(Bitmap b, int x, int y, int w, int h, int color) {
		// The scan is clipped to the bitmap's right and bottom edges; x and y must not be
		// negative.
		for (int i = x; i < Math.min(b.getWidth(), x + w); i++) {
			for (int j = y; j < Math.min(b.getHeight(), y + h); j++) {
				if (near(b.getPixel(i, j), color)) {
					return true;
				}
			}
		}
		return false;
	}
}
