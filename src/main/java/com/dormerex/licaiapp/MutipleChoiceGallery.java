/*
 * Lists the device's photo albums so the user can pick images across them. onCreate stops early
 * without an SD card. Otherwise it reads the maximum count from the intent, takes the album list
 * from the shared MutipleChoiceGalleryContainer, and fills that list from the media store on a
 * worker thread before showing it on the UI thread. Tapping an album opens
 * MutipleChoiceGalleryFolder with its index, and selections are kept on the container's files.
 * complete() returns the selected paths under EXTRA_KEY_PATH_LIST, and finish() empties the
 * container every time the screen closes.
 */
package com.dormerex.licaiapp;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore.Images.Media;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.dormerex.licaiapp.adapter.MultipleChoiceGalleryAdapter;
import com.dormerex.licaiapp.model.EntityImageFile;
import com.dormerex.licaiapp.model.EntityImageFolder;
import com.dormerex.licaiapp.model.MutipleChoiceGalleryContainer;
import com.dormerex.licaiapp.ui.ExchangeCircleBar;
import com.dormerex.licaiapp.utils.UtilStorage;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnItemClick;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

/**
 * 图片选择界面
 */
@ContentView(R.layout.ay_mutiple_choice_gallery)
public class MutipleChoiceGallery extends Activity implements View.OnClickListener {

	/**
	 * Intent key for the selection limit; it is read here and passed on unchanged to the album
	 * screen.
	 */
	public static final String EXTRA_KEY_MAX_COUNT = "EXTRA_KEY_MAX_COUNT";
	public static final String EXTRA_KEY_PATH_LIST = "EXTRA_KEY_PATH_LIST";

	/**
	 * A limit of 0 means no limit, and it is also the default when the caller sends no limit.
	 */
	public static final int MAX_SELECTION_COUNT_UNLIMITED = 0;

	@ViewInject(R.id.lv_multiple_gallery_container)
	private ListView m_listView = null;

	private MultipleChoiceGalleryAdapter m_adapter = null;

	/**
	 * Filled and sorted by the worker thread, then handed to the adapter; album positions in the
	 * list are indexes into it.
	 */
	private List<EntityImageFolder> m_folders = null;

	// 最多可选的数目，已选中的数量不能超过此值。
	private int m_iMaxSelectionCount;

	@ViewInject(R.id.ecb_bar)
	private ExchangeCircleBar mEcBar;

