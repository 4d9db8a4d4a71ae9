/*
 * Lets the user write a post of up to 140 characters with up to eight pictures attached, and sends
 * it as one multipart POST. Pictures come from the camera, the system picker or a multi-choice
 * gallery. Camera and picker images are first cropped square into sdcardTempFile, and addPicture
 * then adds a thumbnail and records the path in mImgPaths. Thumbnails fill one row, or two rows
 * when the screen fits fewer than eight, and the add view stays at the end of the last row as
 * pictures come and go. Removed thumbnails are kept on a stack for reuse, and measurePicViews must
 * run before createPicViews.
 */
package com.dormerex.licaiapp;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.dormerex.licaiapp.adapter.CyyRecyclerViewAdapter;
import com.dormerex.licaiapp.adapter.MyItemDecoration;
import com.dormerex.licaiapp.app.App;
import com.dormerex.licaiapp.model.Constant;
import com.dormerex.licaiapp.model.Update;
import com.dormerex.licaiapp.ui.ExchangeIssueBar;
import com.dormerex.licaiapp.ui.dialog.DialogFactory;
import com.dormerex.licaiapp.ui.dialog.DialogItem;
import com.dormerex.licaiapp.utils.AlbumUtils;
import com.dormerex.licaiapp.utils.BitmapCache;
import com.dormerex.licaiapp.utils.BitmapUtils;
import com.dormerex.licaiapp.utils.PhotoCollectUtils;
import com.dormerex.licaiapp.utils.SharedPreferencesUtil;
import com.dormerex.licaiapp.utils.UtilStorage;
import com.dormerex.licaiapp.utils.WindowSize;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.umeng.analytics.MobclickAgent;
import com.yalantis.ucrop.UCrop;

import im.yixin.sdk.util.StringUtil;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Stack;

import org.json.JSONException;
import org.json.JSONObject;
import org.simple.eventbus.EventBus;

/**
 * ViewUtils.inject in onCreate applies the ContentView layout and fills every ViewInject field, so
 * those fields are null until that call.
 */
@SuppressLint("all") @ContentView(R.layout.ay_exchange_issue) public class IssueTalkActivity extends Activity implements View.OnClickListener {
	/**
	 * Request code for the multi-choice gallery, whose result carries a path list under
	 * EXTRA_KEY_PATH_LIST.
	 */
	public static final int REQUEST_CODE_MUTIPLE = 100;
	private Dialog mProgressDialog;

	@ViewInject(R.id.ei_ex_title) private ExchangeIssueBar mEiBar;

	@ViewInject(R.id.et_post_picturs_description) private EditText mEtDesc;

	@ViewInject(R.id.iv_ex_issue_pic) private ImageView mIvIssuePic;

	private static final String FILE_SCHEME = "file";
	private static final String TYPE_IMAGE_GIF1 = ".gif";
	private static final String TYPE_IMAGE_GIF2 = ".GIF";
	public static final String TYPE_IMAGE = ".jpg";
	public static final String POST_PICTURES_TEMP_DIR = "/post_pics";
	private int mPicContainerPadding;
	private int mPicContainerRTLMargin;
	private int mPicIntervalSize;
	private LinearLayout mLlPicContainer;
	private LinearLayout mLlPicGroup1;
	private LinearLayout mLlPicGroup2;
	/**
	 * Edge length in pixels of each square thumbnail, read in measurePicViews.
	 */
	private int mPicViewSize;
	/**
	 * Count of attached pictures; addPicture and removedPicView keep it equal to the size of
	 * mImgPaths and no higher than MAX_PICTURE_COUNT.
	 */
	private int mIcPicCount;
	private ImageView mIvAdd;

	/**
	 * Id matched by the first onClick case to open the picture source dialog.
	 */
	private static final int PICTURE_ID_ADD = 0x001F0000;
	private Dialog selectPictureDialog;
	@ViewInject(R.id.ll_take_photo) private LinearLayout ll_take_photo;

	@ViewInject(R.id.ll_choose_pic) private LinearLayout ll_choose_pic;
	@ViewInject(R.id.ll_cyy) private LinearLayout ll_cyy;
	private static final int TAKE_SELECT_PICTURE = 103;

	/**
	 * Output file for camera capture and for every crop; the crop branches of onActivityResult add
	 * it, then point this field at a fresh name.
	 */
	private File sdcardTempFile;
	private static final int TAKE_PICTURE = 101;
	private static final int SELECT_PICTURE = 102;
	private static final int PHOTO_CUT = 101;
	@ViewInject(R.id.ll_ex_pictures) private LinearLayout nLlPicContainer;
	private static final int MAX_PICTURE_COUNT = 8;
	private static final int MAX_DESCRIPTION_LENGHT = 140;
	@ViewInject(R.id.rl_bottom_bar) private LinearLayout mRlBottomBar;
	private int mMinInterval;
	private int mMaxInterval;
	/**
	 * Thumbnails per row, from measurePicViews, between 0 and MAX_PICTURE_COUNT; a value of
	 * MAX_PICTURE_COUNT means one row holds everything.
	 */
	private int mMaxPicCount;
	private File mPicsDir;
	private Dialog mSelectPictureDialog;
	private Dialog mDeletePictureDialog;
	private DialogItem mDeletePictureItem;
	private String mStrTempImgPath;
	/**
	 * Paths in the order they were added; postThemeAndPictures uploads them in this order and
	 * addPicture uses it to refuse duplicates.
	 */
	private LinkedList<String> mImgPaths = new LinkedList<>();
	/**
	 * Thumbnail views detached by removedPicView, popped again by onCreatePicView before a new
	 * ImageView is built.
	 */
	private Stack<View> mViewRecycleStack = new Stack<View>();
	private String info;
	/**
	 * Sent unchanged as the kind field of the post; defaults to 0 when the intent has no extra.
	 */
	private int kind = 0;

