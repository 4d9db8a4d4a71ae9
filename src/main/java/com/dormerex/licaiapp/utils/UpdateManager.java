/*
 * Asks the server whether a newer build exists and, if one does, offers the user a download link.
 * updateVersion reads the installed versionName and wraps it as JSON under key no. It posts that
 * JSON asynchronously as form field jsonstr and hands the reply text to dealResult. A state of 1
 * there opens a dialog that cannot be cancelled, and its confirm button opens the returned addr
 * link through ACTION_VIEW. Failures at every stage are only logged, so the user sees nothing when
 * the check fails.
 */
package com.dormerex.licaiapp.utils;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;

import com.dormerex.licaiapp.R;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.util.LogUtils;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class UpdateManager {


	public static void updateVersion(final Context mContext) {

		// If the package lookup fails this is an empty string, and the request still goes out with
		// it.
		String localVersion = getAppVersion(mContext);
		LogUtils.e("localVersion:" + localVersion);
		HttpUtils httpUtils = new HttpUtils();
		List<NameValuePair> pairs = new ArrayList<NameValuePair>();
		JSONObject object = new JSONObject();

		try {
			object.put("no",localVersion);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		NameValuePair pair = new BasicNameValuePair("jsonstr", object.toString());
		pairs.add(pair);
		RequestParams rp = new RequestParams();
		// The single jsonstr pair becomes the form body of the POST.
		rp.addBodyParameter(pairs);

		LogUtils.e("pairs:" + pairs.toString());

		httpUtils.send(HttpRequest.HttpMethod.POST,
				"https://licai.example/interface.php?action=andriodappup",
				rp,
				new RequestCallBack<String>() {

					@Override
					public void onFailure(HttpException error, String msg) {
						LogUtils.e(msg);
					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						LogUtils.e(responseInfo.result);
						// Showing a dialog needs a window, so mContext should be an Activity that
						// is still alive when the reply arrives.
						dealResult(mContext, responseInfo.result);
					}
				});

	}

	protected static void dealResult(final Context mContext, String result) {

		try {
			JSONObject jsonObject = new JSONObject(result);
			// optInt yields 0 when state is missing or not a number, so any reply without state 1
			// does nothing.
			int state = jsonObject.optInt("state");

			// optString yields an empty string when addr is absent.
			final String addr = jsonObject.optString("addr");

			if (state == 1) {  //进行版本更新
				updateDialog(mContext, addr);
				LogUtils.e("send broadcast ");
			}

		} catch (JSONException e) {
			e.printStackTrace();
		}


	}

	//版本更新对话框
	private static void updateDialog(final Context mContext, final String updateUrl) {
		AlertDialog.Builder builder = new AlertDialog.Builder(mContext, R.style.dialog);
		// Back-key presses and outside touches cannot close the dialog; only its two buttons can.
		builder.setCancelable(false);
		builder.setTitle("版本更新");
		builder.setMessage("您好，有新版本需要更新了");
		builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				//打开下载地址，系统自动选择浏览器进行打开操作
				Intent intent = new Intent(Intent.ACTION_VIEW);
				intent.setData(Uri.parse(updateUrl));
				// startActivity throws ActivityNotFoundException when no installed app can handle
				// the parsed link.
				mContext.startActivity(intent);
			}
		});
		builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		builder.create();
		builder.show();
	}

	//获取当前的程序版本
	private static String getAppVersion(Context mContext) {
		String versionName = "";
		try {
			PackageManager pm = mContext.getPackageManager();
			PackageInfo pInfo = pm.getPackageInfo(mContext.getPackageName(), 0);
			// The value is the versionName declared in the app's manifest.
			versionName = pInfo.versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return versionName;
	}
}
