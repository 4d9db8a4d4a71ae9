package com.dormerex.licaiapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.ConnectivityManager;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.app.Dialog;
import android.view.View;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.ListView;

import com.dormerex.licaiapp.adapter.FragmentAdapter;
import com.dormerex.licaiapp.fragment.Fragment_Quotation;
import com.dormerex.licaiapp.model.Variety;
import com.dormerex.licaiapp.utils.SharedPreferencesUtil;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import backend.Backend;

/** The quotations tab, the category pages, a product's detail. Drawing is in DrawTest. */
@RunWith(RobolectricTestRunner.class)
public class QuotationTest {

	/**
	 * The backend is started once for the whole class, so what one test stores there, such as a
	 * user's pins, is still there for the tests after it.
	 */
	@BeforeClass
	public static void startBackend() {
		Backend.start();
	}

	// ---------------------------------------------------------------- jobs

	/** Tab 3: the six categories come from the backend; a long press pins a row, and the backend keeps that order. */
	@Test
	public void quotationTabShowsCategoriesAndPinsForTheUser() {
		Host.login("1003");
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		// Opens the quotations tab before its list is read.
		main.findViewById(R.id.llyt_search).performClick();
		final View tab = Host.fragment(main, Fragment_Quotation.class).getView();
		final ListView list = (ListView) tab.findViewById(R.id.quote_list);
		// The default list comes from the backend. Seeing 美元指数 means the load has come back, and
		// 黄金 must head it.
		Host.waitFor("default list", () -> names(list).contains("美元指数"));
		assertEquals("黄金", names(list).get(0));

		// tabs and shows are parallel: each category button must bring up the name at the same
		// index.
		int[] tabs = {R.id.international, R.id.bank, R.id.tianjin, R.id.shanghai, R.id.other};
		String[] shows = {"现货黄金", "纸黄金", "天津白银", "黄金T+D", "上证指数"};
		for (int i = 0; i < tabs.length; i++) {
			tab.findViewById(tabs[i]).performClick();
			final String name = shows[i];
			Host.waitFor(name, () -> names(list).contains(name));
		}
		// Only the list of the last category clicked, R.id.other, is checked here.
		assertFalse("汽油93号 is left out", names(list).contains("汽油93号"));

		tab.findViewById(R.id.international).performClick();
		Host.waitFor("international", () -> names(list).contains("LME铜"));
		// The +1 skips the list's header row, which names() leaves out but list positions count.
		longPress(list, names(list).indexOf("LME铜") + 1);
		// Checked before the backend answers: the list moves the pinned row to the top at once.
		assertEquals("LME铜", names(list).get(0));
		Host.waitFor("pin answer", () -> "操作成功".equals(ShadowToast.getTextOfLatestToast()));

		// A fresh start of the app shows the pinned order from the backend.
		MainActivity again = Robolectric.buildActivity(MainActivity.class).setup().get();
		// The new activity is not sent to the tab first. Its fragment's view is read directly.
		final View tab2 = Host.fragment(again, Fragment_Quotation.class).getView();
		final ListView list2 = (ListView) tab2.findViewById(R.id.quote_list);
		tab2.findViewById(R.id.international).performClick();
		// Six international products, the pinned one first. The rest keep their former order, with
		// 现货黄金 at their head.
		Host.waitFor("pinned first", () -> names(list2).size() == 6 && "LME铜".equals(names(list2).get(0)));
		assertEquals("现货黄金", names(list2).get(1));
	}

