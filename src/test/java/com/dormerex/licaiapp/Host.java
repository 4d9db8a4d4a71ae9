package com.dormerex.licaiapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.dormerex.licaiapp.utils.SharedPreferencesUtil;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.Callable;

import backend.Backend;

/** Test helpers: the app's requests run on real threads, their answers come back through the main looper. */
public final class Host {

	private Host() {
	}

	/**
	 * Bumped on every freshPhone call, so two numbers drawn within the same microsecond still
	 * differ.
	 */
	private static int serial;

	/** Runs the main looper until the condition holds, or fails after ten seconds. */
	public static void waitFor(String what, Callable<Boolean> condition) {
		waitFor(what, 10000, condition);
	}

	/** As waitFor, with another limit (the app's timers take longer). */
	public static void waitFor(String what, long millis, Callable<Boolean> condition) {
		// Wall-clock time, not the looper's clock: the answers are produced on real threads, so
		// only real waiting lets them arrive.
		long end = System.currentTimeMillis() + millis;
		try {
			while (System.currentTimeMillis() < end) {
				// Runs every task already posted to the main looper, where the app's answers are
				// delivered; without it the condition would never see them.
				shadowOf(Looper.getMainLooper()).idle();
				if (Boolean.TRUE.equals(condition.call())) {
					return;
				}
				// Gives the request threads time to work before the next idle.
				Thread.sleep(20);
			}
		} catch (Exception e) {
			// An exception from the condition, or an interrupted sleep, fails at once with that
			// cause rather than being retried.
			throw new AssertionError(what, e);
		}
		// Reached only once the limit has passed without the condition holding.
		fail("timed out waiting for " + what);
	}

	/** All visible text under a view, one piece a line. */
	public static String texts(View view) {
		StringBuilder sb = new StringBuilder();
		collect(view, sb);
		return sb.toString();
	}

	private static void collect(View view, StringBuilder sb) {
		// A hidden or gone view is skipped with all its children, so text on closed panels never
		// counts.
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		// Empty texts add no blank line.
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			sb.append(((TextView) view).getText()).append('\n');
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				collect(group.getChildAt(i), sb);
			}
		}
	}

	/** The activity the given one started last, which must be of that class, built and set up. */
	public static <T extends Activity> T started(Activity from, Class<T> type) {
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertNotNull("nothing started", intent);
		// Compares class names before building, so a wrong screen fails here with both names
		// instead of a ClassCastException.
		assertEquals(type.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	/** Runs the main looper for the given real time, so that late answers arrive too. */
	public static void pass(long millis) {
		long end = System.currentTimeMillis() + millis;
		// This still runs under the ten-second limit of waitFor, so a millis near or above 10000
		// times out.
		waitFor("time", () -> System.currentTimeMillis() >= end);
	}

	/** A drag down from the top of the list, released past the header height. */
	public static void pullDown(ListView list) {
		long t = android.os.SystemClock.uptimeMillis();
		// Down at y 5, then twenty moves of 20 pixels each from y 25 to 405, with event times
		// rising with y: one steady 400-pixel drag.
		list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 5, 0));
		for (int y = 25; y <= 405; y += 20) {
			list.dispatchTouchEvent(MotionEvent.obtain(t, t + y, MotionEvent.ACTION_MOVE, 100, y, 0));
		}
		list.dispatchTouchEvent(MotionEvent.obtain(t, t + 500, MotionEvent.ACTION_UP, 100, 405, 0));
	}

	/** The text of an activity's text view. */
	public static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	/** The activity's fragment of that class, or null. */
	public static <T extends Fragment> T fragment(FragmentActivity activity, Class<T> type) {
		for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
			if (type.isInstance(f)) {
				return type.cast(f);
			}
		}
		return null;
	}

	/** A field of the object, read by reflection. */
	public static Object field(Object owner, String name) {
		try {
			Field f = owner.getClass().getDeclaredField(name);
			f.setAccessible(true);
			return f.get(owner);
		} catch (ReflectiveOperationException e) {
			throw new AssertionError(e);
		}
	}

	/** The device's network is now connected, of that ConnectivityManager type. */
	public static void network(int type) {
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, type, 0, true,
				NetworkInfo.State.CONNECTED));
	}

	/** The login state LoginActivity keeps for a phone account, as far as every screen reads it. */
	public static void login(String uid) {
		SharedPreferencesUtil sp = new SharedPreferencesUtil(RuntimeEnvironment.getApplication());
		sp.setIsLogin(true);
		sp.setUid(uid);
		sp.setLoginType("0");
		sp.setIsFirstLogin(false);
	}

	/** A phone number no account has yet. */
	public static String freshPhone() {
		// Microseconds plus the serial, cut to eight digits and zero-padded after 136; for example
		// 42 gives 13600000042.
		return String.format("136%08d", (System.nanoTime() / 1000 + ++serial) % 100000000L);
	}

	/** A phone account made straight through the backend (verify, then register): {uid, nickname, password, phone}. */
	public static String[] newUser(String nick, String password) throws Exception {
		String phone = freshPhone();
		// verify with type 1 comes before register, whose captcha is read back from
		// Backend.verifyCode for the same phone.
		call("verify", new JSONObject().put("phone", phone).put("type", "1"));
		// The nickname ends with the phone's last eight digits, so it is as unique as the phone.
		String nickname = nick + phone.substring(3);
		JSONObject r = call("register", new JSONObject().put("phone", phone).put("nickname", nickname).put("password", password)
				.put("captcha", Backend.verifyCode(phone)));
		// Anything but state 1 fails with the whole answer as the message.
		assertEquals(r.toString(), 1, r.getInt("state"));
		return new String[] {r.getString("uid"), nickname, password, phone};
	}

	/** Sends a request straight to the stand-in backend, as another client of it would. */
	public static JSONObject call(String action, JSONObject json) throws Exception {
		// An answer that is not a JSON object throws JSONException.
		return new JSONObject(raw(action, json.toString()));
	}

	/** The backend's answer to the action with that jsonstr, as text. */
	public static String raw(String action, String jsonstr) throws Exception {
		HttpURLConnection c = (HttpURLConnection) new URL("https://licai.example/interface.php?action=" + action).openConnection();
		// With output enabled the request becomes a POST carrying the body written below.
		c.setDoOutput(true);
		try (OutputStream out = c.getOutputStream()) {
			// A form body with the single field jsonstr, URL-encoded as UTF-8, so Chinese text and
			// characters like & and = arrive intact.
			out.write(("jsonstr=" + URLEncoder.encode(jsonstr, "UTF-8")).getBytes(StandardCharsets.UTF_8));
		}
		try (InputStream in = c.getInputStream()) {
			// HttpURLConnection throws IOException here for an error status instead of returning
			// its body.
			return new String(in.readAllBytes(), StandardCharsets.UTF_8);
		}
	}
}
