/*
 * Drives the app's community screens under Robolectric against a local Backend that is restarted
 * before every test. Each test seeds users, posts and replies through Host.call, logs a user in,
 * builds activities and clicks their views. A click only queues the started Intent: the test reads
 * it with shadowOf(...).getNextStartedActivity(), builds the activity itself and hands results
 * back with receiveResult. That is why clearStarted empties the queue before each click whose
 * Intent is checked. Rows are found by message text, so every message carries a System.nanoTime()
 * tag that keeps it apart from seed posts and other rows. Server state is checked afterwards
 * through detail, notices, Host.raw and Backend.cleartext, not only through what the screens show.
 */
package com.dormerex.licaiapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.dormerex.licaiapp.model.Criticism;
import com.dormerex.licaiapp.utils.SharedPreferencesUtil;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.URL;
import java.time.Duration;

import javax.imageio.ImageIO;

import backend.Backend;

/** Community jobs: lists, praise, writing a post, detail, replies, users' pages. */
@RunWith(RobolectricTestRunner.class)
public class CommunityTest {

	/** A fresh backend for each test: the hot list's order counts every topic's replies, so other tests' posts must not be in it. */
	@Before
	public void startBackend() {
		// Stopping first replaces any server still running, so topic and reply totals start again
		// from the seed data alone.
		Backend.stop();
		Backend.start();
	}

	/** Newest list with its banner, paging by pulling up, refreshing by pulling down, hot and strategy tabs, praise. */
	@Test
	public void listsPageRefreshAndPraise() throws Exception {
		// Three separate accounts: author writes the paged posts, hotAuthor owns the post that
		// gets replies, and viewer is logged in, so the praise count reflects only the viewer's
		// click.
		String[] author = newUser(), hotAuthor = newUser(), viewer = newUser();
		// The nanosecond suffix makes every message unique, so the text checks below match only
		// this test's posts.
		String tag = "分页" + System.nanoTime();
		// Twenty-one posts plus the hot one make 22 tagged posts, more than the first page of 20
		// rows holds.
		for (int i = 1; i <= 21; i++) addPost(author[0], tag + " 第" + i + "帖");
		String hot = addPost(hotAuthor[0], tag + " 热帖");
		// Eight replies give the hot post more replies than any other topic, so the hot tab must
		// put it first.
		for (int i = 0; i < 8; i++) reply(author[0], hot, "顶" + i);
		Host.login(viewer[0]);
		MainActivity main = community();
		ListView list = (ListView) main.findViewById(R.id.pudlv_ex_talk);
		// The trailing newline matches a whole message, because rows() ends each message with one.
		Host.waitFor("newest list", () -> rows(list).contains(tag + " 第3帖\n"));
		assertEquals(2, list.getHeaderViewsCount());
		ViewPager banner = (ViewPager) list.findViewById(R.id.adv_pager);
		assertEquals(3, banner.getAdapter().getCount());
		// Newest first, page one holds the hot post and posts 21 down to 3 (1 + 19 = 20 rows), so
		// post 2 only comes with the next page.
		assertFalse(rows(list).contains(tag + " 第2帖\n"));
		assertEquals(20, count(list));

		// Clicking the footer row asks for page two. Posts 1 and 3 each appearing exactly once
		// shows that the page is appended without repeating rows.
		footer(list).performClick();
		Host.waitFor("second page", () -> rows(list).contains(tag + " 第1帖\n"));
		assertEquals(1, occurrences(rows(list), tag + " 第1帖\n"));
		assertEquals(1, occurrences(rows(list), tag + " 第3帖\n"));

		addPost(author[0], tag + " 刷新后");
		Host.pullDown(list);
		// The post added after the first load must lead the list once a pull-down refresh has run.
		Host.waitFor("refreshed list", () -> rows(list).startsWith(tag + " 刷新后\n"));
		// A refresh goes back to page one only, so the appended second page is dropped and post 2
		// is gone again.
		assertFalse(rows(list).contains(tag + " 第2帖\n"));

		// The Criticism object is kept because the praise click updates its opinion in place, and
		// the wait below watches that field.
		Criticism before = criticism(list, tag + " 第5帖");
		TextView praise = (TextView) rowView(list, tag + " 第5帖").findViewById(R.id.btn_prise);
		// A new post starts with zero praise, shown as the text of the praise view.
		assertEquals("0", praise.getText().toString());
		praise.performClick();
		Host.waitFor("praised", () -> before.getOpinion() == 1);
		// The row is rebuilt from the adapter to read the count from the updated model. The
		// server's count is then checked separately, with the viewer as operator.
		assertEquals("1", ((TextView) rowView(list, tag + " 第5帖").findViewById(R.id.btn_prise)).getText().toString());
		assertEquals(1, detail(viewer[0], String.valueOf(before.getTid())).getInt("praise"));

		// The 8 replies must put the hot post at the head of the hot tab.
		main.findViewById(R.id.rb_tab_1).performClick();
		Host.waitFor("hot list", () -> rows(list).startsWith(tag + " 热帖\n"));
		main.findViewById(R.id.rb_tab_3).performClick();
		// The strategy tab shows none of the tagged posts but does show the seed strategy posts. A
		// seed post of another kind stays out.
		Host.waitFor("strategy list", () -> !rows(list).contains(tag) && rows(list).contains("美联储加息预期升温"));
		assertTrue(rows(list).contains("上班族理财三步走"));
		assertFalse(rows(list).contains("周末去菜市场"));
	}

	/** An error object for the list leaves the tab working; a tap on the first row opens its post, with the banner above it and without (hot). */
	@Test
	public void errorAnswerThenFirstRowOpensItsPostOnEachTab() throws Exception {
		String tag = "首行" + System.nanoTime();
		String tid = addPost(newUser()[0], tag);
		Host.login(newUser()[0]);
		// The canned error object, with state 0 and no list, replaces the topic list answer until
		// the null below restores the real one.
		Backend.answer("topiclist", "{\"state\":0,\"msg\":\"系统维护中\"}");
		MainActivity main = community();
		ListView list = (ListView) main.findViewById(R.id.pudlv_ex_talk);
		// One second is allowed for the failed load to settle. The tab must then show no post rows
		// and still accept a pull-down.
		Host.pass(1000);
		assertEquals(0, count(list));
		Backend.answer("topiclist", null);
		Host.pullDown(list);
		// Waiting for both headers matters because item positions count headers, and the click
		// below relies on that.
		Host.waitFor("newest list", () -> rows(list).startsWith(tag + "\n") && list.getHeaderViewsCount() == 2);
		clearStarted(main);
		// Position 2 is the first post row after the banner's two headers. The started intent
		// carries that post's tid under "circle".
		list.performItemClick(null, 2, 0);
		assertEquals(tid, shadowOf(main).getNextStartedActivity().getStringExtra("circle"));

		main.findViewById(R.id.rb_tab_1).performClick();
		// The hot tab has a single header, so its first post sits at position 1 and is read from
		// the adapter before the click.
		Host.waitFor("hot list", () -> list.getHeaderViewsCount() == 1 && count(list) > 0);
		Criticism first = (Criticism) list.getAdapter().getItem(1);
		list.performItemClick(null, 1, 0);
		assertEquals(String.valueOf(first.getTid()), shadowOf(main).getNextStartedActivity().getStringExtra("circle"));
	}

