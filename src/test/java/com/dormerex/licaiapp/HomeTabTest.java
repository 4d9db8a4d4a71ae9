/*
 * Robolectric tests drive the home tab of MainActivity against a local Backend that is started
 * before each test and started afresh after it. Tests change prices and topics by editing the
 * running backend's seed object through reflection, using the quote, topic and setField helpers.
 * They then poll the UI with Host.waitFor until the new data shows. Taps are checked by reading
 * the next started Intent from the activity's shadow, and where the target screen matters, that
 * activity is built from the same Intent. The pull helper stands in for the swipe gesture by
 * calling the fragment's refresh directly.
 */
package com.dormerex.licaiapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.RadioButton;
import android.widget.TextView;

import com.dormerex.licaiapp.fragment.FragmentMainPageFragment;
import com.dormerex.licaiapp.model.Newbie;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.List;
import java.util.Map;

import backend.Backend;

/** The jobs of the home tab (FragmentMainPageFragment) against the stand-in backend. */
@RunWith(RobolectricTestRunner.class)
public class HomeTabTest {

	@Before
	public void startBackend() {
		// The backend must be up before the activity is built, because the home tab starts loading
		// during setup().
		Backend.start();
	}

	/** Each test may change the backend's data, so the next one starts from the seed again. */
	@After
	public void resetBackend() {
		Backend.stop();
		Backend.start();
	}

	@Test
	public void quoteStripShowsGoldSilverOilRefreshesOnItsTimerAndOpensTheDetail() {
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		TextView gold = (TextView) activity.findViewById(R.id.tv_gold_price);
		// Waiting for the exact formatted price shows that the first quote load has finished, not
		// just that a placeholder was replaced.
		Host.waitFor("quotes", () -> gold.getText().toString().equals("1286.40"));
		// The change is shown to one decimal and the percent to two. 1286.40 − 12.3 = 1274.10, and
		// 12.3 / 1274.10 ≈ 0.965%, which rounds to 0.97%.
		assertEquals("+12.3(+0.97%)", Host.text(activity, R.id.tv_gold_percent));
		assertEquals("18.42", Host.text(activity, R.id.tv_silver_price));
		assertEquals("-0.6(-1.06%)", Host.text(activity, R.id.tv_us_percentage));

		// The seed row is edited in place, so the backend's next answer carries the new price
		// without a restart.
		quote("default", "XAUUSD").addProperty("new_price", "1290.5");
		// The longer 20-second timeout covers the tab's own refresh timer, since no pull is made.
		// The answer "1290.5" must come back padded to two decimals.
		Host.waitFor("timer refresh", 20000, () -> gold.getText().toString().equals("1290.50"));

		activity.findViewById(R.id.ll_gold).performClick();
		// Clicks start activities only in the shadow's queue, so the Intent is read from there and
		// the detail screen is built by hand.
		Intent intent = shadowOf(activity).getNextStartedActivity();
		assertEquals(QuotationDetail.class.getName(), intent.getComponent().getClassName());
		assertEquals("XAUUSD", intent.getStringExtra("label"));
		QuotationDetail detail = Robolectric.buildActivity(QuotationDetail.class, intent).setup().get();
		View root = detail.getWindow().getDecorView();
		Host.waitFor("detail", () -> Host.texts(root).contains("黄金") && Host.texts(root).contains("1290.50"));
	}

	@Test
	public void bannerCarouselAutoScrollsAndOpensTheTappedPage() {
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		ViewPager pager = (ViewPager) activity.findViewById(R.id.viewPager);
		// The adapter is set once the banner answer arrives; the seed holds three banners.
		Host.waitFor("banners", () -> pager.getAdapter() != null && pager.getAdapter().getCount() == 3);
		// One indicator child per banner.
		assertEquals(3, ((android.view.ViewGroup) activity.findViewById(R.id.viewGroup)).getChildCount());
		// Waiting for item 1 proves the carousel advanced on its own, with no swipe.
		Host.waitFor("auto-scroll", () -> pager.getCurrentItem() == 1);

		// Pages get their width and left edge only after a layout pass, which currentPage needs.
		layOut();
		// The tapped page is banner 1, so the Intent's title and the loaded URL belong to that
		// banner.
		currentPage(pager).performClick();
		Intent intent = shadowOf(activity).getNextStartedActivity();
		assertEquals(AdvActivity.class.getName(), intent.getComponent().getClassName());
		assertEquals("贵金属投资的三个误区", intent.getStringExtra("title"));
		AdvActivity adv = Robolectric.buildActivity(AdvActivity.class, intent).setup().get();
		assertTrue(Host.texts(adv.getWindow().getDecorView()).contains("贵金属投资的三个误区"));
		assertEquals("http://licai.example/portal.php?mod=mobile_view&aid=16005",
				shadowOf((WebView) adv.findViewById(R.id.webView)).getLastLoadedUrl());
	}

