/*
 * Runs a two-screen password reset in which this activity is launched twice. On the first screen
 * the user requests a verification code for a phone number and submits it. When the server answers
 * with state 1, the activity relaunches itself with flag incremented and the phone as extras, then
 * finishes. On the second screen flag is non-zero, so init reveals the ll_no_verify container and
 * keeps the phone, which the confirm button sends with the new password. Every request sets
 * parameters through static HttpUtil calls and gets its answer in HttpInterface.postResult, which
 * toasts the server's msg.
 */
package com.dormerex.licaiapp;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dormerex.licaiapp.utils.HttpInterface;
import com.dormerex.licaiapp.utils.HttpUtil;
import com.dormerex.licaiapp.utils.MyCount;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.umeng.analytics.MobclickAgent;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * ContentView names the layout that ViewUtils.inject applies in onCreate, which is why
 * setContentView is never called here.
 */
@ContentView(R.layout.activity_reset_password)
public class ResetPasswordActivity extends AppCompatActivity implements View.OnClickListener {
    @ViewInject(R.id.content_top_name)
    private
    TextView title;
    /**
     * Top-bar left button; init turns it into a back icon, and clicking it closes the screen.
     */
    @ViewInject(R.id.content_top_left_btn)
    private
    Button top_left_btn;
    //	手机号
    @ViewInject(R.id.reset_password_phone)
    private EditText phoneInput;
    //	发送验证码
    @ViewInject(R.id.tv_send_verify)
    private TextView send_verify;
    //	验证码
    @ViewInject(R.id.reset_password_verify)
    private EditText verifyNum;
    //	无验证码用户
    @ViewInject(R.id.regist_password_no)
    private TextView regist_password_no;
    //	新密码
    @ViewInject(R.id.reset_password_new_password)
    private EditText new_password;
    //	确认密码
    @ViewInject(R.id.reset_password_confirm_password)
    private EditText confirm_password;
    //	下一步
    @ViewInject(R.id.reset_password_next)
    private Button next;
    //	确认
    @ViewInject(R.id.reset_password_confirm)
    private Button confirm;
    /**
     * Container that stays hidden on the first screen and is made visible only when flag is
     * non-zero.
     */
    @ViewInject(R.id.ll_no_verify)
    private LinearLayout no_verify;
    //	当前步骤标记，非0表示已通过验证码验证
    private int flag;
    //	用于传递手机号
    private String phoneNum;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before init and setOnClickListener, since both dereference the injected views,
        // which are still null until this call.
        ViewUtils.inject(this);
        init();
        setOnClickListener();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Paired with onPageEnd and onPause in onPause, so each page start has a matching end for
        // the same page name.
        MobclickAgent.onPageStart("ResetPasswordActivity");
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("ResetPasswordActivity");
        MobclickAgent.onPause(this);
    }

    /**
     * Routes all five clickable views to the single onClick switch; next and confirm are wired on
     * both screens whether or not they are visible.
     */
    private void setOnClickListener() {
        send_verify.setOnClickListener(this);
        next.setOnClickListener(this);
        regist_password_no.setOnClickListener(this);
        top_left_btn.setOnClickListener(this);
        confirm.setOnClickListener(this);
    }

    private void init() {
        // Defaults to 0 when the extra is absent, which marks the first (code entry) screen; the
        // relaunch after a correct code passes 1.
        flag = getIntent().getIntExtra("flag", 0);
        title.setText(getResources().getString(R.string.reset_password));
        top_left_btn.setVisibility(View.VISIBLE);
        // Width and height come from the dimen20 resource, truncated to whole pixels by the int
        // cast.
        top_left_btn.setWidth((int) getResources().getDimension(R.dimen.dimen20));
        top_left_btn.setHeight((int) getResources().getDimension(R.dimen.dimen20));
        top_left_btn.setBackgroundResource(R.mipmap.ico_back);
        if (flag != 0) {
            no_verify.setVisibility(View.VISIBLE);
            // phoneNum is assigned only here, so on the first screen (flag 0) it stays null.
            phoneNum = getIntent().getStringExtra("phone");
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_send_verify:
                //发送验证码
                if (RegisterActivity.isMobileNO(phoneInput.getText().toString().trim())) {
                    // The countdown starts before the request is sent, with a total of 60 000 ms
                    // and a step of 1 000 ms, bound to the send-code view.
                    new MyCount(60 * 1000, 1000, send_verify, this).start();
                    //手机号码发送验证码
                    HttpUtil.clear();
                    // Request parameters are set through static HttpUtil calls rather than passed
                    // with the request, so each branch calls clear before setting its own phone
                    // and type.
                    HttpUtil.setRequestparams("phone",
                            phoneInput.getText().toString().trim());
                    HttpUtil.setRequestparams("type", 2);
                    HttpUtil.httpConnectFromNetNoDialog(getApplicationContext(),
                            "http://licai.example/interface.php?action=verify",
                            new HttpInterface() {
                                @Override
                                public void postResult(String result) {
                                    Log.i("验证码 ResetPasswordActivity", result);
                                    try {
                                        // Only msg is read here; a body that is not JSON or lacks
                                        // msg throws JSONException, which is logged and shows no
                                        // toast.
                                        JSONObject object = new JSONObject(result);

                                        String msg = object.getString("msg");
                                        Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_SHORT).show();
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                }
                            });
                } else {
                    Toast.makeText(getApplicationContext(), "手机号码有误", Toast.LENGTH_SHORT).show();
                }
                break;
            // Requires a non-empty phone and code and a phone accepted by
            // RegisterActivity.isMobileNO; otherwise no request is made and the combined error
            // toast is shown.
            case R.id.reset_password_next:
                //下一步
                if (!TextUtils.isEmpty(phoneInput.getText().toString().trim()) && !TextUtils.isEmpty(verifyNum.getText().toString().trim())
                        && RegisterActivity.isMobileNO(phoneInput.getText().toString().trim())) {
                    //验证验证码
                    HttpUtil.clear();
                    HttpUtil.setRequestparams("phone",
                            phoneInput.getText().toString().trim());
                    HttpUtil.setRequestparams("code", verifyNum.getText()
                            .toString().trim());
                    HttpUtil.httpConnectFromNetNoDialog(getApplicationContext(),
                            "http://licai.example/interface.php?action=checkverify",
                            new HttpInterface() {
                                @Override
                                public void postResult(String result) {
                                    Log.i("验证码验证  ResetPasswordActivity", result);
                                    try {
                                        JSONObject object = new JSONObject(result);
                                        int state = object.getInt("state");
                                        // Only state 1 moves on; any other state keeps this screen
                                        // open and just shows the server's msg.
                                        if (state == 1) {
                                            //  验证码正确进入下一个页面
                                            Intent intent = new Intent(getApplicationContext(), ResetPasswordActivity.class);
                                            // The pre-increment also changes this instance's flag,
                                            // but the instance finishes right after; from the
                                            // default 0 the new screen receives flag 1.
                                            intent.putExtra("flag", ++flag);
                                            // The phone is read again from the input when the
                                            // callback runs, so any edit made while waiting is
                                            // what gets passed on.
                                            intent.putExtra("phone", phoneInput.getText().toString().trim());
                                            startActivity(intent);
                                            finish();
                                        }
                                        // msg is toasted even after finish; the application
                                        // context keeps the toast usable once this activity is
                                        // gone.
                                        String msg = object.getString("msg");
                                        Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_SHORT).show();
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                }
                            });
                } else {
                    Toast.makeText(getApplicationContext(), "手机号码有误或者验证码有误", Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.regist_password_no:
                //  无验证码
                Intent intent = new Intent(getApplicationContext(), FeedBackActivity.class);

                // Users without a code are sent to the feedback screen, and this reset screen
                // closes.
                startActivity(intent);
                finish();
                break;
            // Checks run in order: both fields non-empty, equal after trimming, then length; each
            // failure shows its own toast and sends nothing.
            case R.id.reset_password_confirm:
                //  提交新密码
                if (!TextUtils.isEmpty(new_password.getText().toString().trim()) && !TextUtils.isEmpty(confirm_password.getText().toString().trim())) {
                    if (new_password.getText().toString().trim().equals(confirm_password.getText().toString().trim())) {
                        // The trimmed text must have at least 6 characters and the raw text at
                        // most 8, so 'abc123' passes, while 'abc12' (5) and any 9-character entry
                        // are rejected.
                        if (new_password.getText().toString().trim().length() >= 6 && new_password.getText().length() <= 8) {
                            //密码
                            HttpUtil.clear();
                            // The phone sent with the password is phoneNum from the intent extra,
                            // not the phone field on this screen.
                            HttpUtil.setRequestparams("password",
                                    new_password.getText().toString().trim());
                            //用户名
                            HttpUtil.setRequestparams("phone",
                                    phoneNum);

                            HttpUtil.httpConnectFromNetNoDialog(getApplicationContext(),
                                    "https://licai.example/interface.php?action=newpassword",
                                    new HttpInterface() {
                                        @Override
                                        public void postResult(String result) {
                                            Log.i("重置密码 ResetPasswordActivity ", result);
                                            try {
                                                JSONObject object = new JSONObject(result);
                                                int state = object.getInt("state");
                                                // State 1 closes the second screen; the msg toast
                                                // still follows for any state.
                                                if (state == 1) {
                                                    finish();
                                                }
                                                String msg = object.getString("msg");
                                                Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_SHORT).show();
                                            } catch (JSONException e) {
                                                e.printStackTrace();
                                            }
                                        }
                                    });
                        } else {
                            Toast.makeText(getApplicationContext(), "您输入的密码过长或过短", Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        //  两次输入密码不同
                        Toast.makeText(getApplicationContext(), "两次输入密码不一致", Toast.LENGTH_SHORT).show();
                    }
                } else {
                    //  密码空
                    Toast.makeText(getApplicationContext(), "密码不能为空", Toast.LENGTH_SHORT).show();
                }
                break;
            // Back button: closes the screen without sending anything.
            case R.id.content_top_left_btn:
                //返回
                finish();
                break;
            default:
                break;
        }
    }
}
