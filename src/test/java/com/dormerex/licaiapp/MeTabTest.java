/*
 * Drives Fragment_me of MainActivity, the screens it opens and several older list screens, all
 * against Backend. Each test mostly makes fresh accounts with Host.newUser, so data from other
 * tests does not mix in. It seeds posts, replies, praises and favourites with direct Host.call
 * requests, writes the login preferences with login(), and only then builds the activities. The
 * app's answers come back through the main looper, so results are awaited with Host.waitFor or,
 * where scrolling must finish, settle(). Error paths use Backend.answerNext to replace the next
 * answer to one action.
 */
package com.dormerex.licaiapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.dormerex.licaiapp.app.App;
import com.dormerex.licaiapp.fragment.Fragment_Quotation;
import com.dormerex.licaiapp.model.CollectNews;
import com.dormerex.licaiapp.model.Notify;
import com.dormerex.licaiapp.utils.SharedPreferencesUtil;
import com.lidroid.xutils.DbUtils;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.Calendar;
import java.util.concurrent.Callable;

import backend.Backend;

/** The me tab (Fragment_me, tab 4 of MainActivity) and the screens it opens, against the stand-in backend. */
@RunWith(RobolectricTestRunner.class)
public class MeTabTest {

	@BeforeClass
	public static void startBackend() {
		// Shared by every test in the class; accounts made later never clash, because freshPhone()
		// gives each one a new number.
		Backend.start();
	}

	// ---------------------------------------------------------------- jobs

	@Test
	public void notificationsArePagedOpeningOneMarksItReadAndTheBadgeCountsUnread() throws Exception {
		// owner receives the notifications; fan's actions cause them.
		String[] owner = Host.newUser("通知主", "pw1234"), fan = Host.newUser("回帖人", "pw1234");
		int tid = post(owner, "今天金价怎么看？");
		// 21 replies plus the praise below make 22 notifications, two more than a page of 20, so
		// the list needs a second page.
		for (int i = 1; i <= 21; i++) {
			Host.call("addpostcomment", new JSONObject().put("uid", fan[0]).put("tid", String.valueOf(tid)).put("message", "第" + i + "条回复"));
		}
		Host.call("praise", new JSONObject().put("uid", fan[0]).put("tid", String.valueOf(tid)));
		// Written before MainActivity is built, so the first badge request already carries owner's
		// uid.
		login(owner);

		ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
		View badge = main.get().findViewById(R.id.notify_num);
		// The badge count is 21 replies + 1 praise = 22, all of them unread.
		Host.waitFor("badge 22", () -> badge.getVisibility() == View.VISIBLE && "22".equals(((TextView) badge).getText().toString()));

		NotifyInfoActivity list = open(meTab(main.get()), R.id.notify_text, NotifyInfoActivity.class);
		RecyclerView rv = (RecyclerView) list.findViewById(R.id.recyclerView);
		Host.waitFor("first page", () -> rv.getAdapter().getItemCount() == 20);
		// The list is first scrolled to its last row; the fling then reaches the bottom and
		// triggers loading the next page.
		rv.scrollToPosition(19);
		Host.waitFor("scrolled", () -> true);
		rv.fling(0, 8000);
		// settle lets the fling animation run to its end; 20 + 2 = 22 rows once the second page
		// arrives.
		settle("second page", () -> rv.getAdapter().getItemCount() == 22);

		rv.scrollToPosition(0);
		Host.waitFor("top", () -> rv.findViewHolderForAdapterPosition(0) != null);
		// The praise was sent after all the replies, so the test expects its notification in the
		// top row.
		View row = rv.findViewHolderForAdapterPosition(0).itemView;
		assertTrue(Host.texts(row), Host.texts(row).contains(fan[1] + "赞了这个帖子"));
		assertTrue(Host.texts(row).contains("未读"));
		// One tap both marks the notification read and opens the post, passing the thread id as
		// the "circle" extra.
		row.findViewById(R.id.ll_all).performClick();
		Host.waitFor("opened", () -> shadowOf(list).peekNextStartedActivity() != null);
		Intent detail = shadowOf(list).getNextStartedActivity();
		assertEquals(NoteDetailActivity.class.getName(), detail.getComponent().getClassName());
		assertEquals(String.valueOf(tid), detail.getStringExtra("circle"));
		assertTrue(Host.texts(rv.findViewHolderForAdapterPosition(0).itemView).contains("已读"));
		NoteDetailActivity note = Robolectric.buildActivity(NoteDetailActivity.class, detail).setup().get();
		Host.waitFor("post shown", () -> Host.texts(note.getWindow().getDecorView()).contains("今天金价怎么看？"));

		// Pausing and resuming makes the badge load again: 22 - 1 read = 21.
		main.pause().resume();
		Host.waitFor("badge 21", () -> "21".equals(((TextView) badge).getText().toString()));
	}

