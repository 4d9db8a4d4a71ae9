/*
 * Collects feedback text, adds the app's version name and posts it as the content parameter
 * through HttpUtil; postResult receives the reply through HttpInterface, shows a toast and closes
 * the screen. Umeng page tracking is paired with onResume and onPause.
 */
package com.dormerex.licaiapp;

import android.app.Activity;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.dormerex.licaiapp.utils.HttpInterface;
import com.dormerex.licaiapp.utils.HttpUtil;
import com.dormerex.licaiapp.utils.JsonUtil;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.util.LogUtils;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.umeng.analytics.MobclickAgent;

import im.yixin.sdk.util.StringUtil;

import org.json.JSONObject;

@ContentView(R.layout.activity_feedback)
public class FeedBackActivity extends Activity implements HttpInterface {

	@ViewInject(R.id.editText)
	private EditText editText;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ViewUtils.inject(this);
	}

	/**
	 * textView goes back and textView1 sends; other ids are ignored.
	 */
	@OnClick({ R.id.textView, R.id.textView1 })
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.textView:
			this.onBackPressed();
			break;
		// 发送信息
		case R.id.textView1:
			sendMessage();
			break;
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// 统计开始
		MobclickAgent.onPageStart("FeedBackActivity");
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		// 统计结束
		MobclickAgent.onPageEnd("FeedBackActivity");
		MobclickAgent.onPause(this);
	}

	/**
	 * 发送消息。向服务器发数据
	 */
	private void sendMessage() {
		String message = editText.getText().toString();
		// Blank input only shows a toast and sends nothing.
		if (StringUtil.isBlank(message)) {
			Toast.makeText(this, "请填写您的意见", Toast.LENGTH_SHORT).show();
		} else {
			String versioncode = "";
			try {
				// If the lookup throws, versioncode stays empty and only the label is appended.
				versioncode = getVersionName();// 获取版本号
			} catch (Exception e) {
				e.printStackTrace();
			}
			message += "版本号：" + versioncode;
			// HttpUtil is used through static calls, so clear runs before content is set for this
			// request.
			HttpUtil.clear();
			HttpUtil.setRequestparams("content", message);
			HttpUtil.httpConnectFromNet(this,
					"http://api.licai.example/interface.php?action=addopinion",
					this);
		}
	}

	@Override
	public void postResult(String result) {
		LogUtils.e(result);
		JSONObject jsonObject = JsonUtil.getJSONObject(result);
		// state 1 means success and anything else means failure; the screen finishes in both
		// cases.
		if (jsonObject.optInt("state") == 1) {
			Toast.makeText(this, "提交成功", Toast.LENGTH_SHORT).show();
		} else {
			Toast.makeText(this, "提交失败", Toast.LENGTH_SHORT).show();
		}
		finish();
	}

	private String getVersionName() throws Exception {
		// 获取packagemanager的实例
		PackageManager packageManager = getPackageManager();
		// getPackageName()是当前应用的包名
		PackageInfo packInfo = packageManager.getPackageInfo(getPackageName(),
				0);
		return packInfo.versionName;
	}
}