	/** The category pages of FragmentAdapter: each page lists its category; a tap opens the detail. */
	@Test
	public void categoryPagesListTheirCategoryAndOpenTheDetail() {
		Host.login("1004");
		FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
		final ViewPager pager = new ViewPager(host);
		// Fragment pages are added to their container by view id, so the pager needs one before
		// the adapter is set.
		pager.setId(R.id.content_layout);
		host.setContentView(pager);
		pager.setAdapter(new FragmentAdapter(host.getSupportFragmentManager(), host));
		// Six pages, and page 3 is titled 天交所. Each page's fragment carries its index as its
		// "type" argument; see page().
		assertEquals(6, pager.getAdapter().getCount());
		assertEquals("天交所", pager.getAdapter().getPageTitle(3));

		// A page not yet created reads as "", and the wait goes on.
		pager.setCurrentItem(3);
		Host.waitFor("tj page", () -> texts(page(host, 3)).contains("天津镍"));
		pager.setCurrentItem(4);
		Host.waitFor("oa page", () -> texts(page(host, 4)).contains("Au99.99"));
		assertFalse(texts(page(host, 4)).contains("汽油93号"));

		RecyclerView rows = (RecyclerView) page(host, 4).findViewById(R.id.recyclerView);
		// The second row of page 4 has the label AGTD.
		rows.getChildAt(1).findViewById(R.id.rl_item).performClick();
		Intent detail = shadowOf(host).getNextStartedActivity();
		assertEquals(QuotationDetail.class.getName(), detail.getComponent().getClassName());
		assertEquals("AGTD", detail.getStringExtra("label"));

		// A long press pins the row for this user: the page moves it at once, the backend keeps it.
		rows.getChildAt(2).findViewById(R.id.rl_item).performLongClick();
		Host.waitFor("pin answer", () -> "操作成功".equals(ShadowToast.getTextOfLatestToast()));
		// The row that was third before the press now heads the page.
		Host.waitFor("page order", () -> texts(page(host, 4)).startsWith("迷你黄金T+D"));
	}

	/** A product's detail, opened from the tab: price, chart page, headline, a topic about it, account opening. */
	@Test
	public void detailShowsPriceChartHeadlineAndLeadsToTopicAndAccount() throws Exception {
		Host.login("1002");
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		main.findViewById(R.id.llyt_search).performClick();
		final ListView list = (ListView) Host.fragment(main, Fragment_Quotation.class).getView().findViewById(R.id.quote_list);
		Host.waitFor("list", () -> names(list).contains("白银"));
		// The +1 is for the header row, as in longPress.
		list.performItemClick(null, names(list).indexOf("白银") + 1, 0);
		Intent open = shadowOf(main).getNextStartedActivity();
		assertEquals("XAGUSD", open.getStringExtra("label"));

		final QuotationDetail detail = Robolectric.buildActivity(QuotationDetail.class, open).setup().get();
		Host.waitFor("price", () -> "白银".equals(Host.text(detail, R.id.tv_ex_title)));
		// 18.42 − 18.31 = 0.11, shown with one decimal as +0.1; 0.11 / 18.31 ≈ 0.60%.
		assertEquals("18.42", Host.text(detail, R.id.price_top_bottom));
		assertEquals("昨收：18.31", Host.text(detail, R.id.yestoday));
		assertEquals("+0.1(+0.60%)", Host.text(detail, R.id.change));
		// The chart page is loaded with the product's label as its query parameter.
		assertEquals("http://quote-server.example/price/index.php?label=XAGUSD",
				shadowOf((WebView) detail.findViewById(R.id.webView)).getLastLoadedUrl());
		Host.waitFor("headline", () -> Host.text(detail, R.id.tv_news).startsWith("现货黄金短线拉升5美元"));

		// 话题: a topic about the product, posted to the community; the detail closes, the app shows the community.
		detail.findViewById(R.id.ll_talk).performClick();
		Intent talk = shadowOf(detail).getNextStartedActivity();
		assertEquals(IssueTalkActivity.class.getName(), talk.getComponent().getClassName());
		final IssueTalkActivity issue = Robolectric.buildActivity(IssueTalkActivity.class, talk).setup().get();
		EditText desc = (EditText) issue.findViewById(R.id.et_post_picturs_description);
		// The topic text starts with the product's name between # signs, and what the user types
		// is appended to it.
		assertEquals("#白银#", desc.getText().toString());
		desc.append("今天看多");
		issue.findViewById(R.id.tv_ex_think_issue).performClick();
		Host.waitFor("posted", () -> issue.isFinishing());
		assertEquals("发表成功", ShadowToast.getTextOfLatestToast());
		// Posting closes the detail too, and the main screen switches its pager to page 1.
		assertTrue(detail.isFinishing());
		assertEquals(1, ((ViewPager) main.findViewById(R.id.content_layout)).getCurrentItem());
		// The post is read back from the backend's topic list, not from the screen.
		assertTrue(Host.raw("topiclist", "{\"kind\":\"0\"}").contains("#白银#今天看多"));

		// 开户: the legal notice must be scrolled and accepted once; after that the account page opens at once.
		QuotationDetail again = Robolectric.buildActivity(QuotationDetail.class, open).setup().get();
		again.findViewById(R.id.ll_trade).performClick();
		Dialog law = ShadowDialog.getLatestDialog();
		assertTrue(law.isShowing());
		CheckBox box = (CheckBox) law.findViewById(R.id.checkbox);
		box.setChecked(true);
		// The box cannot be checked until the notice has been scrolled, and tv_read stays visible
		// meanwhile.
		assertFalse("not read yet", box.isChecked());
		assertEquals(View.VISIBLE, law.findViewById(R.id.tv_read).getVisibility());
		scroll(law.findViewById(R.id.scroll));
		box.setChecked(true);
		law.findViewById(R.id.btn_accept).performClick();
		assertFalse(law.isShowing());
		assertEquals(KaihuWebActivity.class.getName(), shadowOf(again).getNextStartedActivity().getComponent().getClassName());
		// The acceptance was kept, so the second tap brings no dialog and opens the account page
		// directly.
		again.findViewById(R.id.ll_trade).performClick();
		assertEquals(KaihuWebActivity.class.getName(), shadowOf(again).getNextStartedActivity().getComponent().getClassName());
	}