	@Test
	public void notificationTappedTwiceThenPagedThenReloadedWhileScrolled() throws Exception {
		String[] owner = Host.newUser("通知多", "pw1234"), fan = Host.newUser("点两下", "pw1234");
		int tid = post(owner, "白银还能买吗？");
		// With no praise this time there are 21 notifications: a first page of 20 and a second
		// page of 1.
		for (int i = 1; i <= 21; i++) {
			Host.call("addpostcomment", new JSONObject().put("uid", fan[0]).put("tid", String.valueOf(tid)).put("message", "第" + i + "条回复"));
		}
		login(owner);
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		NotifyInfoActivity list = open(meTab(main), R.id.notify_text, NotifyInfoActivity.class);
		RecyclerView rv = (RecyclerView) list.findViewById(R.id.recyclerView);
		Host.waitFor("first page", () -> rv.getAdapter().getItemCount() == 20 && rv.findViewHolderForAdapterPosition(0) != null);

		View row = rv.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.ll_all);
		// The test expects one toast per tap, so a count two above this snapshot means both
		// mark-read answers have come back.
		int toasts = ShadowToast.shownToastCount();
		row.performClick();
		row.performClick();
		Host.waitFor("both marked read", () -> ShadowToast.shownToastCount() == toasts + 2);
		assertEquals(NoteDetailActivity.class.getName(), shadowOf(list).getNextStartedActivity().getComponent().getClassName());

		rv.scrollToPosition(19);
		Host.waitFor("scrolled", () -> true);
		rv.fling(0, 8000);
		// 20 + 1 = 21 rows after the second page.
		settle("second page", () -> rv.getAdapter().getItemCount() == 21);

