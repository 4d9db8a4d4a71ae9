/*
 * Sets up process-wide services when the application starts and exposes them statically: the
 * application context, a push client, an init service and a Volley request queue. onCreate must
 * run before getContext, requestQueue or Logout are used, since they read the static fields it
 * fills.
 */
package com.dormerex.licaiapp.app;

import android.app.Application;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import cn.jpush.android.api.JPushInterface;

import com.dormerex.licaiapp.InitAppService;
import com.dormerex.licaiapp.R;
import com.dormerex.licaiapp.model.Constant;
import com.dormerex.licaiapp.utils.SharedPreferencesUtil;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class App extends Application {

	private static Context context;

	public static RequestQueue requestQueue;

	@Override
	public void onCreate() {
		super.onCreate();

		// Kept in a static field so that static helpers such as Logout can build preferences
		// without being passed a Context.
		context = getApplicationContext();
		JPushInterface.setDebugMode(false);
		JPushInterface.init(this);
		InitAppService.start(context);

		requestQueue = Volley.newRequestQueue(this);
		requestQueue.start();
	}

	public static Context getContext() {
		return context;
	}

	public void createFile() {
		Bitmap bitmap = BitmapFactory.decodeResource(getResources(),
				R.drawable.logo);
		Log.e("bitmap", bitmap.toString());
		// 创建一个文件
		File file = new File(Constant.filename);
		// An existing file is left untouched, so the logo is written only when no file is at that
		// path yet.
		if (!file.exists()) {
			dumpFile(bitmap);
		}
	}

	/** 写到文件 */
	private void dumpFile(Bitmap bitmap) {
		if (bitmap != null) {
			FileOutputStream fos = null;
			try {
				fos = new FileOutputStream(Constant.filename);
				// PNG is lossless, so the quality value 100 has no effect on the output.
				bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} finally {
				if (fos != null) {
					try {
						fos.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
		}
	}

	// 退出登录
	public static void Logout() {
		SharedPreferencesUtil util = new SharedPreferencesUtil(context);
		util.setUid("");
		util.setNickname("");
		util.setUsername("");
		// Clearing the login state also marks the next login as a first login.
		util.setIsLogin(false);
		util.setIsFirstLogin(true);
	}

}
