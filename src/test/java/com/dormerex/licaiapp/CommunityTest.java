package com.dormerex.licaiapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.dormerex.licaiapp.model.Criticism;
import com.dormerex.licaiapp.utils.SharedPreferencesUtil;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.time.Duration;

import javax.imageio.ImageIO;

import backend.Backend;

/** Community jobs (issue 9): lists, praise, writing a post, detail, replies, users' pages. */
@RunWith(RobolectricTestRunner.class)
public class CommunityTest {

	@BeforeClass
	public static void startBackend() {
		Backend.start();
	}

	/** Newest list with its banner, paging by pulling up, refreshing by pulling down, hot and strategy tabs, praise. */
	@Test
	public void listsPageRefreshAndPraise() throws Exception {
		String tag = "分页" + System.nanoTime();
		for (int i = 1; i <= 21; i++) addPost("1004", tag + " 第" + i + "帖");
		String hot = addPost("1003", tag + " 热帖");
		for (int i = 0; i < 8; i++) reply("1001", hot, "顶" + i);
		login("1002");
		MainActivity main = community();
		ListView list = (ListView) main.findViewById(R.id.pudlv_ex_talk);
		Host.waitFor("newest list", () -> rows(list).contains(tag + " 第3帖\n"));
		assertEquals(2, list.getHeaderViewsCount());
		ViewPager banner = (ViewPager) list.findViewById(R.id.adv_pager);
		assertEquals(3, banner.getAdapter().getCount());
		assertFalse(rows(list).contains(tag + " 第2帖\n"));
		assertEquals(20, count(list));

		footer(list).performClick();
		Host.waitFor("second page", () -> rows(list).contains(tag + " 第1帖\n"));
		assertEquals(1, occurrences(rows(list), tag + " 第1帖\n"));
		assertEquals(1, occurrences(rows(list), tag + " 第3帖\n"));

		addPost("1004", tag + " 刷新后");
		pullDown(list);
		Host.waitFor("refreshed list", () -> rows(list).startsWith(tag + " 刷新后\n"));
		assertFalse(rows(list).contains(tag + " 第2帖\n"));

		Criticism before = criticism(list, tag + " 第5帖");
		TextView praise = (TextView) rowView(list, tag + " 第5帖").findViewById(R.id.btn_prise);
		assertEquals("0", praise.getText().toString());
		praise.performClick();
		Host.waitFor("praised", () -> before.getOpinion() == 1);
		assertEquals("1", ((TextView) rowView(list, tag + " 第5帖").findViewById(R.id.btn_prise)).getText().toString());
		assertEquals(1, detail("1002", String.valueOf(before.getTid())).getInt("praise"));

		main.findViewById(R.id.rb_tab_1).performClick();
		Host.waitFor("hot list", () -> rows(list).startsWith(tag + " 热帖\n"));
		main.findViewById(R.id.rb_tab_3).performClick();
		Host.waitFor("strategy list", () -> !rows(list).contains(tag) && rows(list).contains("美联储加息预期升温"));
		assertTrue(rows(list).contains("上班族理财三步走"));
		assertFalse(rows(list).contains("周末去菜市场"));
	}

