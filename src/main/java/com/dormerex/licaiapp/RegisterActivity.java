/*
 * Runs the registration screen. It checks the form fields on the device, asks the server for an
 * SMS code while a 60-second countdown locks the send label, and then posts the registration.
 * onCreate binds the views, wires the click handler and creates the countdown, in that order.
 * onClick routes each tap to a validation step and then a request through HttpUtil's static
 * parameter calls. A registration reply with state 1 saves the uid, username, nickname and today's
 * date in shared preferences, then closes the screen.
 */
package com.dormerex.licaiapp;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.dormerex.licaiapp.utils.HttpInterface;
import com.dormerex.licaiapp.utils.HttpUtil;
import com.dormerex.licaiapp.utils.SharedPreferencesUtil;
import com.umeng.analytics.MobclickAgent;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

public class RegisterActivity extends Activity implements View.OnClickListener {

	/**
	 * Bound in initViews; they stay null until onCreate has run it, so nothing may touch them
	 * earlier.
	 */
	private EditText regist_name, regist_password, regist_password_confirm,
			et_email, regist_phone, regist_verify;
	private TextView tv_send_verify, tv_login, top_name;
	private ImageView top_left_btn;
	private Button btn_regist;
	private SharedPreferencesUtil sp;
	/**
	 * Built once in onCreate and restarted on each send; its callbacks change tv_send_verify
	 * directly.
	 */
	private TimeCount verifyCountDown;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_regist);
		// initViews must run before setOnClickListener, because the listeners are attached to the
		// views it looks up.
		initViews();
		setOnClickListener();
		// 60000 ms in total, ticking every 1000 ms; onTick divides by 1000, so 59999 ms left shows
		// as "59秒".
		verifyCountDown = new TimeCount(60000, 1000);
	}

	private void setOnClickListener() {
		btn_regist.setOnClickListener(this);
		tv_send_verify.setOnClickListener(this);
		top_left_btn.setOnClickListener(this);
		tv_login.setOnClickListener(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("RegisterActivity"); // 统计页面
		MobclickAgent.onResume(this); // 统计时长
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("RegisterActivity"); // 保证 onPageEnd 在 onPause 之前调用
		MobclickAgent.onPause(this);
	}

	private void initViews() {
		regist_name = (EditText) findViewById(R.id.regist_name);
		regist_password = (EditText) findViewById(R.id.regist_password);
		regist_password_confirm = (EditText) findViewById(R.id.regist_password_confirm);
		et_email = (EditText) findViewById(R.id.et_email);
		regist_phone = (EditText) findViewById(R.id.regist_phone);
		regist_verify = (EditText) findViewById(R.id.regist_verify);
		btn_regist = (Button) findViewById(R.id.btn_regist);
		top_left_btn = (ImageView) findViewById(R.id.content_top_left_btn);
		tv_send_verify = (TextView) findViewById(R.id.tv_send_verify);
		tv_login = (TextView) findViewById(R.id.tv_login);
		top_name = (TextView) findViewById(R.id.content_top_name);
		top_name.setText(getResources().getString(R.string.user_register));
		top_left_btn.setVisibility(View.VISIBLE);
		top_left_btn.setBackgroundResource(R.mipmap.ico_back);
		// Draws the login link in the title colour, underlined and anti-aliased, so it reads as a
		// link.
		tv_login.getPaint().setColor(getResources().getColor(R.color.main_title));
		tv_login.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
		tv_login.getPaint().setAntiAlias(true);// 抗锯齿
		sp = new SharedPreferencesUtil(getApplicationContext());
	}

	@Override
	public void onClick(View v) {
		Intent intent;
		switch (v.getId()) {
		case R.id.tv_send_verify:// 发送短信验证码
			// Validated before the countdown starts, so a bad number never locks the send label
			// for a minute.
			if (!isMobileNO(regist_phone.getText().toString().trim())) {
				Toast.makeText(getApplicationContext(), "手机号码有误", Toast.LENGTH_SHORT).show();
				break;
			}
			// Starts before the request, so the label stays locked for the full minute whatever
			// the server answers.
			verifyCountDown.start();// 开始倒计时
			// The parameters are set through static calls, and both request branches call clear()
			// before adding their own.
			HttpUtil.clear();
			HttpUtil.setRequestparams("phone", regist_phone.getText()
					.toString().trim());// 手机号码
			// Type 1 is passed as given; its meaning is decided by the server.
			HttpUtil.setRequestparams("type", 1);// 验证码类型
			HttpUtil.httpConnectFromNetNoDialog(getApplicationContext(),
					"http://app-server.example/interface.php?action=verify",
					new HttpInterface() {
						@Override
						public void postResult(String result) {
							// A reply that is not JSON, or has no "msg", only prints a stack trace
							// and shows no toast.
							Log.i("验证码", result);
							try {
								JSONObject object = new JSONObject(result);
								Toast.makeText(getApplicationContext(),
										object.getString("msg"), Toast.LENGTH_SHORT).show();
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
					});
			break;
		case R.id.content_top_left_btn:
			finish();
			break;
		case R.id.btn_regist:
			// The trimmed nickname must be 4 to 15 characters long: "abc" fails and "abcd" passes.
			if (TextUtils.isEmpty(regist_name.getText().toString().trim())
					|| regist_name.getText().toString().trim().length() < 4
					|| regist_name.getText().toString().trim().length() > 15) {
				Toast.makeText(getApplicationContext(), "昵称有误", Toast.LENGTH_SHORT).show();
				return;
			} else if (TextUtils.isEmpty(regist_password.getText().toString()
					.trim())
					|| TextUtils.isEmpty(regist_password_confirm.getText()
							.toString().trim())) {
				Toast.makeText(getApplicationContext(), "密码不能为空", Toast.LENGTH_SHORT).show();
				return;
			} else if (!regist_password.getText().toString().trim()
					.equals(regist_password_confirm.getText().toString().trim())) {
				Toast.makeText(getApplicationContext(), "两次输入密码不一致", Toast.LENGTH_SHORT).show();
				return;
			} else if (et_email.getText().toString().trim().length() > 4
					&& !isEmail(et_email.getText().toString().trim())) {
				Toast.makeText(getApplicationContext(), "邮箱账号有误", Toast.LENGTH_SHORT).show();
				return;
			} else if (!isMobileNO(regist_phone.getText().toString().trim())) {
				Toast.makeText(getApplicationContext(), "手机号码有误", Toast.LENGTH_SHORT).show();
				return;
			} else if (TextUtils.isEmpty(regist_verify.getText().toString()
					.trim())) {
				Toast.makeText(getApplicationContext(), "验证码有误", Toast.LENGTH_SHORT).show();
				return;
			}
			HttpUtil.clear();
			HttpUtil.setRequestparams("email", et_email.getText().toString()
					.trim());// 邮箱
			HttpUtil.setRequestparams("password", regist_password.getText()
					.toString().trim());// 密码
			HttpUtil.setRequestparams("phone", regist_phone.getText()
					.toString().trim());// 手机号码
			HttpUtil.setRequestparams("nickname", regist_name.getText()
					.toString().trim());// 昵称
			HttpUtil.setRequestparams("captcha", regist_verify.getText()
					.toString().trim());// 手机验证码
			HttpUtil.httpConnectFromNetNoDialog(getApplicationContext(),
					"https://app-server.example/interface.php?action=register",
					new HttpInterface() {
						@Override
						public void postResult(String result) {
							try {
								JSONObject object = new JSONObject(result);
								// state 1 means success. Before finish(), the returned ids are
								// saved and the device's local date is stored as yyyy-MM-dd. The
								// "msg" toast below is shown on success and on failure alike, and
								// it survives finish() because it uses the application context.
								if (object.getInt("state") == 1) {
									sp.setUid(object.getString("uid"));
									sp.setUsername(object.getString("username"));
									sp.setNickname(object.getString("nickname"));
									SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
									sp.setRegDate(format.format(new Date()));
									finish();
								}
								Toast.makeText(getApplicationContext(), object.getString("msg"), Toast.LENGTH_SHORT).show();
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
					});
			break;
		case R.id.tv_login:
			// Finishing here keeps Back from returning to the registration form after login opens.
			intent=new Intent(getApplicationContext(),LoginActivity.class);
			startActivity(intent);
			finish();
			break;
		default:
			break;
		}
	}

	/**
	 * 验证手机格式
	 */
	public static boolean isMobileNO(String mobiles) {
		// 第一位为1，第二位为3-9，共11位
		String telRegex = "^1[3-9]\\d{9}$";
		// Null or empty input is false. Otherwise it must be 11 digits, starting with 1 and then 3
		// to 9: "13812345678" passes and "12812345678" fails.
		if (TextUtils.isEmpty(mobiles))
			return false;
		else
			return mobiles.matches(telRegex);
	}
	/**
	 * 判断邮箱格式
	 */
	public static boolean isEmail(String strEmail) {
		String strPattern = "^[a-zA-Z0-9][\\w\\.-]*[a-zA-Z0-9]@[a-zA-Z0-9][\\w\\.-]*[a-zA-Z0-9]\\.[a-zA-Z][a-zA-Z\\.]*[a-zA-Z]$";
		Pattern p = Pattern.compile(strPattern);
		Matcher m = p.matcher(strEmail);
		return m.matches();
	}
	/* 定义一个倒计时的内部类 */
	class TimeCount extends CountDownTimer {
		public TimeCount(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);// 参数依次为总时长,和计时的时间间隔
		}

		@Override
		public void onFinish() {// 计时完毕时触发
			// Makes the label tappable again once the countdown ends, so a new code can be
			// requested.
			tv_send_verify.setText("重新验证");
			tv_send_verify.setClickable(true);
		}

		@Override
		public void onTick(long millisUntilFinished) {// 计时过程显示
			// Disabled on every tick, not just once, so the label stays locked for the whole run.
			tv_send_verify.setClickable(false);
			tv_send_verify.setText(millisUntilFinished / 1000 + "秒");
		}
	}
}