	/**
	 * Index of the album last opened, 0 until an album is tapped.
	 */
	private int m_iCurrent;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ViewUtils.inject(this);
		dealNoSdcard();
		// dealNoSdcard may already have called finish(). Setup is then skipped, m_adapter stays
		// null, and onResume skips its refresh.
		if (isFinishing()) {
			return;
		}
		initData();
		seachMediaFile();
		mEcBar.setLeftButtonListener(this);
		mEcBar.setRightButtonListener(this);
	}

	/**
	 * 返回本界面时刷新当前相册的选中数目
	 */
	@Override
	protected void onResume() {
		super.onResume();
		if (m_adapter != null && m_iCurrent < m_folders.size()) {
			// The folder screen may have changed selections, so the album last opened has its
			// count refreshed before the list redraws (none when the search found no album).
			updateSelectionCount(m_iCurrent);
			m_adapter.notifyDataSetChanged();
		}
		MobclickAgent.onPageStart("MutipleChoiceGallery");
		MobclickAgent.onResume(this);
	}

	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("MutipleChoiceGallery");
		MobclickAgent.onPause(this);
	}

	/**
	 * Counts the flagged files in one album by scanning all its items and stores the count on the
	 * folder. For example, 2 of 7 flagged gives 2.
	 */
	private void updateSelectionCount(int current) {
		EntityImageFolder folder = m_folders.get(current);

		int iCount = 0;
		List<EntityImageFile> files = folder.getItems();
		for (EntityImageFile entityImageFile : files) {
			if (entityImageFile.isSelected()) {
				++iCount;
			}
		}

		folder.setSelectionCount(iCount);
	}

	private void dealNoSdcard() {

		// Without an SD card the user sees a toast and the screen closes at once.
		if (!UtilStorage.checkSdcard()) {
			Toast.makeText(this, "对不起,请插入SD卡", Toast.LENGTH_SHORT).show();
			finish();
		}
	}

	private void initData() {
		m_iMaxSelectionCount = getIntent().getIntExtra(EXTRA_KEY_MAX_COUNT,
				MAX_SELECTION_COUNT_UNLIMITED);

		m_folders = MutipleChoiceGalleryContainer.getInstance().getFolders();
	}

	/**
	 * The tapped position is sent as the album index, and the album screen looks that index up in
	 * the container.
	 */
	@OnItemClick(R.id.lv_multiple_gallery_container)
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

		Intent intent = new Intent(this, MutipleChoiceGalleryFolder.class);

		intent.putExtra(MutipleChoiceGalleryFolder.IMAGE_FOLDER_INDEX, position);
		intent.putExtra(EXTRA_KEY_MAX_COUNT, m_iMaxSelectionCount);

		// 记录当前相册，返回时刷新它的选中数目
		m_iCurrent = position;

		// The reply comes back to onActivityResult under REQUEST_CODE.
		startActivityForResult(intent, MutipleChoiceGalleryFolder.REQUEST_CODE);
	}

	private void seachMediaFile() {
		// 启动线程检索图片文件夹和文件
		new Thread(new Runnable() {
			@Override
			public void run() {
				// The sort runs on the worker thread before the adapter is created on the UI
				// thread, so the adapter never sees the list while it is being filled; finish()
				// waits for the lock before it clears the list.
				synchronized (m_folders) {
					searchImages();
					Collections.sort(m_folders);
				}
				runOnUiThread(new Runnable() {
					@SuppressWarnings("deprecation")
					@Override
					public void run() {
						m_adapter = new MultipleChoiceGalleryAdapter(
								MutipleChoiceGallery.this, m_folders);
						m_listView.setAdapter(m_adapter);
						// The progress bar is taken out of the layout once the album list is
						// shown.
						View view = findViewById(R.id.multiple_gallery_progress_bar);
						ViewGroup parent = (ViewGroup) view.getParent();
						parent.removeView(view);
					}
				});
			}
		}).start();
	}

	private void searchImages() {
		String[] projection = { Media._ID, Media.BUCKET_ID,
				Media.BUCKET_DISPLAY_NAME, Media.DISPLAY_NAME, Media.DATA,
				Media.DATE_MODIFIED };
		Uri uri = Media.EXTERNAL_CONTENT_URI;
		ContentResolver contentResolver = MutipleChoiceGallery.this
				.getContentResolver();
		String selectClause = "";
		String orderBy = "";

		Cursor cursor = contentResolver.query(uri, projection, selectClause,
				null, orderBy);
		// A null cursor leaves the albums empty; the UI thread still builds an adapter over the
		// empty list.
		if (cursor == null) {
			return;
		}
		try {
			// An empty result returns early, and the finally block still closes the cursor.
			if (!cursor.moveToFirst()) {
				return;
			}
			int idxBucketId = cursor.getColumnIndex(Media.BUCKET_ID);
			int idxBucketDisplayName = cursor
					.getColumnIndex(Media.BUCKET_DISPLAY_NAME);
			int idxId = cursor.getColumnIndex(Media._ID);
			int idxDisplayName = cursor.getColumnIndex(Media.DISPLAY_NAME);
			int idxData = cursor.getColumnIndex(Media.DATA);

			do {
				String bucketId = cursor.getString(idxBucketId);
				String bucketDisplayName = cursor
						.getString(idxBucketDisplayName);
				String id = cursor.getString(idxId);
				String displayName = cursor.getString(idxDisplayName);
				String data = cursor.getString(idxData);
				// Rows whose file no longer exists on disk are skipped.
				File file = new File(data);
				if (file.exists()) {
					addImage(bucketId, bucketDisplayName, id, displayName, data);
				}
			} while (cursor.moveToNext());
		} catch (Throwable e) {
			// Any error ends the scan; the albums gathered up to that point are still sorted and
			// shown.
			e.printStackTrace();
		} finally {
			cursor.close();
		}
	}

	// 将图片加入对应的相册
	private void addImage(String bucketId, String bucketDisplayName, String id,
			String displayName, String data) {
		String ext = UtilStorage.getExtension(displayName);
		if (!"jpg".equals(ext) && !"jpeg".equals(ext) && !"png".equals(ext)
				&& !"bmp".equals(ext)) {
			// only support jpg/png/bmp images.
			return;
		}
		// An album is found or created only when an image is accepted, so albums with no jpg,
		// jpeg, png or bmp file never appear.
		EntityImageFolder folder = getImageFolder(bucketId, bucketDisplayName);
		EntityImageFile image = new EntityImageFile(id, displayName, data);
		folder.add(image);
	}

	/**
	 * 获取 m_folders 中 id 对应的元素。 若列表中没有该元素，则以 id 和 name 新加入一个，并返回它。
	 */
	private EntityImageFolder getImageFolder(String id, String name) {
		EntityImageFolder folder = null;
		// Linear search by bucket id, done once per image, so the work grows with albums times
		// images.
		Iterator<EntityImageFolder> itor = m_folders.iterator();
		while (itor.hasNext()) {
			folder = itor.next();
			if (folder.getId().equals(id)) {
				return folder;
			}
		}
		folder = new EntityImageFolder(id, name);
		folder.setPinyin(folder.getName().toUpperCase(Locale.getDefault()));
		m_folders.add(folder);
		// Returns the folder just appended at the end of the list.
		folder = m_folders.get(m_folders.size() - 1);
		return folder;
	}


	@Override
	public void onClick(View v) {
		// iv_ex_talk closes without setting a result; iv_ex_back first sets the selected paths as
		// the result and then closes.
		switch (v.getId()) {
		case R.id.iv_ex_talk:
			finish();
			break;
		case R.id.iv_ex_back:
			complete();
			finish();
			break;
		}
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {

		// The back key closes without a result, and finish() discards the selections.
		if (KeyEvent.KEYCODE_BACK == keyCode) {
			finish();
		}
		return super.onKeyUp(keyCode, event);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// The album screen always replies with RESULT_OK. Its RESULT_IS_COMPLETED flag decides the
		// outcome: true returns the paths and closes this screen too, and false leaves the user on
		// the album list.
		if (resultCode != RESULT_OK) {
			return;
		}
		if (requestCode == MutipleChoiceGalleryFolder.REQUEST_CODE) {
			if (data == null) {
				return;
			}
			boolean bResult = data.getExtras().getBoolean(
					MutipleChoiceGalleryFolder.RESULT_IS_COMPLETED);
			if (bResult) {
				complete();
				finish();
			}
		}
	}

	/**
	 * Must run before finish(), because finish() clears the container the selected images are read
	 * from.
	 */
	private void complete() {

		ArrayList<String> paths = new ArrayList<String>();
		List<EntityImageFile> list = MutipleChoiceGalleryContainer
				.getInstance().getSelectedImages();
		for (EntityImageFile entity : list) {
			paths.add(entity.getPath());
		}

		Bundle bundle = new Bundle();
		bundle.putStringArrayList(EXTRA_KEY_PATH_LIST, paths);

		Intent intent = new Intent();
		intent.putExtras(bundle);
		setResult(RESULT_OK, intent);
	}

	@Override
	public void finish() {
		// clear() runs before super.finish() on every closing path, so the shared container is
		// emptied before the activity ends.
		clear();
		super.finish();
	}

	private void clear() {
		synchronized (MutipleChoiceGalleryContainer.getInstance().getFolders()) {
			MutipleChoiceGalleryContainer.getInstance().clear();
		}
	}

}