	@Override protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ViewUtils.inject(this);
		EventBus.getDefault().register(this);
		// A non-null info prefills the text with the cursor at its end, and also makes a
		// successful post send an Update event.
		kind = getIntent().getIntExtra("kind", 0);
		info = getIntent().getStringExtra("info");
		if (info != null) {
			mEtDesc.setText(info);
			mEtDesc.setSelection(info.length());
		}
		File fileDir = new File(Constant.pathDir);
		if (!fileDir.exists()) {
			fileDir.mkdirs();
		}
		// SystemClock.currentThreadTimeMillis counts the running time of the calling thread, not
		// wall-clock time.
		sdcardTempFile = new File(fileDir, "tmp_pic_" + SystemClock.currentThreadTimeMillis() + ".jpg");
		initSdTemp();
		// measurePicViews sets mMaxPicCount, which createPicViews reads to choose between one and
		// two rows.
		measurePicViews();
		createPicViews();
		initListener();
		initWindow();
		ll_cyy.setOnClickListener(this);
	}

	@Override protected void onDestroy() {
		EventBus.getDefault().unregister(this);
		super.onDestroy();
	}

	/**
	 * Rounds to the nearest pixel: 80 dp at density 1.5 gives 120.5, truncated to 120; at density
	 * 2.0 it gives 160.
	 */
	public int Dp2Px(Context context, float dp) {
		final float scale = context.getResources().getDisplayMetrics().density;
		return (int) (dp * scale + 0.5f);
	}

	private void initWindow() {

		View view = LayoutInflater.from(this).inflate(R.layout.pop_layout, null);

		window = new PopupWindow(view, ViewGroup.LayoutParams.WRAP_CONTENT, Dp2Px(this, 80));
		// Without a background drawable, older Android releases ignore outside touches on a
		// PopupWindow, so the outside-touchable flag would have no effect.
		window.setBackgroundDrawable(new BitmapDrawable());

		window.setOutsideTouchable(true);
		window.setFocusable(true);
	}

	private void initListener() {
		mEiBar.setLeftButtonListener(this);
		mEiBar.setRightButtonListener(this);
		mIvIssuePic.setOnClickListener(this);
		ll_take_photo.setOnClickListener(this);
		ll_choose_pic.setOnClickListener(this);
	}

	@Override protected void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("IssueTalkActivity");
		MobclickAgent.onResume(this);
	}

	@Override protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("IssueTalkActivity");
		MobclickAgent.onPause(this);
	}

	private void initSdTemp() {
		String sdDir = UtilStorage.getSdCardDir();
		// With no SD card directory, the picture folder becomes /post_pics at the filesystem root.
		if (sdDir == null) {
			mPicsDir = new File(POST_PICTURES_TEMP_DIR);
		} else {
			mPicsDir = new File(sdDir + POST_PICTURES_TEMP_DIR);
		}
	}

	private void measurePicViews() {
		Resources res = getResources();
		int winWidth = res.getDisplayMetrics().widthPixels;
		mPicViewSize = res.getDimensionPixelSize(R.dimen.post_pictures_ui_pic_size);
		mPicContainerPadding = res.getDimensionPixelSize(R.dimen.post_pictures_ui_container_padding);
		mPicContainerRTLMargin = res.getDimensionPixelSize(R.dimen.post_pictures_ui_lr_margin);
		mMinInterval = res.getDimensionPixelSize(R.dimen.post_pictures_ui_pic_min_interval);
		mMaxInterval = res.getDimensionPixelSize(R.dimen.post_pictures_ui_pic_max_interval);
		// Width left for thumbnails; e.g. 1080 wide, 20 padding and 30 margin give 1080 - 40 - 60
		// = 980, which fits 980 / 200 = 4 thumbnails of size 200.
		int picCapacitySize = winWidth - (mPicContainerPadding) * 2 - mPicContainerRTLMargin * 2;
		int maxPicCount = picCapacitySize / mPicViewSize;
		// A screen too narrow for one thumbnail leaves zero per row and no interval.
		if (maxPicCount == 0) {
			mMaxPicCount = 0;
			return;
		}
		mMaxPicCount = maxPicCount > MAX_PICTURE_COUNT ? MAX_PICTURE_COUNT : maxPicCount;
		int interval;
		do {
			// Drops one thumbnail per pass until the gaps reach mMinInterval; e.g. width 610, size
			// 200, minimum 10: three give (610 - 600) / 2 = 5, too small, so two give 210. A
			// single thumbnail always stops the loop, with gap 0.
			interval = mMaxPicCount == 1 ? 0 : (picCapacitySize - mMaxPicCount * mPicViewSize) / (mMaxPicCount - 1);
			if (interval >= mMinInterval || mMaxPicCount == 1) {
				break;
			}
			mMaxPicCount--;
		} while (true);
		// The gap is then capped, so 210 with a maximum of 40 becomes 40.
		interval = interval > mMaxInterval ? mMaxInterval : interval;
		mPicIntervalSize = interval;
	}

	private void createPicViews() {
		LinearLayout content = (LinearLayout) findViewById(R.id.ll_ex_pictures);
		mLlPicGroup1 = createPicContainer();

		// With eight per row the first row is itself the container; otherwise a vertical parent
		// wraps it so a second row can be added below.
		if (mMaxPicCount == MAX_PICTURE_COUNT) {
			mLlPicContainer = mLlPicGroup1;
			setPicParentParams(mLlPicContainer);
			content.addView(mLlPicContainer);
		} else {
			LinearLayout parent = new LinearLayout(this);
			parent.setOrientation(LinearLayout.VERTICAL);
			setPicParentParams(parent);

			mLlPicContainer = parent;
			content.addView(parent);
			parent.addView(mLlPicGroup1);
		}

		mIvAdd = createAdditiveView();
		mLlPicGroup1.addView(mIvAdd);
		// Returns false so the touch still reaches the pictures after the keyboard is hidden.
		content.setOnTouchListener(new View.OnTouchListener() {
			@Override public boolean onTouch(View v, MotionEvent event) {
				hideSoftPad(IssueTalkActivity.this);
				return false;
			}
		});
	}

	/**
	 * Returns a bare ImageView; no image, id or listener is set on it here.
	 */
	private final ImageView createAdditiveView() {
		return new ImageView(this);
	}

	private void setPicParentParams(LinearLayout parent) {
		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		// Left and right margins use mPicContainerRTLMargin, the top uses a raw 10 pixels, and
		// padding is equal on every side.
		layoutParams.setMargins(mPicContainerRTLMargin, 10, mPicContainerRTLMargin, 0);
		parent.setLayoutParams(layoutParams);
		int padding = mPicContainerPadding;
		parent.setPadding(padding, padding, padding, padding);
	}

	private void showSelectPictureDialog() {
		// The dialog is built once and cached in mSelectPictureDialog; selectPictureDialog also
		// holds it so the camera item's onClick can cancel it.
		Dialog dialog = selectPictureDialog = mSelectPictureDialog;
		if (dialog == null) {
			List<DialogItem> alDialogItems = new ArrayList<DialogItem>(3);
			alDialogItems.add(new DialogItem(R.string.ex_camera, R.layout.custom_dialog_normal) {
				@Override public void onClick(Dialog dialog, View item) {
					Intent cameraintent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
					// The camera writes straight into sdcardTempFile, which the TAKE_PICTURE
					// result then crops in place.
					cameraintent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(sdcardTempFile));
					startActivityForResult(cameraintent, TAKE_PICTURE);
					selectPictureDialog.cancel();
				}
			});

			alDialogItems.add(new DialogItem(R.string.ex_from_album, R.layout.custom_dialog_normal) {
				@Override public void onClick(Dialog dialog, View item) {
					gotoAlbum();
					dialog.cancel();
				}
			});

			// The cancel item does not override onClick.
			alDialogItems.add(new DialogItem(R.string.cancel, R.layout.custom_dialog_cancel));
			List<Integer> fontColors = new ArrayList<Integer>();
			for (int i = 0; i < alDialogItems.size(); i++) {
				fontColors.add(R.color.ex_custormdialog_fontcolor_blue);
			}

			dialog = selectPictureDialog = (DialogFactory.createCustomDialog(this, alDialogItems, fontColors));
			dialog.setCanceledOnTouchOutside(true);
			mSelectPictureDialog = dialog;
		}
		// Skipping show when already visible keeps a repeated tap from stacking calls.
		if (!dialog.isShowing()) {
			dialog.show();
		}
	}

	private void gotoCamera() {
		// With no SD card, only a toast is shown.
		if (!UtilStorage.checkSdcard()) {
			Toast.makeText(this, R.string.insertsdcard, Toast.LENGTH_LONG).show();
		} else {
			File picsDir = mPicsDir;
			if (!(picsDir.exists() && picsDir.isDirectory())) {
				picsDir.mkdirs();
			}
			File picFile = new File(picsDir, String.valueOf(System.currentTimeMillis()) + TYPE_IMAGE);
			// Creates the file only when it is missing; an existing regular file of the same name
			// is reused, and a failed creation returns without opening the camera.
			if (!picFile.exists() || picFile.isDirectory()) {
				boolean created = false;
				try {
					created = picFile.createNewFile();
				} catch (IOException e) {
					e.printStackTrace();
				}
				if (!created)
					return;
			}
			mStrTempImgPath = picFile.getAbsolutePath();
			try {
				// Starts the camera with request code 1 and records the target path in
				// mStrTempImgPath just before.
				AlbumUtils.openCamera(this, 1, Uri.fromFile(picFile));
			} catch (java.lang.Exception e) {
				e.printStackTrace();
			}
		}
	}

	private void gotoAlbum() {
		Intent intent = new Intent(IssueTalkActivity.this, MutipleChoiceGallery.class);
		// Asks only for the free slots, e.g. three pictures already attached allow 8 - 3 = 5 more.
		intent.putExtra(MutipleChoiceGallery.EXTRA_KEY_MAX_COUNT, MAX_PICTURE_COUNT - mIcPicCount);
		startActivityForResult(intent, REQUEST_CODE_MUTIPLE);
	}

	@Override public void onClick(View view) {
		// Thumbnails get this activity as click listener and no id here, so their clicks fall
		// through to default and open the delete dialog.
		switch (view.getId()) {
			case PICTURE_ID_ADD:
				showSelectPictureDialog();
				break;
			case R.id.ll_choose_pic: {//选择图片
				// The picked image is cropped before use, in the SELECT_PICTURE branch of
				// onActivityResult.
				Intent intent = new Intent(Intent.ACTION_PICK, null);
				intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
				startActivityForResult(intent, SELECT_PICTURE);
			}
			break;
			case R.id.iv_ex_issue_pic:
				showSelectPictureDialog();
				break;
			case R.id.ll_take_photo: {//拍照
				Intent cameraintent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
				// Same capture flow as the camera item of the select dialog, started from the
				// bottom bar button.
				cameraintent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(sdcardTempFile));
				startActivityForResult(cameraintent, TAKE_PICTURE);
				break;
			}
			case R.id.ll_cyy://显示常用语
				showCommonPhrasesDialog();
				break;
			case R.id.tv_ex_cancel_issue://取消
				setResult(Activity.RESULT_CANCELED);
				finish();
				break;
			case R.id.tv_ex_think_issue:
				postThemeAndPictures();//发表话题
				break;

			default:
				showDeletePictureDialog(view);//删除照片
				break;
		}
	}

	private void showCommonPhrasesDialog() {
		// The phrase list and its dialog are both built on first use and kept for later calls.
		if (talk == null) {
			talk = new ArrayList<>();
			talk.add("白银今天怎么看");
			talk.add("原油今天怎么看");
			talk.add("白银我看多");
			talk.add("白银我看空");
			talk.add("原油我看多");
			talk.add("原油我看空");
			talk.add("大神今天行情怎么看");
			talk.add("赶紧给我火箭");
			talk.add("赶紧给我瀑布");
			talk.add("辛辛苦苦大半年，一夜回到解放前");

		}
		if (talkDialog == null) {
			DialogInterface.OnClickListener vdl = new DialogInterface.OnClickListener() {
				@Override public void onClick(DialogInterface dialog, int which) {
					String string = talk.get(which);
					mEtDesc.append(string);
					dialog.dismiss();
				}
			};
			talkDialog = new Dialog(this, R.style.Dialog);
			View view = getLayoutInflater().inflate(R.layout.item_recyclerview, null);
			RecyclerView recyclerView = (RecyclerView) view.findViewById(R.id.recyclerView);
			CyyRecyclerViewAdapter adapter = new CyyRecyclerViewAdapter(this, talk);
			RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
			recyclerView.setLayoutManager(layoutManager);
			// A chosen phrase is appended to the text, not put in its place, and the dialog
			// closes.
			adapter.setOnItemClick(new CyyRecyclerViewAdapter.OnItemClick() {
				@Override public void OnClickListener(String string) {
					mEtDesc.append(string);
					talkDialog.dismiss();

				}
			});
			MyItemDecoration myItemDecoration = new MyItemDecoration(LinearLayoutManager.VERTICAL);
			recyclerView.addItemDecoration(myItemDecoration);
			myItemDecoration.setColor(R.color.text_black);
			myItemDecoration.setSize(1);
			recyclerView.setAdapter(adapter);
			talkDialog.setContentView(view);

		}
		talkDialog.show();
	}

	private Dialog talkDialog;
	private PopupWindow window;
	private List<String> talk;
	private String update = "update";

	/**
	 * Stops at the first failed check: empty text, then more than 140 characters, then no
	 * logged-in user.
	 */
	private void postThemeAndPictures() {
		List<String> imgPaths = mImgPaths;
		String description = mEtDesc.getText().toString();
		if (TextUtils.isEmpty(description)) {
			Toast.makeText(this, R.string.alert_not_empty_content, Toast.LENGTH_SHORT).show();
			return;
		}
		if (description.length() > MAX_DESCRIPTION_LENGHT) {
			Toast.makeText(this, R.string.alert_text_len_tanto, Toast.LENGTH_SHORT).show();
			return;
		}
		Map<String, String> map = new HashMap<String, String>();
		SharedPreferencesUtil spUtil = new SharedPreferencesUtil(this);
		// Without a uid the user is sent to login with login_type 101 and nothing is posted.
		if (StringUtil.isBlank(spUtil.getUid())) {
			Toast.makeText(this, "请登录后在发表评论", Toast.LENGTH_SHORT).show();
			Intent intent = new Intent(this, LoginActivity.class);
			intent.putExtra("login_type", 101);

			startActivity(intent);
		} else {
			map.put("uid", spUtil.getUid());
			map.put("fid", "37");
			map.put("message", description);
			map.put("kind", kind + "");
			// Every field but the pictures goes as one JSON string in the jsonstr body part.
			JSONObject json = new JSONObject(map);
			RequestParams requestParams = new RequestParams();
			requestParams.addBodyParameter("jsonstr", json.toString());

			if (imgPaths != null && imgPaths.size() > 0) {
				for (int i = 0; i < imgPaths.size(); i++) {
					try {
						// Each picture is resized and saved to a new file named by its path's hash
						// code, which is also its part name; an IOException leaves that picture
						// out and the post goes on.
						Bitmap bimap = BitmapCache.revitionImageSize(imgPaths.get(i));
						String picParams = imgPaths.get(i).hashCode() + "";
						File newFile = UtilStorage.saveBitmap(picParams, bimap);
						requestParams.addBodyParameter(picParams, newFile);
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
			// HttpUtils takes the timeout in milliseconds, here 5 seconds.
			HttpUtils httpUtils = new HttpUtils(5 * 1000);
			httpUtils.send(HttpRequest.HttpMethod.POST, "https://api.example/interface.php?action=addpost", requestParams, new RequestCallBack<String>() {
				@Override public void onStart() {
					super.onStart();
					showLoadingDialog();
				}

				@Override public void onSuccess(ResponseInfo<String> responseInfo) {
					dismissLoadingDialog();
					// The resized files are removed on both success and failure.
					UtilStorage.deleteBitmap();
					// Stays 0 when the response is not JSON or has no integer state, so that case
					// shows the failure toast.
					int status=0;
					try {
						JSONObject jsObjectData = new JSONObject(responseInfo.result);
						 status = jsObjectData.getInt("state");
					} catch (JSONException e) {
						e.printStackTrace();
					}
					if (status == 1) {
						Toast.makeText(IssueTalkActivity.this, "发表成功", Toast.LENGTH_SHORT).show();
						setResult(Activity.RESULT_OK);
						// Only an edit that arrived with info posts the Update event.
						if (info != null) {
							EventBus.getDefault().post(new Update("IssueTalk"));
						}
						finish();
					}
					else if (status == 9) {
						// State 9 logs the user out, hides the main screen's notification count,
						// shows the has_banned message and opens login, leaving this screen open.
						App.Logout();
						MainActivity.notifyNmberTextView.setVisibility(View.GONE);
						Toast.makeText(getApplicationContext(), R.string.has_banned, Toast.LENGTH_SHORT).show();
						startActivity(new Intent(IssueTalkActivity.this, LoginActivity.class));
					}
					else{
						Toast.makeText(IssueTalkActivity.this, "发表失败", Toast.LENGTH_SHORT).show();
					}
				}

				@Override public void onFailure(HttpException e, String s) {
					dismissLoadingDialog();
					UtilStorage.deleteBitmap();
					Toast.makeText(IssueTalkActivity.this, "发表失败", Toast.LENGTH_LONG).show();
				}
			});
		}
	}

	@Override protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		Log.e("zenrinor", "onA:" + requestCode + "," + resultCode);
		// A picked image is cropped square at most 1200 by 1200 into sdcardTempFile, and its
		// result arrives as TAKE_SELECT_PICTURE.
		if (requestCode == SELECT_PICTURE && resultCode == Activity.RESULT_OK) {//选择图片
			Uri uri = data.getData();
			Log.e("zenrinor", uri.toString());
			UCrop.Options options = new UCrop.Options();
			options.setToolbarColor(getResources().getColor(R.color.toolbar_color));
			options.setHideBottomControls(true);
			options.setStatusBarColor(getResources().getColor(R.color.toolbar_color));
			UCrop.of(uri, Uri.fromFile(sdcardTempFile)).
					withAspectRatio(1, 1)
					.withMaxResultSize(1200, 1200)
					.withOptions(options).start(this, TAKE_SELECT_PICTURE);
		} else if (requestCode == TAKE_PICTURE && resultCode == Activity.RESULT_OK) {//拍照
			UCrop.Options options = new UCrop.Options();
			options.setToolbarColor(getResources().getColor(R.color.toolbar_color));
			options.setHideBottomControls(true);
			// A photo is cropped in place, with sdcardTempFile as both source and destination.
			UCrop.of(Uri.fromFile(sdcardTempFile), Uri.fromFile(sdcardTempFile)).
					withAspectRatio(1, 1)
					.withMaxResultSize(1200, 1200)
					.withOptions(options).start(this, TAKE_SELECT_PICTURE);
		} else if (requestCode == TAKE_SELECT_PICTURE) {
			// When the crop returns no data, nothing is added and sdcardTempFile keeps its name
			// for the next capture.
			if (data != null) {
				addPicture(sdcardTempFile.getAbsolutePath());
				// the next photo gets its own file, so this one is kept
				sdcardTempFile = new File(sdcardTempFile.getParent(), "tmp_pic_" + SystemClock.currentThreadTimeMillis() + "_" + mIcPicCount + ".jpg");
			}
		} else if (requestCode == 333 && resultCode == Activity.RESULT_OK) {
			// Adds the current sdcardTempFile and moves the field to a new name, as the crop
			// result branch does.
			addPicture(sdcardTempFile.getAbsolutePath());
			sdcardTempFile = new File(sdcardTempFile.getParent(), "tmp_pic_" + SystemClock.currentThreadTimeMillis() + "_" + mIcPicCount + ".jpg");
		} else if (requestCode == REQUEST_CODE_MUTIPLE && resultCode == Activity.RESULT_OK && data != null) {
			// Each path goes through addPicture, which drops duplicates, GIFs and anything past
			// the eighth picture.
			for (String path : data.getStringArrayListExtra(MutipleChoiceGallery.EXTRA_KEY_PATH_LIST)) {
				addPicture(path);
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Launches the platform crop action with a 1:1 box and 1200 by 1200 output written back over
	 * the source uri; its result returns under TAKE_SELECT_PICTURE.
	 */
	private void startPhotoZoom(Uri uri) {
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
		intent.putExtra("crop", "true");
		intent.putExtra("aspectX", 1);    // 这两项为裁剪框的比例.
		intent.putExtra("aspectY", 1);    // 这两项为裁剪框的比例.
		intent.putExtra("outputX", 1200);     //output是裁剪区的宽高.
		intent.putExtra("outputY", 1200);
		startActivityForResult(intent, TAKE_SELECT_PICTURE);
	}

	/**
	 * 显示删除图片对话框
	 */
	private void showDeletePictureDialog(View picView) {
		// One dialog is shared by all thumbnails; its delete item's tag holds the view to remove,
		// set again on each show.
		Dialog deletePictureDialog = mDeletePictureDialog;
		if (deletePictureDialog == null) {
			// The tag is read when clicked, so the item acts on the thumbnail that last opened the
			// dialog.
			final DialogItem deletePictureItem = new DialogItem(R.string.remove_pictrue, R.layout.custom_dialog_alert) {
				@Override public void onClick(Dialog dialog, View item) {
					Object tag = getTag();
					if (tag instanceof ImageView) {
						removedPicView((ImageView) tag);
					}
				}
			};
			deletePictureItem.setTag(picView);
			ArrayList<DialogItem> alDialogItems = new ArrayList<DialogItem>(2);
			alDialogItems.add(deletePictureItem);
			alDialogItems.add(new DialogItem(R.string.cancel, R.layout.custom_dialog_cancel));
			List<Integer> fontColors = new ArrayList<Integer>();
			for (int i = 0; i < alDialogItems.size(); i++) {
				fontColors.add(R.color.ex_custormdialog_fontcolor_blue);
			}
			deletePictureDialog = DialogFactory.createCustomDialog(this, alDialogItems, fontColors);
			deletePictureDialog.setCanceledOnTouchOutside(true);
			// Clearing the tag on dismiss stops the item from keeping a removed or recycled view.
			deletePictureDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
				@Override public void onDismiss(DialogInterface dialog) {
					deletePictureItem.setTag(null);
				}
			});
			mDeletePictureDialog = deletePictureDialog;
			mDeletePictureItem = deletePictureItem;
		}
		if (!deletePictureDialog.isShowing()) {
			mDeletePictureItem.setTag(picView);
			deletePictureDialog.show();
		}
	}

	/**
	 * 添加图片
	 */
	private void addPicture(String imgPath) {
		// Empty paths, a full set of eight and a path already attached are ignored without any
		// message; only GIFs get a toast.
		if (!TextUtils.isEmpty(imgPath) && mIcPicCount < MAX_PICTURE_COUNT && !mImgPaths.contains(imgPath)) {
			if (!imgPath.endsWith(TYPE_IMAGE_GIF1) && !imgPath.endsWith(TYPE_IMAGE_GIF2)) {
				// New thumbnails go into whichever row holds the add view, which is always the
				// last row while pictures can still be added.
				ViewGroup picViewGroup = (ViewGroup) mIvAdd.getParent();
				ImageView picView = onCreatePicView(picViewGroup);
				picView.setTag(imgPath);
				PictrueLoadTask loadTask = new PictrueLoadTask(picView, imgPath);
				loadTask.execute();
				// Inserts just before the add view, so it stays the row's last child.
				int index = picViewGroup.getChildCount() - 1;
				picViewGroup.addView(picView, index);
				mImgPaths.add(imgPath);
				++mIcPicCount;
				// Counts and paths are updated before onPicViewAdded, which reads mIcPicCount to
				// decide whether the add view must go.
				onPicViewAdded(picViewGroup, picView);
			} else {
				Toast.makeText(this, R.string.dotseleteflashorvideofile, Toast.LENGTH_LONG).show();
			}
		}
	}

	private ImageView onCreatePicView(ViewGroup picViewGroup) {
		ImageView pic;
		// Recycled views keep the size, scale type, listener and background they were given when
		// first built.
		if (!mViewRecycleStack.isEmpty()) {
			pic = (ImageView) mViewRecycleStack.pop();
		} else {
			pic = new ImageView(this);
			LinearLayout.LayoutParams pilp = new LinearLayout.LayoutParams(mPicViewSize, mPicViewSize);
			pic.setLayoutParams(pilp);
			pic.setScaleType(ImageView.ScaleType.CENTER_CROP);
			pic.setOnClickListener(this);
			pic.setBackgroundResource(R.drawable.message_picture_loading);
		}
		((LinearLayout.LayoutParams) pic.getLayoutParams()).leftMargin = (picViewGroup.getChildAt(0) == mIvAdd ? 0 : mPicIntervalSize);

		// The first thumbnail of a row, placed before an add view that is alone in that row, gets
		// no left gap; any later one gets mPicIntervalSize.
		return pic;
	}

	private void removedPicView(ImageView picView) {
		if (mIcPicCount > 0) {
			synchronized (picView) {
				ViewGroup parent = (ViewGroup) picView.getParent();
				parent.removeView(picView);
				--mIcPicCount;
				onPicViewRemoved(parent, picView);
				((LinearLayout.LayoutParams) picView.getLayoutParams()).leftMargin = 0;
				// The bitmap is released and the margin zeroed before the view waits on the
				// recycle stack.
				picView.setImageBitmap(null);
				mViewRecycleStack.add(picView);
				String imgPath = (String) picView.getTag();
				// Removing by tag keeps mImgPaths matched to the views still shown.
				mImgPaths.remove(imgPath);
				picView.setTag(null);
			}
		}
	}

	private void onPicViewRemoved(ViewGroup picViewGroup, View picView) {
		ViewGroup picGroup2 = mLlPicGroup2;

		// Only in the two-row layout, when row one loses a picture and row two is attached, does
		// row two's first child move to the end of row one to close the gap.
		if (picViewGroup == mLlPicGroup1 && picViewGroup != mLlPicContainer && mLlPicContainer.getChildCount() > 1) {
			// 第二行的第一张图片移到第一行
			View pic = picGroup2.getChildAt(0);
			picGroup2.removeViewAt(0);

			((LinearLayout.LayoutParams) pic.getLayoutParams()).leftMargin = mPicIntervalSize;
			picViewGroup.addView(pic);
		}
		// Going from eight to seven means the add view had been removed, so it is put back.
		if (mIcPicCount == MAX_PICTURE_COUNT - 1) {
			resetAdditiveView();
		}

		// The add view is put back before an empty second row is detached; mLlPicGroup2 keeps the
		// row for reuse.
		if (picGroup2 != null && picGroup2.getChildCount() == 0) {
			mLlPicContainer.removeView(picGroup2);
		}

		ViewGroup picContainer = mLlPicContainer;

		// Removal from a single row only needs that row's new first child fixed; removal from row
		// one of two rows fixes the first child of every row.
		if (picViewGroup == picGroup2 || picViewGroup == picContainer) {
			resetFirstPicView(picViewGroup.getChildAt(0));
		} else {
			int count = picContainer.getChildCount();
			for (int i = 0; i < count; ++i) {
				resetFirstPicView(((ViewGroup) picContainer.getChildAt(i)).getChildAt(0));
			}
		}
	}

	private void resetAdditiveView() {
		ViewGroup container;
		// With two rows attached the add view returns to row two, otherwise to row one, with no
		// gap if the row is empty.
		if (mMaxPicCount != MAX_PICTURE_COUNT && mLlPicContainer.getChildCount() > 1) {
			container = mLlPicGroup2;
		} else {
			container = mLlPicGroup1;
		}
		((LinearLayout.LayoutParams) mIvAdd.getLayoutParams()).leftMargin = (container.getChildCount() == 0 ? 0 : mPicIntervalSize);
		container.addView(mIvAdd);
	}

	private void resetFirstPicView(View firstPicView) {
		LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) firstPicView.getLayoutParams();
		// Layout params are only set again when the margin really changes.
		if (lp.leftMargin > 0) {
			lp.leftMargin = 0;
			firstPicView.setLayoutParams(lp);
		}
	}

	private void onPicViewAdded(ViewGroup picViewGroup, View picView) {
		boolean needMorelayout;
		ImageView additive = mIvAdd;
		// A row is full when its children, add view included, exceed the per-row count, or when
		// eight pictures are attached; e.g. four per row: the fourth picture makes five children
		// and the add view leaves row one.
		if (picViewGroup.getChildCount() > mMaxPicCount || mIcPicCount == MAX_PICTURE_COUNT) {
			// 当前行已满，需要时另起第二行
			needMorelayout = mMaxPicCount < MAX_PICTURE_COUNT && picViewGroup == mLlPicGroup1;
			// A full row loses the add view, which only moves to a second row when the rows hold
			// fewer than eight each and the full row is the first.
			picViewGroup.removeView(additive);
		} else {

			needMorelayout = false;

			LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) additive.getLayoutParams();
			if (lp.leftMargin == 0) {
				lp.leftMargin = mPicIntervalSize;
				additive.setLayoutParams(lp);
			}
		}
		if (!needMorelayout) {
			return;
		}

		// The second row is made once and reused; its top margin matches the side margin.
		ViewGroup picGroup2 = mLlPicGroup2;
		if (picGroup2 == null) {
			picGroup2 = createPicContainer();
			LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) picGroup2.getLayoutParams();
			lp.topMargin = mPicContainerRTLMargin;
			picGroup2.setLayoutParams(lp);

			mLlPicGroup2 = (LinearLayout) picGroup2;
		}

		((LinearLayout.LayoutParams) additive.getLayoutParams()).leftMargin = 0;
		// The add view starts row two with no gap, so the next picture lands there.
		picGroup2.addView(additive);

		mLlPicContainer.addView(picGroup2);
	}

	/**
	 * Its LinearLayout.LayoutParams are what onPicViewAdded casts and edits for the second row's
	 * top margin.
	 */
	private final LinearLayout createPicContainer() {
		LinearLayout picContainer = new LinearLayout(this);
		picContainer.setOrientation(LinearLayout.HORIZONTAL);
		picContainer.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT));
		return picContainer;
	}

	/**
	 * Loads one thumbnail off the main thread; a view is tied to its path only through the tag set
	 * in addPicture.
	 */
	private class PictrueLoadTask extends AsyncTask<Void, Void, Bitmap> {

		private ImageView mPicView;
		private String mPicPath;

		public PictrueLoadTask(ImageView picView, String picPath) {
			mPicView = picView;
			mPicPath = picPath;
		}

		@Override protected Bitmap doInBackground(Void... params) {
			// The EXIF rotation is read first so the decoded thumbnail can be turned upright.
			int rotateDegree = PhotoCollectUtils.getPictureExifDegree(mPicPath);
			Bitmap thumb = decodePictrueThumbFromPath(mPicPath);

			if (rotateDegree != 0) {
				thumb = BitmapUtils.rotate(thumb, rotateDegree);
			}
			return thumb;
		}

		@Override protected void onPostExecute(Bitmap result) {
			// 只有视图仍对应此路径时才显示
			if (mPicPath.equals(mPicView.getTag())) {
				// Removed views get a null tag and may be reused for another path before this
				// runs.
				mPicView.setImageBitmap(result);
			}
		}
	}

	private Bitmap decodePictrueThumbFromPath(String aPath) {
		Bitmap bitmap = null;
		File lBitmapFile = new File(aPath);
		if (!lBitmapFile.exists() || !lBitmapFile.isFile())
			return bitmap;
		BitmapFactory.Options opts = new BitmapFactory.Options();
		opts.inPreferredConfig = Bitmap.Config.RGB_565;
		opts.inPurgeable = true;
		opts.inInputShareable = true;
		// The first decode reads only the size, so no pixels are loaded.
		opts.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(aPath, opts);
		int picWidth = opts.outWidth;
		int picHeight = opts.outHeight;
		// The ratio is made long side over short side, so a 4000 by 3000 and a 3000 by 4000 image
		// both give about 1.33.
		float picRatio = (float) picWidth / (float) picHeight;
		if (picRatio < 1L)
			picRatio = 1f / picRatio;
		int ivSize = (int) (mPicViewSize * picRatio);
		// With a thumbnail size of 200, that ratio gives ivSize 266 and a pixel budget of 200 ×
		// 266 = 53200 for the sample size.
		opts.inSampleSize = BitmapUtils.computeSampleSize(opts, mPicViewSize, mPicViewSize * ivSize);
		opts.inJustDecodeBounds = false;
		try {
			// Running out of memory yields null, as does a path that is not an existing file.
			bitmap = BitmapFactory.decodeFile(aPath, opts);
		} catch (OutOfMemoryError e) {

		}
		return bitmap;
	}

	/**
	 * Returns false when nothing has focus, or when the input method reports that it did not hide
	 * the keyboard.
	 */
	public static final boolean hideSoftPad(Activity activity) {
		boolean b = false;
		if (activity.getCurrentFocus() != null) {
			InputMethodManager manager = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
			b = manager.hideSoftInputFromWindow(activity.getCurrentFocus().getWindowToken(),
					InputMethodManager.HIDE_NOT_ALWAYS);
		}
		return b;
	}

	/**
	 * 显示请求中的Dialog
	 */
	public void showLoadingDialog() {
		// Created once and reused; it cannot be cancelled by the user and shows a 35 dp square
		// progress bar.
		if (mProgressDialog == null) {
			mProgressDialog = new Dialog(this, R.style.CustomProgressDialog);
			ProgressBar progressBar = new ProgressBar(this);
			progressBar.setIndeterminate(true);

			progressBar.setIndeterminateDrawable(getResources().getDrawable(R.drawable.custom_progress_draw));
			mProgressDialog.setContentView(progressBar);

			ViewGroup.LayoutParams lp = progressBar.getLayoutParams();

			lp.width = lp.height = WindowSize.dip2px(this, 35);
			progressBar.setLayoutParams(lp);
			mProgressDialog.setCancelable(false);
		}
		mProgressDialog.show();
	}

	/**
	 * 隐藏请求中的Dialog
	 */
	public void dismissLoadingDialog() {
		// Does nothing when the dialog was never made or is not showing.
		if (mProgressDialog != null && mProgressDialog.isShowing()) {
			mProgressDialog.dismiss();
		}
	}

}
