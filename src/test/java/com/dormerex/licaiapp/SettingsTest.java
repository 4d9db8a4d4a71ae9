/*
 * Robolectric tests for the settings screen, the update check, the account-opening pages,
 * push-message intents and the promotion dialog, all run against a local Backend started once for
 * the class. Tests drive real activities built with Robolectric.buildActivity, tap views, then
 * wait on Host.waitFor or Host.pass until the backend's answers have reached the screen.
 * Backend.release sets the version the backend offers: a test that raises it to 3.4.0 (code 27)
 * sees an update, and the @After method puts it back to 3.3.5 (code 26), the version the About
 * page shows. Shared preferences and the cache directory under Constant.FILEPATH are set up inside
 * each test that depends on them.
 */
package com.dormerex.licaiapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.webkit.WebView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.dormerex.licaiapp.model.Constant;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Method;

import backend.Backend;

/** Settings, the update check, account opening, push messages and promotion pages. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

	/**
	 * Runs once before any test in the class, so every test talks to the same running backend.
	 */
	@BeforeClass
	public static void startBackend() {
		Backend.start();
	}

	/**
	 * Without this reset, a test that raised the release would leave 3.4.0 on offer, and
	 * sameVersionSaysNothingOnStartAndLatestInSettings would then see an update dialog instead of
	 * silence.
	 */
	@After
	public void sameReleaseAsTheApp() {
		Backend.release("3.3.5", 26);
	}

	// ---------------------------------------------------------------- jobs

	/** Nothing starts SystemsetActivity, so it is its own start. */
	@Test
	public void settingsKeepDoNotDisturbFindUpdateClearCacheAndShowAbout() throws Exception {
		SystemsetActivity set = Robolectric.buildActivity(SystemsetActivity.class).setup().get();
		ToggleButton toggle = (ToggleButton) set.findViewById(R.id.toggleButton1);
		// The toggle starts off because this test sets no "nodisturbing" value beforehand; the
		// next test does, and so starts checked.
		assertFalse(toggle.isChecked());
		toggle.performClick();
		assertTrue(set.getSharedPreferences("biobank", 0).getBoolean("nodisturbing", false));
		// Turning do-not-disturb on stores a push window of all seven days from hour 8 to 21;
		// turning it off stores 0-24 instead.
		assertEquals("[1, 2, 3, 4, 5, 6, 7] 8-21", set.getSharedPreferences("jpush", 0).getString("push_time", null));
		// A second instance reads the flag back, which shows it was stored rather than held in the
		// first activity.
		SystemsetActivity again = Robolectric.buildActivity(SystemsetActivity.class).setup().get();
		assertTrue(((ToggleButton) again.findViewById(R.id.toggleButton1)).isChecked());

		// Code 27 is above the app's 26, so the check from item01 finds a newer version.
		Backend.release("3.4.0", 27);
		set.findViewById(R.id.item01).performClick();
		Host.waitFor("update offer", () -> "检测到新版本,是否立即安装?".equals(message()));
		AlertDialog offer = ShadowAlertDialog.getLatestAlertDialog();
		ok(offer);
		Intent download = shadowOf(set).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, download.getAction());
		assertEquals("http://licai.example/download/licaiapp-3.4.0.apk", download.getDataString());
		assertFalse("update check in cleartext", Backend.cleartext("up"));

		// The cache directory may already exist; mkdirs leaves it in place and only makes sure the
		// files can be written.
		File cache = new File(Constant.FILEPATH);
		cache.mkdirs();
		write(new File(cache, "a.jpg"), 300000);
		write(new File(cache, "b.jpg"), 300000);
		// A new activity is built after the files are written, so the size it shows at start
		// counts them.
		SystemsetActivity clear = Robolectric.buildActivity(SystemsetActivity.class).setup().get();
		TextView size = (TextView) clear.findViewById(R.id.click002);
		// Worked number: two files of 300000 bytes make 600000 bytes, and 600000 / 1048576 ≈
		// 0.572, which the expected text shows as 0.57M with two decimals.
		Host.waitFor("cache size", () -> size.getText().toString().equals("清除缓存 (0.57M)"));
		clear.findViewById(R.id.item02).performClick();
		AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("确定清空缓存?", shadowOf(confirm).getMessage().toString());
		ok(confirm);
		Host.waitFor("cache cleared", () -> "恭喜缓存清除完成!".equals(ShadowToast.getTextOfLatestToast()));
		// The directory must still exist after clearing: File.list returns null for a missing
		// directory, and reading length would then throw.
		assertEquals(0, cache.list().length);
		Host.waitFor("size again", () -> size.getText().toString().equals("清除缓存 (0.00M)"));

		clear.findViewById(R.id.item_bottom_01).performClick();
		Intent about = shadowOf(clear).getNextStartedActivity();
		AboutActivity page = Robolectric.buildActivity(AboutActivity.class, about).setup().get();
		// V3.3.5 matches the release that the @After method restores.
		assertTrue(Host.texts(page.getWindow().getDecorView()).contains("关于我们\n理财 V3.3.5"));
	}

	@Test
	public void startOffersANewerVersionForDownload() {
		// The release is raised before MainActivity is built, so the check made during its start
		// sees it.
		Backend.release("3.4.0", 27);
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		Host.waitFor("update dialog", () -> "您好，有新版本需要更新了".equals(message()));
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		ok(dialog);
		Intent download = shadowOf(main).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, download.getAction());
		assertEquals("http://licai.example/download/licaiapp-3.4.0.apk", download.getDataString());
		// The start-up check uses a different request name from the settings check ("up"), so each
		// is asserted separately.
		assertFalse("update check in cleartext", Backend.cleartext("andriodappup"));
	}

	@Test
	public void accountOpeningBrowsesAnExchangesProducts() {
		// Marking the legal notice as read in "law_info1" is what lets the account button start
		// KaihuWebActivity at once, with no notice dialog to accept first.
		RuntimeEnvironment.getApplication().getSharedPreferences("law_info1", 0).edit().putString("law_read1", "read1").commit();
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		main.findViewById(R.id.ll_lykh).performClick();
		Intent open = shadowOf(main).getNextStartedActivity();
		assertEquals(KaihuWebActivity.class.getName(), open.getComponent().getClassName());
		KaihuWebActivity kaihu = Robolectric.buildActivity(KaihuWebActivity.class, open).setup().get();
		kaihu.findViewById(R.id.ll_changjiang).performClick();
		Intent tradeIntent = shadowOf(kaihu).getNextStartedActivity();
		TradeActivity trade = Robolectric.buildActivity(TradeActivity.class, tradeIntent).setup().get();
		ViewPager pager = (ViewPager) trade.findViewById(R.id.viewPager);
		assertEquals("长江交易中心", ((TextView) trade.findViewById(R.id.tv_title_name)).getText().toString());
		assertEquals("代理商编码：8001", ((TextView) trade.findViewById(R.id.tv_dailiren)).getText().toString());
		// 长江 opens on page 1, the same as its entry in the first array of
		// eachExchangeOpensOnItsOwnPageAndTheEndsAreSaid.
		assertEquals(1, pager.getCurrentItem());
		shows(pager, "长江铜");

		page(pager).findViewById(R.id.btn_next).performClick();
		Host.waitFor("next", () -> pager.getCurrentItem() == 2);
		shows(pager, "长江镍");
		// Two taps move from page 2 back to page 0, one page per tap.
		page(pager).findViewById(R.id.btn_last).performClick();
		page(pager).findViewById(R.id.btn_last).performClick();
		Host.waitFor("first", () -> pager.getCurrentItem() == 0);
		shows(pager, "长江白银");

		trade.findViewById(R.id.iv_fenlei).performClick();
		PopupWindow pop = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		Host.waitFor("names", () -> Host.texts(pop.getContentView()).contains("长江白银\n长江铜\n长江镍\n"));
		// The popup's outer list holds, as its first child, an inner grid with one cell per
		// product, in pager order.
		RecyclerView grid = (RecyclerView) ((RecyclerView) pop.getContentView().findViewById(R.id.recyclerView))
				.getChildAt(0).findViewById(R.id.recyclerView);
		// The cell for the current page (0, 長江白银) is the selected one.
		assertTrue(grid.getChildAt(0).findViewById(R.id.tv_select).isSelected());
		// Tapping the third cell moves the pager to page 2 and closes the popup.
		grid.getChildAt(2).findViewById(R.id.tv_select).performClick();
		assertEquals(2, pager.getCurrentItem());
		assertFalse(pop.isShowing());
	}

	@Test
	public void pushOpensItsArticleOrItsMessageAndACustomMessageToasts() {
		// An "id" extra makes the started MainActivity open NewsDetailsActivity for that article.
		Intent article = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class).putExtra("id", "16010");
		MainActivity main = Robolectric.buildActivity(MainActivity.class, article).setup().get();
		Intent opened = shadowOf(main).getNextStartedActivity();
		assertEquals(NewsDetailsActivity.class.getName(), opened.getComponent().getClassName());
		NewsDetailsActivity news = Robolectric.buildActivity(NewsDetailsActivity.class, opened).setup().get();
		Host.waitFor("article", () -> Host.texts(news.getWindow().getDecorView()).contains("避险需求升温 国际金价创五个月新高"));

		Bundle push = new Bundle();
		push.putString(MainActivity.KEY_TITLE, "开户送好礼");
		push.putString(MainActivity.KEY_MESSAGE, "本周开户手续费全免");
		push.putString(MainActivity.KEY_EXTRAS, "{\"aid\":\"15245\"}");
		// A "bundle" extra carrying title, message and extras opens JPushMessageActivity, which
		// shows the three values one per line.
		Intent message = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class).putExtra("bundle", push);
		MainActivity main2 = Robolectric.buildActivity(MainActivity.class, message).setup().get();
		Intent shown = shadowOf(main2).getNextStartedActivity();
		assertEquals(JPushMessageActivity.class.getName(), shown.getComponent().getClassName());
		JPushMessageActivity page = Robolectric.buildActivity(JPushMessageActivity.class, shown).setup().get();
		assertTrue(Host.texts(page.getWindow().getDecorView()).contains("开户送好礼\n本周开户手续费全免\n{\"aid\":\"15245\"}\n"));
		Intent other = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class).putExtra("from", "shortcut");
		// An intent with neither an "id" nor a "bundle" extra starts no other activity.
		assertNull(shadowOf(Robolectric.buildActivity(MainActivity.class, other).setup().get()).getNextStartedActivity());

		main2.sendBroadcast(new Intent(MainActivity.MESSAGE_RECEIVED_ACTION)
				.putExtra(MainActivity.KEY_MESSAGE, "金价突破1290").putExtra(MainActivity.KEY_EXTRAS, "{\"label\":\"XAUUSD\"}"));
		// The toast appears only after the broadcast is handled, hence the wait before its text is
		// compared.
		Host.waitFor("toast", () -> ShadowToast.getTextOfLatestToast() != null);
		assertEquals("message : 金价突破1290\nextras : {\"label\":\"XAUUSD\"}\n", ShadowToast.getTextOfLatestToast());
	}

	/** The promotion dialog (the banners' pages are HomeTabTest's). */
	@Test
	public void promotionDialogOpensItsPage() throws Exception {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		// Nothing in MainActivity calls initHuodongDialog or shows the dialog, so the test does both.
		Method init = MainActivity.class.getDeclaredMethod("initHuodongDialog");
		init.setAccessible(true);
		init.invoke(main);
		// Reads the dialog that initHuodongDialog built and stored in the dialog_huodong field.
		Dialog dialog = (Dialog) Host.field(main, "dialog_huodong");
		dialog.show();
		// Tapping the image closes the dialog and starts AdvActivity for the promotion with aid
		// 15245.
		dialog.findViewById(R.id.iv_huodong).performClick();
		assertFalse(dialog.isShowing());
		Intent promo = shadowOf(main).getNextStartedActivity();
		AdvActivity promoPage = Robolectric.buildActivity(AdvActivity.class, promo).setup().get();
		assertEquals("手续费0元", promoPage.getTitleTextView().getText().toString());
		assertEquals("http://licai.example/portal.php?mod=mobile_view&aid=15245&from=groupmessage&isappinstalled=1",
				shadowOf((WebView) promoPage.findViewById(R.id.webView)).getLastLoadedUrl());
	}

	// ---------------------------------------------------------------- rules and branches

	@Test
	public void sameVersionSaysNothingOnStartAndLatestInSettings() {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		Host.waitFor("home quotes", () -> Host.texts(main.getWindow().getDecorView()).contains("黄金"));
		// After the home quotes have loaded, a further 1500 passes give a start-up update check
		// time to answer; with the same release no dialog message appears.
		Host.pass(1500);
		assertNull(message());

		SystemsetActivity set = Robolectric.buildActivity(SystemsetActivity.class).setup().get();
		set.findViewById(R.id.item01).performClick();
		Host.waitFor("latest", () -> "当前为最新版本!".equals(ShadowToast.getTextOfLatestToast()));
		// The latest dialog is the "checking" progress dialog; it has been closed, and no offer
		// dialog replaced it.
		assertEquals("正在检查更新...", message());
		assertFalse(ShadowAlertDialog.getLatestAlertDialog().isShowing());
	}

	@Test
	public void doNotDisturbOffLetsPushesThroughAllDayAndAnEmptyCacheIsSaid() {
		// Presetting the flag to true makes the toggle start checked, so one tap turns it off.
		RuntimeEnvironment.getApplication().getSharedPreferences("biobank", 0).edit().putBoolean("nodisturbing", true).commit();
		SystemsetActivity set = Robolectric.buildActivity(SystemsetActivity.class).setup().get();
		ToggleButton toggle = (ToggleButton) set.findViewById(R.id.toggleButton1);
		assertTrue(toggle.isChecked());
		toggle.performClick();
		assertFalse(set.getSharedPreferences("biobank", 0).getBoolean("nodisturbing", true));
		assertEquals("[1, 2, 3, 4, 5, 6, 7] 0-24", set.getSharedPreferences("jpush", 0).getString("push_time", null));

		File cache = new File(Constant.FILEPATH);
		cache.mkdirs();
		// The directory is emptied so that item02 takes its empty-cache branch, which shows a
		// toast and no confirmation dialog.
		for (File f : cache.listFiles()) {
			f.delete();
		}
		set.findViewById(R.id.item02).performClick();
		assertEquals("当前没有缓存!", ShadowToast.getTextOfLatestToast());
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
	}

	@Test
	public void eachExchangeOpensOnItsOwnPageAndTheEndsAreSaid() {
		int[] rows = {R.id.ll_changjiang, R.id.ll_qingdao, R.id.ll_dalian, R.id.ll_xibei, R.id.ll_nengyuan, R.id.ll_xbgjs};
		// Each exchange's starting page index, paired by position with the product expected on
		// that page in shown.
		int[] first = {1, 0, 0, 1, 0, 1};
		String[] shown = {"长江铜", "青岛白银", "大连铜", "西北铜", "能源原油", "西贵钯金"};
		KaihuActivity kaihu = Robolectric.buildActivity(KaihuActivity.class).setup().get();
		for (int i = 0; i < rows.length; i++) {
			kaihu.findViewById(rows[i]).performClick();
			// Each TradeActivity is built from the intent KaihuActivity just started, so the pages
			// checked are the tapped exchange's.
			ActivityController<TradeActivity> c = Robolectric.buildActivity(TradeActivity.class, shadowOf(kaihu).getNextStartedActivity()).setup();
			ViewPager pager = (ViewPager) c.get().findViewById(R.id.viewPager);
			assertEquals(first[i], pager.getCurrentItem());
			shows(pager, shown[i]);
			if (i == 0) {
				// 长江 has no browser link: the button shows the address to copy.
				c.get().findViewById(R.id.btn_chrome).performClick();
				assertEquals("http://licai.example/kaihu/changjiang.php?product=1",
						((TextView) c.get().findViewById(R.id.tv_url)).getText().toString());
			}
			if (i == 3) {
				c.get().findViewById(R.id.btn_chrome).performClick();
				Intent browser = shadowOf(c.get()).getNextStartedActivity();
				assertEquals(Intent.ACTION_VIEW, browser.getAction());
				assertEquals("http://licai.example/kaihu/xibei.php?product=1", browser.getDataString());
			}
			if (i == 2) {
				// 大连 has no agent code: the label is hidden; it opens on its first page.
				assertEquals(View.GONE, c.get().findViewById(R.id.tv_dailiren).getVisibility());
				// On page 0 the previous button only shows a message and the pager stays where it
				// is.
				page(pager).findViewById(R.id.btn_last).performClick();
				Host.waitFor("snack", () -> Host.texts(c.get().getWindow().getDecorView()).contains("已经是第一个了"));
				assertEquals(0, pager.getCurrentItem());
			}
			if (i == 5) {
				// 西贵 opens on page 1; one tap reaches its last page, 2, and a second tap only
				// shows a message.
				page(pager).findViewById(R.id.btn_next).performClick();
				Host.waitFor("last", () -> pager.getCurrentItem() == 2);
				page(pager).findViewById(R.id.btn_next).performClick();
				Host.waitFor("snack", () -> Host.texts(c.get().getWindow().getDecorView()).contains("已经是最后一个了"));
				assertEquals(2, pager.getCurrentItem());
			}
			// Each exchange's activity is torn down before the next row is tapped.
			c.pause().stop().destroy();
		}
	}

	// ---------------------------------------------------------------- helpers

	/** The view of the trade pager's current page. */
	private static View page(ViewPager pager) {
		// Asks the adapter for the fragment at the current position; its view is null until that
		// fragment has been created.
		return ((Fragment) pager.getAdapter().instantiateItem(pager, pager.getCurrentItem())).getView();
	}

	/** Waits until the current trade page shows the product's name row. */
	private static void shows(ViewPager pager, String product) {
		// The expected text relies on Host.texts putting each text on its own line, so the label
		// 交易品种 is followed by the product name.
		Host.waitFor(product, () -> Host.texts(page(pager)).contains("交易品种\n" + product + "\n"));
	}

	/** Taps the dialog's OK; its listener runs through the main looper. */
	private static void ok(AlertDialog dialog) {
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// The always-true condition makes waitFor give the main looper a turn, so the OK listener
		// has run when the caller checks its effects.
		Host.waitFor("ok", () -> true);
	}

	/** The message of the latest alert dialog, or null. */
	private static String message() {
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		// Null covers both no dialog at all and a dialog without a message.
		return d == null || shadowOf(d).getMessage() == null ? null : shadowOf(d).getMessage().toString();
	}

	private static void write(File file, int bytes) throws Exception {
		try (FileOutputStream out = new FileOutputStream(file)) {
			// Only the file's size matters for the cache-size text, so zero-filled bytes are
			// enough.
			out.write(new byte[bytes]);
		}
	}
}
