package com.dormerex.licaiapp;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.onekeyshare.OnekeyShare;
import cn.sharesdk.wechat.friends.Wechat;

import com.dormerex.licaiapp.app.App;
import com.dormerex.licaiapp.fragment.Fragment_Communication;
import com.dormerex.licaiapp.fragment.FragmentMainPageFragment;
import com.dormerex.licaiapp.fragment.Fragment_info1;
import com.dormerex.licaiapp.fragment.Fragment_me;
import com.dormerex.licaiapp.fragment.Fragment_Quotation;
import com.dormerex.licaiapp.model.Constant;
import com.dormerex.licaiapp.model.Update;
import com.dormerex.licaiapp.ui.CircleTextView;
import com.dormerex.licaiapp.utils.NetworkDialogUtil;
import com.dormerex.licaiapp.utils.SharedPreferencesUtil;
import com.dormerex.licaiapp.utils.UpdateManager;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.util.LogUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.umeng.analytics.MobclickAgent;

import im.yixin.sdk.util.StringUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;
import org.simple.eventbus.EventBus;
import org.simple.eventbus.Subscriber;

/********
 * 主页面
 */
public class MainActivity extends AppCompatActivity implements View.OnClickListener {

    /**
     * Background resources per bottom tab, indexed like imageViews and textViews (0 to 4); all
     * three must stay the same length and order.
     */
    private int[] unpressedBtnBg = null;
    private int[] pressedBtnBg = null;
    private ArrayList<ImageView> imageViews;
    private ArrayList<TextView> textViews;
    private ArrayList<ImageView> tabTopViews;
    private ArrayList<ImageView> tabLineViews;
    private ArrayList<Fragment> fragmentList;
    private boolean isFirstClick = true;

    @ViewInject(R.id.guide_img)
    private ImageView mGuideView;
    @ViewInject(R.id.main_ly)
    private RelativeLayout mMainLayout;
    /**
     * Looked up by hand in init() rather than injected, so it is only usable after init() has run.
     */
    ViewPager mViewPager;

    private PopupWindow popupWindow;
    private View popupView;
    private LayoutInflater inflter;
    private boolean isDialogShowed;
    public String notifyNmber;
    /**
     * Static so other screens can reach the badge; it holds a view of whichever MainActivity last
     * ran init().
     */
    public static CircleTextView notifyNmberTextView;
    private SharedPreferencesUtil sp;
    private Dialog dialog, dialog_huodong;
    /**
     * Started at most once per activity, guarded by timerStar, because a TimerTask that was
     * already scheduled cannot be scheduled again.
     */
    public Timer timer = new Timer();
    public TimerTask timerTask = new TimerTask() {

        @Override
        public void run() {

            // Runs on the Timer's background thread, not the UI thread, so it only starts a
            // request and never touches views.
            SharedPreferencesUtil spUtil = new SharedPreferencesUtil(MainActivity.this);
            if (spUtil.getIsLogin()) {
                requestNotifyNum(spUtil.getUid());
            }

        }
    };
    private boolean timerStar = false;

    private boolean isFirstIn = true;