	// ---------------------------------------------------------------- rules

	/** The tab refreshes on its timer only while shown, and off Wi-Fi only as the network setting allows (never on Sundays). */
	@Test
	public void tabRefreshesOnTimerAsTheNetworkSettingAllows() throws Exception {
		Host.login("1004");
		SharedPreferencesUtil sp = new SharedPreferencesUtil(RuntimeEnvironment.getApplication());
		Host.network(ConnectivityManager.TYPE_MOBILE);
		// This is mobile data with refresh off Wi-Fi disallowed, so the tab must not start its
		// timer.
		sp.setIsRefreshInNoWIFI(false);
		ActivityController<MainActivity> app = Robolectric.buildActivity(MainActivity.class).setup();
		MainActivity main = app.get();
		Fragment_Quotation tab = Host.fragment(main, Fragment_Quotation.class);
		main.findViewById(R.id.llyt_search).performClick();
		assertNull("off Wi-Fi, not allowed", tab.timer);

		sp.setIsRefreshInNoWIFI(true);
		// Going to another tab and back makes the tab decide again under the new setting.
		main.findViewById(R.id.llyt_index).performClick();
		main.findViewById(R.id.llyt_search).performClick();
		// The expectation depends on the day the test runs. Off Wi-Fi, no timer is started on a
		// Sunday even when allowed.
		boolean sunday = Calendar.getInstance().get(Calendar.DAY_OF_WEEK) == Calendar.SUNDAY;
		assertEquals("off Wi-Fi, allowed", sunday, tab.timer == null);

		Host.network(ConnectivityManager.TYPE_WIFI);
		main.findViewById(R.id.llyt_index).performClick();
		main.findViewById(R.id.llyt_search).performClick();
		// On Wi-Fi the timer runs on any day, Sundays included.
		assertNotNull(tab.timer);
		final ListView list = (ListView) tab.getView().findViewById(R.id.quote_list);
		tab.getView().findViewById(R.id.bank).performClick();
		// The list can be empty while it reloads, so get(0) is guarded.
		Host.waitFor("bank", () -> "纸黄金".equals(names(list).isEmpty() ? null : names(list).get(0)));
		// The same user pins a product on another device; the next tick shows the new order.
		assertTrue(Host.raw("sort_product",
				"{\"uid\":\"1004\",\"label\":\"IXFXUSDOIL\",\"category\":\"bank\"}").contains("\"state\":1"));
		// Nothing on screen is touched after the backend change, so only a timer tick can bring
		// the new order.
		Host.waitFor("timer tick", () -> "账户原油".equals(names(list).get(0)));

		// leaving the app and coming back to the tab: the ticks go on
		app.pause().stop();
		app.start().resume();
		assertTrue(Host.raw("sort_product",
				"{\"uid\":\"1004\",\"label\":\"IXFXCNYPTG\",\"category\":\"bank\"}").contains("\"state\":1"));
		Host.waitFor("tick after coming back", () -> "纸铂金".equals(names(list).get(0)));
	}

