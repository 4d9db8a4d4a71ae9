/*
 * Shown after a forgotten-password request, it tells the user which address will get the mail,
 * taking that address from the "email_addr" extra. Cancel closes the screen, and the mail button
 * opens a web address built from the email's domain. Resend posts the address to the lostpassword
 * endpoint in the background and opens ResetPasswordActivity right away, without waiting for the
 * reply. The reply's status code, 1, 2 or 3, picks a toast message.
 */
package com.dormerex.licaiapp;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.dormerex.licaiapp.utils.NetworkHandle;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class PasswordActivity extends Activity implements View.OnClickListener {

	
	private Button pass_cancel_but=null;
	private TextView pass_email_text=null;
	private Button pass_sendagain_but=null;
	private Button pass_login_email_but=null;
	
	private String email=null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_pass_forget);
		pass_cancel_but=(Button) findViewById(R.id.pass_cancle);
		pass_cancel_but.setOnClickListener(this);
		pass_email_text=(TextView) findViewById(R.id.pass_email);
		pass_sendagain_but=(Button) findViewById(R.id.pass_sendagain);
		pass_sendagain_but.setOnClickListener(this);
		pass_login_email_but=(Button) findViewById(R.id.pass_login_email);
		pass_login_email_but.setOnClickListener(this);
		
		email=pass_email_text.getText().toString();
		// The extra replaces the text read just above; it is null if the extra was not passed.
		email=getIntent().getStringExtra("email_addr");
		pass_email_text.setText("您的邮箱"+email+"会收到一条含有激活信息的邮件");
		
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Paired with the calls in onPause so the analytics page time covers only while the screen
		// is visible.
		MobclickAgent.onPageStart("PasswordActivity");
		MobclickAgent.onResume(this);
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("PasswordActivity");
		MobclickAgent.onPause(this);
	}

	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.pass_cancle:
			finish();
			break;
		case R.id.pass_login_email:
			Uri uri=Uri.parse("http://mail."+email.substring(email.indexOf("@")+1));
			Intent it=new Intent(Intent.ACTION_VIEW,uri);
			startActivity(it);
			break;
		case R.id.pass_sendagain:
			SendEmailAsyncTask sendemail=new SendEmailAsyncTask();
			// The task runs on its own while the reset screen opens at once, so its toast may
			// appear over that screen.
			sendemail.execute(email);
			Intent resetIntent=new Intent(this,ResetPasswordActivity.class);
			startActivity(resetIntent);
			break;

		default:
			break;
		}
		
	}
	
	/**
	 * Shows a progress dialog, posts the address off the main thread, then reports the status on
	 * the main thread.
	 */
	private class SendEmailAsyncTask extends AsyncTask<String, Void, String> {
		private ProgressDialog dialog;
		@Override
		protected void onPreExecute() {
			dialog = NetworkHandle.getProgressDialog(PasswordActivity.this, getString(R.string.submiting));
			dialog.show();
		}
		@Override
		protected String doInBackground(String... params) {
			NameValuePair param1 = new BasicNameValuePair("jsonstr","{\"email\":"+JSONObject.quote(params[0])+"}");
			Log.i("Password", "{\"email\":"+JSONObject.quote(params[0])+"}");
			List<NameValuePair> params2 = new ArrayList<NameValuePair>();
			params2.add(param1);
			return NetworkHandle
					.requestBypost(
							params2,
							"http://api.example/interface.php?action=lostpassword");
		}
		@Override
		protected void onPostExecute(String result) {
			// The dialog is closed before parsing, so it also goes away when the reply cannot be
			// read.
			dialog.cancel();
			
			try {
				JSONObject jsonObject=new JSONObject(result);
				Log.i("Password", ""+result);
				String status=jsonObject.getString("status");
				// Any other status shows nothing, and a reply that is not JSON is only printed.
				if (status.equals("1")) {
					 showMessage(getString(R.string.emailstate1));
				}
				else if (status.equals("2")) {
					showMessage(getString(R.string.emailstate2));
				}
				else if (status.equals("3")) {
					showMessage(getString(R.string.emailstate3));
				}
				
			} catch (JSONException e) {
				e.printStackTrace();
			}
		
		}
		
		private void showMessage(String string){
		   Toast.makeText(PasswordActivity.this, string, Toast.LENGTH_LONG).show();
		 }
		}
	

}
