/*
 * Composes and posts a comment or a reply to a comment. The intent extras picked up in initData
 * set one of three modes, and the runtime type of each Serializable extra decides which field it
 * fills. On send, issueTalk makes sure a user id exists and the text is not empty. It then picks
 * the thread id, and a parent id if there is one, for sendContent. sendContent posts them as one
 * JSON string to the "addpostcomment" or "addpostcommentcomment" action. Status 1 sets RESULT_OK
 * and closes the screen. Status 9 logs the user out and sends them to login.
 */
package com.dormerex.licaiapp;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.dormerex.licaiapp.app.App;
import com.dormerex.licaiapp.model.CircleDetail;
import com.dormerex.licaiapp.model.CircleReplyDetail;
import com.dormerex.licaiapp.model.CriticismDetail;
import com.dormerex.licaiapp.model.UserCenterCircleReply;
import com.dormerex.licaiapp.utils.SharedPreferencesUtil;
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

import im.yixin.sdk.util.StringUtil;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * ViewUtils.inject in onCreate applies this layout and fills the annotated fields, so no
 * setContentView call is needed.
 */
@ContentView(R.layout.ay_reply)
@SuppressLint("all")
public class ReplyActivity extends Activity implements View.OnClickListener {

	@ViewInject(R.id.tv_issue_cancel)
	private TextView mTvCancel;
	@ViewInject(R.id.tv_issue_send)
	private TextView mTvSend;
	@ViewInject(R.id.et_issue_content)
	private EditText mEtContent;
	private Dialog mProgressDialog;
	/**
	 * Each of these is set in initData only when its extra has the matching runtime type;
	 * otherwise it stays null.
	 */
	private CircleReplyDetail mCriticisDetail;
	private CriticismDetail mCriticism;
	private CircleDetail mCircle;
	private UserCenterCircleReply mCircleReply;
	public static final int RESULT_CODE_OK = 1;
	public static final int RESULT_CODE_NO = 2;

