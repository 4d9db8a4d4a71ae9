/*
 * Signs a user in, either with phone or email plus password, or through QQ or Sina Weibo. On
 * success it stores the returned profile in SharedPreferencesUtil and closes. The password path
 * checks the input, then posts it through HttpUtil's static request parameters. QQ login goes
 * through the Tencent SDK, onActivityResult and loginListener, then login_qq. Weibo login goes
 * through ShareSDK's showUser, then the PlatformActionListener callbacks, which hand off to
 * handler, then login_weibo. Each server reply is JSON with a "state" field. 1 means success and
 * the profile fields are saved. 9 calls App.Logout and shows the banned message.
 */
package com.dormerex.licaiapp;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qzone.QZone;

import com.dormerex.licaiapp.app.App;
import com.dormerex.licaiapp.model.OnLoginListener;
import com.dormerex.licaiapp.utils.HttpInterface;
import com.dormerex.licaiapp.utils.HttpUtil;
import com.dormerex.licaiapp.utils.SharedPreferencesUtil;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.util.LogUtils;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

@ContentView(R.layout.activity_login)
public class LoginActivity extends AppCompatActivity implements View.OnClickListener, PlatformActionListener{
	@ViewInject(R.id.content_top_left_btn)
	private ImageView top_left_btn;
	@ViewInject(R.id.content_top_name)
	private TextView title;
	
	@ViewInject(R.id.btn_login)
	private Button loginBtn;
	@ViewInject(R.id.et_username)
	private EditText usernameEt;
	@ViewInject(R.id.et_password)
	private EditText passwordEt;
	@ViewInject(R.id.login_forget)
	private TextView forgetText;
	@ViewInject(R.id.login_register)
	private TextView registText;

	/**
	 * Reused by onClick to open the register and reset-password screens.
	 */
	private Intent intent;
	
	private static final String Scope_Basic = "basic";
	private static final String Scope_Netdisk = "netdisk";

	private SharedPreferencesUtil sp;
	/**
	 * Read from the launching intent's "login_type" extra (0 if absent) and checked against 101
	 * after a password login.
	 */
	private int login_type = 0;
	/**
	 * Used both to create the Tencent instance and as the appid that loginListener passes to
	 * login_qq.
	 */
	private static final String appid = "YOUR_QQ_APP_ID";
	private Tencent tencent;