    /**
     * Created on the main thread, so handleMessage runs there; this is how the badge text set by
     * the request callback reaches the view.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {

            // what == 1 means notifyNmber was just refreshed. A value of "0" hides the badge; any
            // other value is shown as given.
            if (msg.what == 1) {
                if (notifyNmber.equals("0") || notifyNmber == null) {
                    notifyNmberTextView.setVisibility(View.GONE);
                    return;
                }
                notifyNmberTextView.setVisibility(View.VISIBLE);
                notifyNmberTextView.setText(notifyNmber);
            }
            super.handleMessage(msg);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // setContentView must come before ViewUtils.inject, or the @ViewInject fields would find
        // no views.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.content_page);
        //检查版本更新
        UpdateManager.updateVersion(MainActivity.this);
        ViewUtils.inject(this);
        sp = new SharedPreferencesUtil(this);
        // init() needs the injected mGuideView and the sp helper, so it must follow both.
        init();
        registerMessageReceiver();

        Intent intent = getIntent();
        // Launched from a notification: an "id" extra opens that news item, a "bundle" extra opens
        // the push message screen. Both cases clear isFirstIn.
        if (intent.getStringExtra("id") != null) {
            isFirstIn = false;
            Intent i = new Intent(this, NewsDetailsActivity.class);
            i.putExtra("id", intent.getStringExtra("id"));
            startActivity(i);
        } else if (intent.getBundleExtra("bundle") != null) {
            isFirstIn = false;
            Intent intent2 = new Intent(this, JPushMessageActivity.class);
            intent2.putExtras(intent.getBundleExtra("bundle"));
            startActivity(intent2);
        }
        new NetworkDialogUtil();
        EventBus.getDefault().register(this);
    }

    /**
     * super is not called, so no view or fragment state is saved, and the pager pages are rebuilt
     * fresh when the activity is recreated.
     */
    @Override
    @SuppressLint("MissingSuperCall")
    protected void onSaveInstanceState(Bundle outState) {
    }

