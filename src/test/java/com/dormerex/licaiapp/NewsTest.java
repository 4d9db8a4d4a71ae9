package com.dormerex.licaiapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.dormerex.licaiapp.fragment.A1Fragment;
import com.dormerex.licaiapp.fragment.A2Fragment;
import com.dormerex.licaiapp.fragment.A3Fragment;
import com.dormerex.licaiapp.fragment.A4Fragment;
import com.dormerex.licaiapp.fragment.A5Fragment;
import com.dormerex.licaiapp.fragment.A6Fragment;
import com.dormerex.licaiapp.fragment.A7Fragment;
import com.dormerex.licaiapp.fragment.A8Fragment;
import com.dormerex.licaiapp.fragment.Fragment_Data;
import com.dormerex.licaiapp.fragment.Fragment_Info;
import com.dormerex.licaiapp.fragment.Fragment_info1;
import com.dormerex.licaiapp.fragment.Fragment_me;
import com.dormerex.licaiapp.adapter.InfoAdapter;
import com.dormerex.licaiapp.adapter.TopicAdapter;
import com.dormerex.licaiapp.model.CollectNews;
import com.dormerex.licaiapp.model.Constant;
import com.dormerex.licaiapp.model.News;
import com.dormerex.licaiapp.utils.SharedPreferencesUtil;
import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.db.sqlite.Selector;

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

import java.net.InetAddress;
import java.net.ServerSocket;
import java.time.Duration;
import java.util.List;
import java.util.concurrent.Callable;

import backend.Backend;

/** The news jobs (lists, articles, comments, flash news, data and ETF) against the stand-in backend. */
@RunWith(RobolectricTestRunner.class)
public class NewsTest {

	@BeforeClass
	public static void startBackend() {
		Backend.start();
	}