	private static final String sinaKey = "YOUR_SINA_APP_KEY";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// A window feature must be requested before any content is added, and here content is
		// added by ViewUtils.inject, so this call has to stay first.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		login_type = getIntent().getIntExtra("login_type", 0);
		ViewUtils.inject(this);
		// tencent must exist before otherLogin or onActivityResult use it.
		tencent = Tencent.createInstance(appid, getApplicationContext());
		init();
		setOnClickListener();
	}

	private void setOnClickListener() {
		top_left_btn.setOnClickListener(this);
		loginBtn.setOnClickListener(this);
		forgetText.setOnClickListener(this);
		registText.setOnClickListener(this);
	}

	private void init() {
		title.setText(getResources().getString(R.string.login_title));
		top_left_btn.setVisibility(View.VISIBLE);
		// sp is created here and written by all three login callbacks.
		sp = new SharedPreferencesUtil(getApplicationContext());
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back reports RESULT_OK with "index" 3 to the caller and finishes. Returning false
		// without calling super keeps the default back handling from also running.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			Intent intent = new Intent();
			intent.putExtra("index", 3);
			setResult(RESULT_OK, intent);
			finish();
			return false;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}
	@Override
	protected void onResume() {
		super.onResume();
		// Page tracking is paired with the onPageEnd and onPause calls in onPause.
		MobclickAgent.onPageStart("LoginActivity"); // 统计页面
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("LoginActivity");
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A result with RESULT_OK, or any result for request code 11101, is handed to the Tencent
		// SDK, which reports back through loginListener.
		if (requestCode == 11101 || resultCode == RESULT_OK) {
			tencent.handleLoginData(data, loginListener);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.login_register:
			this.intent = new Intent(this, RegisterByPhoneActivity.class);
			startActivity(intent);
			
			break;
		case R.id.login_forget:
			this.intent = new Intent(this, ResetPasswordActivity.class);
			this.intent.putExtra("flag", 0);
			startActivity(intent);
			break;
		// Login proceeds only when the trimmed username passes isEmail or isMobileNO and the
		// trimmed password is non-empty; otherwise a toast is shown.
		case R.id.btn_login:
			// 验证
			if ((RegisterActivity.isEmail(usernameEt.getText().toString()
					.trim()) || RegisterActivity.isMobileNO(usernameEt
					.getText().toString().trim()))
					&& !TextUtils.isEmpty(passwordEt.getText().toString()
							.trim())) {				
				
				// clear() runs before the setters so this request starts from an empty parameter
				// set.
				HttpUtil.clear();
				HttpUtil.setRequestparams("password", passwordEt.getText()
						.toString().trim());		
				// The username is sent under "phone" even when it is an email address.
				HttpUtil.setRequestparams("phone", usernameEt.getText()
						.toString().trim());
				HttpUtil.httpConnectFromNet(
						LoginActivity.this,
						"https://server.example/interface.php?action=login",
						new HttpInterface() {
							@Override
							public void postResult(String result) {
								Log.e("登录 LoginActivity ", result);
								try {
									JSONObject object = new JSONObject(result);
									// On state 1 this saves uid, username, nickname, avatar, login
									// type "0", first-login false and the typed password, then
									// finishes. getString throws JSONException for a missing key,
									// which skips the remaining steps.
									if (object.getInt("state") == 1) {
										sp.setIsLogin(true);
										sp.setUid(object.getString("uid"));
										Log.i("LoginActivity","sp.uid = " + object.getString("uid"));
										sp.setUsername(object.getString("username"));
										sp.setNickname(object.getString("nickname"));
										sp.setAvatar(object.getString("avatar"));
										sp.setLoginType("0");
										sp.setIsFirstLogin(false);
										Log.i("LoginActivity","sp.getavatar = " + object.getString("avatar"));
										sp.setPassWord(passwordEt.getText().toString());
										if (login_type == 101)
											finish();
										else
											finish();
									}
									// This check also runs after a state 1 reply. State 9 logs out
									// and shows the banned message; every other state, success
									// included, toasts the server's "msg".
									if (object.getInt("state") == 9) {
										App.Logout();
										Toast.makeText(
												getApplicationContext(),
												R.string.has_banned,
												Toast.LENGTH_SHORT).show();
									} else {
										Toast.makeText(getApplicationContext(),
												object.getString("msg"),
												Toast.LENGTH_SHORT).show();
									}
								} catch (JSONException e) {
									// Malformed replies are only logged; the user gets no message.
									e.printStackTrace();
									
								}
								
							}
						});

			} else {
				Toast.makeText(getApplicationContext(), "账号或者密码有误", Toast.LENGTH_SHORT).show();
			}
			break;
		case R.id.content_top_left_btn:
			finish();
			break;

		default:
			break;
		}
	}

	private OnLoginListener signupListener;

	public void setOnLoginListener(OnLoginListener listener) {
		signupListener = listener;
	}

	
	/**
	 * Bound by xUtils during inject: imageView starts QQ login, imageView1 starts Sina Weibo
	 * login.
	 */
	@OnClick({R.id.imageView,R.id.imageView1})
	public void otherLogin(View view) {
		switch (view.getId()) {
		case R.id.imageView:
			// Requests the "all" scope; the result comes back through onActivityResult.
			tencent.login(this, "all", loginListener);
			break;
		case R.id.imageView1:
			Platform sina = ShareSDK.getPlatform(SinaWeibo.NAME);
			authorize(sina);
			break;
		default:
			break;
		}
	}

	/**
	 * Does nothing for a null platform. showUser reports back with ACTION_USER_INFOR to this
	 * activity's onComplete, onError or onCancel.
	 */
	private void authorize(Platform plat) {
		if (plat != null) {
			plat.SSOSetting(true);
			plat.setPlatformActionListener(this);
			plat.showUser(null);
		}
	}

	/**
	 * Sends the Weibo uid, app key and nickname. On state 1 it saves the profile with login type
	 * "2" and the uid as the password. optString turns a missing avatar into an empty string
	 * instead of an exception. States other than 1 and 9 give no feedback.
	 */
	protected void login_weibo(final String uid, String appkey, String nickname) {
		HttpUtil.clear();
		HttpUtil.setRequestparams("appkey", appkey);
		HttpUtil.setRequestparams("nickname", nickname);
		HttpUtil.setRequestparams("uid", uid);
		HttpUtil.httpConnectFromNet(
				LoginActivity.this,
				"http://server.example/interface.php?action=weibo_login",
				new HttpInterface() {
					@Override
					public void postResult(String result) {
						LogUtils.e(result);
						try {
							JSONObject object = new JSONObject(result);
							if (object.getInt("state") == 1) {
								sp.setIsLogin(true);
								sp.setUid(object.getString("uid"));
								sp.setUsername(object.getString("username"));
								sp.setNickname(object.getString("nickname"));
								sp.setAvatar(object.optString("avatar"));
								sp.setLoginType("2");// 0 手机 ，1 qq ，2 微博
								sp.setPassWord(uid);
								sp.setIsFirstLogin(false);
								Toast.makeText(getApplicationContext(),
										object.getString("msg"),
										Toast.LENGTH_SHORT).show();
								finish();
							}
							if (object.getInt("state") == 9) {
								App.Logout();
								Toast.makeText(getApplicationContext(),
										R.string.has_banned,
										Toast.LENGTH_SHORT).show();
							}
						} catch (JSONException e) {
							e.printStackTrace();
							
						}
						
					}
				});
	}

	/**
	 * Packs openid, access_token and appid into one JSON string posted as body parameter
	 * "jsonstr", using a new xUtils HttpUtils with a 30000 ms timeout. State 1 saves the profile
	 * with login type "1" and the openid as the password. State 9 logs out. Any other state shows
	 * a failure toast.
	 */
	protected void login_qq(final String appid, final String access_token, final String openid) {
		Toast.makeText(this, "正在登陆", Toast.LENGTH_SHORT).show();
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("openid", openid);
		map.put("access_token", access_token);
		map.put("appid", appid);
		JSONObject json = new JSONObject(map);
		RequestParams params = new RequestParams();
		params.addBodyParameter("jsonstr", json.toString());
		HttpUtils utils = new HttpUtils(30000);
		utils.send(HttpRequest.HttpMethod.POST,
				"http://server.example/interface.php?action=qq_login", params,
				new RequestCallBack<String>() {
					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						String result = responseInfo.result;
						Log.e("HttpUtil", result);
						try {
							JSONObject object = new JSONObject(result);
							Log.i("state", "==========" + object.getInt("state")
									+ object.getString("msg"));
							if (object.getInt("state") == 1) {
								sp.setIsLogin(true);
								sp.setUid(object.getString("uid"));
								sp.setUsername(object.getString("username"));
								sp.setNickname(object.getString("nickname"));
								sp.setAvatar(object.optString("avatar"));
								sp.setLoginType("1");// 0 手机 ，1 qq ，2 微博
								sp.setPassWord(openid);
								sp.setIsFirstLogin(false);
								Toast.makeText(getApplicationContext(),
										object.getString("msg"),
										Toast.LENGTH_SHORT).show();
								finish();
							} else if (object.getInt("state") == 9) {
								App.Logout();
								Toast.makeText(getApplicationContext(),
										R.string.has_banned,
										Toast.LENGTH_SHORT).show();
							} else
								Toast.makeText(LoginActivity.this, "登陆失败",
										Toast.LENGTH_SHORT).show();
						} catch (JSONException e) {
							e.printStackTrace();
							
						}
						
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						// Network failures are only logged.
						Log.e("httpUtilFile", error.getMessage());
					}
				});
	}

	/**
	 * Created with the activity on the main thread, so the ShareSDK callbacks below post here and
	 * toasts and follow-up requests run on that thread.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			LogUtils.e("msg   " + msg.toString());
			switch (msg.what) {
			case MSG_AUTH_CANCEL: {
				Toast.makeText(LoginActivity.this, R.string.auth_cancel, Toast.LENGTH_SHORT).show();
			}
				break;
			case MSG_AUTH_ERROR: {
				Toast.makeText(LoginActivity.this, R.string.auth_error, Toast.LENGTH_SHORT).show();
			}
				break;
			case MSG_AUTH_COMPLETE: {
				Toast.makeText(LoginActivity.this, R.string.auth_complete, Toast.LENGTH_SHORT).show();
				// The array is built in onComplete as platform name first, Platform second.
				Object[] objs = (Object[]) msg.obj;
				Platform plat = (Platform) objs[1];
				String platform = (String) objs[0];
				Log.e("platform name", platform);
				if (platform.equals(SinaWeibo.NAME)) {
					Log.e("platform name", SinaWeibo.NAME);
					login_weibo(plat.getDb().getUserId(), sinaKey, plat.getDb().getUserName());
				} else if (platform.equals(QZone.NAME)) {
					Log.e("platform name", QZone.NAME);
					try {
						// For QZone, "token" becomes the access token and the "weibo" field the
						// openid. The appid is the fifth slash-separated piece of "iconQQ":
						// "a/b/c/d/e" splits into five parts and yields "e". Fewer than five parts
						// throws ArrayIndexOutOfBoundsException.
						JSONObject object = new JSONObject(plat.getDb().exportData());
						String access_token = object.optString("token");
						String openid = object.optString("weibo");
						String[] parts = object.optString("iconQQ").split("/");
						Log.e("str", parts.toString());
						String appid = parts[4];
						login_qq(appid, access_token, openid);
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
				break;
			}
		};
	};

	/**
	 * Message codes shared by the callbacks and handler; they only need to be distinct.
	 */
	private static final int MSG_AUTH_CANCEL = 2;
	private static final int MSG_AUTH_ERROR = 3;
	private static final int MSG_AUTH_COMPLETE = 4;

	@Override
	public void onCancel(Platform plat, int action) {
		// Only user-info actions, the ones started by showUser, are reported to the user.
		if (action == Platform.ACTION_USER_INFOR) {
			handler.sendEmptyMessage(MSG_AUTH_CANCEL);
		}
	}

	@Override
	public void onComplete(Platform plat, int action, HashMap<String, Object> res) {
		Log.e("LoginActivity", res.toString());
		Log.e("UserId", plat.getDb().getUserId());
		plat.getDb().exportData();
		if (action == Platform.ACTION_USER_INFOR) {
			Message msg = new Message();
			msg.what = MSG_AUTH_COMPLETE;
			// The platform and its name travel together so handleMessage can pick the matching
			// server call.
			msg.obj = new Object[] { plat.getName(), plat };
			handler.sendMessage(msg);
		}
	}

	@Override
	public void onError(Platform plat, int action, Throwable t) {
		if (action == Platform.ACTION_USER_INFOR) {
			handler.sendEmptyMessage(MSG_AUTH_ERROR);
		}
		// The stack trace is printed for every action, not just user-info ones.
		t.printStackTrace();
	}

	/**
	 * Handles the QQ result. A JSONObject carrying "openid" and "access_token" leads to login_qq
	 * with the class-level appid. A non-JSON response or a missing key shows auth_failed.
	 */
	IUiListener loginListener = new BaseUiListener() {
		@Override
		protected void doComplete(JSONObject values) {
			super.doComplete(values);
		}

		@Override
		public void onComplete(Object response) {
			super.onComplete(response);
			if (response instanceof JSONObject) {
				try {
					JSONObject object = (JSONObject) response;
					String openid = object.getString("openid");
					String access_token = object.getString("access_token");
					login_qq(appid, access_token, openid);
				} catch (JSONException e) {
					e.printStackTrace();
					Toast.makeText(LoginActivity.this, getString(R.string.auth_failed), Toast.LENGTH_SHORT).show();
				}
			} else {
				Toast.makeText(LoginActivity.this, getString(R.string.auth_failed), Toast.LENGTH_SHORT).show();
			}
		}
	};

	/**
	 * Gives IUiListener empty methods so loginListener overrides only onComplete; QQ errors and
	 * cancellations therefore produce no feedback.
	 */
	private class BaseUiListener implements IUiListener {
		@Override
		public void onComplete(Object response) {

		}

		protected void doComplete(JSONObject values) {

		}

		@Override
		public void onError(UiError e) {

		}

		@Override
		public void onCancel() {

		}
	}
}