	/** Praise is refused logged out (login first), after an against, and for a banned user (state 9 logs out). */
	@Test
	public void praiseRefusedLoggedOutAgainstAndBanned() throws Exception {
		String tag = "拒赞" + System.nanoTime();
		String tid = addPost("1003", tag);
		call("against", new JSONObject().put("uid", "1002").put("tid", tid));

		logout();
		MainActivity main = community();
		ListView list = (ListView) main.findViewById(R.id.pudlv_ex_talk);
		Host.waitFor("list", () -> rows(list).contains(tag));
		clearStarted(main);
		rowView(list, tag).findViewById(R.id.btn_prise).performClick();
		assertEquals(LoginActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
		main.finish();

		login("1002");
		main = community();
		ListView list2 = (ListView) main.findViewById(R.id.pudlv_ex_talk);
		Host.waitFor("list", () -> rows(list2).contains(tag));
		assertEquals(-1, criticism(list2, tag).getOpinion());
		rowView(list2, tag).findViewById(R.id.btn_prise).performClick();
		assertEquals("您已踩过，不能点赞", ShadowToast.getTextOfLatestToast());
		Host.waitFor("idle", () -> true);
		assertEquals(0, detail("1002", tid).getInt("praise"));
		main.finish();

		login("1005");
		main = community();
		ListView list3 = (ListView) main.findViewById(R.id.pudlv_ex_talk);
		Host.waitFor("list", () -> rows(list3).contains(tag));
		clearStarted(main);
		rowView(list3, tag).findViewById(R.id.btn_prise).performClick();
		SharedPreferencesUtil sp = new SharedPreferencesUtil(RuntimeEnvironment.getApplication());
		Host.waitFor("banned user logged out", () -> !sp.getIsLogin());
		assertEquals("", sp.getUid());
		assertEquals(LoginActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
		assertEquals(View.GONE, MainActivity.notifyNmberTextView.getVisibility());
		assertEquals(0, detail("1005", tid).getInt("praise"));
	}

	/** Writing a post from the community tab: quick phrase, a camera photo through uCrop, empty text refused. */
	@Test
	public void writePostWithPhraseAndPhoto() throws Exception {
		login("1002");
		MainActivity main = community();
		ListView list = (ListView) main.findViewById(R.id.pudlv_ex_talk);
		Host.waitFor("list", () -> count(list) > 0);
		clearStarted(main);
		main.findViewById(R.id.fab).performClick();
		Intent open = shadowOf(main).getNextStartedActivity();
		assertEquals(IssueTalkActivity.class.getName(), open.getComponent().getClassName());
		IssueTalkActivity issue = Robolectric.buildActivity(IssueTalkActivity.class, open).setup().get();

		issue.findViewById(R.id.tv_ex_think_issue).performClick();
		assertEquals(issue.getString(R.string.alert_not_empty_content), ShadowToast.getTextOfLatestToast());
		assertFalse(issue.isFinishing());

		issue.findViewById(R.id.ll_cyy).performClick();
		Dialog phrases = ShadowDialog.getLatestDialog();
		RecyclerView rv = (RecyclerView) phrases.findViewById(R.id.recyclerView);
		layout(rv);
		rv.findViewHolderForAdapterPosition(1).itemView.performClick();
		EditText text = (EditText) issue.findViewById(R.id.et_post_picturs_description);
		assertEquals("原油今天怎么看", text.getText().toString());
		String tag = " 帖" + System.nanoTime();
		text.append(tag);

		issue.findViewById(R.id.ll_take_photo).performClick();
		Intent camera = shadowOf(issue).getNextStartedActivity();
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
		Uri out = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		File photo = new File(out.getPath());
		photo.getParentFile().mkdirs();
		ImageIO.write(new BufferedImage(64, 48, BufferedImage.TYPE_INT_RGB), "png", photo);
		shadowOf(issue).receiveResult(camera, Activity.RESULT_OK, new Intent());
		Intent crop = shadowOf(issue).getNextStartedActivity();
		assertEquals("com.yalantis.ucrop.UCropActivity", crop.getComponent().getClassName());
		shadowOf(issue).receiveResult(crop, Activity.RESULT_OK, new Intent().putExtra("com.yalantis.ucrop.OutputUri", out));

		issue.findViewById(R.id.tv_ex_think_issue).performClick();
		Host.waitFor("posted", issue::isFinishing);
		assertEquals("发表成功", ShadowToast.getTextOfLatestToast());
		assertEquals(Activity.RESULT_OK, shadowOf(issue).getResultCode());

		pullDown(list);
		Host.waitFor("new post in list", () -> rows(list).startsWith("原油今天怎么看" + tag + "\n"));
		Criticism mine = criticism(list, "原油今天怎么看" + tag);
		assertEquals(1, mine.getImage().size());
		assertEquals(0, mine.getKind());
	}

	// ---------------------------------------------------------------- helpers

	private static MainActivity community() {
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		activity.findViewById(R.id.llyt_shopping).performClick();
		Host.waitFor("page", () -> true);
		return activity;
	}

	private static void clearStarted(Activity a) {
		while (shadowOf(a).getNextStartedActivity() != null) {
		}
	}

	private static void layout(View v) {
		v.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
		v.layout(0, 0, 480, 800);
	}

	/** A drag down from the top of the list, released past the header height. */
	private static void pullDown(ListView list) {
		long t = android.os.SystemClock.uptimeMillis();
		list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 5, 0));
		for (int y = 25; y <= 405; y += 20) {
			list.dispatchTouchEvent(MotionEvent.obtain(t, t + y, MotionEvent.ACTION_MOVE, 100, y, 0));
		}
		list.dispatchTouchEvent(MotionEvent.obtain(t, t + 500, MotionEvent.ACTION_UP, 100, 405, 0));
	}