    /**
     * Builds the promotion dialog but does not show it. Tapping the image both dismisses it and
     * opens the promotion page.
     */
    private void initHuodongDialog() {
        dialog_huodong = new Dialog(this, R.style.Theme_dialog);
        dialog_huodong.setContentView(R.layout.dialog_huodong);
        dialog_huodong.getWindow().setWindowAnimations(R.style.dialogWindowAnim3);
        dialog_huodong.getWindow().findViewById(R.id.view_close).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (dialog_huodong != null) dialog_huodong.dismiss();
            }
        });
        dialog_huodong.getWindow().findViewById(R.id.iv_huodong).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (dialog_huodong != null) dialog_huodong.dismiss();
                Intent intent = new Intent(v.getContext(), AdvActivity.class);
                intent.putExtra("title", "手续费0元");
                intent.putExtra("url", "http://licai.example/portal.php?mod=mobile_view&aid=15245&from=groupmessage&isappinstalled=1");
                startActivity(intent);
            }

        });
    }

    /**
     * Posts {"uid": uid} as the form field "jsonstr" with a 5 second timeout. The count is then
     * delivered to the badge through handler.
     */
    protected void requestNotifyNum(String uid) {

        Map<String, String> map = new HashMap<>();
        map.put("uid", uid);
        JSONObject json = new JSONObject(map);
        LogUtils.e(json.toString());
        RequestParams requestParams = new RequestParams();
        requestParams.addBodyParameter("jsonstr", json.toString());
        HttpUtils httpUtils = new HttpUtils(5 * 1000);
        httpUtils.send(HttpRequest.HttpMethod.POST, "http://licai.example/interface.php?action=get_notification_number", requestParams,
                new RequestCallBack<String>() {
                    @Override
                    public void onStart() {
                        super.onStart();
                    }

                    @Override
                    public void onSuccess(ResponseInfo<String> responseInfo) {
                        String jsonStr = responseInfo.result;

                        try {
                            // state 9 means the account is banned: the user is logged out and the
                            // badge is left unchanged.
                            int state = new JSONObject(jsonStr).getInt("state");
                            if (state == 9) {
                                App.Logout();
                                Toast.makeText(
                                        getApplicationContext(),
                                        R.string.has_banned,
                                        Toast.LENGTH_SHORT)
                                        .show();
                            } else {
                                // Expects {"data":{"number":...}}. A missing field or bad JSON
                                // lands in the empty catch, and the badge keeps its last value.
                                notifyNmber = new JSONObject(jsonStr).getJSONObject(
                                        "data").getString("number");
                                Log.i("zw", "----notifynumber = " + notifyNmber);
                                Message message = new Message();
                                message.what = 1;
                                handler.sendMessage(message);
                            }
                        } catch (Exception e) {
                        }
                    }

                    // Network failures are ignored; the next timer tick, 60 seconds later, tries
                    // again.
                    @Override
                    public void onFailure(HttpException error, String msg) {
                    }
                });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    //for receive customer msg from jpush server
    private MessageReceiver mMessageReceiver;
    public static final String MESSAGE_RECEIVED_ACTION = "com.example.jpushdemo.MESSAGE_RECEIVED_ACTION";
    public static final String KEY_TITLE = "title";
    public static final String KEY_MESSAGE = "message";
    public static final String KEY_EXTRAS = "extras";

    /**
     * Registered in onCreate and unregistered in onDestroy, so the receiver lives exactly as long
     * as the activity. The priority only matters for ordered broadcasts.
     */
    public void registerMessageReceiver() {
        mMessageReceiver = new MessageReceiver();

        IntentFilter filter = new IntentFilter();
        filter.setPriority(IntentFilter.SYSTEM_HIGH_PRIORITY);
        filter.addAction(MESSAGE_RECEIVED_ACTION);
        registerReceiver(mMessageReceiver, filter);
    }

    public class MessageReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // The extras line is added only when extras are not blank. A null message still prints
            // as "null".
            if (MESSAGE_RECEIVED_ACTION.equals(intent.getAction())) {
                String messge = intent.getStringExtra(KEY_MESSAGE);
                String extras = intent.getStringExtra(KEY_EXTRAS);
                StringBuilder showMsg = new StringBuilder();
                showMsg.append(KEY_MESSAGE + " : " + messge + "\n");
                if (!StringUtil.isBlank(extras)) {
                    showMsg.append(KEY_EXTRAS + " : " + extras + "\n");
                }
                Toast.makeText(MainActivity.this, showMsg.toString(), Toast.LENGTH_SHORT).show();
            }
        }
    }

    @Override
    protected void onResume() {
        System.out.println("MAIN onResume");
        // Static flag read elsewhere to tell whether the main screen is visible; it is set before
        // the super calls.
        isForeground = true;
        super.onResume();
        MobclickAgent.onPageStart("MainActivity"); //统计页面
        MobclickAgent.onResume(this);
        // 此方法必须调用 ，否则无法统计基本数据
        if (sp.getIsLogin() && !timerStar) {
            timerStar = true;
            // 通知栏的计时器
            timer.schedule(timerTask, 1000, 60000);
        }
    }


    @Override
    protected void onPause() {
        System.out.println("MAIN onPause");
        isForeground = false;
        super.onPause();
        MobclickAgent.onPageEnd("MainActivity");
        MobclickAgent.onPause(this);
    }

    public static boolean isForeground = false;

    /**
     * Switches tabs on EventBus Update events: "3" goes to page 3 (llyt_search), while "2" and
     * "IssueTalk" go to page 1 (llyt_shopping).
     */
    @Subscriber
    private void UpdateUser(Update update) {
        Log.e("update", update.getUpdate());
        if (update.getUpdate().equals("3")) {
            onBottonBtnClick(findViewById(R.id.llyt_search));
        } else if (update.getUpdate().equals("2")) {
            onBottonBtnClick(findViewById(R.id.llyt_shopping));
        }
        if (update.getUpdate().equals("IssueTalk")) {
            onBottonBtnClick(findViewById(R.id.llyt_shopping));
        }
    }

    @Override
    protected void onDestroy() {

        // Must stay paired with registerMessageReceiver() in onCreate; unregistering a receiver
        // that was never registered throws.
        unregisterReceiver(mMessageReceiver);
        EventBus.getDefault().unregister(this);
        timer.cancel();
        super.onDestroy();

    }

    private void init() {

        mViewPager = (ViewPager) findViewById(R.id.content_layout);
        inflter = LayoutInflater.from(this);
        mGuideView.setOnClickListener(this);
        // These instances are not the ones the pager shows, since MainFragmentAdapter creates its
        // own.
        fragmentList = new ArrayList<>();
        fragmentList.add(new FragmentMainPageFragment());
        fragmentList.add(new Fragment_Communication());
        fragmentList.add(new Fragment_info1());
        fragmentList.add(new Fragment_Quotation());
        fragmentList.add(new Fragment_me());

        // 定义底部标签图片的布局
        unpressedBtnBg = new int[]{R.mipmap.ico_home_nor,
                R.mipmap.ico_qz_nor,
                R.mipmap.icso_news_nor,
                R.mipmap.ico_hq_nor,
                R.mipmap.ico_gr_nor};
        pressedBtnBg = new int[]{R.mipmap.ico_home_sel,
                R.mipmap.ico_quanzi_sel,
                R.mipmap.ico_news_sel,
                R.mipmap.ico_hq_sel,
                R.mipmap.ico_gr_sel};

        /*********  定义正、背景图片的View  */
        imageViews = new ArrayList<>();
        imageViews.add((ImageView) findViewById(R.id.iv_main_page_home));
        imageViews.add((ImageView) findViewById(R.id.main_img_button1));
        imageViews.add((ImageView) findViewById(R.id.main_img_button2));
        imageViews.add((ImageView) findViewById(R.id.main_img_button3));
        imageViews.add((ImageView) findViewById(R.id.main_img_button4));

        /********定义底部标签的View */
        textViews = new ArrayList<>();
        textViews.add((TextView) findViewById(R.id.tv_main_page_home));
        textViews.add((TextView) findViewById(R.id.main_text_button1));
        textViews.add((TextView) findViewById(R.id.main_text_button2));
        textViews.add((TextView) findViewById(R.id.main_text_button3));
        textViews.add((TextView) findViewById(R.id.main_text_button4));

        /*********  定义顶部标签图片  */
        tabTopViews = new ArrayList<>();
        tabTopViews.add((ImageView) findViewById(R.id.iv_main_page_top));
        tabTopViews.add((ImageView) findViewById(R.id.iv_tab_top_1));
        tabTopViews.add((ImageView) findViewById(R.id.iv_tab_top_2));
        tabTopViews.add((ImageView) findViewById(R.id.iv_tab_top_3));
        tabTopViews.add((ImageView) findViewById(R.id.iv_tab_top_4));

        /*****  定义顶部分割线   */
        tabLineViews = new ArrayList<>();
        // Only four divider views exist for five tabs, so tab 4 has no divider of its own (see
        // changeBottomBg).
        tabLineViews.add((ImageView) findViewById(R.id.iv_line_top));
        tabLineViews.add((ImageView) findViewById(R.id.iv_line_1));
        tabLineViews.add((ImageView) findViewById(R.id.iv_line_2));
        tabLineViews.add((ImageView) findViewById(R.id.iv_line_3));

        notifyNmberTextView = (CircleTextView) findViewById(R.id.notify_num);

        initViewPager();
        changeBottomBg(0);

    }

    /**
     * Highlights tab i and greys out the rest. Dividers are updated only when i < 4; for example,
     * on tab 4 the dividers keep the state from the previous tab.
     */
    private void changeBottomBg(int i) {
        for (int j = 0; j < pressedBtnBg.length; j++) {
            if (i == j) {
                imageViews.get(j).setBackgroundResource(pressedBtnBg[j]);
                textViews.get(j).setTextColor(
                        getResources().getColor(R.color.toolbar_color));
            } else {
                imageViews.get(j).setBackgroundResource(unpressedBtnBg[j]);
                textViews.get(j).setTextColor(
                        getResources().getColor(R.color.text_disable));
            }
        }

        /*****  定义顶部分割线的选中状态*/
        if (i < tabLineViews.size()) {
            for (int j = 0; j < tabLineViews.size(); j++) {
                if (i == j) {
                    tabLineViews.get(j)
                            .setBackgroundResource(R.drawable.icon_line_press);
                } else {
                    tabLineViews.get(j)
                            .setBackgroundResource(R.drawable.icon_line_gray);
                }
            }
        }
    }

    private void initViewPager() {
        mViewPager.setAdapter(new MainFragmentAdapter(this, getSupportFragmentManager()));
        mViewPager.setOnPageChangeListener(new PagerChangeListener());
        //设置预加载界面
        mViewPager.setOffscreenPageLimit(4);
        mViewPager.setCurrentItem(0);
    }

    /*****
     *
     * 显示popupWindow
     *
     * @param view
     */
    public void showPopupWindow(View view) {
        popupView = inflter.inflate(R.layout.popup_window, null);
        popupWindow = new PopupWindow(popupView,
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        // A background must be set for setOutsideTouchable to dismiss the popup on touches outside
        // it.
        popupWindow.setBackgroundDrawable(new BitmapDrawable()); //要用这个，不然还是没效果
        popupWindow.setFocusable(true);
        // 点击窗体外部可关闭
        popupWindow.setOutsideTouchable(true);

        LinearLayout llayout0;
        LinearLayout llayout1;
        LinearLayout llayout2;
        LinearLayout llayout4;
        llayout0 = (LinearLayout) popupView.findViewById(R.id.popup_llayout0);
        llayout0.setOnClickListener(this);
        llayout1 = (LinearLayout) popupView.findViewById(R.id.popup_llayout1);
        llayout1.setOnClickListener(this);
        llayout2 = (LinearLayout) popupView.findViewById(R.id.popup_llayout2);
        llayout2.setOnClickListener(this);
        llayout4 = (LinearLayout) popupView.findViewById(R.id.popup_llayout4);
        llayout4.setOnClickListener(this);
        // 这里支持的是 负数，负数往左，负数往上
        popupWindow.showAsDropDown(view, 0, (int) getResources().getDimension(R.dimen.dimen15));
    }


    /**
     * The page order does not follow the view names: main_page→0, shopping→1, index→2, search→3,
     * person→4. It must match MainFragmentAdapter.getItem and the tab arrays in init().
     */
    @OnClick({R.id.llyt_main_page, R.id.llyt_index, R.id.llyt_shopping, R.id.llyt_search, R.id.llyt_person})
    public void onBottonBtnClick(View view) {
        switch (view.getId()) {
            case R.id.llyt_main_page:
                mViewPager.setCurrentItem(0);
                break;
            case R.id.llyt_shopping:
                mViewPager.setCurrentItem(1);
                break;
            case R.id.llyt_index:
                mViewPager.setCurrentItem(2);
                break;
            case R.id.llyt_search:
                mViewPager.setCurrentItem(3);
                break;
            case R.id.llyt_person:
                mViewPager.setCurrentItem(4);
                if (isFirstClick) {
                    isFirstClick = false;
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.guide_img:
                mGuideView.setVisibility(View.GONE);
                // Stored so the guide image is recorded as dismissed.
                sp.setIsFirstIn(false);
                break;
            default:
                break;
        }
    }

    /******
     *
     * 微信分享
     *
     */
    private void WXShare() {
        Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.logo);
        //初始化SDK
        ShareSDK.initSDK(this);
        // This local sp is the share parameters and hides the preferences field of the same name
        // inside this method.
        Wechat.ShareParams sp = new Wechat.ShareParams();
        Platform wechat = ShareSDK.getPlatform(Wechat.NAME);
        sp.setTitle(this.getString(R.string.app_name));
        sp.setTitleUrl("http://licai.example/share/"); // 标题的超链接
        sp.setText("来自示例——中国投资者都在用的APP" + "http://licai.example/share/"); //分享文本
        sp.setImageData(bitmap);
        sp.setUrl("http://licai.example/share/");
        sp.setSite(this.getString(R.string.app_name));
        sp.setSiteUrl("http://licai.example/share/");
        wechat.setPlatformActionListener(paListener); // 设置分享事件回调
        // 执行图文分享
        wechat.share(sp);
    }

    // 适配器
    class MainFragmentAdapter extends FragmentStatePagerAdapter {

        public MainFragmentAdapter(Context context, FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            // For positions outside 0 to 4 this returns null; getCount() keeps positions inside
            // that range.
            Fragment fragment = null;
            switch (position) {
                case 0:
                    fragment = new FragmentMainPageFragment();
                    break;
                case 1:
                    fragment = new Fragment_Communication();
                    break;
                case 2:
                    fragment = new Fragment_info1();
                    break;
                case 3:
                    fragment = new Fragment_Quotation();
                    break;
                case 4:
                    fragment = new Fragment_me();
                    break;
            }
            return fragment;
        }

        @Override
        public int getCount() {
            // Must equal the number of cases in getItem and the length of the tab arrays.
            return 5;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            super.destroyItem(container, position, object);
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            return super.instantiateItem(container, position);
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return super.isViewFromObject(view, object);
        }

        @Override
        public void restoreState(Parcelable state, ClassLoader loader) {

            super.restoreState(state, loader);
        }
    }

    class PagerChangeListener implements ViewPager.OnPageChangeListener {
        @Override
        public void onPageScrollStateChanged(int state) {
        }

        @Override
        public void onPageScrolled(int position, float positionOffset,
                                   int positionOffsetPixels) {
        }

        @Override
        public void onPageSelected(int position) {
            // Selecting the page that is already current has no effect, so this does not fire the
            // listener again.
            mViewPager.setCurrentItem(position);
            changeBottomBg(position);
            if (sp.getIsFirstIn() && position == 2) {

            }

        }
    }


    // 分享回调
    PlatformActionListener paListener = new PlatformActionListener() {

        @Override
        public void onError(Platform platform, int action, Throwable t) {
            LogUtils.e("error", t);
        }

        @Override
        public void onComplete(Platform platform, int action, HashMap<String, Object> res) {
            LogUtils.e("success");
        }

        @Override
        public void onCancel(Platform platform, int action) {
            LogUtils.e("cancel");
        }
    };


    private void showShare() {
        ShareSDK.initSDK(this);
        OnekeyShare oks = new OnekeyShare();
        //关闭sso授权
        oks.disableSSOWhenAuthorize();
        // title标题
        oks.setTitle(this.getString(R.string.app_name));
        // titleUrl是标题的网络链接
        oks.setTitleUrl("http://licai.example/share/");
        // text是分享文本，所有平台都需要这个字段
        oks.setText("来自示例——中国投资者都在用的APP" + "http://licai.example/share/");
        // 获取图片路径
        oks.setImagePath(Constant.filename);
        // url仅在微信（包括好友和朋友圈）中使用
        oks.setUrl("http://licai.example/share/");
        // site是分享此内容的网站名称，仅在QQ空间使用
        oks.setSite(this.getString(R.string.app_name));
        oks.setSiteUrl("http://licai.example/share/");

        // Restricts the share sheet to WeChat only.
        oks.setPlatform(Wechat.NAME);   //直接分享到微信

        // 启动分享GUI
        oks.show(this);

    }


    private void exitDialog() {
        // The click listeners on tv_1 and tv_2 are this activity's onClick, which only handles
        // guide_img.
        dialog = new Dialog(this, R.style.dialog);
        View view = LayoutInflater.from(this).inflate(R.layout.dialog_exit,
                null);
        LinearLayout layout = (LinearLayout) view.findViewById(R.id.ll_exit);

        ((TextView) view.findViewById(R.id.tv_1)).setOnClickListener(this);
        ((TextView) view.findViewById(R.id.tv_2)).setOnClickListener(this);
        dialog.setContentView(layout, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        dialog.show();
    }
}
