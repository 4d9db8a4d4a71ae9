/*
 * Settings screen with one switch that controls whether market data refreshes when the device is
 * not on Wi-Fi, stored through SharedPreferencesUtil. The switch starts from the stored value.
 * Each toggle moves the switch, saves the new value and shows a toast. Both back images close the
 * screen, and onResume and onPause report the page to the analytics agent.
 */
package com.dormerex.licaiapp;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.dormerex.licaiapp.listener.OnStateChangedListener;
import com.dormerex.licaiapp.ui.SwitchView;
import com.dormerex.licaiapp.utils.SharedPreferencesUtil;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.umeng.analytics.MobclickAgent;

public class NetControlActivity extends Activity implements View.OnClickListener {

    @ViewInject(R.id.iv_ex_back)
    private ImageView mBack;
    @ViewInject(R.id.iv_ex_back_bg)
    private ImageView mBackBg;
    @ViewInject(R.id.tv_ex_title)
    private TextView mTitle;


    @ViewInject(R.id.switchview)
    private SwitchView mSwitchView;

    private SharedPreferencesUtil sp;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_net_control);
        // Injection must come before the setText and listener calls below, which use the injected
        // views.
        ViewUtils.inject(this);
        mTitle.setText("网络设置");
        sp=new SharedPreferencesUtil(getApplicationContext());
        initClick();

        mSwitchView.setState(sp.getIsRefreshInNoWIFI());    // 开始状态取存储的值
        // Each callback moves the switch with toggleSwitch and then saves the matching flag, so
        // the stored value follows every toggle the user makes.
        mSwitchView.setOnStateChangedListener(new OnStateChangedListener() {
            @Override
            public void toggleToOn(View view) {
                // 切换到开启状态
                mSwitchView.toggleSwitch(SwitchView.STATE_SWITCH_ON);
                sp.setIsRefreshInNoWIFI(true);
                Toast.makeText(getApplicationContext(),"非WIFI环境刷新行情开启",Toast.LENGTH_SHORT).show();
            }

            @Override
            public void toggleToOff(View view) {
                // 切换到关闭状态
                mSwitchView.toggleSwitch(SwitchView.STATE_SWITCH_OFF);
                sp.setIsRefreshInNoWIFI(false);
                Toast.makeText(getApplicationContext(), "非WIFI环境刷新行情关闭", Toast.LENGTH_SHORT).show();
            }
        });
    }

    private void initClick() {
        mBack.setOnClickListener(this);
        mBackBg.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            // The arrow and its background share one action, so tapping either one closes the
            // screen.
            case R.id.iv_ex_back_bg:
            case R.id.iv_ex_back:
                finish();
                break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        //友盟统计
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        //友盟统计
        MobclickAgent.onPause(this);
    }

}
