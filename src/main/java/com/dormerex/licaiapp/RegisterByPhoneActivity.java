/*
 * Runs the first step of phone sign-up. It checks an 11-character phone number, has
 * RegisterConnect send an SMS code while a MyCount countdown runs on the send label, and then
 * passes the phone and a 4-character code to RegistInfoActivity. Send results come back through
 * the RegisterByMessgeCallback methods. A verify reply with state 1 opens ResetPasswordActivity
 * instead. The screen subscribes to EventBus from onCreate to onDestroy, and a "login"-tagged
 * Update of "finish" closes it.
 */
package com.dormerex.licaiapp;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.dormerex.licaiapp.listener.RegisterByMessgeCallback;
import com.dormerex.licaiapp.listener.RegisterConnect;
import com.dormerex.licaiapp.listener.RegisterVerifyCallback;
import com.dormerex.licaiapp.model.Update;
import com.dormerex.licaiapp.utils.MyCount;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

import org.json.JSONException;
import org.json.JSONObject;
import org.simple.eventbus.EventBus;
import org.simple.eventbus.Subscriber;
import org.simple.eventbus.ThreadMode;

public class RegisterByPhoneActivity extends AppCompatActivity implements View.OnClickListener, RegisterByMessgeCallback, RegisterVerifyCallback {

    /**
     * Filled by ViewUtils.inject in onCreate through these annotations; every helper below reads
     * them, so they are null until then.
     */
    @ViewInject(R.id.et_phone_number)
    private EditText et_phone_number;
    @ViewInject(R.id.et_verify_number)
    private EditText et_verify_number;
    @ViewInject(R.id.tv_send_verify)
    private TextView tv_send_verify;
    @ViewInject(R.id.btn_next)
    private Button btn_next;
    @ViewInject(R.id.toolbar)
    private Toolbar toolbar;
    private String CONST_ENTER_PHONE_NUMBER = "请输入正确的手机号";
    private String CONST_PHONE_NOT_NULL = "手机号不能为空";
    /**
     * One instance serves every send; getMessage reports back to this activity as its callback.
     */
    private RegisterConnect connect = new RegisterConnect();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register_by_phone);
        // Injection must come before setOnClickListener and setToolbar, because both dereference
        // injected fields.
        ViewUtils.inject(this);
        setOnClickListener();
        setToolbar();
        // Paired with unregister in onDestroy so the bus stops delivering to a destroyed activity.
        EventBus.getDefault().register(this);
    }
    void setOnClickListener() {
        tv_send_verify.setOnClickListener(this);
        btn_next.setOnClickListener(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    void setToolbar() {
        // An empty title hides the default action bar text, and the navigation icon closes the
        // screen.
        toolbar.setTitle("");
        setSupportActionBar(toolbar);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }

    boolean isPhoneNumber() {
        // Checks only the trimmed length: any 11 characters pass, with no digit or prefix rule.
        return getPhoneNumber().length() == 11;
    }

    boolean checkPhoneNotNull() {
        return getPhoneNumber().length() > 0;
    }

    String getPhoneNumber() {
        return et_phone_number.getText().toString().trim();
    }

    String getVerifyNumber() {
        return et_verify_number.getText().toString().trim();
    }

    boolean checkVerifyNumberNotNull() {
        return getVerifyNumber().length() > 0;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.tv_send_verify:
                // The empty check comes first, so a blank field shows the "cannot be empty"
                // message rather than "enter a correct number".
                if (checkPhoneNotNull()) {
                    if (isPhoneNumber()) {
                        Log.e("phonenumber",getPhoneNumber());
                        // A new countdown is created on each valid send, using the same 60000 ms
                        // and 1000 ms values as the registration screen.
                        new MyCount(60000, 1000, tv_send_verify,this).start();
                        connect.getMessage(getPhoneNumber(), this);
                    } else {
                        Toast.makeText(this, CONST_ENTER_PHONE_NUMBER, Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Toast.makeText(this, CONST_PHONE_NOT_NULL, Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.btn_next:
                // All four conditions must hold. The else branch repeats the checks in the same
                // order, so only the first failure is reported: phone "13812345678" with code
                // "12345" reaches the last branch and shows the wrong-code toast.
                if(checkPhoneNotNull()&&isPhoneNumber()&&checkVerifyNumberNotNull()&&getVerifyNumber().length()==4){
                    Intent intent=new Intent(getApplicationContext(),RegistInfoActivity.class);
                    intent.putExtra("verify_number",getVerifyNumber());
                    intent.putExtra("phone_number",getPhoneNumber());
                    startActivity(intent);
                }else{
                    if (!checkPhoneNotNull()) {
                        Toast.makeText(this, "请输入手机号", Toast.LENGTH_SHORT).show();
                    } else if (!isPhoneNumber()) {
                        Toast.makeText(this, "请输入正确的手机号", Toast.LENGTH_SHORT).show();
                    } else if (!checkVerifyNumberNotNull()) {
                        Toast.makeText(this, "请输入验证码", Toast.LENGTH_SHORT).show();

                    } else if (getVerifyNumber().length() != 4) {
                        Toast.makeText(this, "请输入正确的验证码！", Toast.LENGTH_SHORT).show();
                    }
                }
                break;
            default:
                break;
        }
    }


    @Override
    public void onRegisterByMessageSuccess(String success) {
        Log.e("success1", success);
        try {
            // The server reply is JSON whose "msg" is shown; unparsable text only prints a stack
            // trace.
            JSONObject object = new JSONObject(success);
            Toast.makeText(getApplicationContext(),object.getString("msg"),Toast.LENGTH_SHORT).show();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Receives only Update events posted with the tag "login". ASYNC mode runs it off the main
     * thread. Any value other than "finish" just logs.
     */
    @Subscriber(mode = ThreadMode.ASYNC, tag = "login")
    private void updateWithTag(Update update) {
        if(update.getUpdate().equals("finish")){
            finish();
        }
        Log.e("login","lign");
    }
    @Override
    public void onRegisterByMessageFail(String fail) {
        Toast.makeText(this, "验证码发送失败，请稍后重试", Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onRegisterVerifySuccess(String success) {
        Log.e("hss", success);
        try {
            JSONObject object = new JSONObject(success);
            // state 1 opens ResetPasswordActivity with the phone and code read from the fields
            // now. The server's "msg" is toasted on every parsed reply.
            if (object.getInt("state") == 1) {
                Intent intent=new Intent(getApplicationContext(),ResetPasswordActivity.class);
                intent.putExtra("verify_number",getVerifyNumber());
                intent.putExtra("phone_number",getPhoneNumber());
                startActivity(intent);
            }
            Toast.makeText(getApplicationContext(), object.getString("msg"), Toast.LENGTH_SHORT).show();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onRegisterVerifyFail(String fail) {
        Toast.makeText(this, "网络出现异常。", Toast.LENGTH_SHORT).show();
    }
}