	/** A long press pins only for a logged-in user; a banned user is logged out and sent to login. */
	@Test
	public void pinNeedsLoginAndBannedUserIsLoggedOut() {
		// There is no login here. Robolectric starts each test with empty shared preferences, so
		// the user is logged out.
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		final ListView list = (ListView) Host.fragment(main, Fragment_Quotation.class).getView().findViewById(R.id.quote_list);
		Host.waitFor("list", () -> names(list).size() == 6);
		// Position 3 is the third product, after the header row.
		longPress(list, 3);
		assertEquals(LoginActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
		// Without a login the row is not moved.
		assertEquals("黄金", names(list).get(0));

		// The backend answers a pin by user 1005 as banned.
		Host.login("1005");
		longPress(list, 3);
		Host.waitFor("banned", () -> main.getString(R.string.has_banned).equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(new SharedPreferencesUtil(main).getIsLogin());
		assertEquals(LoginActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
	}

	/** The detail polls its price: what the screen shows is brought back by the next poll; an unknown product is refused. */
	@Test
	public void detailPollsItsPrice() {
		final QuotationDetail detail = Robolectric.buildActivity(QuotationDetail.class,
				new Intent().putExtra("label", "CONC")).setup().get();
		Host.waitFor("price", () -> "美原油".equals(Host.text(detail, R.id.tv_ex_title)));
		((TextView) detail.findViewById(R.id.tv_ex_title)).setText("");
		((TextView) detail.findViewById(R.id.price_top_bottom)).setText("");
		// Both fields were cleared above, so only a later poll can fill them again.
		Host.waitFor("next poll", () -> "美原油".equals(Host.text(detail, R.id.tv_ex_title)));
		assertEquals("53.11", Host.text(detail, R.id.price_top_bottom));
		detail.findViewById(R.id.back).performClick();
		assertTrue(detail.isFinishing());

		// A product the backend does not know: its message is shown and nothing is filled in.
		final QuotationDetail unknown = Robolectric.buildActivity(QuotationDetail.class,
				new Intent().putExtra("label", "NOSUCH")).setup().get();
		Host.waitFor("refused", () -> "该品种不存在".equals(ShadowToast.getTextOfLatestToast()));
		// "--" is what the price field holds when nothing is filled in.
		assertEquals("--", Host.text(unknown, R.id.price_top_bottom));
		unknown.findViewById(R.id.back).performClick();

		// Closed otherwise than by its back icon, before its answers come: they are dropped, and the poll stops.
		QuotationDetail closed = Robolectric.buildActivity(QuotationDetail.class,
				new Intent().putExtra("label", "CONC")).create().destroy().get();
		// The activity is destroyed right after create and never started. Anything written to its
		// views afterwards could only come from a late answer or a continued poll.
		Host.pass(1000);
		((TextView) closed.findViewById(R.id.tv_ex_title)).setText("");
		// The title cleared after 1000 ms must still be empty 5500 ms later.
		Host.pass(5500);
		assertEquals("", Host.text(closed, R.id.tv_ex_title));
	}

	// ---------------------------------------------------------------- helpers

	/** Scrolls a scroll view down a little, as a reader does. */
	private static void scroll(View scrollView) {
		// A view never laid out has size 0, so a scroll would not move it. It is given 600 × 200
		// px, then moved 50 px down.
		scrollView.measure(View.MeasureSpec.makeMeasureSpec(600, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY));
		scrollView.layout(0, 0, 600, 200);
		scrollView.scrollBy(0, 50);
	}

	/**
	 * Returns the page fragment whose "type" argument equals type and whose view exists, or null
	 * until then.
	 */
	private static View page(FragmentActivity host, int type) {
		for (Fragment f : host.getSupportFragmentManager().getFragments()) {
			if (f != null && f.getArguments() != null && f.getArguments().getInt("type", -1) == type && f.getView() != null) {
				return f.getView();
			}
		}
		return null;
	}

	/**
	 * Robolectric does not lay views out by itself, and a RecyclerView makes no row views until
	 * laid out, so a 1080 × 1920 pass comes first. The empty string stands for a page not there
	 * yet.
	 */
	private static String texts(View v) {
		if (v == null) {
			return "";
		}
		v.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
		v.layout(0, 0, 1080, 1920);
		return Host.texts(v);
	}

	/** Names of the rows the list shows, top first (the list's header row left out). */
	private static List<String> names(ListView list) {
		// Only Variety items count. Anything else the adapter holds is dropped.
		List<String> names = new ArrayList<>();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			Object item = list.getAdapter().getItem(i);
			if (item instanceof Variety) {
				names.add(((Variety) item).getName());
			}
		}
		return names;
	}

	/**
	 * Calls the listener directly, with a null row view and an id equal to position, so the
	 * listener must not need the view.
	 */
	private static void longPress(ListView list, int position) {
		list.getOnItemLongClickListener().onItemLongClick(list, null, position, position);
	}
}
