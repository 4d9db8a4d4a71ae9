/*
 * Settings screen that shows the cache size, clears cached files behind a progress dialog, toggles
 * push quiet hours, checks a server for a newer version, and opens the about page or the store
 * listing. initText sums file sizes in Constant.FILEPATH on a worker thread and posts the label to
 * the UI thread; deleteFile calls it again after deleting so the label refreshes. The max field is
 * set by deleteFile before its worker starts and is read by both that worker and the UI Handler.
 * UpdateTask reads the installed version in onPreExecute, posts it in doInBackground, and parses
 * the reply in onPostExecute.
 */
package com.dormerex.licaiapp;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.CompoundButton;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import cn.jpush.android.api.JPushInterface;

import com.dormerex.licaiapp.model.Constant;
import com.dormerex.licaiapp.utils.NetworkHandle;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class SystemsetActivity extends Activity {
	/**
	 * Number of files in the current clear-cache run, used as loop bound and percentage divisor;
	 * zero until deleteFile runs.
	 */
	private int max=0;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_system_set);
		findViewById(R.id.top_right_btn).setVisibility(View.GONE);
		((TextView)findViewById(R.id.top_text)).setText("系统设置");
		initToggleButton();
		// The cache label is filled in later from a background thread, so the screen appears
		// before the directory is scanned.
		initText();
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("SystemsetActivity");
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("SystemsetActivity");
		MobclickAgent.onPause(this);
		
	}
	
	private void initText(){
		new Thread(new Runnable() {
			String sizeText;
			@Override
			public void run() {
				long size=0;
				File file=new File(Constant.FILEPATH);
				String[] fileNames=file.list();
				// list() returns null when the directory is absent; size then stays 0 and the
				// label reads "0.00M". Only direct entries are summed; nothing recurses into
				// subdirectories.
				if (fileNames!=null) {
					for(int i=0;i<fileNames.length;i++){
						File f=new File(Constant.FILEPATH+File.separator+fileNames[i]);
						size+=f.length();
					}
				}
				DecimalFormat df=new DecimalFormat("#.00");
				// Divides by 1024*1024 to get megabytes, e.g. 524288 bytes gives 0.5.
				double result=size/1048576.0;
				// The "#.00" pattern drops the leading zero below 1 (0.5 formats as ".50"), so "0"
				// is prefixed to give "0.50M".
				if (result<1) {
					 sizeText="0"+df.format(result)+"M";
				}else {
					 sizeText=df.format(result)+"M";
				}
				// Views may only be touched on the main thread, so the text is set through
				// runOnUiThread.
				runOnUiThread(new Runnable() {
					
					@Override
					public void run() {
						((TextView)findViewById(R.id.click002)).setText("清除缓存 ("+sizeText+")");
					}
				});
			}
		}).start();
	}
	
	private void initToggleButton(){
		ToggleButton btn=(ToggleButton) findViewById(R.id.toggleButton1);
		final SharedPreferences preferences=getSharedPreferences("biobank", MODE_PRIVATE);
		// The stored state is restored before the listener is attached, so restoring it does not
		// call setPushTime again.
		btn.setChecked(preferences.getBoolean("nodisturbing", false));
		btn.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				// Days 1 to 7 cover the whole week, so only the hour range differs between the two
				// branches.
				Set<Integer> days=new HashSet<Integer>();
				days.add(1);
				days.add(2);
				days.add(3);
				days.add(4);
				days.add(5);
				days.add(6);
				days.add(7);
				// do-not-disturb limits pushes to 8:00-21:00, otherwise all day
				if (isChecked) {
					JPushInterface.setPushTime(getApplicationContext(), days, 8, 21);
				}else {
					// Hours 0 to 24 allow pushes at any time.
					JPushInterface.setPushTime(getApplicationContext(), days, 0, 24);
				}
				SharedPreferences.Editor editor=preferences.edit();
				editor.putBoolean("nodisturbing", isChecked);
				// commit writes synchronously, on the UI thread.
				editor.commit();
			}
		});
	}
	
	public void onTopClick(View view) {
		switch (view.getId()) {
		case R.id.top_left_btn:
			finish();
			break;
		}
	} 

	public void onViewClick(View view) {
		switch (view.getId()) {
		case R.id.item01:
			new UpdateTask().execute();
			break;
		case R.id.item02:
			// The listing is taken now and the dialog callback deletes exactly these names.
			final File file=new File(Constant.FILEPATH);
			final String[] files=file.list();
			// A null or empty listing only shows a toast; no dialog opens.
			if (files!=null && files.length>0) {
				new AlertDialog.Builder(this).setMessage("确定清空缓存?")
						.setNegativeButton(android.R.string.cancel, null)
						.setPositiveButton(getResources().getString(android.R.string.ok), new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.cancel();
						deleteFile(files);
					}
				}).show();
			}else {
				Toast.makeText(getApplicationContext(), "当前没有缓存!", Toast.LENGTH_SHORT).show();
			}
			break;
		case R.id.item_bottom_01:
			Intent intent1=new Intent(this,AboutActivity.class);
			startActivity(intent1);
			break;
		case R.id.item_bottom_02:
			Intent intent=new Intent(Intent.ACTION_VIEW);
			// The market: URI asks an installed store app to show this package's page.
			intent.setData(Uri.parse("market://details?id="+ getPackageName()));
			startActivity(intent);
			break;
		}
	}
	
	@SuppressLint("HandlerLeak")
	private void deleteFile(final String[] files){
		// Set before the worker starts so the loop and the handler share the same count.
		max=files.length;
		final Dialog dialog=new Dialog(this);
		setDialog(dialog);
		dialog.show();
		final ProgressBar pb=(ProgressBar) dialog.findViewById(R.id.pb);
		final TextView pb_text=(TextView) dialog.findViewById(R.id.pb_text);
		pb.setMax(max);
		// Created on the UI thread, so handleMessage runs there and may update the bar and text.
		final Handler handler=new Handler(){
			
			@Override
			public void handleMessage(android.os.Message msg) {
				pb.setProgress(msg.what);
				// Integer percentage, e.g. max 8 and progress 3 gives 300/8 = 37%.
				pb_text.setText("已清除："+msg.what*100/max+"%");
				// Only the message sent after the loop carries max, so it alone closes the dialog
				// and shows the toast.
				if (msg.what==max) {
					dialog.cancel();
					Toast.makeText(getApplicationContext(), "恭喜缓存清除完成!", Toast.LENGTH_SHORT).show();
				}
			};
		};
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				for(int i=0;i<max;i++){
					File f=new File(Constant.FILEPATH+File.separator+files[i]);
					f.delete();
					android.os.Message m=new android.os.Message();
					// Posts the loop index after each deletion, so within the loop progress
					// reaches at most max-1.
					m.what=i;
					handler.sendMessage(m);
				}
				android.os.Message m=new android.os.Message();
				m.what=max;
				handler.sendMessage(m);
				// Rescans the directory so the label shows what remains.
				initText();
			}
		}).start();
	}
	
	private void setDialog(Dialog dialog){
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.dialog_delete_file);
		Window window=dialog.getWindow();
		WindowManager.LayoutParams params=window.getAttributes();
		DisplayMetrics dm=new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		// Dialog takes 70% of screen width, e.g. 756 pixels on a 1080-pixel screen.
		params.width=(int) (dm.widthPixels*0.7);
		params.height=WindowManager.LayoutParams.WRAP_CONTENT;
		window.setAttributes(params);
		dialog.setCancelable(true);
		// Back can dismiss the dialog, but a tap outside it cannot.
		dialog.setCanceledOnTouchOutside(false);
	}
	
	private class UpdateTask extends AsyncTask<String, Void, String>{
		
		private ProgressDialog dialog;
		/**
		 * Filled in onPreExecute on the UI thread and read in doInBackground on the worker.
		 */
		PackageInfo info=null;
		@Override
		protected void onPreExecute() {
			dialog=NetworkHandle.getProgressDialog(SystemsetActivity.this, "正在检查更新...");
			dialog.show();
			try {
				info = getPackageManager().getPackageInfo(getPackageName(), PackageManager.GET_CONFIGURATIONS);
			} catch (PackageManager.NameNotFoundException e) {
				e.printStackTrace();
			} 
		}
		
		@Override
		protected String doInBackground(String... params) {
			// The version code is sent as a JSON string in the "jsonstr" form field, e.g. code 12
			// gives {"no":"12"}.
			NameValuePair pair1=new BasicNameValuePair("jsonstr", "{\"no\":\""+info.versionCode+"\"}");
			List<NameValuePair> list=new ArrayList<NameValuePair>();
			list.add(pair1);
			return NetworkHandle.requestBypost(list, "https://update-server.example/interface.php?action=up");
		}
		
		@Override
		protected void onPostExecute(String result) {
			dialog.cancel();
			try {
				JSONObject object=new JSONObject(result);
				// A "result" of "1" offers the update at the "addr" value; any other value shows
				// the up-to-date toast.
				if (object.getString("result").equals("1")) {
					showDialog(object.getString("addr"));
				}else {
					Toast.makeText(getApplicationContext(), "当前为最新版本!", Toast.LENGTH_SHORT).show();
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		
		private void showDialog(final String url){
			new AlertDialog.Builder(SystemsetActivity.this).setMessage("检测到新版本,是否立即安装?")
					.setNegativeButton(android.R.string.cancel, null)
					.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which) {
					// ACTION_VIEW hands the address to whichever app handles that URI.
					Intent intent=new Intent();
					intent.setAction(Intent.ACTION_VIEW);
					intent.setData(Uri.parse(url));
					startActivity(intent);
				}
			}).show();
		}
	}
	
	
}