		((SwipeRefreshLayout) list.findViewById(R.id.swipeRefresh)).setRefreshing(true);
		// Mimics a swipe: the spinner is set on, then the activity's refresh callback is called
		// directly.
		list.onRefresh();
		// Scrolls while the reload is still running; afterwards only the 20 rows of the first page
		// may remain, not 21.
		rv.scrollBy(0, -300);
		settle("reloaded", () -> rv.getAdapter().getItemCount() == 20);
	}

	@Test
	public void repliesToMyPostsPageOnByPullingUp() throws Exception {
		String[] me = Host.newUser("被回复", "pw1234"), fan = Host.newUser("回复者", "pw1234");
		// Each of the 22 posts gets one reply from fan, so there are 22 replies to list: a page of
		// 20, then 2 more.
		for (int i = 1; i <= 22; i++) {
			int tid = post(me, "第" + i + "帖");
			Host.call("addpostcomment", new JSONObject().put("uid", fan[0]).put("tid", String.valueOf(tid)).put("message", "回复第" + i + "帖"));
		}
		login(me);
		CommentMyActivity screen = Robolectric.buildActivity(CommentMyActivity.class).setup().get();
		ListView lv = (ListView) screen.findViewById(R.id.listView);
		// The ListView wraps the row adapter to add the footer; the wrapped adapter counts only
		// the rows.
		ListAdapter rows = ((HeaderViewListAdapter) lv.getAdapter()).getWrappedAdapter();
		Host.waitFor("first page", () -> rows.getCount() == 20);
		// The footer is the last item of the wrapping adapter, and the view returned for it is the
		// footer itself, so this tap reaches the list's own footer.
		TextView footer = (TextView) lv.getAdapter().getView(lv.getAdapter().getCount() - 1, null, lv);
		footer.performClick();
		Host.waitFor("second page added", () -> rows.getCount() == 22);
		// After the second page has loaded, the footer shows its resting text again.
		assertEquals("加载更多", footer.getText().toString());
	}

	@Test
	public void ownPostsArePraisedRepliedFavouritedAndRemoved() throws Exception {
		String[] me = Host.newUser("发帖人", "pw1234");
		post(me, "第一帖：白银怎么走");
		int newer = post(me, "第二帖：原油库存");
		login(me);
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		PostNewListActivity list = open(meTab(main), R.id.mypost_layout, PostNewListActivity.class);
		RecyclerView rv = (RecyclerView) list.findViewById(R.id.recyclerView);
		// Waiting for a holder at position 1 as well makes sure both rows are laid out before they
		// are tapped.
		Host.waitFor("two posts", () -> rv.getAdapter().getItemCount() == 2 && rv.findViewHolderForAdapterPosition(1) != null);
		// The newer post is expected first in the list.
		assertTrue(Host.texts(rv.findViewHolderForAdapterPosition(0).itemView).contains("第二帖：原油库存"));

		// praise the newer
		rv.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.ll_priase_layout).performClick();
		// The praise count of that row goes from 0 to 1.
		Host.waitFor("praised", () -> "1".equals(((TextView) rv.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.tv_priase)).getText().toString()));

		// reply to the newer
		rv.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.ll_detail).performClick();
		ReplyActivity reply = Host.started(list, ReplyActivity.class);
		((EditText) reply.findViewById(R.id.et_issue_content)).setText("自己顶一下");
		reply.findViewById(R.id.tv_issue_send).performClick();
		// ReplyActivity finishes once the backend has accepted the reply.
		Host.waitFor("reply sent", reply::isFinishing);
		// Confirms against the backend: the first message on page 1 of the newer thread is the
		// reply just sent.
		assertEquals("自己顶一下", Host.call("get_posts", new JSONObject().put("tid", String.valueOf(newer)).put("page_no", "1")).getJSONArray("data").getJSONObject(0).getString("message"));

		// favourite the newer, then remove the older
		rv.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.ll_collect).performClick();
		// The collect tap opens a dialog; this picks its add-to-favourites choice.
		latestDialogView().findViewById(R.id.tv_add_or_cancle).performClick();
		Host.waitFor("favourited", () -> "收藏成功".equals(ShadowToast.getTextOfLatestToast()));
		// The backend's favourite list now starts with the newer post.
		assertEquals(newer, favourites(me).getJSONObject(0).getInt("tid"));

		rv.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.ll_collect).performClick();
		// Row 1 is the older post; this time the dialog's remove choice is used.
		latestDialogView().findViewById(R.id.tv_delete).performClick();
		Host.waitFor("removed", () -> rv.getAdapter().getItemCount() == 1);
		assertEquals("帖子删除成功", ShadowToast.getTextOfLatestToast());
		// After the removal the backend lists only the newer thread for this user.
		JSONArray left = ownThreads(me);
		assertEquals(1, left.length());
		assertEquals(String.valueOf(newer), left.getJSONObject(0).getString("tid"));
		assertFalse("password sent in cleartext", Backend.cleartext("remove_thread"));
	}

	@Test
	public void favouritesShowSavedNewsAndFavouritePosts() throws Exception {
		String[] me = Host.newUser("收藏者", "pw1234"), author = Host.newUser("被收藏", "pw1234");
		int tid = post(author, "值得收藏的策略帖");
		// The post favourite goes through the backend, while the news favourite below is saved
		// straight into the app's local database for me's uid.
		Host.call("addfavoritetopic", new JSONObject().put("uid", me[0]).put("tid", String.valueOf(tid)));
		login(me);
		CollectNews news = new CollectNews();
		news.setUid(me[0]);
		news.setNews_id("3001");
		news.setNews_title("收藏的新闻标题");
		news.setNews_summary("新闻摘要");
		DbUtils.create(RuntimeEnvironment.getApplication()).save(news);

		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		MyCollectActivity collect = open(meTab(main), R.id.m_collection, MyCollectActivity.class);
		ListView lv = (ListView) collect.findViewById(R.id.ListView);
		Host.waitFor("news", () -> Host.texts(lv).contains("收藏的新闻标题"));
		// Row 0 is the saved news; it opens NewsDetailsActivity with the CollectNews as the
		// serializable "obj" extra.
		lv.performItemClick(lv.getChildAt(0), 0, 0);
		Intent article = shadowOf(collect).getNextStartedActivity();
		assertEquals(NewsDetailsActivity.class.getName(), article.getComponent().getClassName());
		assertEquals("3001", ((CollectNews) article.getSerializableExtra("obj")).getNews_id());

		// tapped before the favourite posts come back, the news row shown opens
		collect.findViewById(R.id.rl_2).performClick();
		// Tapped right after switching, before the posts have arrived, the list still holds the
		// news row, and that row opens.
		lv.performItemClick(lv.getChildAt(0), 0, 0);
		assertEquals(NewsDetailsActivity.class.getName(), shadowOf(collect).getNextStartedActivity().getComponent().getClassName());
		// back to the news before they come back: the news stay
		collect.findViewById(R.id.rl_1).performClick();
		// Gives the late posts answer time to arrive after switching back; the news must still be
		// shown afterwards.
		Host.pass(1000);
		assertTrue(Host.texts(lv).contains("收藏的新闻标题"));

		collect.findViewById(R.id.rl_2).performClick();
		// The second switch waits for the posts; row 0 then opens NoteDetailActivity with the
		// thread id as "circle".
		Host.waitFor("posts", () -> Host.texts(lv).contains("值得收藏的策略帖"));
		lv.performItemClick(lv.getChildAt(0), 0, 0);
		Intent detail = shadowOf(collect).getNextStartedActivity();
		assertEquals(NoteDetailActivity.class.getName(), detail.getComponent().getClassName());
		assertEquals(String.valueOf(tid), detail.getStringExtra("circle"));
	}

	@Test
	public void feedbackIsSentWithTheVersionAndEmptyTextIsRefused() throws Exception {
		// No login is written: feedback is sent without an account.
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		FeedBackActivity feedback = open(meTab(main), R.id.feedback, FeedBackActivity.class);

		feedback.findViewById(R.id.textView1).performClick();
		// Empty text is refused with a toast, and the screen stays open.
		assertEquals("请填写您的意见", ShadowToast.getTextOfLatestToast());
		assertFalse(feedback.isFinishing());

		((EditText) feedback.findViewById(R.id.editText)).setText("行情刷新太慢");
		feedback.findViewById(R.id.textView1).performClick();
		Host.waitFor("sent", feedback::isFinishing);
		assertEquals("提交成功", ShadowToast.getTextOfLatestToast());
		boolean withVersion = false;
		for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
			// Checks the logged request: the feedback text must be followed by the version label,
			// and the message must name the addopinion action.
			withVersion |= item.msg.contains("行情刷新太慢版本号：3.3.5") && item.msg.contains("addopinion");
		}
		assertTrue(withVersion);
	}

	@Test
	public void quotesOffWifiSettingIsKeptAndReadByTheQuotationsTab() throws Exception {
		// A mobile connection, so the off-WiFi rule applies to the quotes tab.
		Host.network(ConnectivityManager.TYPE_MOBILE);
		MainActivity main = meTab(Robolectric.buildActivity(MainActivity.class).setup().get());
		SharedPreferencesUtil sp = new SharedPreferencesUtil(main);

		NetControlActivity settings = open(main, R.id.net_control, NetControlActivity.class);
		// One tap switches the setting off, as both the toast and the stored preference show.
		settings.findViewById(R.id.switchview).performClick();
		assertEquals("非WIFI环境刷新行情关闭", ShadowToast.getTextOfLatestToast());
		assertFalse(sp.getIsRefreshInNoWIFI());
		main.findViewById(R.id.llyt_search).performClick();
		Host.waitFor("quotes tab", () -> page(main) == 3 && Host.fragment(main, Fragment_Quotation.class) != null);
		// With polling off WiFi disabled, the quotes fragment has no timer.
		assertNull("no polling off WiFi", Host.fragment(main, Fragment_Quotation.class).timer);

		main.findViewById(R.id.llyt_person).performClick();
		Host.waitFor("me tab", () -> page(main) == 4);
		settings = open(main, R.id.net_control, NetControlActivity.class);
		settings.findViewById(R.id.switchview).performClick(); // opens off, as stored: one tap turns it on
		assertEquals("非WIFI环境刷新行情开启", ShadowToast.getTextOfLatestToast());
		assertTrue(sp.getIsRefreshInNoWIFI());
		main.findViewById(R.id.llyt_search).performClick();
		Host.waitFor("quotes tab again", () -> page(main) == 3);
		// the tab polls off WiFi when allowed, except on Sundays
		boolean sunday = Calendar.getInstance().get(Calendar.DAY_OF_WEEK) == Calendar.SUNDAY;
		// Calendar uses the default time zone to decide whether today is Sunday.
		assertEquals(!sunday, Host.fragment(main, Fragment_Quotation.class).timer != null);
		main.findViewById(R.id.llyt_person).performClick(); // leaving the tab stops its polling
	}

	@Test
	public void toolsListCustomerServiceAndSharing() throws Exception {
		MainActivity main = meTab(Robolectric.buildActivity(MainActivity.class).setup().get());
		// the ETF row (row 1) is NewsTest's etfHoldingsOfGoldThenSilver
		ListView tools = (ListView) main.findViewById(R.id.list);
		// getView gives a real row view for position 2, so the click reaches the list's item
		// listener as a tap on that row would.
		tools.performItemClick(tools.getAdapter().getView(2, null, tools), 2, 0);
		Intent started = shadowOf(main).getNextStartedActivity();
		assertEquals(EtfAndCalendar.class.getName(), started.getComponent().getClassName());
		// viewtype 1 selects the calendar view of EtfAndCalendar.
		assertEquals(1, started.getIntExtra("viewtype", 0));
		EtfAndCalendar screen = Robolectric.buildActivity(EtfAndCalendar.class, started).setup().get();
		Host.waitFor("calendar", () -> Host.texts(screen.findViewById(R.id.listView)).contains("美国EIA原油库存变化"));

		main.findViewById(R.id.linear_kefu).performClick();
		Intent qq = shadowOf(main).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, qq.getAction());
		// Customer service opens a chat link with ACTION_VIEW; only the link's start is checked.
		assertTrue(qq.getDataString(), qq.getDataString().startsWith("mqqwpa://im/chat?chat_type=wpa"));

		// Clearing the log leaves only this share's entries to scan.
		ShadowLog.clear();
		main.findViewById(R.id.share).performClick();
		boolean shared = false;
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("OnekeyShare")) {
			// The share log must carry both the app's share url and its title.
			shared |= item.msg.contains("url=http://app.example/share/") && item.msg.contains("title=丰登街-投资者专用APP");
		}
		assertTrue(shared);
	}

	// ---------------------------------------------------------------- rules and error paths

	@Test
	public void aBannedUserIsLoggedOutByNotificationsAndOwnPosts() throws Exception {
		// A fixed account, not made by newUser, that the test expects the backend to report as
		// banned; the fields follow newUser's order {uid, nickname, password, phone}.
		String[] banned = {"1005", "违规用户", "111111", "weigui"};
		Class<?>[] screens = {NotifyInfoActivity.class, PostNewListActivity.class};
		for (Class<?> screen : screens) {
			// Written again on each pass, because the previous screen cleared the login state.
			login(banned);
			@SuppressWarnings("unchecked")
			Activity activity = Robolectric.buildActivity((Class<? extends Activity>) screen).setup().get();
			// Each screen must finish, open LoginActivity, show the has_banned toast and clear the
			// login flag.
			Host.waitFor("banned", activity::isFinishing);
			assertEquals(LoginActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
			assertEquals(activity.getString(R.string.has_banned), ShadowToast.getTextOfLatestToast());
			assertFalse(new SharedPreferencesUtil(activity).getIsLogin());
		}
	}

	@Test
	public void noOwnPostsShowsTheEmptyViewAndASecondPraiseTakesItBack() throws Exception {
		String[] nobody = Host.newUser("没发帖", "pw1234");
		login(nobody);
		PostNewListActivity empty = Robolectric.buildActivity(PostNewListActivity.class).setup().get();
		// With no posts, the empty view shows and the list is hidden.
		Host.waitFor("empty", () -> empty.findViewById(R.id.linear_empty).getVisibility() == View.VISIBLE);
		assertEquals(View.GONE, empty.findViewById(R.id.recyclerView).getVisibility());

		post(nobody, "终于发了一帖");
		PostNewListActivity list = Robolectric.buildActivity(PostNewListActivity.class).setup().get();
		RecyclerView rv = (RecyclerView) list.findViewById(R.id.recyclerView);
		Host.waitFor("one post", () -> rv.findViewHolderForAdapterPosition(0) != null);
		// A first tap sets the praise count to 1; a second tap on the same post takes it back to
		// 0.
		for (String count : new String[]{"1", "0"}) {
			rv.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.ll_priase_layout).performClick();
			Host.waitFor("praise " + count,
					() -> count.equals(((TextView) rv.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.tv_priase)).getText().toString()));
		}
		// logged out meanwhile: a pull-down leads to the login screen
		App.Logout();
		list.onRefresh();
		// Checked without waiting: with no login, the refresh finishes the screen at once rather
		// than sending a request.
		assertTrue(list.isFinishing());
		assertEquals(LoginActivity.class.getName(), shadowOf(list).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void aRemovalTheBackendRefusesKeepsThePost() throws Exception {
		String[] me = Host.newUser("改过密码", "pw1234");
		post(me, "删不掉的帖子");
		login(me);
		// Replaces the stored password, so the removal request carries a wrong one and the backend
		// turns it down.
		new SharedPreferencesUtil(RuntimeEnvironment.getApplication()).setPassWord("old-password");
		PostNewListActivity list = Robolectric.buildActivity(PostNewListActivity.class).setup().get();
		RecyclerView rv = (RecyclerView) list.findViewById(R.id.recyclerView);
		Host.waitFor("one post", () -> rv.findViewHolderForAdapterPosition(0) != null);
		rv.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.ll_collect).performClick();
		latestDialogView().findViewById(R.id.tv_delete).performClick();
		// Waits a fixed second because nothing visible changes; both the list and the backend must
		// still hold the post.
		Host.pass(1000);
		assertEquals(1, rv.getAdapter().getItemCount());
		assertEquals(1, ownThreads(me).length());
	}

	@Test
	public void theOldOwnPostsScreenListsAPostNobodyPraisedAndRemovesTheOneTapped() throws Exception {
		String[] me = Host.newUser("老列表", "pw1234");
		post(me, "还没人点赞的帖子");
		int newer = post(me, "老列表第二帖");
		login(me);
		MyPostNewActivity old = Robolectric.buildActivity(MyPostNewActivity.class).setup().get();
		Host.waitFor("listed", () -> Host.texts(old.getWindow().getDecorView()).contains("还没人点赞的帖子"));

		// the collect dialog opened on one post and cancelled, then opened on the other
		ListView lv = (ListView) old.findViewById(R.id.user_talk_detail);
		// Row views are taken from the wrapped adapter, so index 0 is the first post rather than a
		// header.
		ListAdapter posts = ((HeaderViewListAdapter) lv.getAdapter()).getWrappedAdapter();
		posts.getView(0, null, lv).findViewById(R.id.im_collection).performClick();
		latestDialogView().findViewById(R.id.tv_cancel).performClick();
		posts.getView(1, null, lv).findViewById(R.id.im_collection).performClick();
		// The dialog is opened on row 1 and its remove choice used; the test expects the newer
		// thread to be the one left.
		latestDialogView().findViewById(R.id.tv_delete).performClick();
		Host.waitFor("removed", () -> "帖子删除成功".equals(ShadowToast.getTextOfLatestToast()));
		JSONArray left = ownThreads(me);
		assertEquals(1, left.length());
		assertEquals(String.valueOf(newer), left.getJSONObject(0).getString("tid"));

		// an answer without threads fails the refresh
		Backend.answerNext("get_user_threads", "{\"state\":0,\"msg\":\"系统繁忙\"}");
		// pullDown drags from y 5 to 405 and releases, past the header height, which starts a
		// refresh.
		Host.pullDown(lv);
		// A failed refresh puts the header back to its resting text.
		Host.waitFor("refresh failed", () -> "下拉刷新".equals(header(lv)));
	}

	@Test
	public void theOldNotificationsScreenShowsAThreadImageOnlyForAThreadThatHasOne() throws Exception {
		String[] me = Host.newUser("旧通知", "pw1234"), fan = Host.newUser("回复我", "pw1234");
		int tid = post(me, "没有图片的帖子");
		Host.call("addpostcomment", new JSONObject().put("uid", fan[0]).put("tid", String.valueOf(tid)).put("message", "沙发"));
		// me comments on thread 5001, which is not made here, and fan answers that comment;
		// together with the reply above, me has two notifications.
		String pid = Host.call("addpostcomment", new JSONObject().put("uid", me[0]).put("tid", "5001").put("message", "看多"))
				.getJSONObject("data").getString("pid");
		Host.call("addpostcommentcomment", new JSONObject().put("uid", fan[0]).put("tid", "5001").put("pid", pid).put("message", "同意"));
		login(me);
		MyNotifyActivity old = Robolectric.buildActivity(MyNotifyActivity.class).setup().get();
		ListView lv = (ListView) old.findViewById(R.id.user_talk_detail);
		Host.waitFor("listed", () -> Host.texts(old.getWindow().getDecorView()).contains("沙发"));
		ListAdapter notes = ((HeaderViewListAdapter) lv.getAdapter()).getWrappedAdapter();
		// The order of the two notifications is not fixed, so the row for 5001 is found by its
		// message.
		int withImage = "同意".equals(((Notify) notes.getItem(0)).getPost().getMessage()) ? 0 : 1;

		// the row that showed the image of post 5001 is reused for the reply on the post without one
		View row = notes.getView(withImage, null, lv);
		assertEquals(View.VISIBLE, row.findViewById(R.id.ly_thread_image).getVisibility());
		// Passing the first row as the convertView makes the adapter reuse it; the image area must
		// be hidden again for the post without an image.
		assertEquals(View.GONE, notes.getView(1 - withImage, row, lv).findViewById(R.id.ly_thread_image).getVisibility());
	}

	/** The older own-posts screen: the next page of my posts is added below the first; answers that are no list fail a refresh of it and of praises of mine. */
	@Test
	public void theOlderOwnPostsScreenAddsTheNextPage() throws Exception {
		String[] me = Host.newUser("老帖子", "pw1234"), fan = Host.newUser("点赞人", "pw1234");
		// 22 posts here plus the praised one below make 23 posts: a page of 20, then 3 more.
		for (int i = 1; i <= 22; i++) {
			post(me, "老帖子第" + i + "帖");
		}
		Host.call("praise", new JSONObject().put("uid", fan[0]).put("tid", String.valueOf(post(me, "被赞的帖子"))));
		login(me);

		ListView posts = (ListView) Robolectric.buildActivity(MyPostActivity.class).setup().get().findViewById(R.id.listView);
		// The adapter counts two views besides the rows: 20 rows give 22, and 23 rows give 25.
		Host.waitFor("first page", () -> posts.getAdapter().getCount() == 22);
		// Index 21 is the view after the 20 rows; tapping it loads the next page.
		posts.getAdapter().getView(21, null, posts).performClick();
		Host.waitFor("second page", () -> posts.getAdapter().getCount() == 25);
		// Index 0 is the header, so index 1 is the newest post, the praised one; the trailing
		// newline makes the whole text of one view match.
		assertTrue(Host.texts(posts.getAdapter().getView(1, null, posts)).contains("被赞的帖子\n"));
		// Index 23 is the last row, which is the oldest post.
		assertTrue(Host.texts(posts.getAdapter().getView(23, null, posts)).contains("老帖子第1帖\n"));

		Backend.answerNext("mytopiclist", "{\"state\":0,\"msg\":\"系统繁忙\"}");
		Host.pullDown(posts);
		Host.waitFor("refresh failed", () -> "下拉刷新".equals(header(posts)));
		ListView praises = (ListView) Robolectric.buildActivity(PriaseMyActivity.class).setup().get().findViewById(R.id.listView);
		// As with the posts list: the one praise row plus the two extra views make 3.
		Host.waitFor("praise listed", () -> praises.getAdapter().getCount() == 3);
		Backend.answerNext("praisemepostlist", "{\"state\":0,\"msg\":\"系统繁忙\"}");
		Host.pullDown(praises);
		Host.waitFor("praises refresh failed", () -> "下拉刷新".equals(header(praises)));
	}

	// ---------------------------------------------------------------- helpers

	/** The text of a pull-to-refresh list's header: 下拉刷新 at rest, 正在刷新... while it refreshes. */
	private static String header(ListView list) {
		// Position 0 of the list's adapter is the header view; trim drops the newline that
		// Host.texts adds.
		return Host.texts(list.getAdapter().getView(0, null, list)).trim();
	}

	/** As Host.waitFor, but lets the main looper's clock run on, so scrolling and other animations finish. */
	private static void settle(String what, Callable<Boolean> condition) throws Exception {
		// Up to 200 rounds, each advancing the main looper's clock by 100 ms so delayed work such
		// as scroll animations runs; Host.waitFor only runs what is already due. The 20 ms real
		// sleep gives the request threads time to answer.
		for (int i = 0; i < 200; i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			if (condition.call()) {
				return;
			}
			Thread.sleep(20);
		}
		throw new AssertionError("timed out waiting for " + what);
	}

	private static int post(String[] user, String message) throws Exception {
		// Makes a post for the user straight through the backend and returns the new thread id
		// from data.tid.
		return Host.call("addpost", new JSONObject().put("uid", user[0]).put("fid", "37").put("kind", "1").put("message", message))
				.getJSONObject("data").getInt("tid");
	}

	private static JSONArray favourites(String[] user) throws Exception {
		// This action answers with a bare JSON array, so the text is parsed here instead of
		// through Host.call, which expects an object.
		return new JSONArray(Host.raw("favoritetopiclist", new JSONObject().put("uid", user[0]).toString()));
	}

	/** The user's threads as their own home page lists them. */
	private static JSONArray ownThreads(String[] user) throws Exception {
		// The user is both the one asking and the one whose threads are listed; only page 1 is
		// read.
		return Host.call("get_user_threads", new JSONObject().put("operator_uid", user[0]).put("target_uid", user[0]).put("tpage_no", "1"))
				.getJSONObject("data").getJSONArray("threads");
	}

	private static int page(MainActivity main) {
		return ((ViewPager) main.findViewById(R.id.content_layout)).getCurrentItem();
	}

	/** The login state LoginActivity keeps after a phone login. */
	private static void login(String[] user) {
		// Adds to Host.login the fields these screens also read, taken in newUser's order: phone
		// as username, nickname, an empty avatar and the password.
		Host.login(user[0]);
		SharedPreferencesUtil sp = new SharedPreferencesUtil(RuntimeEnvironment.getApplication());
		sp.setUsername(user[3]);
		sp.setNickname(user[1]);
		sp.setAvatar("");
		sp.setPassWord(user[2]);
	}

	/** Taps the me tab of MainActivity. */
	private static MainActivity meTab(MainActivity main) {
		main.findViewById(R.id.llyt_person).performClick();
		// The feedback row showing means the me fragment is attached and laid out.
		Host.waitFor("me tab", () -> main.findViewById(R.id.feedback) != null && main.findViewById(R.id.feedback).isShown());
		return main;
	}

	/** Taps a view of the me tab and builds the activity it started. */
	private static <T extends Activity> T open(MainActivity main, int id, Class<T> expected) {
		main.findViewById(id).performClick();
		// Host.started fails unless the tap started exactly the expected activity class.
		return Host.started(main, expected);
	}

	private static View latestDialogView() {
		Dialog d = ShadowDialog.getLatestDialog();
		assertNotNull(d);
		// Checks that the dialog is showing, so one dismissed in an earlier step is never used.
		assertTrue(d.isShowing());
		return d.getWindow().getDecorView();
	}
}