	/** Praise is refused logged out (login first), after an against, and for a banned user (state 9 logs out). */
	@Test
	public void praiseRefusedLoggedOutAgainstAndBanned() throws Exception {
		String[] author = newUser(), viewer = newUser();
		String tag = "拒赞" + System.nanoTime();
		String tid = addPost(author[0], tag);
		// The viewer's against is stored before the screen loads, so the list must later report
		// opinion -1 for this post.
		Host.call("against", new JSONObject().put("uid", viewer[0]).put("tid", tid));

		// Logged out, a praise click must start LoginActivity.
		logout();
		MainActivity main = community();
		ListView list = (ListView) main.findViewById(R.id.pudlv_ex_talk);
		Host.waitFor("list", () -> rows(list).contains(tag));
		clearStarted(main);
		rowView(list, tag).findViewById(R.id.btn_prise).performClick();
		// The queue was drained just before the click, so the next started intent is the one the
		// praise click produced.
		assertEquals(LoginActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
		main.finish();

		Host.login(viewer[0]);
		main = community();
		ListView list2 = (ListView) main.findViewById(R.id.pudlv_ex_talk);
		Host.waitFor("list", () -> rows(list2).contains(tag));
		assertEquals(-1, criticism(list2, tag).getOpinion());
		rowView(list2, tag).findViewById(R.id.btn_prise).performClick();
		// The refusal toast is present right after the click, with no wait in between.
		assertEquals("您已踩过，不能点赞", ShadowToast.getTextOfLatestToast());
		// The always-true wait only lets queued work run before the server's praise count is read;
		// that count must still be zero.
		Host.waitFor("idle", () -> true);
		assertEquals(0, detail(viewer[0], tid).getInt("praise"));
		main.finish();

		SharedPreferencesUtil sp = new SharedPreferencesUtil(RuntimeEnvironment.getApplication());
		// The banned seed user is signed in again after the notification poll logged them out.
		main = bannedInCommunity(sp);
		ListView list3 = (ListView) main.findViewById(R.id.pudlv_ex_talk);
		Host.waitFor("list", () -> rows(list3).contains(tag));
		clearStarted(main);
		rowView(list3, tag).findViewById(R.id.btn_prise).performClick();
		// A praise answered with state 9 must clear the login flag and uid, start LoginActivity
		// and hide the notification badge.
		Host.waitFor("banned user logged out", () -> !sp.getIsLogin());
		assertEquals("", sp.getUid());
		assertEquals(LoginActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
		assertEquals(View.GONE, MainActivity.notifyNmberTextView.getVisibility());
		// No praise from seed user 1005 was stored.
		assertEquals(0, detail("1005", tid).getInt("praise"));
	}

	/** Writing a post from the community tab: quick phrase, two camera photos through uCrop, empty text refused. */
	@Test
	public void writePostWithPhraseAndPhoto() throws Exception {
		Host.login(newUser()[0]);
		MainActivity main = community();
		ListView list = (ListView) main.findViewById(R.id.pudlv_ex_talk);
		Host.waitFor("list", () -> count(list) > 0);
		clearStarted(main);
		// The queue is empty, so the fab's intent is the one Host.started picks up for
		// IssueTalkActivity.
		main.findViewById(R.id.fab).performClick();
		IssueTalkActivity issue = Host.started(main, IssueTalkActivity.class);

		// Publishing empty text must show the not-empty toast and keep the screen open.
		issue.findViewById(R.id.tv_ex_think_issue).performClick();
		assertEquals(issue.getString(R.string.alert_not_empty_content), ShadowToast.getTextOfLatestToast());
		assertFalse(issue.isFinishing());

		// ll_cyy opens a dialog of quick phrases.
		issue.findViewById(R.id.ll_cyy).performClick();
		Dialog phrases = ShadowDialog.getLatestDialog();
		RecyclerView rv = (RecyclerView) phrases.findViewById(R.id.recyclerView);
		// The dialog's RecyclerView has no size yet, so it is measured and laid out at 480 by 800
		// before a holder for position 1 can be found.
		layout(rv);
		rv.findViewHolderForAdapterPosition(1).itemView.performClick();
		EditText text = (EditText) issue.findViewById(R.id.et_post_picturs_description);
		// The phrase at position 1 fills the empty text. The tag is appended so the post can be
		// found in the list later.
		assertEquals("原油今天怎么看", text.getText().toString());
		String tag = " 帖" + System.nanoTime();
		text.append(tag);

		// Two rounds, each adding one camera photo through crop, so the post carries two images.
		for (int i = 0; i < 2; i++) {
			issue.findViewById(R.id.ll_take_photo).performClick();
			Intent camera = shadowOf(issue).getNextStartedActivity();
			assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
			Uri out = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
			// No camera app runs, so the test itself writes a real 64 by 48 PNG at the output path
			// the app asked for, creating the folder first.
			File photo = new File(out.getPath());
			photo.getParentFile().mkdirs();
			ImageIO.write(new BufferedImage(64, 48, BufferedImage.TYPE_INT_RGB), "png", photo);
			// The camera result only leads to a uCrop request. The photo comes back when the crop
			// result returns the same uri under uCrop's output-uri extra.
			shadowOf(issue).receiveResult(camera, Activity.RESULT_OK, new Intent());
			Intent crop = shadowOf(issue).getNextStartedActivity();
			assertEquals("com.yalantis.ucrop.UCropActivity", crop.getComponent().getClassName());
			shadowOf(issue).receiveResult(crop, Activity.RESULT_OK, new Intent().putExtra("com.yalantis.ucrop.OutputUri", out));
		}

		issue.findViewById(R.id.tv_ex_think_issue).performClick();
		// Publishing finishes the screen with RESULT_OK and the success toast.
		Host.waitFor("posted", issue::isFinishing);
		assertEquals("发表成功", ShadowToast.getTextOfLatestToast());
		assertEquals(Activity.RESULT_OK, shadowOf(issue).getResultCode());

		Host.pullDown(list);
		Host.waitFor("new post in list", () -> rows(list).startsWith("原油今天怎么看" + tag + "\n"));
		Criticism mine = criticism(list, "原油今天怎么看" + tag);
		// The listed post must hold both photos with kind 0. Backend.cleartext then checks that
		// the addpost request did not travel in cleartext.
		assertEquals(2, mine.getImage().size());
		assertEquals(0, mine.getKind());
		assertFalse("post sent in cleartext", Backend.cleartext("addpost"));
	}


	/** A window with room for one photo in a row. */
	@Test
	@Config(qualifiers = "w170dp-h480dp")
	public void writePostInANarrowWindow() {
		IssueTalkActivity issue = Robolectric.buildActivity(IssueTalkActivity.class).setup().get();
		// At 170dp width the picture row fits a single photo, so mMaxPicCount, read by reflection,
		// must be 1.
		assertEquals(1, Host.field(issue, "mMaxPicCount"));
	}

	/** Photos of a post from the album (gallery, then one album's grid): eight chosen, a ninth refused; all eight are sent. */
	@Test
	public void writePostWithEightAlbumPhotos() throws Exception {
		// The external storage state is set to mounted before the gallery is opened.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		File dir = new File(RuntimeEnvironment.getApplication().getCacheDir(), "DCIM");
		dir.mkdirs();
		// Album.rows is static, so it is emptied before this test fills it.
		Album.rows.clear();
		for (int i = 1; i <= 9; i++) {
			File f = new File(dir, "img" + i + ".png");
			ImageIO.write(new BufferedImage(30 + i, 30, BufferedImage.TYPE_INT_RGB), "png", f);
			// Each file gets its own time, 1,000,000 ms apart, while the DATE_MODIFIED column is
			// set to 1000 times i.
			f.setLastModified(1000000L * i);
			// Values follow Album's column order: id, bucket id, bucket name, file name, path,
			// date modified. All nine rows share one bucket, so one album is expected.
			Album.rows.add(new Object[] {String.valueOf(i), "cam", "Camera", f.getName(), f.getAbsolutePath(), 1000L * i});
		}
		// Album is registered under the authority "media", so the gallery's MediaStore image query
		// is answered by it.
		Robolectric.setupContentProvider(Album.class, "media");

		Host.login(newUser()[0]);
		MainActivity main = community();
		clearStarted(main);
		main.findViewById(R.id.fab).performClick();
		IssueTalkActivity issue = Robolectric.buildActivity(IssueTalkActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
		String tag = "八张图" + System.nanoTime();
		((EditText) issue.findViewById(R.id.et_post_picturs_description)).setText(tag);
		issue.findViewById(R.id.iv_ex_issue_pic).performClick();
		// The picture slot opens a chooser dialog, and its album item starts the gallery with a
		// maximum of 8.
		clickDialogItem(issue.getString(R.string.ex_from_album));
		Intent openGallery = shadowOf(issue).getNextStartedActivity();
		assertEquals(8, openGallery.getIntExtra(MutipleChoiceGallery.EXTRA_KEY_MAX_COUNT, 0));
		MutipleChoiceGallery gallery = Robolectric.buildActivity(MutipleChoiceGallery.class, openGallery).setup().get();
		ListView albums = (ListView) gallery.findViewById(R.id.lv_multiple_gallery_container);
		Host.waitFor("albums", () -> albums.getAdapter() != null && albums.getAdapter().getCount() == 1);
		// performItemClick is given a row view built by the adapter for album 0, and the folder
		// intent it starts is built into an activity by hand.
		albums.performItemClick(albums.getAdapter().getView(0, null, albums), 0, 0);
		Intent openFolder = shadowOf(gallery).getNextStartedActivity();
		MutipleChoiceGalleryFolder folder = Robolectric.buildActivity(MutipleChoiceGalleryFolder.class, openFolder).setup().get();
		android.widget.GridView grid = (android.widget.GridView) folder.findViewById(R.id.multiple_gallery_folder_container);
		assertEquals(9, grid.getAdapter().getCount());
		// All nine checkboxes are tapped. The ninth must be refused with the tips toast formatted
		// with 8.
		for (int i = 0; i < 9; i++) {
			grid.getAdapter().getView(i, null, grid).findViewById(R.id.mutiple_gallery_folder_item_checkbox).performClick();
		}
		assertEquals(folder.getString(R.string.multiple_choice_gallery_tips, 8), ShadowToast.getTextOfLatestToast());
		// iv_ex_talk confirms the choice. Each result is then passed up by hand: folder to
		// gallery, gallery to the post screen, carrying 8 paths.
		folder.findViewById(R.id.iv_ex_talk).performClick();
		assertTrue(folder.isFinishing());
		shadowOf(gallery).receiveResult(openFolder, shadowOf(folder).getResultCode(), shadowOf(folder).getResultIntent());
		assertTrue(gallery.isFinishing());
		Intent chosen = shadowOf(gallery).getResultIntent();
		assertEquals(8, chosen.getStringArrayListExtra(MutipleChoiceGallery.EXTRA_KEY_PATH_LIST).size());
		shadowOf(issue).receiveResult(openGallery, shadowOf(gallery).getResultCode(), chosen);

		issue.findViewById(R.id.tv_ex_think_issue).performClick();
		Host.waitFor("posted", issue::isFinishing);
		ListView list = (ListView) main.findViewById(R.id.pudlv_ex_talk);
		Host.pullDown(list);
		Host.waitFor("new post in list", () -> rows(list).startsWith(tag + "\n"));
		// All eight chosen photos reach the server and show on the new row.
		assertEquals(8, criticism(list, tag).getImage().size());
	}

	/** The album picker with no photos (left and come back to, an album that is gone), then an album of photos with equal times. */
	@Test
	public void galleryWithoutPhotosAndPhotosOfOneTime() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		Album.rows.clear();
		Robolectric.setupContentProvider(Album.class, "media");
		Intent open = new Intent(RuntimeEnvironment.getApplication(), MutipleChoiceGallery.class)
				.putExtra(MutipleChoiceGallery.EXTRA_KEY_MAX_COUNT, 8);
		// With no rows the gallery loads an empty album list. Pausing and resuming must keep it
		// empty.
		ActivityController<MutipleChoiceGallery> empty = Robolectric.buildActivity(MutipleChoiceGallery.class, open).setup();
		ListView none = (ListView) empty.get().findViewById(R.id.lv_multiple_gallery_container);
		Host.waitFor("no albums", () -> none.getAdapter() != null);
		empty.pause().resume();
		assertEquals(0, none.getAdapter().getCount());
		// Opening album 0 when no album exists must finish the folder screen at once.
		Intent gone = new Intent(RuntimeEnvironment.getApplication(), MutipleChoiceGalleryFolder.class)
				.putExtra(MutipleChoiceGalleryFolder.IMAGE_FOLDER_INDEX, 0);
		assertTrue(Robolectric.buildActivity(MutipleChoiceGalleryFolder.class, gone).setup().get().isFinishing());
		empty.get().finish();

		File dir = new File(RuntimeEnvironment.getApplication().getCacheDir(), "DCIM");
		dir.mkdirs();
		// The seeded Random gives the same sequence on every run. nextInt(3) picks one of three
		// file times, so 32 files share at most three times and ties are certain.
		java.util.Random times = new java.util.Random(1);
		for (int i = 1; i <= 32; i++) {
			File f = new File(dir, "same" + i + ".png");
			ImageIO.write(new BufferedImage(8, 8, BufferedImage.TYPE_INT_RGB), "png", f);
			f.setLastModified(1000000L * (1 + times.nextInt(3)));
			Album.rows.add(new Object[] {String.valueOf(100 + i), "cam", "Camera", f.getName(), f.getAbsolutePath(), 1000L * i});
		}
		MutipleChoiceGallery gallery = Robolectric.buildActivity(MutipleChoiceGallery.class, open).setup().get();
		ListView albums = (ListView) gallery.findViewById(R.id.lv_multiple_gallery_container);
		Host.waitFor("album", () -> albums.getAdapter() != null && albums.getAdapter().getCount() == 1);
		albums.performItemClick(albums.getAdapter().getView(0, null, albums), 0, 0);
		MutipleChoiceGalleryFolder folder = Host.started(gallery, MutipleChoiceGalleryFolder.class);
		android.widget.GridView grid = (android.widget.GridView) folder.findViewById(R.id.multiple_gallery_folder_container);
		assertEquals(32, grid.getAdapter().getCount());
		// The first grid cell must be a file whose time is 3,000,000 ms, the latest of the three,
		// even though many files share it.
		assertEquals(3000000L, new File(((com.dormerex.licaiapp.model.EntityImageFile) grid.getAdapter().getItem(0)).getPath()).lastModified());
		gallery.finish();
	}

	/** The phone's album as MediaStore answers the gallery's query. */
	public static class Album extends ContentProvider {
		/**
		 * Static so tests can fill it before Robolectric creates the provider, without holding a
		 * reference to that instance.
		 */
		static final java.util.List<Object[]> rows = new java.util.ArrayList<>();

		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			// Every query gets a fresh cursor of all rows under these six columns; the uri,
			// projection, selection and order are not used.
			MatrixCursor c = new MatrixCursor(new String[] {MediaStore.Images.Media._ID, MediaStore.Images.Media.BUCKET_ID,
					MediaStore.Images.Media.BUCKET_DISPLAY_NAME, MediaStore.Images.Media.DISPLAY_NAME, MediaStore.Images.Media.DATA,
					MediaStore.Images.Media.DATE_MODIFIED});
			// Each array in rows must give its values in the column order above.
			for (Object[] r : rows) c.addRow(r);
			return c;
		}

		@Override
		public String getType(Uri uri) {
			return null;
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		@Override
		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}

	/** A banned user (state 9) who writes a post or replies is logged out and sent to login; nothing is stored. */
	@Test
	public void bannedUserPostAndReplyLogOut() throws Exception {
		String[] author = newUser();
		String tag = "封禁" + System.nanoTime();
		// The post is written by a normal author. The banned user only reads it and then tries to
		// post and reply.
		String tid = addPost(author[0], tag);
		SharedPreferencesUtil sp = new SharedPreferencesUtil(RuntimeEnvironment.getApplication());

		// Returns with seed user 1005 logged in again and MainActivity's own poll stopped.
		MainActivity main = bannedInCommunity(sp);
		ListView list = (ListView) main.findViewById(R.id.pudlv_ex_talk);
		Host.waitFor("list", () -> rows(list).contains(tag) && list.getHeaderViewsCount() == 2);
		clearStarted(main);
		main.findViewById(R.id.fab).performClick();
		IssueTalkActivity issue = Robolectric.buildActivity(IssueTalkActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
		((EditText) issue.findViewById(R.id.et_post_picturs_description)).setText(tag + " 新帖");
		issue.findViewById(R.id.tv_ex_think_issue).performClick();
		// The post answered with state 9 logs out, starts LoginActivity and shows the banned
		// toast. The raw kind 0 topic list confirms the new post was not stored.
		Host.waitFor("logged out", () -> !sp.getIsLogin());
		assertEquals(LoginActivity.class.getName(), shadowOf(issue).getNextStartedActivity().getComponent().getClassName());
		assertEquals(issue.getString(R.string.has_banned), ShadowToast.getTextOfLatestToast());
		assertFalse(Host.raw("topiclist", new JSONObject().put("kind", "0").toString()).contains(tag + " 新帖"));

		// The refused post logged 1005 out, so the session is restored before replying.
		Host.login("1005");
		int pos = position(list, tag);
		// A row opens the old detail. In that screen iv_ex_user_detail starts ReplyActivity.
		list.performItemClick(list.getAdapter().getView(pos, null, list), pos, pos);
		ExchangeDetailActivity detail = Robolectric.buildActivity(ExchangeDetailActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
		Host.waitFor("detail", () -> tag.equals(((TextView) detail.findViewById(R.id.tv_ex_content_detail)).getText().toString()));
		detail.findViewById(R.id.iv_ex_user_detail).performClick();
		ReplyActivity reply = Host.started(detail, ReplyActivity.class);
		((EditText) reply.findViewById(R.id.et_issue_content)).setText("说点什么");
		reply.findViewById(R.id.tv_issue_send).performClick();
		// The refused reply must log out and also finish the reply screen.
		Host.waitFor("logged out", () -> !sp.getIsLogin() && reply.isFinishing());
		assertEquals(LoginActivity.class.getName(), shadowOf(reply).getNextStartedActivity().getComponent().getClassName());
		// The author's view still counts zero replies.
		assertEquals("0", detail(author[0], tid).getString("replies"));
	}

	/** A post's detail reached from the community tab (avatar, then the author's page): replies page by page, praise, favourite and unfavourite. */
	@Test
	public void postDetailPagesRepliesPraiseAndFavourite() throws Exception {
		String[] author = newUser(), replier = newUser(), viewer = newUser();
		String tag = "详情" + System.nanoTime();
		String tid = addPost(author[0], tag);
		// With 22 replies, page one shows the post plus 20 replies (21 items), and page two adds
		// the last two (23).
		for (int i = 1; i <= 22; i++) reply(replier[0], tid, tag + " 回复" + i);
		Host.login(viewer[0]);
		ActivityController<NoteDetailActivity> ctl = openNoteDetail(tag);
		NoteDetailActivity note = ctl.get();
		RecyclerView rv = (RecyclerView) note.findViewById(R.id.recyclerView);
		Host.waitFor("first page of replies", () -> rv.getAdapter().getItemCount() == 21);
		assertTrue(Host.texts(itemView(rv, 0)).contains(tag));
		assertTrue(Host.texts(itemView(rv, 20)).contains(tag + " 回复20"));

		// the next page fails (nothing answers): its footer goes, and the next try asks for that page again
		try (ServerSocket dead = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
			// The socket takes a free loopback port and closes when the block ends, so the HTTP
			// proxy port then points at a port nobody serves, and the next page request fails.
			System.setProperty("http.proxyPort", String.valueOf(dead.getLocalPort()));
		}
		// Reaching the end asks for page two. The failure must remove the loading footer and leave
		// 21 items.
		scrollToEnd(rv);
		Host.waitFor("footer of the failed page gone", () -> rv.getAdapter().getItemCount() == 21);
		// The proxy port is pointed back at the backend.
		System.setProperty("http.proxyPort", String.valueOf(Backend.port()));

		// Scrolling to the top and back to the end retries the next page. It must ask for page two
		// again rather than skip it.
		rv.scrollToPosition(0);
		Host.waitFor("top", () -> true);
		scrollToEnd(rv);
		Host.waitFor("second page of replies", () -> rv.getAdapter().getItemCount() == 23);
		assertTrue(Host.texts(itemView(rv, 22)).contains(tag + " 回复22"));

		note.findViewById(R.id.ll_zan).performClick();
		Host.waitFor("praised", () -> "点赞成功".equals(ShadowToast.getTextOfLatestToast()));
		// A successful praise reloads the detail from page one, back to 21 items.
		Host.waitFor("reloaded", () -> detail(viewer[0], tid).getBoolean("praised") && rv.getAdapter().getItemCount() == 21);
		// the reload starts paging over: the end of the list brings page two again
		rv.scrollToPosition(0);
		Host.waitFor("top", () -> true);
		scrollToEnd(rv);
		Host.waitFor("second page again", () -> rv.getAdapter().getItemCount() == 23);

		View menuItem = note.findViewById(R.id.ll_collect_item);
		TextView collect = (TextView) menuItem.findViewById(R.id.tv_collect);
		assertEquals("收藏帖子", collect.getText().toString());
		// iv_collection opens the menu that holds the favourite item.
		note.findViewById(R.id.iv_collection).performClick();
		assertEquals(View.VISIBLE, ((View) menuItem.getParent()).getVisibility());
		note.findViewById(R.id.ll_collect_item).performClick();
		Host.waitFor("favourite", () -> "取消收藏".equals(collect.getText().toString()));
		assertEquals("收藏成功", ShadowToast.getTextOfLatestToast());
		assertTrue(detail(viewer[0], tid).getBoolean("favorite"));
		note.findViewById(R.id.iv_collection).performClick();
		note.findViewById(R.id.ll_collect_item).performClick();
		// Unfavouriting also reloads from page one.
		Host.waitFor("unfavourite and page one again", () -> "收藏帖子".equals(collect.getText().toString()) && rv.getAdapter().getItemCount() == 21);
		assertFalse(detail(viewer[0], tid).getBoolean("favorite"));
		// favourited elsewhere meanwhile: the refusal keeps the post and its replies shown
		Host.call("addfavoritetopic", new JSONObject().put("uid", viewer[0]).put("tid", tid));
		int shown = rv.getAdapter().getItemCount();
		note.findViewById(R.id.ll_collect_item).performClick();
		Host.waitFor("refused", () -> "已经收藏过了".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(shown, rv.getAdapter().getItemCount());

		// Logged out, the favourite item must start LoginActivity.
		logout();
		clearStarted(note);
		note.findViewById(R.id.ll_collect_item).performClick();
		assertEquals(LoginActivity.class.getName(), shadowOf(note).getNextStartedActivity().getComponent().getClassName());
	}

	/** Replying to a post and to a reply from its detail: both show under the post and notify the authors; an empty reply is refused. */
	@Test
	public void replyToPostAndToReplyNotifiesAuthors() throws Exception {
		String[] author = newUser(), replier = newUser(), viewer = newUser();
		String tag = "回帖" + System.nanoTime();
		String tid = addPost(author[0], tag);
		reply(replier[0], tid, tag + " 一楼");
		Host.login(viewer[0]);
		ActivityController<NoteDetailActivity> ctl = openNoteDetail(tag);
		NoteDetailActivity note = ctl.get();
		RecyclerView rv = (RecyclerView) note.findViewById(R.id.recyclerView);
		// Two items: the post and its one reply.
		Host.waitFor("replies", () -> rv.getAdapter().getItemCount() == 2);

		note.findViewById(R.id.ll_reply).performClick();
		ReplyActivity reply = Host.started(note, ReplyActivity.class);
		// An empty reply is refused with a toast and the screen stays open.
		reply.findViewById(R.id.tv_issue_send).performClick();
		assertEquals(reply.getString(R.string.str_talk_not_empty), ShadowToast.getTextOfLatestToast());
		assertFalse(reply.isFinishing());
		((EditText) reply.findViewById(R.id.et_issue_content)).setText(tag + " 二楼");
		reply.findViewById(R.id.tv_issue_send).performClick();
		Host.waitFor("reply sent", reply::isFinishing);
		assertEquals(Activity.RESULT_OK, shadowOf(reply).getResultCode());
		// Pausing and resuming the detail reloads it, so the new reply appears as item 2.
		ctl.pause().resume();
		Host.waitFor("reply under the post", () -> rv.getAdapter().getItemCount() == 3);
		assertTrue(Host.texts(itemView(rv, 2)).contains(tag + " 二楼"));

		// rl_item of item 1 opens a reply to that reply. It shows as "回复", the replier's nickname,
		// a colon and the text.
		itemView(rv, 1).findViewById(R.id.rl_item).performClick();
		reply = Host.started(note, ReplyActivity.class);
		((EditText) reply.findViewById(R.id.et_issue_content)).setText("同意");
		reply.findViewById(R.id.tv_issue_send).performClick();
		Host.waitFor("reply to reply sent", reply::isFinishing);
		ctl.pause().resume();
		Host.waitFor("reply to reply shown", () -> rv.getAdapter().getItemCount() == 4);
		assertTrue(Host.texts(itemView(rv, 3)).contains("回复" + replier[1] + ":同意"));

		// The author has a notice for every message on the post, newest first. The replier gets
		// one only for the reply to their reply.
		assertEquals("同意\n" + tag + " 二楼\n" + tag + " 一楼\n", notices(author[0], tid));
		assertEquals("同意\n", notices(replier[0], tid));
	}

	/** The old detail from a row of the community list: favourite; removing one's own post (as the old notification list opens it). */
	@Test
	public void exchangeDetailFavouriteAndRemoveOwnPost() throws Exception {
		String[] author = newUser(), replier = newUser(), viewer = newUser();
		String tag = "旧详情" + System.nanoTime();
		String tid = addPost(author[0], tag);
		reply(replier[0], tid, tag + " 沙发");
		Host.login(viewer[0]);
		MainActivity main = community();
		ListView list = (ListView) main.findViewById(R.id.pudlv_ex_talk);
		Host.waitFor("list", () -> rows(list).contains(tag) && list.getHeaderViewsCount() == 2);
		clearStarted(main);
		int pos = position(list, tag);
		// The row view built for the post's adapter position is clicked, and the intent must carry
		// its tid under "circle".
		list.performItemClick(list.getAdapter().getView(pos, null, list), pos, pos);
		Intent open = shadowOf(main).getNextStartedActivity();
		assertEquals(tid, open.getStringExtra("circle"));
		ExchangeDetailActivity detail = Robolectric.buildActivity(ExchangeDetailActivity.class, open).setup().get();
		ListView replies = (ListView) detail.findViewById(R.id.pudlv_ex_talk_detail);
		TextView content = (TextView) detail.findViewById(R.id.tv_ex_content_detail);
		// One reply gives four adapter items, and the reply is item 2.
		Host.waitFor("detail", () -> tag.equals(content.getText().toString()) && replies.getAdapter().getCount() == 4);
		assertTrue(Host.texts(replies.getAdapter().getView(2, null, replies)).contains(tag + " 沙发"));
		TextView collect = (TextView) detail.findViewById(R.id.tv_collect);
		assertEquals("收藏", collect.getText().toString());
		detail.findViewById(R.id.ll_collect).performClick();
		Host.waitFor("favourite", () -> "收藏成功".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("已收藏", collect.getText().toString());
		assertTrue(detail(viewer[0], tid).getBoolean("favorite"));

		// Clicking the reply row starts ReplyActivity with that reply under "CriticisDetail".
		replies.performItemClick(replies.getAdapter().getView(2, null, replies), 2, 2);
		Intent answer = shadowOf(detail).getNextStartedActivity();
		assertEquals(tag + " 沙发", ((com.dormerex.licaiapp.model.UserCenterCircleReply) answer.getSerializableExtra("CriticisDetail")).getMessage());
		ReplyActivity reply = Robolectric.buildActivity(ReplyActivity.class, answer).setup().get();
		((EditText) reply.findViewById(R.id.et_issue_content)).setText("楼上说得对");
		reply.findViewById(R.id.tv_issue_send).performClick();
		Host.waitFor("reply sent", reply::isFinishing);
		// The reply screen's result code is passed back with no data. The detail then shows five
		// items, with the new reply at 3.
		shadowOf(detail).receiveResult(answer, shadowOf(reply).getResultCode(), null);
		Host.waitFor("reply shown", () -> replies.getAdapter().getCount() == 5);
		assertTrue(Host.texts(replies.getAdapter().getView(3, null, replies)).contains("楼上说得对"));

		// someone else's post: the delete item is refused by the server, the post stays
		Intent notify = new Intent(RuntimeEnvironment.getApplication(), ExchangeDetailActivity.class)
				.putExtra("circle", tid).putExtra("fromnotify", true);
		// The fromnotify flag opens the detail as the notification list does, with a delete item
		// in the im_collection dialog.
		ExchangeDetailActivity other = Robolectric.buildActivity(ExchangeDetailActivity.class, notify).setup().get();
		Host.waitFor("detail", () -> tag.equals(((TextView) other.findViewById(R.id.tv_ex_content_detail)).getText().toString()));
		other.findViewById(R.id.im_collection).performClick();
		clickDialogItem(other.getString(R.string.delate_post));
		// a refusal shows nothing, so the answer is given a second to arrive
		Host.pass(1000);
		assertFalse("帖子删除成功".equals(ShadowToast.getTextOfLatestToast()));
		// The thread detail call's state is 1 while the post exists and 0 after the author removes
		// it.
		assertEquals(1, Host.call("get_thread_detail", new JSONObject().put("tid", tid)).getInt("state"));

		Host.login(author[0]);
		// The author's password is stored before the removal. Backend.cleartext then checks that
		// the remove_thread request was not sent in cleartext.
		new SharedPreferencesUtil(RuntimeEnvironment.getApplication()).setPassWord("pw1234");
		ExchangeDetailActivity own = Robolectric.buildActivity(ExchangeDetailActivity.class, notify).setup().get();
		Host.waitFor("detail", () -> tag.equals(((TextView) own.findViewById(R.id.tv_ex_content_detail)).getText().toString()));
		own.findViewById(R.id.im_collection).performClick();
		clickDialogItem(own.getString(R.string.delate_post));
		Host.waitFor("removed", () -> "帖子删除成功".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(0, Host.call("get_thread_detail", new JSONObject().put("tid", tid)).getInt("state"));
		assertFalse("password sent in cleartext", Backend.cleartext("remove_thread"));
	}

	/** The old post detail: after a pull-down the next pull-up brings page two; a missing post takes taps. */
	@Test
	public void exchangeDetailPagesAfterRefreshAndAMissingPostTakesTaps() throws Exception {
		String[] author = newUser(), replier = newUser();
		String tag = "翻页" + System.nanoTime();
		String tid = addPost(author[0], tag);
		for (int i = 1; i <= 22; i++) reply(replier[0], tid, tag + " 回复" + i);
		Host.login(replier[0]);
		Intent open = new Intent(RuntimeEnvironment.getApplication(), ExchangeDetailActivity.class).putExtra("circle", tid);
		ExchangeDetailActivity detail = Robolectric.buildActivity(ExchangeDetailActivity.class, open).setup().get();
		ListView replies = (ListView) detail.findViewById(R.id.pudlv_ex_talk_detail);
		// Twenty-two replies give 23 items on page one and 25 once page two is added.
		Host.waitFor("first page", () -> replies.getAdapter().getCount() == 23);
		// onRefresh reloads page one. The pull-up that follows must fetch page two, not one past
		// it.
		detail.onRefresh();
		Host.waitFor("first page again", () -> replies.getAdapter().getCount() == 23);
		detail.onPullUpRefresh();
		Host.waitFor("second page", () -> replies.getAdapter().getCount() == 25);

		// Tid 999999 has no post. Once the progress dialog, read by reflection, is hidden, taps on
		// favourite and a pull-up must leave the screen open.
		ExchangeDetailActivity missing = Robolectric.buildActivity(ExchangeDetailActivity.class, open.putExtra("circle", "999999")).setup().get();
		Host.waitFor("load failed", () -> !((Dialog) Host.field(missing, "mProgressDialog")).isShowing());
		missing.findViewById(R.id.ll_collect).performClick();
		missing.onPullUpRefresh();
		assertFalse(missing.isFinishing());
	}

	/** The photo browser, from the picture of a row in the community list. */
	@Test
	public void photoBrowserFromRow() throws Exception {
		String tag = "有图" + System.nanoTime();
		// The two PNGs go through the same multipart upload the app sends.
		postWithPhotos(newUser()[0], tag, 2);
		Host.login(newUser()[0]);
		MainActivity main = community();
		ListView list = (ListView) main.findViewById(R.id.pudlv_ex_talk);
		Host.waitFor("list", () -> rows(list).contains(tag));
		assertEquals(2, criticism(list, tag).getImage().size());
		clearStarted(main);
		// The row's picture opens ViewPagerActivity with both photos. Tapping R.id.view closes it.
		rowView(list, tag).findViewById(R.id.iv_ex_images_circle).performClick();
		ViewPagerActivity pics = Robolectric.buildActivity(ViewPagerActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
		ViewPager pager = (ViewPager) pics.findViewById(R.id.m_image_browse);
		assertEquals(2, pager.getAdapter().getCount());
		pager.setCurrentItem(1);
		assertEquals(1, pager.getCurrentItem());
		pics.findViewById(R.id.view).performClick();
		assertTrue(pics.isFinishing());
	}

	/** A user's home page from a row's avatar: header, threads page by page, praise and reply; the old page from a praiser's avatar. */
	@Test
	public void userHomePagesWithThreads() throws Exception {
		String[] user = newUser(), praiser = newUser(), viewer = newUser();
		String tag = "主页" + System.nanoTime();
		// Post 0 is the oldest of twelve and is praised once by another user beforehand.
		String first = addPost(user[0], tag + " 第0帖");
		for (int i = 1; i <= 11; i++) addPost(user[0], tag + " 第" + i + "帖");
		Host.call("praise", new JSONObject().put("uid", praiser[0]).put("tid", first));
		Host.login(viewer[0]);
		MainActivity main = community();
		ListView list = (ListView) main.findViewById(R.id.pudlv_ex_talk);
		Host.waitFor("list", () -> rows(list).contains(tag + " 第11帖"));
		clearStarted(main);
		// The avatar opens the author's home page, with the uid as an int extra "authorid".
		rowView(list, tag + " 第11帖").findViewById(R.id.iv_ex_photo_detail_circle).performClick();
		Intent home = shadowOf(main).getNextStartedActivity();
		assertEquals(Integer.parseInt(user[0]), home.getIntExtra("authorid", 0));
		UserHomePageActivity page = Robolectric.buildActivity(UserHomePageActivity.class, home).setup().get();
		RecyclerView rv = (RecyclerView) page.findViewById(R.id.recyclerView);
		// Row 0 is a header naming the user, and rows 1 to 12 end up holding posts 11 down to 0.
		// The first load shows 12 items and the second page brings 14.
		Host.waitFor("home page", () -> rv.getAdapter().getItemCount() == 12);
		assertTrue(Host.texts(itemView(rv, 0)).contains(user[1]));
		assertTrue(Host.texts(itemView(rv, 1)).contains(tag + " 第11帖"));
		scrollToEnd(rv);
		Host.waitFor("second page", () -> rv.getAdapter().getItemCount() == 14);
		assertTrue(Host.texts(itemView(rv, 12)).contains(tag + " 第0帖"));
		scrollToEnd(rv);
		// After one more scroll to the end, 300 ms are given for any further load before pageNum
		// is read.
		Host.pass(300);
		assertEquals("no page past the last", 2, Host.field(page, "pageNum"));
		// Praising post 0 from the home page raises its count to 2, including the earlier praiser.
		itemView(rv, 12).findViewById(R.id.ll_priase_layout).performClick();
		Host.waitFor("praised", () -> detail(viewer[0], first).getInt("praise") == 2);
		Host.waitFor("count shown", () -> "2".equals(((TextView) itemView(rv, 12).findViewById(R.id.tv_priase)).getText().toString()));
		// ll_detail opens a reply to that post, which raises the post's reply count to 1.
		itemView(rv, 12).findViewById(R.id.ll_detail).performClick();
		ReplyActivity reply = Host.started(page, ReplyActivity.class);
		((EditText) reply.findViewById(R.id.et_issue_content)).setText("说得好");
		reply.findViewById(R.id.tv_issue_send).performClick();
		Host.waitFor("reply from the home page", reply::isFinishing);
		assertEquals("1", detail(viewer[0], first).getString("replies"));

		// the old home page, from a praising user's avatar in the old detail (a row of the list opens it)
		Host.pullDown(list);
		Host.waitFor("list", () -> rows(list).contains(tag + " 第0帖") && list.getHeaderViewsCount() == 2);
		int pos = position(list, tag + " 第0帖");
		list.performItemClick(list.getAdapter().getView(pos, null, list), pos, pos);
		ExchangeDetailActivity detail = Robolectric.buildActivity(ExchangeDetailActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
		ViewGroup praisers = (ViewGroup) detail.findViewById(R.id.tv_priase_people);
		// Two praises give three children. Child 0 starts nothing when clicked, and child 1 opens
		// the praiser's UserCenterActivity.
		Host.waitFor("praisers", () -> praisers.getChildCount() == 3);
		praisers.getChildAt(0).performClick();
		assertEquals(null, shadowOf(detail).getNextStartedActivity());
		praisers.getChildAt(1).performClick();
		Intent center = shadowOf(detail).getNextStartedActivity();
		assertEquals(Integer.parseInt(praiser[0]), center.getIntExtra("authorid", 0));
		UserCenterActivity uc = Robolectric.buildActivity(UserCenterActivity.class, center).setup().get();
		ListView talks = (ListView) uc.findViewById(R.id.user_talk_detail);
		Host.waitFor("old home page", () -> Host.texts(talks).contains(praiser[1]));
	}

	/** Two users' old home pages, the second opened over the first: pulling the first down reloads the first user's threads; an answer without threads fails its next page. */
	@Test
	public void userCentresOfTwoUsersKeepTheirOwn() throws Exception {
		String[] a = newUser(), b = newUser();
		String tag = "两页" + System.nanoTime();
		for (int i = 1; i <= 11; i++) addPost(a[0], tag + " 甲" + i);
		addPost(b[0], tag + " 乙");
		Host.login(newUser()[0]);
		// centre builds one UserCenterActivity per user. The second is built while the first still
		// exists.
		ListView first = centre(a[0]);
		Host.waitFor("first user's page", () -> threads(first).startsWith(tag + " 甲11\n"));
		ListView second = centre(b[0]);
		Host.waitFor("second user's page", () -> threads(second).equals(tag + " 乙\n"));
		// Refreshing the first page must reload user a's threads, not those of b, the user opened
		// last.
		Host.pullDown(first);
		Host.waitFor("first page reloaded", () -> !threads(first).isEmpty());
		assertTrue(threads(first).startsWith(tag + " 甲11\n"));
		assertFalse(threads(first).contains(tag + " 乙"));

		// answerNext covers a single request: the next page gets a state 0 answer with no list,
		// and the footer turns to its retry text.
		Backend.answerNext("get_userhome_info", "{\"state\":0,\"msg\":\"系统繁忙\"}");
		footer(first).performClick();
		Host.waitFor("next page failed", () -> "加载失败，点击重试".equals(((TextView) footer(first)).getText().toString()));
	}

	/** A category list, as a row of the community tab's group adapter opens it: only posts of that kind. */
	@Test
	public void categoryListFromGroupAdapter() throws Exception {
		String kindTag = "分类" + System.nanoTime();
		// The kind 3 post is written straight through the backend.
		Host.call("addpost", new JSONObject().put("uid", newUser()[0]).put("kind", "3").put("message", kindTag));
		Host.login(newUser()[0]);
		MainActivity main = community();
		clearStarted(main);
		ListView groups = (ListView) main.findViewById(R.id.listView_group);
		assertEquals(4, groups.getAdapter().getCount());
		// Group row 2 must open the category screen with its title and kind 3.
		groups.getAdapter().getView(2, null, groups).performClick();
		Intent cate = shadowOf(main).getNextStartedActivity();
		assertEquals("理财", cate.getStringExtra("title"));
		assertEquals(3, cate.getIntExtra("kind", 0));
		CommunicatCateActivity cat = Robolectric.buildActivity(CommunicatCateActivity.class, cate).setup().get();
		ListView catList = (ListView) cat.findViewById(R.id.pudlv_ex_talk);
		Host.waitFor("category list", () -> rows(catList).startsWith(kindTag + "\n"));
		assertTrue(rows(catList).contains("上班族理财三步走"));
		// Every post row in the category list must have kind 3.
		for (int i = 0; i < catList.getAdapter().getCount(); i++) {
			Object o = catList.getAdapter().getItem(i);
			if (o instanceof Criticism) assertEquals(3, ((Criticism) o).getKind());
		}

		// answers that are empty or no list fail the refresh
		for (String body : new String[] {"", "{\"state\":0,\"msg\":\"系统繁忙\"}"}) {
			// Each body fails one refresh: one is empty and one has no list.
			Backend.answerNext("topiclist", body);
			Host.pullDown(catList);
			// After a failed refresh the header row must return to its idle pull-down text.
			Host.waitFor("refresh failed", () -> "下拉刷新".equals(Host.texts(catList.getAdapter().getView(0, null, catList)).trim()));
		}
	}

	// ---------------------------------------------------------------- helpers

	/** The list of UserCenterActivity opened on the user, as a praiser's avatar in the old detail opens it. */
	private static ListView centre(String uid) {
		// The uid goes in as an int extra, so it must be numeric.
		Intent open = new Intent(RuntimeEnvironment.getApplication(), UserCenterActivity.class).putExtra("authorid", Integer.parseInt(uid));
		return (ListView) Robolectric.buildActivity(UserCenterActivity.class, open).setup().get().findViewById(R.id.user_talk_detail);
	}

	/** The messages of the threads a user page lists, one a line. */
	private static String threads(ListView list) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			// Only UserCenterInfo items count, so header and footer items are skipped.
			Object o = list.getAdapter().getItem(i);
			if (o instanceof com.dormerex.licaiapp.model.UserCenterInfo) sb.append(((com.dormerex.licaiapp.model.UserCenterInfo) o).getMessage()).append('\n');
		}
		return sb.toString();
	}

	private static MainActivity community() {
		// MainActivity is built and switched to the community tab by clicking llyt_shopping. The
		// always-true wait lets queued work run once.
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		activity.findViewById(R.id.llyt_shopping).performClick();
		Host.waitFor("page", () -> true);
		return activity;
	}

	/** Community tab, the post's author's avatar, then the post on the author's page. */
	private static ActivityController<NoteDetailActivity> openNoteDetail(String message) {
		MainActivity main = community();
		ListView list = (ListView) main.findViewById(R.id.pudlv_ex_talk);
		Host.waitFor("list", () -> rows(list).contains(message));
		clearStarted(main);
		rowView(list, message).findViewById(R.id.iv_ex_photo_detail_circle).performClick();
		UserHomePageActivity page = Robolectric.buildActivity(UserHomePageActivity.class,
				shadowOf(main).getNextStartedActivity()).setup().get();
		RecyclerView rv = (RecyclerView) page.findViewById(R.id.recyclerView);
		// More than two items means at least one post row lies between the header and the last
		// item.
		Host.waitFor("home page", () -> rv.getAdapter().getItemCount() > 2);
		int pos = -1;
		// The search skips item 0 and the last item, so only post rows are read. The first match
		// wins.
		for (int i = 1; i < rv.getAdapter().getItemCount() - 1 && pos < 0; i++) {
			if (Host.texts(itemView(rv, i)).contains(message)) pos = i;
		}
		// ll in the matched row starts NoteDetailActivity. The controller is returned so tests can
		// pause and resume the detail.
		itemView(rv, pos).findViewById(R.id.ll).performClick();
		Intent open = shadowOf(page).getNextStartedActivity();
		assertEquals(NoteDetailActivity.class.getName(), open.getComponent().getClassName());
		return Robolectric.buildActivity(NoteDetailActivity.class, open).setup();
	}

	/**
	 * The banned seed user in the community tab. The notification poll (the me tab's, at once) answers state 9
	 * and logs them out; the session is then given back, as if the ban came after that check. MainActivity's
	 * own poll, whose first tick comes a second later, is stopped first, or it would log the session out mid-test.
	 */
	private static MainActivity bannedInCommunity(SharedPreferencesUtil sp) {
		Host.login("1005");
		MainActivity main = community();
		Host.waitFor("logged out by the notification poll", () -> !sp.getIsLogin());
		assertEquals(RuntimeEnvironment.getApplication().getString(R.string.has_banned), ShadowToast.getTextOfLatestToast());
		// timer is MainActivity's own poll. It is cancelled before the session is restored.
		main.timer.cancel();
		Host.login("1005");
		return main;
	}

	/** A row of a RecyclerView as its adapter builds and binds it. */
	@SuppressWarnings("unchecked")
	private static View itemView(RecyclerView rv, int position) {
		RecyclerView.Adapter adapter = rv.getAdapter();
		// A new holder is created and bound for the position, so rows that are off screen can be
		// read too. It is not the holder the RecyclerView displays.
		RecyclerView.ViewHolder holder = adapter.createViewHolder(rv, adapter.getItemViewType(position));
		adapter.bindViewHolder(holder, position);
		return holder.itemView;
	}

	/** Scrolls the list to its last row and lets the scroll come to rest. */
	private static void scrollToEnd(RecyclerView rv) {
		rv.smoothScrollToPosition(rv.getAdapter().getItemCount() - 1);
		// By precedence this is (i < 100 && not idle) || i < 3. At least three 50 ms steps always
		// run, and at most 100 run while the scroll keeps moving, which is 5 seconds.
		for (int i = 0; i < 100 && rv.getScrollState() != RecyclerView.SCROLL_STATE_IDLE || i < 3; i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
		}
	}

	private static void clickDialogItem(String text) {
		// The most recent dialog must be showing, and its item is found by exact text.
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		View item = find(dialog.getWindow().getDecorView(), text);
		assertNotNull(text, item);
		item.performClick();
	}

	/**
	 * Pre-order, depth-first: the view itself is checked, then each child in turn. The first exact
	 * text match is returned, or null if there is none.
	 */
	private static View find(View v, String text) {
		if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) return v;
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				View f = find(((ViewGroup) v).getChildAt(i), text);
				if (f != null) return f;
			}
		}
		return null;
	}

	/** The messages of the user's notifications on the post, newest first. */
	private static String notices(String uid, String tid) throws Exception {
		// Page one with up to 50 notices is fetched. Only notices whose thread tid matches are
		// kept, in the server's order.
		JSONArray list = Host.call("get_user_notifications", new JSONObject().put("uid", uid).put("page_no", "1").put("page_size", "50"))
				.getJSONObject("data").getJSONArray("notifications");
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < list.length(); i++) {
			JSONObject n = list.getJSONObject(i);
			if (tid.equals(n.getJSONObject("thread").getString("tid"))) sb.append(n.getJSONObject("post").getString("message")).append('\n');
		}
		return sb.toString();
	}

	/** A user registered for the test: {uid, nickname, password pw1234, phone}. */
	private static String[] newUser() throws Exception {
		return Host.newUser("测试用户", "pw1234");
	}

	/** A post with n photos, sent as the app sends one (multipart). */
	private static String postWithPhotos(String uid, String message, int n) throws Exception {
		// The time in the boundary gives each upload its own marker.
		String boundary = "----b" + System.nanoTime();
		ByteArrayOutputStream body = new ByteArrayOutputStream();
		String json = new JSONObject().put("uid", uid).put("fid", "37").put("kind", "1").put("message", message).toString();
		// The first part, named jsonstr, carries the post fields. Photos follow as parts p0, p1
		// and so on, each a PNG one pixel wider than the one before. The closing boundary ends
		// with two dashes.
		body.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"jsonstr\"\r\n\r\n" + json + "\r\n").getBytes("UTF-8"));
		for (int i = 0; i < n; i++) {
			ByteArrayOutputStream png = new ByteArrayOutputStream();
			ImageIO.write(new BufferedImage(20 + i, 20, BufferedImage.TYPE_INT_RGB), "png", png);
			body.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"p" + i + "\"; filename=\"p" + i
					+ ".png\"\r\nContent-Type: image/png\r\n\r\n").getBytes("UTF-8"));
			body.write(png.toByteArray());
			body.write("\r\n".getBytes("UTF-8"));
		}
		body.write(("--" + boundary + "--\r\n").getBytes("UTF-8"));
		HttpURLConnection c = (HttpURLConnection) new URL("http://api.example/interface.php?action=addpost").openConnection();
		c.setDoOutput(true);
		c.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
		// The body is written before the response is read. The answer's data.tid is the new post's
		// id.
		try (OutputStream out = c.getOutputStream()) {
			out.write(body.toByteArray());
		}
		ByteArrayOutputStream buf = new ByteArrayOutputStream();
		try (InputStream in = c.getInputStream()) {
			in.transferTo(buf);
		}
		return new JSONObject(buf.toString("UTF-8")).getJSONObject("data").getString("tid");
	}

	private static void clearStarted(Activity a) {
		// getNextStartedActivity removes the intent it returns, so the empty loop runs until the
		// queue is empty. Later reads then see only intents started after this call.
		while (shadowOf(a).getNextStartedActivity() != null) {
		}
	}

	private static void layout(View v) {
		// Exact 480 by 800 specs give the view a size, so its children get laid out and their
		// holders can be found.
		v.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
		v.layout(0, 0, 480, 800);
	}

	private static View footer(ListView list) {
		// Takes the list's last adapter item as the footer and builds it fresh, so clicking it
		// runs the listener the adapter binds.
		return list.getAdapter().getView(list.getAdapter().getCount() - 1, null, list);
	}

	private static int count(ListView list) {
		int n = 0;
		// Header, banner and footer items are not Criticism, so only post rows are counted.
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			if (list.getAdapter().getItem(i) instanceof Criticism) n++;
		}
		return n;
	}

	private static int occurrences(String s, String part) {
		int n = 0;
		// Overlapping matches count too, because each search restarts one past the last hit: "aa"
		// in "aaa" counts 2.
		for (int i = s.indexOf(part); i >= 0; i = s.indexOf(part, i + 1)) n++;
		return n;
	}

	private static String rows(ListView list) {
		StringBuilder sb = new StringBuilder();
		// Each message ends with a newline, so contains or startsWith on a message plus a newline
		// matches only whole messages.
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			Object o = list.getAdapter().getItem(i);
			if (o instanceof Criticism) sb.append(((Criticism) o).getMessage()).append('\n');
		}
		return sb.toString();
	}

	private static int position(ListView list, String message) {
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			Object o = list.getAdapter().getItem(i);
			// Returns the first matching adapter position, headers included, so it can go straight
			// to performItemClick or getView. A missing row fails the test.
			if (o instanceof Criticism && ((Criticism) o).getMessage().equals(message)) return i;
		}
		throw new AssertionError("no row " + message);
	}

	private static Criticism criticism(ListView list, String message) {
		return (Criticism) list.getAdapter().getItem(position(list, message));
	}

	/** The row as the list's adapter builds it, with its listeners bound. */
	private static View rowView(ListView list, String message) {
		// A fresh row view with the adapter's click listeners bound, not the row on screen.
		return list.getAdapter().getView(position(list, message), null, list);
	}

	private static void logout() {
		SharedPreferencesUtil sp = new SharedPreferencesUtil(RuntimeEnvironment.getApplication());
		// Logging out here means only these three stored settings: the login flag off, the uid
		// empty and the first-login flag on.
		sp.setIsLogin(false);
		sp.setUid("");
		sp.setIsFirstLogin(true);
	}

	private static String addPost(String uid, String message) throws Exception {
		// Posts from this helper are kind 2, and the new tid is read from data.
		return Host.call("addpost", new JSONObject().put("uid", uid).put("kind", "2").put("message", message))
				.getJSONObject("data").getString("tid");
	}

	private static String reply(String uid, String tid, String message) throws Exception {
		// Returns the new reply's pid from data.
		return Host.call("addpostcomment", new JSONObject().put("uid", uid).put("tid", tid).put("message", message))
				.getJSONObject("data").getString("pid");
	}

	private static JSONObject detail(String uid, String tid) throws Exception {
		// operator_uid makes praised and favorite reflect that user. praise and replies are totals
		// for the post.
		return Host.call("get_thread_detail", new JSONObject().put("operator_uid", uid).put("tid", tid)).getJSONObject("data");
	}
}
