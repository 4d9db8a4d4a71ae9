/*
 * Collects a nickname and password to finish registration. The phone number and verification code
 * arrive as intent extras from the previous step. The sign button checks that fields are filled,
 * then the lengths, then that the passwords match, before passing everything to RegisterConnect
 * with this activity as the RegisterInfoCallback. On a state-1 reply, the user's uid, username,
 * nickname and the current date are saved through SharedPreferencesUtil. A "finish" Update is
 * posted on the "login" tag, then the screen closes.
 */
package com.dormerex.licaiapp;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.InputFilter;
import android.text.Spanned;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.dormerex.licaiapp.listener.RegisterConnect;
import com.dormerex.licaiapp.listener.RegisterInfoCallback;
import com.dormerex.licaiapp.model.Update;
import com.dormerex.licaiapp.utils.SharedPreferencesUtil;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;
import org.simple.eventbus.EventBus;

public class RegistInfoActivity extends AppCompatActivity implements CompoundButton.OnCheckedChangeListener, View.OnClickListener, RegisterInfoCallback {

    @ViewInject(R.id.checkbox)
    private CheckBox checkBox;
    @ViewInject(R.id.btn_sign)
    private Button btn_sign;

    @ViewInject(R.id.toolbar)
    private Toolbar toolbar;
    @ViewInject(R.id.tv_rule)
    private TextView tv_rule;

    @ViewInject(R.id.et_nike_name)
    private EditText ed_nike_name ;
    @ViewInject(R.id.et_password)
    private EditText et_password ;
    @ViewInject(R.id.et_verify_password)
    private EditText et_verify_password ;

    private String phone_number, verify_number;
    private SharedPreferencesUtil sp;
    private RegisterConnect connect = new RegisterConnect();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_regist_info);
        ViewUtils.inject(this);
        // The listener is attached before setChecked(true) below so that ticking the box also runs
        // setBtnState through onCheckedChanged.
        checkBox.setOnCheckedChangeListener(this);
        btn_sign.setOnClickListener(this);
        setBtnState(false);//checkbox初始为未选中状态，初始化button不可以点击
        // Assumes the starting intent carries extras; a null bundle would throw here.
        Bundle bundle = getIntent().getExtras();
        phone_number = bundle.getString("phone_number");
        verify_number = bundle.getString("verify_number");
        sp = new SharedPreferencesUtil(getApplicationContext());
        EventBus.getDefault().register(this);
        checkBox.setChecked(true);
        setBtnState(true);
        tv_rule.setOnClickListener(this);
        initToolbar();
        // The emoji filter is set on the nickname and first password fields only.
        ed_nike_name.setFilters(emojiFilters);
        et_password.setFilters(emojiFilters);
    }


    private void initToolbar() {
        toolbar.setTitle("");
        setSupportActionBar(toolbar);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }

    private void setBtnState(boolean state) {
        if (!state) {
            //设为不可点击
            btn_sign.setEnabled(false);
            btn_sign.setBackgroundColor(getResources().getColor(R.color.gray));
        } else {
            //设为可点击
            btn_sign.setEnabled(true);
            btn_sign.setBackgroundResource(R.drawable.btn_login_select);
        }

    }
    /**
     * 屏蔽emoji表情字符，仅屏蔽输入
     */
    private static InputFilter emojiFilter = new InputFilter() {

        Pattern emoji = Pattern.compile("[\ud83c\udc00-\ud83c\udfff]|[\ud83d\udc00-\ud83d\udfff]|[\u2600-\u27ff]",
                Pattern.UNICODE_CASE | Pattern.CASE_INSENSITIVE);

        @Override
        public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
            Matcher emojiMatcher = emoji.matcher(source);
            if (emojiMatcher.find()) {
                return "";
            }
            return null;
        }
    };

    public static InputFilter[] emojiFilters = new InputFilter[]{emojiFilter};


    /**检验输入昵称的长度*/
    boolean isNickNameLengthValid(){
        // Counts UTF-16 chars after trimming: "abc" (3) fails, "abcd" (4) passes, and 16 chars
        // fail.
        return getNickName().length() <= 15 && getNickName().length() >= 4;

    }
    /**检验输入密码的长度*/
    boolean isPasswordLengthValid(){
        // Accepts 6 to 8 chars after trimming, so "12345" and "123456789" both fail.
        return getPassword().length() <= 8 && getPassword().length() >= 6;

    }
    /**检验密码输入的一致性*/
    boolean isPasswordConfirmed(){
        // Compares trimmed values, so surrounding spaces in either field are ignored.
        return getPassword().equals(getVerifyPassword());
    }

    String getNickName(){
        return  ed_nike_name.getText().toString().trim();
    }
    String getPassword(){
        return  et_password.getText().toString().trim();
    }
    String getVerifyPassword(){
        return  et_verify_password.getText().toString().trim();
    }

    @Override
    public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
        // Keeps the sign button enabled only while the agreement box is ticked.
        setBtnState(isChecked);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.tv_rule:
                startActivity(new Intent(this,SpeechRuleActivity.class));
                break;
            case R.id.btn_sign:
                //做对应的处理
                Log.e("nickname", getNickName());

                // Empty fields are reported before length, so a blank form gets only the "fill in
                // everything" toast.
                if (getNickName().equals("") || getPassword().equals("") || getVerifyPassword().equals("")) {

                    Toast.makeText(this, "请完整填写资料！", Toast.LENGTH_SHORT).show();
                } else if (!isNickNameLengthValid()) {
                    //昵称过长或过短，请修改后重试

                    Toast.makeText(this, "昵称输入不合规范，请修改后重试！", Toast.LENGTH_SHORT).show();
                } else if (!isPasswordLengthValid()) {
                    //密码过长或过短，请修改后重试
                    Toast.makeText(this, "密码过长或过短，请修改后重试！", Toast.LENGTH_SHORT).show();
                } else if (!isPasswordConfirmed()) {
                    //两次输入密码不一致，请修改后重试。
                    Toast.makeText(this, "两次输入密码不一致，请修改后重试！", Toast.LENGTH_SHORT).show();
                }else if (isNickNameLengthValid() && isPasswordLengthValid() && isPasswordConfirmed()){
                    //可以发送服务器了。
                    connect.register(phone_number,getNickName(),getPassword(),verify_number,this);
                }
                break;

        }
    }

    @Override
    public void onRegisterInfoSuccess(String success) {
        // Expects a JSON reply with "state" and "msg". On state 1 it also needs "uid", "username"
        // and "nickname"; a missing key throws JSONException, which is only printed.
        try {
            JSONObject object = new JSONObject(success);
            int state = object.getInt("state");
            if (state == 1) {
               sp.setUid(object.getString("uid"));
                sp.setUsername(object.getString("username"));
                sp.setNickname(object.getString("nickname"));
               SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
                // The registration date is the device's current date formatted as yyyy-MM-dd, e.g.
                // 2024-03-05.
                sp.setRegDate(sdf.format(new Date()));
                // The "login" tag lets subscribers of that tag close the earlier login screens as
                // well.
                EventBus.getDefault().post(new Update("finish"), "login");

                this.finish();
            }
            // The server message is toasted for every state. It uses the application context, so
            // it still appears after finish().
            Toast.makeText(getApplicationContext(), object.getString("msg"), Toast.LENGTH_SHORT).show();
        } catch (JSONException ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public void onRegisterInfoFail(String fail) {
        // Any failure reported by RegisterConnect gets the same network-error toast; the fail text
        // is not shown.
        Toast.makeText(this, "网络链接失败，请稍后重试", Toast.LENGTH_SHORT).show();

    }

    @Override
    protected void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }
}