	/**
	 * The modes are 1, 2 and 3. state stays 0 when no extra matches, and then issueTalk's switch
	 * sends nothing.
	 */
	private static final int COM = 1;
	private static final int UCENTER = COM + 1;
	private static final int CIR = UCENTER + 1;
	private int state;
	/**
	 * Raw id strings from the extras, used as-is in the UCENTER mode.
	 */
	private String ucHostId = null;
	private String ucCriId = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ViewUtils.inject(this);
		initData();
		initListener();
	}

	private void initData() {
		Intent intent = getIntent();
		Serializable criticism = intent.getSerializableExtra("Criticism");
		Serializable criticismDetail = intent.getSerializableExtra("CriticisDetail");
		ucHostId = intent.getStringExtra("uchostid");
		ucCriId = intent.getStringExtra("uccriid");
		// The "Criticism" extra may be either a CriticismDetail or a CircleDetail, and
		// "CriticisDetail" may be either a UserCenterCircleReply or a CircleReplyDetail.
		if (criticism instanceof CriticismDetail) {
			mCriticism = (CriticismDetail) criticism;
		}
		if (criticism instanceof CircleDetail) {
			mCircle = (CircleDetail) criticism;
		}
		if (criticismDetail instanceof UserCenterCircleReply) {
			mCircleReply = (UserCenterCircleReply) criticismDetail;
		}
		if (criticismDetail instanceof CircleReplyDetail) {
			mCriticisDetail = (CircleReplyDetail) criticismDetail;
		}
		// Later checks overwrite earlier ones, so CIR outranks UCENTER, which outranks COM. A
		// CircleDetail plus "uchostid" gives CIR.
		if (mCriticism != null) {
			state = COM;
		}
		if (ucHostId != null) {
			state = UCENTER;
		}
		if (mCircle != null) {
			state = CIR;
		}
	}
	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("ReplyActivity"); // 统计页面
		MobclickAgent.onResume(this); // 统计时长
	}
	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("ReplyActivity"); // 保证 onPageEnd 在 onPause 之前调用
		MobclickAgent.onPause(this);
	}

	private void initListener() {
		mTvCancel.setOnClickListener(this);
		mTvSend.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_issue_cancel:
			finish();
			break;
		case R.id.tv_issue_send:
			issueTalk();
			break;
		}
	}

	private void issueTalk() {
		SharedPreferencesUtil spUtil = new SharedPreferencesUtil(
				ReplyActivity.this);

		String uid = spUtil.getUid();
		// With no stored uid, the user is sent to login and this screen stays open with its text
		// kept.
		if (StringUtil.isBlank(uid)) {
			startActivity(new Intent(ReplyActivity.this, LoginActivity.class));
		} else {

			String message = mEtContent.getText().toString();

			// Only zero-length text is rejected; the message is sent untrimmed.
			if (TextUtils.isEmpty(message)) {
				Toast.makeText(ReplyActivity.this, R.string.str_talk_not_empty,
						Toast.LENGTH_SHORT).show();
			} else {
				switch (state) {
				case COM:
					// No parent detail means a top-level comment on the thread. With one, its pid
					// is sent and the reply action is used.
					if (mCriticisDetail == null) {
						sendContent(mCriticism.getTid() + "", null, message,
								"addpostcomment");
	
					} else {
						sendContent(mCriticism.getTid() + "",
								mCriticisDetail.getPid() + "", message,
								"addpostcommentcomment");
	
					}
					break;
				case UCENTER:
					// Here the presence of "uccriid", not a model object, decides between a reply
					// and a top-level comment.
					if (ucCriId != null) {
						sendContent(ucHostId, ucCriId, message,
								"addpostcommentcomment");
	
					} else {
						sendContent(ucHostId, null, message, "addpostcomment");
					}
					break;
				case CIR:
					if (mCircleReply == null) {
	
						sendContent(mCircle.getTid() + "", null, message,
								"addpostcomment");
	
					} else {
						sendContent(mCircle.getTid() + "",
								mCircleReply.getPid() + "", message,
								"addpostcommentcomment");
	
					}
					break;
					
				}
			}

		}
	}

	private void sendContent(String tid, String pid, String message,
			final String action) {
		SharedPreferencesUtil spUtil = new SharedPreferencesUtil(
				ReplyActivity.this);
		// pid is added only when given, so top-level comments carry no "pid" key. The whole map
		// goes to the server as a single "jsonstr" form field.
		Map<String, String> map = new HashMap<String, String>();

		map.put("uid", spUtil.getUid());
		map.put("fid", "37");
		map.put("message", message);
		map.put("tid", tid);
		if (pid != null) {
			map.put("pid", pid);
		}

		JSONObject json = new JSONObject(map);
		RequestParams requestParams = new RequestParams();
		requestParams.addBodyParameter("jsonstr", json.toString());
		// 5000 is passed to the xUtils HttpUtils constructor as its timeout in milliseconds.
		HttpUtils httpUtils = new HttpUtils(5000);
		httpUtils.send(HttpRequest.HttpMethod.POST, "http://app-server.example/interface.php?action=" + action,
				requestParams, new RequestCallBack<String>() {
					// Shows the dialog when the request starts; both onSuccess and onFailure
					// dismiss it.
					public void onStart() {
						super.onStart();
						showLoadingDialog();
					}
					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						dismissLoadingDialog();
						String jsonStr = responseInfo.result;
						// Starts at 0, so a reply that is not JSON or has no "state" falls through
						// to the failure toast.
						int status = 0;
						try {
							JSONObject object = new JSONObject(jsonStr);
							status = object.getInt("state");
						} catch (JSONException e) {
							e.printStackTrace();
						}
						if (status == 1) {
							Toast.makeText(ReplyActivity.this, "评论成功",
									Toast.LENGTH_SHORT).show();
							setResult(RESULT_OK);
							finish();
						} else if (status == 9) {// 禁言
							// A ban status clears the session and hides MainActivity's static
							// notification count before redirecting to login.
							App.Logout();
							//更新通知消息数目显示
							MainActivity.notifyNmberTextView.setVisibility(View.GONE);
							Toast.makeText(getApplicationContext(),
									R.string.has_banned, Toast.LENGTH_SHORT)
									.show();
							startActivity(new Intent(ReplyActivity.this,
									LoginActivity.class));
							finish();
						} else {
							Toast.makeText(ReplyActivity.this, "评论失败",
									3000).show();
						}
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						dismissLoadingDialog();
						Toast.makeText(ReplyActivity.this, "服务器异常请稍后重试",
								Toast.LENGTH_SHORT).show();
					}
				});
	}

	public void showLoadingDialog() {
		// Built once and reused on later sends; it cannot be cancelled, so it stays up until a
		// callback dismisses it.
		if (mProgressDialog == null) {
			mProgressDialog = new Dialog(this, R.style.CustomProgressDialog);

			ProgressBar progressBar = new ProgressBar(this);
			progressBar.setIndeterminate(true);
			progressBar.setIndeterminateDrawable(getResources().getDrawable(
					R.drawable.custom_progress_draw));
			mProgressDialog.setContentView(progressBar);
			// Read after setContentView, which gives the bar its layout params; the size is then
			// set to 35 dp on both sides.
			ViewGroup.LayoutParams llParams = progressBar.getLayoutParams();
			llParams.width = llParams.height = WindowSize.dip2px(this, 35);
			progressBar.setLayoutParams(llParams);
			mProgressDialog.setCancelable(false);
		}
		mProgressDialog.show();
	}

	public void dismissLoadingDialog() {
		// Guards against a dialog that was never created or is already hidden.
		if (mProgressDialog != null && mProgressDialog.isShowing()) {
			mProgressDialog.dismiss();
		}
	}

	
}