	@Test
	public void topFiveExpertPostsOpenTheirDetailAndMoreAndHotSwitchTabs() {
		for (int tid : new int[]{5005, 5006, 5008}) {
			// Three more topics become strategy posts, on top of the four in the seed.
			setField(topic(tid), "strategy", true); // seven strategy posts in all
		}
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		RecyclerView list = (RecyclerView) activity.findViewById(R.id.recyclerView);
		Host.waitFor("expert posts", () -> list.getAdapter().getItemCount() > 0);
		// The home list stops at five even though seven posts qualify.
		assertEquals(5, list.getAdapter().getItemCount());
		String rows = Host.texts(list);
		assertTrue(rows, rows.contains("银行理财收益率普遍回落") && rows.contains("上班族理财三步走"));
		// This title belongs to a strategy post that falls outside the five shown.
		assertFalse(rows, rows.contains("EIA库存连续三周下降"));

		list.getChildAt(0).findViewById(R.id.ll_niuren).performClick();
		Intent intent = shadowOf(activity).getNextStartedActivity();
		assertEquals(NoteDetailActivity.class.getName(), intent.getComponent().getClassName());
		// The tapped row's topic id travels as a String extra named "circle".
		assertEquals("5008", intent.getStringExtra("circle"));
		NoteDetailActivity note = Robolectric.buildActivity(NoteDetailActivity.class, intent).setup().get();
		Host.waitFor("post detail", () -> Host.texts(note.getWindow().getDecorView()).contains("大家现在都配置什么产品"));

		ViewPager tabs = (ViewPager) activity.findViewById(R.id.content_layout);
		// The community tab must have its list before "more" is tapped; posts returns -1 until the
		// list and its adapter exist.
		Host.waitFor("community loaded", () -> posts(activity) > 0);
		activity.findViewById(R.id.rl_niuren).performClick();
		// "More" switches the main pager to page 1 and shows the full set of seven strategy posts.
		Host.waitFor("community strategy list", () -> tabs.getCurrentItem() == 1 && posts(activity) == 7);
		// Letting a second go by and counting again catches a late second load that would append
		// the rows twice.
		Host.pass(1000);
		assertEquals("each strategy post once", 7, posts(activity));
		assertTrue(((RadioButton) activity.findViewById(R.id.rb_tab_3)).isChecked());

		activity.findViewById(R.id.rl_hot_kind).performClick();
		// The hot tab switches the pager to page 3.
		Host.waitFor("quotations tab", () -> tabs.getCurrentItem() == 3);
		// Page 3 needs a layout pass before its text is in the view tree.
		layOut();
		Host.waitFor("default quotations", () -> Host.texts(activity.getWindow().getDecorView()).contains("美元指数"));
	}