	/** The news tab: 头条 with its banner, 闲话 picked in the dialog, its second page on scroll, pull to refresh. */
	@Test
	public void newsTabShowsPickedCategoryPagesOnScrollAndRefreshes() throws Exception {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		main.findViewById(R.id.llyt_index).performClick();
		final View tab = newsTab(main);
		final RecyclerView rv = (RecyclerView) tab.findViewById(R.id.recyclerView);
		await("头条", () -> Host.texts(rv).contains("避险需求升温 国际金价创五个月新高"));
		// Row 0 is the banner row, so adapter counts below are the news items plus one.
		ViewPager banner = (ViewPager) rv.getChildAt(0).findViewById(R.id.viewpager);
		assertEquals(4, banner.getAdapter().getCount());
		banner.getChildAt(0).performClick();
		assertEquals("16010", shadowOf(main).getNextStartedActivity().getStringExtra("id"));
		banner.setCurrentItem(1);
		ViewGroup dots = (ViewGroup) rv.getChildAt(0).findViewById(R.id.viewGroup);
		// After moving to page 1, only dot 1 shows the selected drawable.
		assertEquals(R.drawable.botton_3, shadowOf(dots.getChildAt(0).getBackground()).getCreatedFromResId());
		assertEquals(R.drawable.botton_5, shadowOf(dots.getChildAt(1).getBackground()).getCreatedFromResId());
		// a row still loading one item's picture is reused for an item without one: it keeps the placeholder
		InfoAdapter news = (InfoAdapter) rv.getAdapter();
		// The row is bound to an item that has a picture, then rebound straight away to one
		// without. The pass lets the first picture's load finish, and that late picture must not
		// land in the reused row.
		RecyclerView.ViewHolder row = rv.findViewHolderForAdapterPosition(1);
		news.onBindViewHolder(row, position(news, "LME铜价震荡"));
		news.onBindViewHolder(row, position(news, "白银ETF持仓连续三日增加"));
		Host.pass(3000);
		assertEquals(R.mipmap.pic_zhanwei, shadowOf(((ImageView) row.itemView.findViewById(R.id.image_topic)).getDrawable()).getCreatedFromResId());

		tab.findViewById(R.id.fab).performClick();
		Dialog picker = ShadowDialog.getLatestDialog();
		picker.findViewById(R.id.linear6).performClick();
		await("闲话", () -> Host.texts(rv).contains("闲话汇市第21期"));
		assertEquals("闲话", ((TextView) tab.findViewById(R.id.appbar).findViewById(R.id.tv_title)).getText().toString());
		// 21 rows: the banner row and a first page of 20.
		assertEquals(21, rv.getAdapter().getItemCount());

		drag(rv, -4000);
		// The second page adds two rows, 21 to 23.
		await("second page", () -> rv.getAdapter().getItemCount() == 23);
		rv.scrollToPosition(22);
		await("last item shown", () -> Host.texts(rv).contains("闲话汇市第1期"));

		// Back to the top first, so the refresh starts from the head of the list.
		drag(rv, 4000);
		swipeListener(tab).onRefresh();
		// A refresh replaces the list rather than appending to it, so the count falls back to 21.
		await("first page again", () -> rv.getAdapter().getItemCount() == 21 && Host.texts(rv).contains("闲话汇市第21期"));

		// 金银 picked, then 独家 before 金银's answer, while the emptied list is dragged: 独家 shows only its own news
		tab.findViewById(R.id.fab).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.linear2).performClick();
		// The list must be empty before 金银's answer arrives, 50 ms after the pick.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
		assertEquals("emptied at once", 0, rv.getChildCount());
		tab.findViewById(R.id.fab).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.linear7).performClick();
		// The drag falls on the emptied list, where no next page may be asked for.
		drag(rv, -2000);
		await("独家", () -> Host.texts(rv).contains("独家专访：贵金属投资的三个误区"));
		// This waits for 金银's late answer, which must not be shown under 独家.
		settle();
		assertFalse(Host.texts(rv).contains("白银ETF持仓连续三日增加"));
		// 独家 is the banner row plus two news rows, and the banner holds a single page.
		assertEquals(3, rv.getAdapter().getItemCount());
		assertTrue(rv.getAdapter().getItemViewType(0) != rv.getAdapter().getItemViewType(1));
		assertEquals(1, ((ViewPager) rv.getChildAt(0).findViewById(R.id.viewpager)).getAdapter().getCount());
	}

	/** Flash news: 速递 in the news tab opens the list, its second page on scroll, an item opens its text. */
	@Test
	public void flashNewsListPagesAndOpensAnItem() {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		main.findViewById(R.id.llyt_index).performClick();
		View tab = newsTab(main);
		tab.findViewById(R.id.tv_sudi).performClick();
		Intent open = shadowOf(main).getNextStartedActivity();
		assertEquals(SudiListActivity.class.getName(), open.getComponent().getClassName());

		ActivityController<SudiListActivity> screen = Robolectric.buildActivity(SudiListActivity.class, open).setup();
		SudiListActivity list = screen.get();
		final RecyclerView rv = (RecyclerView) list.findViewById(R.id.recyclerView);
		SwipeRefreshLayout refresh = (SwipeRefreshLayout) list.findViewById(R.id.swipeRefresh);
		await("flash list", () -> Host.texts(rv).contains("现货黄金短线拉升5美元"));
		// 20 is a full first page.
		assertEquals(20, rv.getAdapter().getItemCount());

		// the second page is the last five, once each; at the end of a short page nothing more is asked
		drag(rv, -6000);
		await("second page", () -> rv.getAdapter().getItemCount() == 25);
		rv.scrollToPosition(24);
		await("oldest shown", () -> Host.texts(rv).contains("盘中快讯第1条：亚市盘中资讯。"));
		// The second page brought only 5. A short page marks the end, so dragging again must leave
		// the count at 25.
		drag(rv, -3000);
		await("settled", () -> !refresh.isRefreshing());
		assertEquals(25, rv.getAdapter().getItemCount());

		rv.scrollToPosition(0);
		await("newest shown", () -> Host.texts(rv.getChildAt(0)).contains("现货黄金短线拉升5美元"));
		rv.getChildAt(0).findViewById(R.id.linear).performClick();
		Intent item = shadowOf(list).getNextStartedActivity();
		assertEquals("8010", item.getStringExtra("id"));
		SuDiActivity detail = Robolectric.buildActivity(SuDiActivity.class, item).setup().get();
		final WebView web = (WebView) detail.findViewById(R.id.webview);
		await("flash text", () -> shadowOf(web).getLastLoadDataWithBaseURL() != null);
		assertTrue(shadowOf(web).getLastLoadDataWithBaseURL().data.contains("日内涨0.6%"));

		// back from the item, the list refreshes: the first page again, not appended
		screen.pause().resume();
		await("refreshed", () -> !refresh.isRefreshing() && rv.getAdapter().getItemCount() == 20);
	}

	/** An article from the news list: its text, and a comment written in it (a blank one refused). */
	@Test
	public void articleFromTheListShowsItsTextAndTakesAComment() {
		login("1001", "zhangwei");
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		main.findViewById(R.id.llyt_index).performClick();
		final RecyclerView rv = (RecyclerView) newsTab(main).findViewById(R.id.recyclerView);
		await("头条", () -> Host.texts(rv).contains("避险需求升温 国际金价创五个月新高"));
		rv.getChildAt(1).findViewById(R.id.rela).performClick();
		Intent open = shadowOf(main).getNextStartedActivity();
		assertEquals("16010", open.getStringExtra("id"));

		final NewsDetailsActivity article = Robolectric.buildActivity(NewsDetailsActivity.class, open).setup().get();
		await("article", () -> "2条评论".equals(Host.text(article, R.id.textView)));
		assertEquals("避险需求升温 国际金价创五个月新高", Host.text(article, R.id.news_title));
		assertTrue(shadowOf((WebView) article.findViewById(R.id.new_content)).getLastLoadDataWithBaseURL().data.contains("1288美元"));

		article.findViewById(R.id.tv_reply).performClick();
		EditText box = (EditText) article.findViewById(R.id.et_reply);
		// Spaces only count as blank and are refused before any request.
		box.setText("   ");
		article.findViewById(R.id.tv_commit).performClick();
		assertEquals("请填写评论", ShadowToast.getTextOfLatestToast());
		box.setText("金价还能再涨一波");
		article.findViewById(R.id.tv_commit).performClick();
		await("comment sent", () -> "提交评论成功".equals(ShadowToast.getTextOfLatestToast()));
		// The comment count goes from 2 to 3.
		assertEquals("3", Host.text(article, R.id.tv_num1));
	}

	/** The comment list opened from an article: its comments, and a reply sent from it. */
	@Test
	public void commentListFromTheArticleShowsAndTakesAReply() {
		login("1001", "zhangwei");
		NewsDetailsActivity article = article("16007");
		article.findViewById(R.id.iv_edit).performClick();
		Intent comments = shadowOf(article).getNextStartedActivity();
		NewCommentDetailActivity list = Robolectric.buildActivity(NewCommentDetailActivity.class, comments).setup().get();
		final RecyclerView crv = (RecyclerView) list.findViewById(R.id.recyclerView);
		await("comments", () -> Host.texts(crv).contains("1260附近我也在等。") && Host.texts(crv).contains("股海老王"));
		// The send button takes clicks only once something is typed.
		assertFalse("nothing typed yet", list.findViewById(R.id.tv_commit).isClickable());
		((EditText) list.findViewById(R.id.et_reply)).setText("同意楼上");
		list.findViewById(R.id.tv_commit).performClick();
		await("reply listed", () -> Host.texts(crv).contains("同意楼上"));
		assertTrue(Host.texts(crv).contains("金银老张"));
		// The box is cleared after a sent reply.
		assertEquals("", ((EditText) list.findViewById(R.id.et_reply)).getText().toString());
	}

	/** The comment list scrolled while its pull-down reload is on its way. */
	@Test
	public void commentListScrolledDuringItsReload() throws Exception {
		// These 15 comments go straight to the backend, without any screen.
		for (int i = 1; i <= 15; i++) {
			Host.call("addcomment", new JSONObject().put("aid", "16001").put("uid", "1002").put("message", "第" + i + "条评论"));
		}
		Intent comments = new Intent(RuntimeEnvironment.getApplication(), NewCommentDetailActivity.class).putExtra("aid", "16001");
		NewCommentDetailActivity list = Robolectric.buildActivity(NewCommentDetailActivity.class, comments).setup().get();
		RecyclerView crv = (RecyclerView) list.findViewById(R.id.recyclerView);
		await("comments", () -> crv.getAdapter().getItemCount() == 15 && Host.texts(crv).contains("第15条评论"));
		((SwipeRefreshLayout) list.findViewById(R.id.swipeRefresh)).setRefreshing(true);
		// Calling the listener directly starts the reload, and the scroll then lands while the
		// list is being replaced.
		swipeListener(list.getWindow().getDecorView()).onRefresh();
		crv.scrollBy(0, 600);
		// The reload must give the same 15 rows, and they must still be drawn.
		await("reloaded", () -> crv.getAdapter().getItemCount() == 15 && crv.getChildCount() > 0);
	}

	/** An article saved to the local favourites and removed again. */
	@Test
	public void articleIsSavedToFavouritesAndRemoved() throws Exception {
		login("1001", "zhangwei");
		NewsDetailsActivity article = article("16006");
		DbUtils db = DbUtils.create(article);
		article.findViewById(R.id.ll_collect).performClick();
		assertEquals("收藏成功", ShadowToast.getTextOfLatestToast());
		// The favourite is stored per article and per user id.
		CollectNews saved = db.findFirst(Selector.from(CollectNews.class).where("news_id", "=", "16006").and("uid", "=", "1001"));
		assertEquals("白银ETF持仓连续三日增加", saved.getNews_title());
		assertEquals(R.mipmap.ico_sc_big_sel, shadowOf(((ImageView) article.findViewById(R.id.image_collect)).getDrawable()).getCreatedFromResId());
		article.findViewById(R.id.ll_collect).performClick();
		assertEquals("删除收藏", ShadowToast.getTextOfLatestToast());
		assertNull(db.findFirst(Selector.from(CollectNews.class).where("news_id", "=", "16006")));
	}

	/** An article opened from the favourites takes a comment and is saved again; one that never loaded is not saved. */
	@Test
	public void articleFromTheFavouritesAndOneNotLoaded() throws Exception {
		login("1001", "zhangwei");
		NewsDetailsActivity article = article("16004");
		DbUtils db = DbUtils.create(article);
		article.findViewById(R.id.ll_collect).performClick();
		CollectNews saved = db.findFirst(Selector.from(CollectNews.class).where("news_id", "=", "16004"));
		// Opened from the saved row through "obj", not through an id.
		Intent open = new Intent(RuntimeEnvironment.getApplication(), NewsDetailsActivity.class).putExtra("obj", saved);
		NewsDetailsActivity again = Robolectric.buildActivity(NewsDetailsActivity.class, open).setup().get();
		again.findViewById(R.id.tv_reply).performClick();
		((EditText) again.findViewById(R.id.et_reply)).setText("收藏里再看一遍");
		again.findViewById(R.id.tv_commit).performClick();
		await("comment sent", () -> "提交评论成功".equals(ShadowToast.getTextOfLatestToast()));
		// 16004 had no comments, so the first one makes 1.
		assertEquals("1", Host.text(again, R.id.tv_num1));
		again.findViewById(R.id.ll_collect).performClick();
		assertEquals("删除收藏", ShadowToast.getTextOfLatestToast());
		again.findViewById(R.id.ll_collect).performClick();
		assertEquals("收藏成功", ShadowToast.getTextOfLatestToast());
		CollectNews resaved = db.findFirst(Selector.from(CollectNews.class).where("news_id", "=", "16004"));
		assertTrue(resaved.getNews_title().startsWith("金饰消费回暖"));
		// Saving again from a favourite keeps the stored text.
		assertEquals(saved.getNews_content(), resaved.getNews_content());

		// nothing answers, so the article never loads: there is nothing to save
		try (ServerSocket dead = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
			System.setProperty("http.proxyPort", String.valueOf(dead.getLocalPort()));
		}
		try {
			Intent unread = new Intent(RuntimeEnvironment.getApplication(), NewsDetailsActivity.class).putExtra("id", "16002");
			NewsDetailsActivity empty = Robolectric.buildActivity(NewsDetailsActivity.class, unread).setup().get();
			empty.findViewById(R.id.ll_collect).performClick();
			assertEquals("操作失败，请稍后重试！", ShadowToast.getTextOfLatestToast());
			assertNull(db.findFirst(Selector.from(CollectNews.class).where("news_id", "=", "16002")));
		} finally {
			// This puts the proxy back on the backend's port. Every later test in the class relies
			// on it, which is why it sits in finally.
			System.setProperty("http.proxyPort", String.valueOf(Backend.port()));
		}
	}

	/** An article shared through the share stand-in: its title and link. */
	@Test
	public void articleIsShared() {
		NewsDetailsActivity article = article("16003");
		article.findViewById(R.id.share).performClick();
		List<ShadowLog.LogItem> shared = ShadowLog.getLogsForTag("OnekeyShare");
		String sent = shared.get(shared.size() - 1).msg;
		assertTrue(sent.contains("title=LME铜价震荡 智利矿山罢工影响减弱"));
		assertTrue(sent.contains("url=http://news.example/portal.php?mod=mobile_view&aid=16003"));
	}

	/** Comments need a login, and the backend refuses a banned account's comment and an empty one. */
	@Test
	public void commentsAndFavouritesAreRefusedWithoutAValidLogin() {
		Intent open = new Intent(RuntimeEnvironment.getApplication(), NewsDetailsActivity.class).putExtra("id", "16009");
		NewsDetailsActivity article = Robolectric.buildActivity(NewsDetailsActivity.class, open).setup().get();
		await("article", () -> "0条评论".equals(Host.text(article, R.id.textView)));
		((EditText) article.findViewById(R.id.et_reply)).setText("路过");
		article.findViewById(R.id.tv_commit).performClick();
		assertEquals("请登录后评论", ShadowToast.getTextOfLatestToast());
		article.findViewById(R.id.ll_collect).performClick();
		assertEquals("请您先登录再操作", ShadowToast.getTextOfLatestToast());
		// 101 is the login_type the login screen is started with here.
		assertEquals(101, shadowOf(article).getNextStartedActivity().getIntExtra("login_type", 0));

		login("1005", "weigui");
		article.findViewById(R.id.tv_commit).performClick();
		await("banned", () -> "您的账号已被禁言".equals(ShadowToast.getTextOfLatestToast()));

		login("1002", "lifang");
		Intent comments = new Intent(RuntimeEnvironment.getApplication(), NewCommentDetailActivity.class).putExtra("aid", "16009");
		NewCommentDetailActivity list = Robolectric.buildActivity(NewCommentDetailActivity.class, comments).setup().get();
		SwipeRefreshLayout refresh = (SwipeRefreshLayout) list.findViewById(R.id.swipeRefresh);
		await("comments loaded", () -> !refresh.isRefreshing());
		list.findViewById(R.id.tv_commit).performClick();
		await("empty refused", () -> "评论内容不能为空".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(0, ((RecyclerView) list.findViewById(R.id.recyclerView)).getAdapter().getItemCount());
	}

	/** The old comment screen (nothing starts it): the list of an article, and a comment sent from it. */
	@Test
	public void oldCommentScreenListsAndSends() throws Exception {
		login("1003", "youlie");
		Intent open = new Intent(RuntimeEnvironment.getApplication(), CommentDetailsActivity.class).putExtra("aid", "16008");
		CommentDetailsActivity screen = Robolectric.buildActivity(CommentDetailsActivity.class, open).setup().get();
		final ListView list = (ListView) screen.findViewById(R.id.udlistView);
		await("loaded", () -> screen.findViewById(R.id.progressBar_com).getVisibility() == View.GONE);
		// no comments yet: pulling up has nothing to go on from
		View footer = list.getAdapter().getView(list.getAdapter().getCount() - 1, null, list);
		footer.performClick();
		assertEquals("加载失败，点击重试", ((TextView) footer).getText().toString());
		((EditText) screen.findViewById(R.id.news_comment_add)).setText("美元还会走弱");
		screen.findViewById(R.id.news_comment_send).performClick();
		await("sent and listed", () -> Host.texts(list).contains("美元还会走弱"));
		assertEquals("提交评论成功", ShadowToast.getTextOfLatestToast());
		assertTrue(Host.texts(list).contains("原油猎手"));

		// nothing answers: the screen opens with an empty list
		try (ServerSocket dead = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
			System.setProperty("http.proxyPort", String.valueOf(dead.getLocalPort()));
		}
		try {
			CommentDetailsActivity offline = Robolectric.buildActivity(CommentDetailsActivity.class, open).setup().get();
			// The progress bar is hidden even when loading fails.
			await("load failed", () -> offline.findViewById(R.id.progressBar_com).getVisibility() == View.GONE);
		} finally {
			System.setProperty("http.proxyPort", String.valueOf(Backend.port()));
		}
	}

	/** 财经日历 on the home page: the calendar list, an item opens its article; the other data lists. */
	@Test
	public void calendarListOpensAnItemsArticle() {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		main.findViewById(R.id.ll_cjrl).performClick();
		Intent open = shadowOf(main).getNextStartedActivity();
		assertEquals(EtfAndCalendar.class.getName(), open.getComponent().getClassName());
		// viewtype 1 opens the calendar and viewtype 3 opens ETF.
		assertEquals(1, open.getIntExtra("viewtype", 0));
		EtfAndCalendar screen = Robolectric.buildActivity(EtfAndCalendar.class, open).setup().get();
		final ListView list = (ListView) screen.findViewById(R.id.listView);
		await("calendar", () -> Host.texts(list).contains("美国EIA原油库存变化"));
		assertFalse(Host.texts(list).contains("央行连续第十一日暂停公开市场操作"));
		assertEquals("财经日历", Host.text(screen, R.id.content_top_name));
		// 6 calendar rows, and no data news among them.
		assertEquals(6, list.getCount());

		list.performItemClick(list.getChildAt(1), 1, 0);
		Intent item = shadowOf(screen).getNextStartedActivity();
		assertEquals("20004", item.getStringExtra("id"));
		NewsDetailsActivity article = Robolectric.buildActivity(NewsDetailsActivity.class, item).setup().get();
		await("article", () -> "美国EIA原油库存变化".equals(Host.text(article, R.id.news_title)));
		assertTrue(shadowOf((WebView) article.findViewById(R.id.new_content)).getLastLoadDataWithBaseURL().data.contains("-213万桶"));

		screen.findViewById(R.id.textView2).performClick();
		await("data tab 2", () -> Host.texts(list).contains("一季度黄金需求报告解读"));
		screen.findViewById(R.id.textView).performClick();
		await("data tab 0", () -> Host.texts(list).contains("央行连续第十一日暂停公开市场操作"));
		assertFalse(Host.texts(list).contains("美国EIA原油库存变化"));
	}

	/** ETF from the personal centre's tools list: gold holdings, then silver picked in the popup. */
	@Test
	public void etfHoldingsOfGoldThenSilver() {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		main.findViewById(R.id.llyt_person).performClick();
		ListView tools = (ListView) Host.fragment(main, Fragment_me.class).getView().findViewById(R.id.list);
		tools.performItemClick(tools.getChildAt(1), 1, 0);
		Intent open = shadowOf(main).getNextStartedActivity();
		assertEquals(EtfAndCalendar.class.getName(), open.getComponent().getClassName());
		assertEquals(3, open.getIntExtra("viewtype", 0));
		EtfAndCalendar screen = Robolectric.buildActivity(EtfAndCalendar.class, open).setup().get();
		final ListView list = (ListView) screen.findViewById(R.id.listView);
		await("gold", () -> "黄金ETF当前持仓853.26吨".equals(Host.text(screen, R.id.tv_etf_1)));
		await("gold rows", () -> Host.texts(list).contains("848.53"));
		assertEquals(14, list.getCount());

		screen.findViewById(R.id.tv_etf_2).performClick();
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		((ViewGroup) popup.getContentView()).getChildAt(1).performClick();
		await("silver", () -> "白银ETF当前持仓10512.83吨".equals(Host.text(screen, R.id.tv_etf_1)));
		await("silver rows", () -> Host.texts(list).contains("10465.47"));
		assertEquals(8, list.getCount());
	}

	/** The old news tab (nothing starts it), hosted in MainActivity as its code needs: its list and flash sub-list. */
	@Test
	@SuppressWarnings("unchecked")
	public void oldNewsTabLoadsNewsAndFlashNews() {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		Fragment_Info old = new Fragment_Info();
		// first an empty news page, pulled up, and a flash answer without data
		Backend.answer("newslist", "{\"list\":[],\"top\":[]}");
		Backend.answer("get_news_list", "{\"state\":1,\"msg\":\"\",\"data\":null}");
		try {
			main.getSupportFragmentManager().beginTransaction().add(android.R.id.content, old).commitNow();
			settle();
		} finally {
			Backend.answer("newslist", null);
			Backend.answer("get_news_list", null);
		}
		ListView news = (ListView) old.getView().findViewById(R.id.ListView);
		// The last adapter view is the footer, pulled up on the empty page.
		news.getAdapter().getView(news.getAdapter().getCount() - 1, null, news).performClick();
		old.getView().findViewById(R.id.fab).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.linear1).performClick();
		await("news", () -> Host.texts(news).contains("避险需求升温 国际金价创五个月新高"));
		// the row that showed a news picture is reused for news without one: it shows the placeholder
		TopicAdapter topics = (TopicAdapter) Host.field(old, "topicAdapter");
		List<?> items = (List<?>) Host.field(topics, "list");
		// Adapter positions are the list index plus one, since position 0 is the banner row.
		View row = topics.getView(1 + items.indexOf(find(items, "避险需求升温")), null, news);
		ImageView picture = (ImageView) row.findViewById(R.id.image_topic);
		await("picture", () -> picture.getDrawable() != null);
		topics.getView(1 + items.indexOf(find(items, "白银ETF持仓连续三日增加")), row, news);
		assertEquals(R.mipmap.pic_zhanwei, shadowOf(picture.getDrawable()).getCreatedFromResId());

		// the row below the banner row is the first news item
		news.performItemClick(null, 1, 0);
		assertNull(shadowOf(main).getNextStartedActivity());
		news.performItemClick(null, 2, 0);
		assertEquals(((List<News>) Host.field(old, "list")).get(0).getAid(), shadowOf(main).getNextStartedActivity().getStringExtra("id"));

		// 金银 picked, then 独家 before 金银's answer: 独家 shows only its own news
		old.getView().findViewById(R.id.fab).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.linear8).performClick();
		old.getView().findViewById(R.id.fab).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.linear7).performClick();
		await("独家", () -> Host.texts(news).contains("独家专访：贵金属投资的三个误区"));
		settle();
		assertFalse(Host.texts(news).contains("白银ETF持仓连续三日增加"));

		old.getView().findViewById(R.id.fab).performClick();
		// the old tab gives the picker rows other positions: its 速递 (position 7) is linear2
		ShadowDialog.getLatestDialog().findViewById(R.id.linear2).performClick();
		await("flash", () -> Host.texts(old.getView().findViewById(R.id.listview_2)).contains("现货黄金短线拉升5美元"));
	}

	/** The old data tab (nothing starts it), hosted in MainActivity: its first tab's data news. */
	@Test
	public void oldDataTabLoadsDataNews() {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		Fragment_Data old = new Fragment_Data();
		main.getSupportFragmentManager().beginTransaction().add(android.R.id.content, old).commitNow();
		ListView list = (ListView) old.getView().findViewById(R.id.listView);
		await("data news", () -> Host.texts(list).contains("央行连续第十一日暂停公开市场操作"));
		assertEquals("示例财经", ((TextView) old.getView().findViewById(R.id.content_top_name)).getText().toString());

		// the third tab, then the second picked and left for the third before its answer: the third keeps its rows
		old.getView().findViewById(R.id.textView2).performClick();
		await("third tab", () -> Host.texts(list).contains("一季度黄金需求报告解读"));
		old.getView().findViewById(R.id.textView1).performClick();
		old.getView().findViewById(R.id.textView2).performClick();
		settle();
		assertTrue(Host.texts(list).contains("一季度黄金需求报告解读"));
		assertFalse(Host.texts(list).contains("美国3月非农就业人数"));

		// an ETF answer without its list is let be
		Backend.answer("etf", "{\"sum\":\"0\"}");
		try {
			old.getView().findViewById(R.id.textView3).performClick();
			settle();
		} finally {
			Backend.answer("etf", null);
		}
	}

	/**
	 * A1 to A8 (nothing starts them): a pull-down sends their newslist request and they take its answer as their code does;
	 * a replaced one lets go of its list view, and a failed request (the backend gone) is taken without a crash.
	 */
	@Test
	public void oldCategoryFragmentsLoadOnPullDown() {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		Fragment[] olds = {new A1Fragment(), new A2Fragment(), new A3Fragment(), new A4Fragment(), new A5Fragment(),
				new A6Fragment(), new A7Fragment(), new A8Fragment()};
		int lists = Constant.listViews.size();
		for (Fragment old : olds) {
			main.getSupportFragmentManager().beginTransaction().replace(android.R.id.content, old).commitNow();
			// drag places its touches from the view's height, so a view not yet laid out would get
			// them at y = 10 or -10.
			await("laid out", () -> old.getView().getHeight() > 0);
			View list = old.getView().findViewById(R.id.udListView);
			drag(list, 400);
			// A set background is the sign that the fragment has taken the answer.
			await(old.getClass().getSimpleName() + " answer", () -> old.getView().getBackground() != null);
		}
		// Eight fragments are added by replace, one after another, yet the list grows by exactly
		// one. Each replaced fragment has to take its list view out of Constant.listViews again.
		assertEquals(lists + 1, Constant.listViews.size());

		// Read the port before stopping, because the failing round below needs it and the restart
		// in finally may not give it back.
		int port = Backend.port();
		Backend.stop();
		// Host and port point at the stopped backend's old port, where nothing listens, so every
		// newslist request fails by refusal.
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(port));
		try {
			for (Fragment old : new Fragment[] {new A2Fragment(), new A3Fragment(), new A4Fragment(), new A5Fragment(),
					new A6Fragment(), new A8Fragment()}) {
				main.getSupportFragmentManager().beginTransaction().replace(android.R.id.content, old).commitNow();
				await("laid out", () -> old.getView().getHeight() > 0);
				drag(old.getView().findViewById(R.id.udListView), 400);
				await(old.getClass().getSimpleName() + " failure", () -> old.getView().findViewById(R.id.progressBar).getVisibility() == View.GONE);
			}
		} finally {
			// Restarted even if an assertion fails, because the class starts the backend only
			// once.
			Backend.start();
		}
	}

	// ---------------------------------------------------------------- helpers

	/** An article opened as a news row opens it (InfoAdapter), once its text has come. */
	private static NewsDetailsActivity article(String aid) {
		Intent open = new Intent(RuntimeEnvironment.getApplication(), NewsDetailsActivity.class).putExtra("id", aid);
		NewsDetailsActivity article = Robolectric.buildActivity(NewsDetailsActivity.class, open).setup().get();
		// The comment count line, ending in 条评论, shows that the article has loaded.
		await("article " + aid, () -> Host.text(article, R.id.textView).endsWith("条评论"));
		return article;
	}

	private static void login(String uid, String username) {
		Host.login(uid);
		new SharedPreferencesUtil(RuntimeEnvironment.getApplication()).setUsername(username);
	}

	/** The adapter position of the news item whose title starts so. */
	private static int position(InfoAdapter adapter, String title) {
		List<?> items = (List<?>) Host.field(adapter, "list");
		// InfoAdapter binds by this index directly, so the list index is the adapter position.
		// Non-News entries are skipped by find.
		return items.indexOf(find(items, title));
	}

	/** The news item of the list whose title starts so. */
	private static News find(List<?> items, String title) {
		for (Object o : items) {
			if (o instanceof News && ((News) o).getTitle().startsWith(title)) return (News) o;
		}
		// Failing here names the title that was not found.
		throw new AssertionError(title);
	}

	/** Host.waitFor that also lets the main looper's clock run, for the screens' delayed posts. */
	private static void await(String what, Callable<Boolean> condition) {
		Host.waitFor(what, () -> {
			// The main looper is paused under Robolectric, so its clock must be moved on by hand.
			// Each poll runs 50 ms of posts and postDelayed callbacks before the condition is
			// checked.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
			return condition.call();
		});
	}

	/** Runs the main looper for a second of real time with its clock going on, so that late answers and their delayed posts come. */
	private static void settle() {
		// Answers arrive on background threads, so this waits on the wall clock. Meanwhile each
		// poll still moves the looper on by 50 ms, about twenty steps in the second.
		long end = System.currentTimeMillis() + 1000;
		await("late answers", () -> System.currentTimeMillis() >= end);
	}

	private static View newsTab(FragmentActivity activity) {
		Fragment_info1 f = Host.fragment(activity, Fragment_info1.class);
		// The tab's view may be created a few looper turns after the activity is set up.
		await("news tab view", () -> f.getView() != null);
		return f.getView();
	}

	/** A finger drag over the view by dy pixels (negative: up, towards the end of a list). */
	private static void drag(View view, int dy) {
		long t = SystemClock.uptimeMillis();
		float x = view.getWidth() / 2f, y = dy < 0 ? view.getHeight() - 10 : 10;
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		// Example: a dy of -4000 gives 40 moves of -100 px each, from 10 px above the bottom edge.
		// The event times are 1000 ms apart, so the finger moves slowly.
		int steps = 40;
		for (int i = 1; i <= steps; i++) {
			y += dy / (float) steps;
			view.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 1000, MotionEvent.ACTION_MOVE, x, y, 0));
		}
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + (steps + 1) * 1000, MotionEvent.ACTION_UP, x, y, 0));
		// A condition that is already true still runs the looper for 50 ms. That lets the scroll
		// and the load the drag posted go ahead.
		await("drag", () -> true);
	}

	/** The listener a finished pull-down on the SwipeRefreshLayout calls. */
	private static SwipeRefreshLayout.OnRefreshListener swipeListener(View root) {
		// This reads the private support-library field by reflection. A renamed field makes the
		// lookup fail.
		return (SwipeRefreshLayout.OnRefreshListener) Host.field(root.findViewById(R.id.swipeRefresh), "mListener");
	}
}
