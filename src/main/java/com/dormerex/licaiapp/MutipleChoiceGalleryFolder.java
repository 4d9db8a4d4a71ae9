/*
 * Shows one album's images in a grid with checkboxes and lets the user select them up to a limit
 * shared by all albums. The album index and the limit come from the intent, while the album and
 * the list of selected files come from the shared container, so selections made here are seen by
 * the album list screen. Files are sorted newest first before the adapter is built. The two bar
 * buttons and the back key each set RESULT_OK with RESULT_IS_COMPLETED, which tells the caller
 * whether picking is finished.
 */
package com.dormerex.licaiapp;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.Toast;

import com.dormerex.licaiapp.adapter.MultipleChoiceGalleryFolderAdapter;
import com.dormerex.licaiapp.model.EntityImageFile;
import com.dormerex.licaiapp.model.EntityImageFolder;
import com.dormerex.licaiapp.model.MutipleChoiceGalleryContainer;
import com.dormerex.licaiapp.ui.ExchangeCircleBar;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

@ContentView(R.layout.ay_mutiple_choice_gallery_folder)
public class MutipleChoiceGalleryFolder extends Activity implements
		View.OnClickListener {
	public static final String IMAGE_FOLDER_INDEX = "ImageFolderIndex";

	public static final String RESULT = "MultipleGalleryFolderActivity_Result_Continue";
	public static final String RESULT_IS_COMPLETED = "MultipleGalleryFolderActivity_Result_Type";

	@ViewInject(R.id.multiple_gallery_folder_container)
	private GridView m_gridView = null;
	private MultipleChoiceGalleryFolderAdapter m_folderAdapter = null;
	private List<EntityImageFile> m_files = null;
	/**
	 * Selected files from every album, taken from the container, so the limit check counts choices
	 * made in other albums too.
	 */
	private List<EntityImageFile> m_selectedFiles = null;
	/**
	 * Holds the index read from the intent, or -1 when none was sent.
	 */
	private int m_iFolderIndex = -1;
	private int m_iMaxSelectionCount;
	@ViewInject(R.id.ecb_camera)
	private ExchangeCircleBar mEcBar;

	public static final int REQUEST_CODE = 16;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ViewUtils.inject(this);

		initData();
		// A null m_files means initData has already finished the screen. The adapter then stays
		// null and onResume skips its refresh.
		if (m_files == null) {
			return;
		}
		initListener();
		initAdapter();
	}

	/**
	 * 返回本界面时刷新列表
	 */
	@Override
	protected void onResume() {
		super.onResume();
		// Redraws the grid when the user comes back to this screen.
		if (m_folderAdapter != null) {
			m_folderAdapter.notifyDataSetChanged();

		}
		MobclickAgent.onPageStart("MutipleChoiceGalleryFolder");
		MobclickAgent.onResume(this);
	}

	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("MutipleChoiceGalleryFolder");
		MobclickAgent.onPause(this);
	}

	private void initData() {
		// -1 means no album index was given. If this or the album lookup fails, the screen
		// finishes before m_files is set, and onCreate stops there.
		m_iFolderIndex = getIntent().getIntExtra(IMAGE_FOLDER_INDEX, -1);
		if (m_iFolderIndex == -1) {
			finish();
			return;
		}
		m_iMaxSelectionCount = getIntent().getIntExtra(
				MutipleChoiceGallery.EXTRA_KEY_MAX_COUNT,
				MutipleChoiceGallery.MAX_SELECTION_COUNT_UNLIMITED);
		m_selectedFiles = MutipleChoiceGalleryContainer.getInstance()
				.getSelectedImages();
		// 获取要在GridView中显示的相册
		EntityImageFolder folder = MutipleChoiceGalleryContainer.getInstance()
				.getFolder(m_iFolderIndex);

		// No album exists at the given index.
		if (folder == null) {
			finish();
			return;
		}

		m_files = folder.getItems();
	}

	private void initListener() {
		mEcBar.setLeftButtonListener(this);
		mEcBar.setRightButtonListener(this);
	}

	private void initAdapter() {

		// 根据照片的修改时间进行排序，最新的在前
		Collections.sort(m_files, new Comparator<EntityImageFile>() {
			@Override
			public int compare(EntityImageFile imageFile1, EntityImageFile imageFile2) {
				// Each comparison reads modification times from disk. A missing file has a time of
				// 0, so it sorts after every existing file.
				File f1 = new File(imageFile1.getPath());
				File f2 = new File(imageFile2.getPath());
				// Newer files sort first. Equal times compare as equal and keep their order.
				return Long.compare(f2.lastModified(), f1.lastModified());
			}
		});

		m_folderAdapter = new MultipleChoiceGalleryFolderAdapter(this, m_files,
				R.layout.mutiple_gallery_folder_item);
		m_folderAdapter
				.setOnCheckBoxClickedListner(new MultipleChoiceGalleryFolderAdapter.OnCheckBoxClickedListener() {

					@Override
					public void onClicked(CheckBox cb, EntityImageFile file) {
						// The toggle follows the file's selected flag, not the checkbox state.
						if (!file.isSelected()) {
							// The count covers every album, not just this one. A limit of 0 means
							// unlimited.
							if (m_iMaxSelectionCount == MutipleChoiceGallery.MAX_SELECTION_COUNT_UNLIMITED
									|| m_selectedFiles.size() < m_iMaxSelectionCount) {
								file.setSelected(true);
								m_selectedFiles.add(file);
							} else {

								// With a limit of 9 and 9 already chosen, the tenth tap shows the
								// tip with 9 and resets the checkbox the tap toggled.
								String msg = getString(
										R.string.multiple_choice_gallery_tips,
										m_iMaxSelectionCount);

								Toast.makeText(getBaseContext(), msg,
										Toast.LENGTH_LONG).show();
								cb.setChecked(false);

							}
						} else {
							file.setSelected(false);
							m_selectedFiles.remove(file);
						}

					}
				});
		m_gridView.setAdapter(m_folderAdapter);
	}

	@Override
	public void onClick(View v) {
		// iv_ex_talk reports true, so the album list returns the paths and closes as well.
		// iv_ex_back reports false, so the album list stays open.
		boolean bIsCompleted = true;
		switch (v.getId()) {
		case R.id.iv_ex_talk:
			complete(bIsCompleted);
			finish();
			break;
		case R.id.iv_ex_back:
			complete(!bIsCompleted);
			finish();
			break;
		}
	}

	/**
	 * RESULT_OK is set in both cases, and only the flag carries the choice.
	 */
	private void complete(boolean isCompleted) {

		Intent data = new Intent();
		data.putExtra(RESULT_IS_COMPLETED, isCompleted);
		setResult(RESULT_OK, data);
	}

	/**
	 * 按返回键回到相册列表，不完成选择
	 */
	@Override
	public void onBackPressed() {

		// The result has to be set before super.onBackPressed(), which finishes the activity.
		complete(false);
		super.onBackPressed();
	}
}