	@Test
	public void customerServiceOpensTheQqChat() {
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		activity.findViewById(R.id.tv_service).performClick();
		Intent intent = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, intent.getAction());
		// Only the scheme and chat prefix are fixed; the number after uin= is left open.
		assertTrue(intent.getDataString(), intent.getDataString().startsWith("mqqwpa://im/chat?chat_type=wpa&uin="));
	}

	@Test
	public void accountOpeningPassesTheLegalNoticeToTheAccountPage() {
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		activity.findViewById(R.id.ll_lykh).performClick();
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		layOut();
		// Scrolling the notice first is required, or the tick is refused (see the legal-notice
		// test below).
		dialog.findViewById(R.id.scroll).scrollTo(0, 50);
		((CheckBox) dialog.findViewById(R.id.checkbox)).setChecked(true);
		dialog.findViewById(R.id.btn_accept).performClick();
		assertFalse(dialog.isShowing());
		// Host.started both takes the next Intent and builds that activity.
		KaihuWebActivity kaihu = Host.started(activity, KaihuWebActivity.class);
		assertTrue(kaihu.findViewById(R.id.ll_changjiang).isShown());
	}

	@Test
	public void newbieClassListsTheLessonsAndOpensOne() {
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		activity.findViewById(R.id.ll_xskt).performClick();
		NewbieClassActivity lessons = Host.started(activity, NewbieClassActivity.class);
		RecyclerView list = (RecyclerView) lessons.findViewById(R.id.recyclerView);
		// Rows exist only after the lesson list arrives and a layout pass runs.
		Host.waitFor("lessons", () -> list.getChildCount() > 0);
		assertEquals(10, list.getAdapter().getItemCount());
		assertTrue(Host.texts(list).contains("现货投资——入门篇"));

		list.getChildAt(0).performClick();
		Intent open = shadowOf(lessons).getNextStartedActivity();
		assertNotNull("a tap on the first lesson opens it", open);
		assertEquals(NewbieClassDetailActivity.class.getName(), open.getComponent().getClassName());
		// The whole Newbie object travels as a Serializable extra, not just its id.
		assertEquals("现货投资——入门篇", ((Newbie) open.getSerializableExtra("newbie")).getName());
		NewbieClassDetailActivity page = Robolectric.buildActivity(NewbieClassDetailActivity.class, open).setup().get();
		assertTrue(Host.texts(page.getWindow().getDecorView()).contains("现货投资——入门篇"));
		// The detail page loads its lesson's article, identified by aid in the URL.
		assertTrue(shadowOf((WebView) page.findViewById(R.id.webView)).getLastLoadedUrl().contains("aid=16038"));
	}

	@Test
	public void pullToRefreshShowsTheBackendsNewData() {
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		SwipeRefreshLayout swipe = (SwipeRefreshLayout) activity.findViewById(R.id.swipeRefresh);
		TextView silver = (TextView) activity.findViewById(R.id.tv_silver_price);
		// Waiting for the spinner to stop keeps the later pull from overlapping the first load.
		Host.waitFor("first load", () -> silver.getText().toString().equals("18.42") && !swipe.isRefreshing());

		quote("default", "XAGUSD").addProperty("new_price", "18.77");
		// Topic 5003 only becomes a strategy post now, so its title proves the list was reloaded
		// too.
		setField(topic(5003), "strategy", true);
		pull(activity, swipe);
		Host.waitFor("refreshed", () -> silver.getText().toString().equals("18.77") && !swipe.isRefreshing());
		assertTrue(Host.texts(activity.findViewById(R.id.recyclerView)).contains("今天沪指缩量震荡"));
	}

	// ---------------------------------------------------------------- rules and error paths

	@Test
	public void failingOrHtmlBackendLeavesTheTabUsable() throws Exception {
		// nothing answers: the spinner stops, the strip keeps its placeholders
		try (ServerSocket dead = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
			// Port 0 picks a free loopback port; closing the socket at the end of the try leaves
			// that port with no listener.
			System.setProperty("http.proxyPort", String.valueOf(dead.getLocalPort()));
		}
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		SwipeRefreshLayout swipe = (SwipeRefreshLayout) activity.findViewById(R.id.swipeRefresh);
		// A failed load must still end the refresh, or the spinner would keep turning.
		Host.waitFor("refresh ended", () -> !swipe.isRefreshing());
		assertEquals("--", Host.text(activity, R.id.tv_gold_price));
		assertEquals(0, ((RecyclerView) activity.findViewById(R.id.recyclerView)).getAdapter().getItemCount());
		activity.findViewById(R.id.ll_gold).performClick();
		// Without a loaded quote the gold box starts nothing.
		assertEquals("no quote yet, so no detail", null, shadowOf(activity).getNextStartedActivity());

		// an HTML page for every request: the message, and the tab still works
		HttpServer html = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		html.createContext("/", exchange -> {
			// Every path gets status 200 with an HTML body, so only parsing can fail, not the HTTP
			// status.
			byte[] body = "<html><body>502 Bad Gateway</body></html>".getBytes(StandardCharsets.UTF_8);
			exchange.getResponseHeaders().add("Content-Type", "text/html");
			// The length is the byte count of the UTF-8 body, which is needed for a fixed-length
			// response.
			exchange.sendResponseHeaders(200, body.length);
			exchange.getResponseBody().write(body);
			// Closing the exchange ends the response so the client's read returns.
			exchange.close();
		});
		html.start();
		try {
			// From here on the app's plain-HTTP traffic goes to the HTML server.
			System.setProperty("http.proxyPort", String.valueOf(html.getAddress().getPort()));
			pull(activity, swipe);
			Host.waitFor("message", () -> "数据获取失败，请稍后重试".equals(ShadowToast.getTextOfLatestToast()));
			Host.waitFor("refresh ended", () -> !swipe.isRefreshing());
			// A body that can't be parsed leaves the placeholders as they were.
			assertEquals("--", Host.text(activity, R.id.tv_gold_price));
		} finally {
			// A delay of 0 stops the server at once, even if the assertions failed.
			html.stop(0);
		}

		// an error object where the expert posts' array belongs: the message again
		Backend.start();
		// Only the strategy request gets an object where an array is expected; the other requests
		// keep their seeded answers.
		Backend.answer("strategy", "{\"state\":0,\"msg\":\"系统维护中\"}");
		// The earlier identical toast would otherwise satisfy the wait at once.
		ShadowToast.reset();
		pull(activity, swipe);
		Host.waitFor("message", () -> "数据获取失败，请稍后重试".equals(ShadowToast.getTextOfLatestToast()));
		Host.waitFor("refresh ended", () -> !swipe.isRefreshing());
		// Other entries still work after the failed load.
		activity.findViewById(R.id.ll_xskt).performClick();
		assertEquals(NewbieClassActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void quoteFormatsRiseFallUnchangedAndWholePrices() {
		// 1274.10 is the gold reference price worked out above, so the change comes out as zero.
		quote("default", "XAUUSD").addProperty("new_price", "1274.10"); // unchanged
		quote("default", "XAGUSD").addProperty("new_price", "18");      // no decimal point, a fall
		quote("default", "CONC").addProperty("new_price", "54.18");     // a rise
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		Host.waitFor("quotes", () -> !Host.text(activity, R.id.tv_gold_price).equals("--"));
		assertEquals("1274.10", Host.text(activity, R.id.tv_gold_price));
		assertEquals("0.0(0.00%)", Host.text(activity, R.id.tv_gold_percent));
		// A whole number stays as the backend sent it, unlike "1290.5", which gains a trailing
		// zero.
		assertEquals("18", Host.text(activity, R.id.tv_silver_price));
		assertEquals("-0.3(-1.69%)", Host.text(activity, R.id.tv_silver_percent));
		assertEquals("54.18", Host.text(activity, R.id.tv_us_price));
		assertEquals("+0.5(+0.93%)", Host.text(activity, R.id.tv_us_percentage));
		// In these assertions a rise is red, while a fall or no change is green.
		int green = 0xFF24C36F, red = 0xFFF44D4C;
		assertEquals(green, ((TextView) activity.findViewById(R.id.tv_gold_price)).getCurrentTextColor());
		assertEquals(green, ((TextView) activity.findViewById(R.id.tv_silver_percent)).getCurrentTextColor());
		assertEquals(red, ((TextView) activity.findViewById(R.id.tv_us_price)).getCurrentTextColor());

		activity.findViewById(R.id.ll_silver).performClick();
		assertEquals("XAGUSD", shadowOf(activity).getNextStartedActivity().getStringExtra("label"));
		activity.findViewById(R.id.ll_dollar).performClick();
		// The third box is ll_dollar but carries the label CONC.
		assertEquals("CONC", shadowOf(activity).getNextStartedActivity().getStringExtra("label"));
	}

	@Test
	public void expertListEmptiesWhenTheBackendHasNoStrategyPosts() {
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		SwipeRefreshLayout swipe = (SwipeRefreshLayout) activity.findViewById(R.id.swipeRefresh);
		RecyclerView list = (RecyclerView) activity.findViewById(R.id.recyclerView);
		// Four topics in the seed are strategy posts.
		Host.waitFor("expert posts", () -> list.getAdapter().getItemCount() == 4 && !swipe.isRefreshing());
		for (Object t : (List<?>) Host.field(seed(), "topics")) {
			// Every seeded topic loses the flag, so the strategy answer has no rows at all.
			setField(t, "strategy", false);
		}
		pull(activity, swipe);
		// An empty answer clears the old rows instead of keeping them.
		Host.waitFor("emptied", () -> list.getAdapter().getItemCount() == 0 && !swipe.isRefreshing());
	}

	@Test
	public void legalNoticeRefusesTheTickBeforeReadingAndIsAskedOnlyOnce() {
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		activity.findViewById(R.id.ll_lykh).performClick();
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		layOut();
		CheckBox box = (CheckBox) dialog.findViewById(R.id.checkbox);
		box.setChecked(true);
		// Until the notice has been scrolled, the box unticks itself right away.
		assertFalse("not read yet", box.isChecked());
		assertTrue(dialog.findViewById(R.id.tv_read).isShown());
		dialog.findViewById(R.id.btn_accept).performClick();
		// Accept without a valid tick keeps the dialog open and starts nothing.
		assertTrue(dialog.isShowing());
		assertEquals(null, shadowOf(activity).getNextStartedActivity());

		dialog.findViewById(R.id.scroll).scrollTo(0, 50);
		box.setChecked(true);
		dialog.findViewById(R.id.btn_accept).performClick();
		assertEquals(KaihuWebActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

		activity.findViewById(R.id.ll_lykh).performClick();
		assertEquals(KaihuWebActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
		// Once accepted, a second tap goes straight to the account page and shows no new dialog.
		assertTrue(ShadowDialog.getLatestDialog() == dialog);
	}

	// ---------------------------------------------------------------- helpers

	/** What a pull on the list does: the spinner shows and the fragment, the layout's listener, reloads. */
	private static void pull(MainActivity activity, SwipeRefreshLayout swipe) {
		// setRefreshing only shows the spinner and does not call the listener, so the fragment's
		// onRefresh is called by hand.
		swipe.setRefreshing(true);
		Host.fragment(activity, FragmentMainPageFragment.class).onRefresh();
	}

	/** Rows of the community tab's post list. */
	private static int posts(MainActivity activity) {
		android.widget.ListView list = (android.widget.ListView) activity.findViewById(R.id.pudlv_ex_talk);
		// The list has header or footer rows, so the count comes from the wrapped adapter and
		// covers posts only.
		return list == null || list.getAdapter() == null ? -1 : ((android.widget.HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter().getCount();
	}

	/** Lets the main looper's clock run on a little, so that pending layout passes (dialog, pager) happen. */
	private static void layOut() {
		// Tasks posted within the next 100 ms of the looper's clock run now.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
	}

	private static View currentPage(ViewPager pager) {
		for (int i = 0; i < pager.getChildCount(); i++) {
			View page = pager.getChildAt(i);
			// Pages sit side by side, each one pager wide, so the current one starts at item ×
			// width; for example, item 1 with width 480 starts at 480. A zero width means no
			// layout yet, and every page would then seem to start at 0.
			if (pager.getWidth() > 0 && page.getLeft() == pager.getCurrentItem() * pager.getWidth()) {
				return page;
			}
		}
		// Reached when no layout pass has run or the pager has no pages.
		throw new AssertionError("no page on screen");
	}

	// Data made for a test goes straight into the running stand-in backend's state (its seed object).

	private static Object seed() {
		try {
			// The static field running holds the started backend; its store's seed is the live
			// data that requests are answered from.
			Field running = Backend.class.getDeclaredField("running");
			running.setAccessible(true);
			Object store = Host.field(running.get(null), "store");
			return Host.field(store, "seed");
		} catch (ReflectiveOperationException e) {
			// Reflection errors fail the test instead of being declared by every caller.
			throw new AssertionError(e);
		}
	}

	@SuppressWarnings("unchecked")
	private static JsonObject quote(String category, String label) {
		// Rows are grouped by category, and each row is a JSON object with a label and a
		// new_price.
		Map<String, List<JsonObject>> prices = (Map<String, List<JsonObject>>) Host.field(seed(), "prices");
		for (JsonObject row : prices.get(category)) {
			if (label.equals(row.get("label").getAsString())) {
				// The live row itself is returned, so a caller's addProperty changes the backend's
				// data.
				return row;
			}
		}
		throw new AssertionError("no price " + label);
	}

	private static Object topic(int tid) {
		for (Object t : (List<?>) Host.field(seed(), "topics")) {
			// tid is read as an Integer and unboxed for the comparison.
			if ((Integer) Host.field(t, "tid") == tid) {
				return t;
			}
		}
		throw new AssertionError("no topic " + tid);
	}

	private static void setField(Object owner, String name, Object value) {
		try {
			// getDeclaredField looks only at the object's own class, not its superclasses.
			Field f = owner.getClass().getDeclaredField(name);
			f.setAccessible(true);
			// Field.set unwraps a Boolean or Integer when the field is of primitive type.
			f.set(owner, value);
		} catch (ReflectiveOperationException e) {
			throw new AssertionError(e);
		}
	}
}