	private static View footer(ListView list) {
		return list.getAdapter().getView(list.getAdapter().getCount() - 1, null, list);
	}

	private static int count(ListView list) {
		int n = 0;
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			if (list.getAdapter().getItem(i) instanceof Criticism) n++;
		}
		return n;
	}

	private static int occurrences(String s, String part) {
		int n = 0;
		for (int i = s.indexOf(part); i >= 0; i = s.indexOf(part, i + 1)) n++;
		return n;
	}

	private static String rows(ListView list) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			Object o = list.getAdapter().getItem(i);
			if (o instanceof Criticism) sb.append(((Criticism) o).getMessage()).append('\n');
		}
		return sb.toString();
	}

	private static int position(ListView list, String message) {
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			Object o = list.getAdapter().getItem(i);
			if (o instanceof Criticism && ((Criticism) o).getMessage().equals(message)) return i;
		}
		throw new AssertionError("no row " + message);
	}

	private static Criticism criticism(ListView list, String message) {
		return (Criticism) list.getAdapter().getItem(position(list, message));
	}

	/** The row as the list's adapter builds it, with its listeners bound. */
	private static View rowView(ListView list, String message) {
		return list.getAdapter().getView(position(list, message), null, list);
	}

	private static void login(String uid) {
		SharedPreferencesUtil sp = new SharedPreferencesUtil(RuntimeEnvironment.getApplication());
		sp.setIsLogin(true);
		sp.setUid(uid);
		sp.setLoginType("0");
		sp.setIsFirstLogin(false);
	}

	private static void logout() {
		SharedPreferencesUtil sp = new SharedPreferencesUtil(RuntimeEnvironment.getApplication());
		sp.setIsLogin(false);
		sp.setUid("");
		sp.setIsFirstLogin(true);
	}

	private static String addPost(String uid, String message) throws Exception {
		return call("addpost", new JSONObject().put("uid", uid).put("kind", "2").put("message", message))
				.getJSONObject("data").getString("tid");
	}

	private static String reply(String uid, String tid, String message) throws Exception {
		return call("addpostcomment", new JSONObject().put("uid", uid).put("tid", tid).put("message", message))
				.getJSONObject("data").getString("pid");
	}

	private static JSONObject detail(String uid, String tid) throws Exception {
		return call("get_thread_detail", new JSONObject().put("operator_uid", uid).put("tid", tid)).getJSONObject("data");
	}

	/** Makes data for a test straight at the stand-in backend, as another user's app would. */
	private static JSONObject call(String action, JSONObject json) throws Exception {
		HttpURLConnection c = (HttpURLConnection) new URL("http://api.example/interface.php?action=" + action).openConnection();
		c.setDoOutput(true);
		try (OutputStream out = c.getOutputStream()) {
			out.write(("jsonstr=" + URLEncoder.encode(json.toString(), "UTF-8")).getBytes("UTF-8"));
		}
		ByteArrayOutputStream buf = new ByteArrayOutputStream();
		try (InputStream in = c.getInputStream()) {
			in.transferTo(buf);
		}
		return new JSONObject(buf.toString("UTF-8"));
	}
}
