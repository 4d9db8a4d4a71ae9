/*
 * Shows one discussion thread: a header holds the author, text, time, one image, praise avatars,
 * reply count and favourite state, and below it a list of replies that can be pulled down to
 * refresh and pulled up to load more. onCreate loads the thread through requestData. Its success
 * fills the header in freshData and then fetches reply page one with requestReply. Pull-up fetches
 * later pages, counted by pagNumber and gated by canRequestPost. Favouriting, praising and, when
 * opened from a notification, deleting are separate POST requests. Each request sends its
 * parameters as one JSON object in a jsonstr form field, and a reply state of 9 logs the user out
 * and opens the login screen.
 */
package com.dormerex.licaiapp;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dormerex.licaiapp.adapter.CircleDetailAdapter;
import com.dormerex.licaiapp.app.App;
import com.dormerex.licaiapp.listener.MyBitmapLoadCallBack;
import com.dormerex.licaiapp.model.CircleDetail;
import com.dormerex.licaiapp.model.CriticismDetail;
import com.dormerex.licaiapp.model.LatestPraise;
import com.dormerex.licaiapp.model.TopicImages;
import com.dormerex.licaiapp.model.UserCenterCircleReply;
import com.dormerex.licaiapp.ui.PullUpDownListView;
import com.dormerex.licaiapp.ui.dialog.DialogFactory;
import com.dormerex.licaiapp.ui.dialog.DialogItem;
import com.dormerex.licaiapp.utils.HeadImageLoader;
import com.dormerex.licaiapp.utils.SharedPreferencesUtil;
import com.dormerex.licaiapp.utils.UtilDate;
import com.dormerex.licaiapp.utils.WindowSize;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.util.LogUtils;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnItemClick;
import com.umeng.analytics.MobclickAgent;

import im.yixin.sdk.util.StringUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

@ContentView(R.layout.ay_exchange_detail)
public class ExchangeDetailActivity extends Activity implements View.OnClickListener, PullUpDownListView.OnRefreshListener,
        PullUpDownListView.OnPullUpRefreshListener {
    private static final String TAG = ExchangeDetailActivity.class.getSimpleName();
    @ViewInject(R.id.back)
    private ImageView backImageView;
    /**
     * Thread id read from the "circle" intent extra. It is sent as tid by the detail, reply-page
     * and praise requests.
     */
    private String mTid;
    /**
     * Backing list handed to mDetailAdapter. It is cleared and appended in place, so each change
     * must be followed by notifyDataSetChanged for the list to show it.
     */
    private List<UserCenterCircleReply> mDetails;
    @ViewInject(R.id.pudlv_ex_talk_detail)
    private PullUpDownListView mLvTalks;
    private CircleDetailAdapter mDetailAdapter;
    /**
     * Comes from the "fromnotify" extra. When true, freshData swaps the collection icon for an
     * expand icon, and onClick opens the options dialog (favourite, delete, cancel) instead of
     * toggling the favourite.
     */
    private boolean fromNotify;
    private LinearLayout detailHeadView;
    /**
     * Thread detail from the last successful requestData; null until the first one arrives, which
     * is why onClick and onPullUpRefresh check it.
     */
    private CircleDetail cdData;
    private ImageView mSivPhoto;
    private TextView mTvName;
    private ImageView praiseImageView;
    private TextView mTvContent;
    private TextView mTvTime;
    private LinearLayout mIvReply, iv_priase_layout;
    /**
     * Static, and reset to true in each onCreate. requestData clears it after the first detail
     * load, so freshData adds the post image once and not again on later header reloads.
     */
    public static boolean isFirst = true; //判定是不是第一次进入
    private BitmapUtils bitmapUtils;
    /**
     * Request codes for ReplyActivity: one replies to the thread, two replies to a chosen reply.
     * onActivityResult refreshes on RESULT_OK whichever code was used.
     */
    public static final int REQUEST_CODE_ONE = 1;
    public static final int REQUEST_CODE_TWO = 2;
    private LinearLayout linearLayout;
    private ImageView mCollectionImageView;
    private TextView tv_collect;
    private SharedPreferencesUtil spUtil;
    private GridLayout mGlPics;
    private RelativeLayout mPraisePeopleLayout;
    private LinearLayout mPraisePhoto, mHeadLineTwo;
    private Dialog mProgressDialog;
    private HashMap<Object, Object> paramMap;
    /**
     * Set by onPrise so the next requestData success updates only the header and skips reloading
     * page one of replies; that success sets it back to false.
     */
    public boolean justFreshData = false;
    private TextView replyNumber, tv_people, tv_priase;
    private JSONObject jsonObject;
    /**
     * Next reply page to ask for. It rises by one after each page response with a data array and
     * falls back to 1 when none arrives.
     */
    private int pagNumber = 1;  //刷新次数，用来页面的增加
    /**
     * Gate for pull-up loading: false after a response without a usable data array, and true again
     * once page one loads.
     */
    private boolean canRequestPost = true; //判断是否能够发送请求
    /**
     * True for a pull-down refresh and false for a pull-up load. The response handlers use it to
     * pick which list completion or failure callback to call.
     */
    private boolean isRefresh = true;//判断加载还是刷新

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // ViewUtils.inject must run before initView, because backImageView and mLvTalks are
        // injected fields that initView uses.
        super.onCreate(savedInstanceState);
        ViewUtils.inject(this);
        bitmapUtils = new BitmapUtils(this);
        isFirst = true;
        // The loading dialog covers the first detail request; requestData's onStart shows the same
        // reused dialog again.
        showLoadingDialog();
        initData();
        initView();
        // Must follow initData, which sets mTid, and initView, which builds the views the response
        // handlers write to.
        requestData();
        Log.d(TAG, "onCreate");
    }

    private void initData() {
        Intent intent = getIntent();
        mTid = intent.getStringExtra("circle");
        fromNotify = intent.getBooleanExtra("fromnotify", false);
        // spUtil's uid is used throughout as the login check: a blank uid sends the user to
        // LoginActivity.
        spUtil = new SharedPreferencesUtil(ExchangeDetailActivity.this);
    }

    private void initView() {
        // Inflated with no parent, then added to the list as its header, so it scrolls above the
        // replies.
        detailHeadView = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.circle_detail_headview, null);
        // A do-nothing click handler on the header, so a tap on the header is taken here rather
        // than reaching the list's item-click handler as if it were a reply.
        detailHeadView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });
        mHeadLineTwo = (LinearLayout) detailHeadView.findViewById(R.id.tv_priase_people2);
        mCollectionImageView = (ImageView) detailHeadView.findViewById(R.id.im_collection);
        linearLayout = (LinearLayout) detailHeadView.findViewById(R.id.ll_collect);
        linearLayout.setOnClickListener(this);
        tv_collect = (TextView) detailHeadView.findViewById(R.id.tv_collect);
        mCollectionImageView.setOnClickListener(this);
        praiseImageView = (ImageView) detailHeadView.findViewById(R.id.praise_img);
        mTvName = (TextView) detailHeadView.findViewById(R.id.user_name);
        mSivPhoto = (ImageView) detailHeadView.findViewById(R.id.host_user_photo);
        iv_priase_layout = (LinearLayout) detailHeadView.findViewById(R.id.iv_priase_layout);
        tv_priase = (TextView) detailHeadView.findViewById(R.id.tv_priase);
        mIvReply = (LinearLayout) detailHeadView.findViewById(R.id.iv_ex_user_detail);
        replyNumber = (TextView) detailHeadView.findViewById(R.id.reply_num);
        mIvReply.setOnClickListener(this);
        mTvTime = (TextView) detailHeadView.findViewById(R.id.tv_ex_time_detail);
        mGlPics = (GridLayout) detailHeadView.findViewById(R.id.gl_ex_images);
        mTvContent = (TextView) detailHeadView.findViewById(R.id.tv_ex_content_detail);
        mPraisePeopleLayout = (RelativeLayout) detailHeadView.findViewById(R.id.praise_people_ly);
        mPraisePhoto = (LinearLayout) detailHeadView.findViewById(R.id.tv_priase_people);
        backImageView.setOnClickListener(this);
        iv_priase_layout.setOnClickListener(this);

        mCollectionImageView.setOnClickListener(this);
        mDetails = new ArrayList<>();
        mDetailAdapter = new CircleDetailAdapter(this, mDetails);
        mLvTalks.setAdapter(mDetailAdapter);
        // The same 20 is the full-page size in requestReply, where a pull-up page with fewer than
        // 20 items marks the end.
        mLvTalks.setLoadNumber("20");
        mLvTalks.addHeaderView(detailHeadView);
        mLvTalks.setOnRefreshListener(this);
        mLvTalks.setOnPullUpRefreshListener(this);
        mGlPics.setOnClickListener(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Page analytics start here and end in onPause, so the two calls stay paired across each
        // resume and pause.
        MobclickAgent.onPageStart("ExchangeDetailActivity");
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    //停止页面统计
    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("ExchangeDetailActivity");
        MobclickAgent.onPause(this);
    }

    /**
     * Loads one page of replies and appends it to mDetails; page "1" replaces the list instead.
     * Trace: pagNumber starts at 1, and the page-one success raises it to 2. Pull-up then asks for
     * 2, and success gives 3. A later pull-down loads page "1" again: pagNumber goes to 4, then is
     * capped to 2 so the next pull-up asks for page 2.
     */
    private void requestReply(final String pagnumString, final String tidString) {
        //用于封装向服务器发送的参数
        Map<String, String> map = new HashMap<>();
        map.put("page_no", pagnumString);
        // The tid sent is mTid, the id from the intent.
        map.put("tid", mTid);
        JSONObject json = new JSONObject(map);
        RequestParams requestParams = new RequestParams();
        requestParams.addBodyParameter("jsonstr", json.toString());
        // Each request gets its own HttpUtils with a 5000 ms timeout; the callbacks run on the UI
        // thread and touch views directly.
        HttpUtils httpUtils = new HttpUtils(5000);
        httpUtils.send(HttpRequest.HttpMethod.POST, "http://app-server.example/interface.php?action=get_posts", requestParams, new RequestCallBack<String>() {
            @Override
            public void onStart() {
                super.onStart();

            }

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {

                String jsonStr = responseInfo.result;
                String str = "";
                // Takes the "data" array as text. A body that is not JSON, or has no "data" array,
                // throws here and leaves str as the empty literal.
                try {
                    JSONObject jao = new JSONObject(jsonStr);
                    str = jao.getJSONArray("data").toString();
                    Log.i(TAG, str);
                } catch (Exception e) {
                }
                // No usable data: paging resets to 1, canRequestPost stops further pull-up loads,
                // and the list is told there is nothing more. The pull-down callback also fails if
                // this was a refresh.
                if (str == "") {
                    //未获取到回帖数据
                    pagNumber = 1;
                    canRequestPost = false;
                    mLvTalks.notHaveMore();
                    mLvTalks.onPullUpRefreshComplete();
                    mLvTalks.onPullUpRefreshFail();
                    if(isRefresh){
                        mLvTalks.onRefreshFail();
                    }
                    Log.i(TAG, "data获取失败");
                } else {
                    Gson gson = new Gson();
                    List<UserCenterCircleReply> data = gson.fromJson(str, new TypeToken<ArrayList<UserCenterCircleReply>>() {
                    }.getType());
                    // Counts the page as loaded even when the array is empty. An empty array "[]"
                    // goes through here, appends nothing, and for pull-up hits the fewer-than-20
                    // branch below.
                    pagNumber++;
                    // Page one resets paging. Clearing mDetails here, after the response arrives,
                    // keeps the old replies visible until the new ones replace them.
                    if (pagnumString.equals("1")) {
                        canRequestPost = true;
                        if (pagNumber > 2) {
                            pagNumber = 2;
                        }
                        mDetails.clear();
                    }
                    if (data == null) {
                        pagNumber = 1;
                        canRequestPost = false;
                        mLvTalks.notHaveMore();
                        mLvTalks.onPullUpRefreshComplete();
                        mLvTalks.onPullUpRefreshFail();
                    } else {
                        // Appends in server order, so the list shows the pages one after another.
                        mDetails.addAll(data);
                        mDetailAdapter.notifyDataSetChanged();
                        if (isRefresh) {
                            mLvTalks.onRefreshComplete();
                        } else {
                            // A short page means the last one. For example, 12 items on page 3
                            // calls onPullUpRefreshFail, while exactly 20 leaves pull-up open for
                            // page 4.
                            if (20 > data.size()) {
                                mLvTalks.onPullUpRefreshFail();
                            } else {
                                mLvTalks.onPullUpRefreshComplete();
                            }
                        }
                    }
                }


            }

            // Network failure leaves pagNumber and canRequestPost unchanged, so the next pull-up
            // retries the same page.
            @Override
            public void onFailure(HttpException httpException, String msg) {
                if (isRefresh) {
                    mLvTalks.onRefreshFail();
                } else {
                    mLvTalks.onPullUpRefreshFail();
                }
            }
        });
    }

    /**
     * Fetches the thread detail for mTid as the current user and stores it in cdData. It then
     * redraws the header and, unless justFreshData is set, loads reply page one.
     */
    private void requestData() {
        SharedPreferencesUtil sharedPreferencesUtil = new SharedPreferencesUtil(ExchangeDetailActivity.this);
        Map<String, String> map = new HashMap<>();
        map.put("operator_uid", sharedPreferencesUtil.getUid());
        Log.i("exchangedetailactivity", "---------sharedPreferencesUtil.uid = "
                + sharedPreferencesUtil.getUid() + "---sputil.uid = " + spUtil.getUid());
        map.put("tid", mTid);
        Log.i("exchangedetailactivity", "---------Tid = " + mTid);
        JSONObject json = new JSONObject(map);
        RequestParams requestParams = new RequestParams();
        requestParams.addBodyParameter("jsonstr", json.toString());
        HttpUtils httpUtils = new HttpUtils(5000);
        httpUtils.send(HttpRequest.HttpMethod.POST, "http://app-server.example/interface.php?action=get_thread_detail", requestParams, new RequestCallBack<String>() {
            @Override
            public void onStart() {
                super.onStart();
                showLoadingDialog();
            }

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                String jsonStr = responseInfo.result;
                String str = "";
                try {
                    JSONObject jao = new JSONObject(jsonStr);
                    // Any parse failure, or a missing "data" key, leaves str empty and takes the
                    // failure branch below.
                    str = jao.getString("data");
                } catch (Exception e) {
                }
                if (str != "") {
                    Gson gson = new Gson();
                    cdData = gson.fromJson(str, new TypeToken<CircleDetail>() {
                    }.getType());
                    // freshData runs before isFirst is cleared, so the first load still adds the
                    // post image.
                    freshData();
                    isFirst = false;
                    if (!justFreshData) {
                        // Loads reply page one using the id inside the detail. After a praise,
                        // justFreshData skips this and only the header is redrawn.
                        requestReply("1", cdData.getTid());
                    } else {
                        justFreshData = false;
                    }
                    dismissLoadingDialog();
                } else {
                    // With no detail, only the pull-down callback fails; cdData keeps its earlier
                    // value, or stays null on the first load.
                    mLvTalks.onRefreshFail();
                    dismissLoadingDialog();
                }


            }

            @Override
            public void onFailure(HttpException httpException, String msg) {
                // Same refresh/pull-up choice as for replies, so whichever gesture started this
                // request gets its failure call.
                if (isRefresh) {
                    mLvTalks.onRefreshFail();
                } else {
                    mLvTalks.onPullUpRefreshFail();
                }
                dismissLoadingDialog();
            }
        });
    }

    //收藏帖子
    private void collectTopic(final String method) {
        SharedPreferencesUtil sharedPreferencesUtil = new SharedPreferencesUtil(ExchangeDetailActivity.this);
        Map<String, String> map = new HashMap<>();
        map.put("uid", sharedPreferencesUtil.getUid());
        map.put("tid", cdData.getTid() + "");
        JSONObject json = new JSONObject(map);
        RequestParams requestParams = new RequestParams();
        requestParams.addBodyParameter("jsonstr", json.toString());
        HttpUtils httpUtils = new HttpUtils(5000);
        httpUtils.send(HttpRequest.HttpMethod.POST, "http://app-server.example/interface.php?action=" + method, requestParams, new RequestCallBack<String>() {
            @Override
            public void onStart() {
                super.onStart();
                showLoadingDialog();
            }

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                // The dialog is dismissed before parsing, so it closes even when the body is not
                // valid JSON.
                dismissLoadingDialog();
                String jsonStr = responseInfo.result;
                JSONObject jsonObject;
                String msg;
                int state;
                try {
                    jsonObject = new JSONObject(jsonStr);
                    // Both "msg" and "state" must exist; if either is missing, a JSONException is
                    // thrown and the generic failure toast shows instead of msg.
                    msg = (String) jsonObject.get("msg");
                    state = jsonObject.getInt("state");
                    // Only state 1 flips cdData's favourite flag and the icon. onClick has already
                    // changed the label before the request, so the label can differ from the flag
                    // when the server refuses.
                    if (1 == state) {
                        Log.i("详情","--------------isfavourite = "+cdData.isFavorite());
                        if (!cdData.isFavorite()) {

                            cdData.setFavorite(true);
                            mCollectionImageView.setImageResource(R.mipmap.ico_sc_sel);
                            tv_collect.setText("已收藏");
                        } else if (cdData.isFavorite()) {
                            tv_collect.setText("收藏");
                            cdData.setFavorite(false);
                            mCollectionImageView.setImageResource(R.mipmap.ico_sc_nor);
                        }
                    }
                    // State 9 means the account is banned: the app logs out, hides the main
                    // screen's notification count and opens login, without showing msg.
                    if (state == 9) {
                        App.Logout();
                        MainActivity.notifyNmberTextView.setVisibility(View.GONE);
                        Toast.makeText(ExchangeDetailActivity.this, R.string.has_banned, Toast.LENGTH_SHORT).show();
                        startActivity(new Intent(ExchangeDetailActivity.this, LoginActivity.class));
                        return;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    Toast.makeText(ExchangeDetailActivity.this, "无法操作", Toast.LENGTH_SHORT).show();
                    return;
                }
                // Any state other than 9, including failures, shows the server's msg text.
                Toast.makeText(ExchangeDetailActivity.this, msg, Toast.LENGTH_SHORT).show();

            }

            @Override
            public void onFailure(HttpException httpException, String msg) {
                dismissLoadingDialog();
            }
        });
    }

    @Override
    public void onClick(View v) {
        // Until the detail has loaded, only the back button works; the other cases all read
        // cdData.
        if (cdData == null && v.getId() != R.id.back) {
            return;
        }
        switch (v.getId()) {
            case R.id.ll_collect:
            case R.id.im_collection:
                if (!StringUtil.isBlank(spUtil.getUid())) {
                    if (fromNotify) {
                        showSelectOptDialog();
                        return;
                    }
                    // The label changes at once, before the server replies. collectTopic changes
                    // the icon and the stored flag only on success.
                    if (!cdData.isFavorite()) {
                        collectTopic("addfavoritetopic");
                        tv_collect.setText("已收藏");
                    } else if (cdData.isFavorite()) {
                        tv_collect.setText("收藏");
                        collectTopic("cancelfavoritetopic");
                    }
                } else {
                    startActivity(new Intent(this, LoginActivity.class));
                }
                break;
            case R.id.back:
                // RESULT_OK tells the caller to act on return; onBackPressed does the same for the
                // system back key.
                setResult(RESULT_OK);
                finish();
                break;
            case R.id.gl_ex_images:
                Intent intentPics = new Intent(this, ViewPagerActivity.class);
                // The whole CircleDetail is passed as the "circle" extra, unlike the image click
                // in freshData, which builds a one-image CriticismDetail.
                intentPics.putExtra("circle", cdData);
                startActivity(intentPics);
                break;
            case R.id.iv_ex_user_detail:
                if (!StringUtil.isBlank(spUtil.getUid())) {
                    Intent intentReply = new Intent(this, ReplyActivity.class);
                    intentReply.putExtra("Criticism", cdData);
                    // Replying to the thread itself: only the thread detail is passed, with no
                    // CriticisDetail extra, unlike onItemClick.
                    startActivityForResult(intentReply, REQUEST_CODE_ONE);
                } else {
                    startActivity(new Intent(this, LoginActivity.class));
                }
                break;
            case R.id.iv_priase_layout:
                if (!StringUtil.isBlank(spUtil.getUid())) {
                    // onPrise repeats the login check itself, so it can also be called from
                    // elsewhere.
                    onPrise();
                } else {
                    startActivity(new Intent(this, LoginActivity.class));
                }
                break;
        }
    }

    /**
     * Builds a three-item action sheet: toggle favourite, delete the thread, cancel. It is shown
     * only from the collection button when fromNotify is set.
     */
    private void showSelectOptDialog() {
        Dialog optionsDialog = null;
        if (optionsDialog == null) {

            //创建对象集合
            List<DialogItem> alDialogItems = new ArrayList<>(3);
            //添加元素
            alDialogItems.add(new DialogItem(R.string.collection_del_add,
                    R.layout.custom_dialog_normal) {

                @Override
                public void onClick(Dialog dialog, View item) {
                    super.onClick(dialog, item);
                    // Chooses the action from the current flag, so the same item adds or removes
                    // the favourite.
                    if (cdData.isFavorite()) {
                        collectTopic("cancelfavoritetopic");
                    } else {
                        collectTopic("addfavoritetopic");
                    }
                }
            });
            alDialogItems.add(new DialogItem(R.string.delate_post,
                    R.layout.custom_dialog_normal) {

                @Override
                public void onClick(Dialog dialog, View item) {
                    super.onClick(dialog, item);
                    // Delete sends the stored login type and password together with the uid and
                    // tid.
                    SharedPreferencesUtil sharedPreferencesUtil = new SharedPreferencesUtil(getApplicationContext());
                    Map<String, String> map = new HashMap<>();
                    map.put("operator_uid", sharedPreferencesUtil.getUid());
                    map.put("tid",cdData.getTid());
                    map.put("login_type", sharedPreferencesUtil.getLoginType());
                    map.put("operator_pw", sharedPreferencesUtil.getPassWord());
                    JSONObject json = new JSONObject(map);
                    RequestParams requestParams = new RequestParams();
                    requestParams.addBodyParameter("jsonstr", json.toString());
                    HttpUtils httpUtils = new HttpUtils(5000);
                    httpUtils.send(HttpRequest.HttpMethod.POST, "https://app-server.example/interface.php?action=remove_thread", requestParams,
                            new RequestCallBack<String>() {
                                @Override
                                public void onStart() {
                                    super.onStart();
                                }

                                @Override
                                public void onSuccess(ResponseInfo<String> responseInfo) {
                                    String jsonStr = responseInfo.result;
                                    JSONObject jsonObject;
                                    int state;
                                    String msg;
                                    try {
                                        jsonObject = new JSONObject(jsonStr);
                                        msg = (String) jsonObject.get("msg");
                                        state = jsonObject.getInt("state");
                                        // State 1 only shows a toast. The activity stays open and
                                        // cdData is not changed.
                                        if (1 == state) {
                                            Toast.makeText(ExchangeDetailActivity.this, "帖子删除成功", Toast.LENGTH_SHORT).show();
                                        }

                                        // State 9 triggers the same banned-account logout and
                                        // login screen as the other requests.
                                        if (state == 9) {
                                            App.Logout();
                                            MainActivity.notifyNmberTextView.setVisibility(View.GONE);
                                            Toast.makeText(ExchangeDetailActivity.this, R.string.has_banned, Toast.LENGTH_SHORT).show();
                                            startActivity(new Intent(ExchangeDetailActivity.this, LoginActivity.class));
                                            return;
                                        }
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                }

                                @Override
                                public void onFailure(HttpException e, String s) {
                                    // Only a network failure shows "操作失败"; a body that is not JSON
                                    // is just logged.
                                    Toast.makeText(ExchangeDetailActivity.this, "操作失败", Toast.LENGTH_SHORT)
                                            .show();
                                }
                            });
                }
            });
            // The cancel item has no click override, so it does only what the DialogItem base
            // class does.
            alDialogItems.add(new DialogItem(R.string.cancel,
                    R.layout.custom_dialog_cancel));

            List<Integer> fontColors = new ArrayList<Integer>();
            // Colour list lines up with the items by index: index 1, the delete item, is red and
            // the others are blue.
            for (int i = 0; i < alDialogItems.size(); i++) {
                if (i == 1) {
                    fontColors.add(R.color.red);
                    continue;
                }
                fontColors.add(R.color.ex_custormdialog_fontcolor_blue);
            }
            optionsDialog = DialogFactory.createCustomDialog(this, alDialogItems, fontColors);
            optionsDialog.setCanceledOnTouchOutside(true);
        }
        // Shown only if not already showing, so a repeated tap does not call show twice.
        if (!optionsDialog.isShowing()) {
            optionsDialog.show();
        }
    }

    //实现点赞
    private void onPrise() {
        // The onClick path has already checked login; this check covers any other caller.
        if (StringUtil.isBlank(spUtil.getUid())) {
            startActivity(new Intent(this, LoginActivity.class));
        } else {
            // A plain ProgressDialog owned by this request, separate from the shared loading
            // dialog.
            final ProgressDialog dialog = new ProgressDialog(this);
            dialog.setMessage("正在提交数据中...");
            paramMap = new HashMap<>();
            paramMap.put("uid", spUtil.getUid());
            paramMap.put("tid", mTid);
            jsonObject = new JSONObject(paramMap);
            RequestParams params = new RequestParams();
            params.addBodyParameter("jsonstr", jsonObject.toString());
            LogUtils.i(jsonObject.toString());
            // No timeout argument here, unlike the other requests, so the library default applies.
            HttpUtils httpUtils = new HttpUtils();
            httpUtils.send(HttpRequest.HttpMethod.POST, "http://app-server.example/interface.php?action=praise", params, new RequestCallBack<String>() {
                @Override
                public void onStart() {
                    super.onStart();
                    dialog.show();
                }

                @Override
                public void onFailure(HttpException e, String s) {
                    dialog.dismiss();

                }

                @Override
                public void onSuccess(ResponseInfo<String> responseInfo) {
                    dialog.dismiss();
                    LogUtils.e(responseInfo.result);
                    JSONObject object = null;
                    try {
                        object = new JSONObject(responseInfo.result);
                        // optInt and optString do not throw: a missing state reads as 0 and a
                        // missing msg as "", both leading to the refresh branch.
                        int state = object.optInt("state");
                        String msg = object.optString("msg");
                        if (state == 9) {
                            App.Logout();
                            MainActivity.notifyNmberTextView.setVisibility(View.GONE);
                            Toast.makeText(getApplicationContext(), R.string.has_banned, Toast.LENGTH_SHORT).show();
                            startActivity(new Intent(ExchangeDetailActivity.this, LoginActivity.class));
                        } else {
                            Toast.makeText(ExchangeDetailActivity.this, msg, Toast.LENGTH_SHORT).show();
                            // Reloads the detail so the praise count, icon and avatars update,
                            // while justFreshData makes requestData skip reloading the replies.
                            justFreshData = true;
                            requestData();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            });
        }
    }

    @Override
    public void onBackPressed() {
        setResult(RESULT_OK);
        super.onBackPressed();
    }

    /**
     * Opens ReplyActivity to answer the tapped reply; logged-out users are sent to login instead.
     */
    @OnItemClick(R.id.pudlv_ex_talk_detail)
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (StringUtil.isBlank(spUtil.getUid())) {
            startActivity(new Intent(this, LoginActivity.class));
        } else {
            // List positions count rows ahead of the replies, among them detailHeadView, so
            // position 2 maps to mDetails index 0.
            position -= 2;
            UserCenterCircleReply criticismDetail = mDetails.get(position);
            Intent intent = new Intent(this, ReplyActivity.class);
            intent.putExtra("Criticism", cdData);
            // Passes both the thread and the chosen reply, so ReplyActivity gets the reply being
            // answered as well as its thread.
            intent.putExtra("CriticisDetail", criticismDetail);
            startActivityForResult(intent, REQUEST_CODE_TWO);
        }

    }


    //在ReplyActivity确定评论完成后刷新页面
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any RESULT_OK return reloads the page. resultCode is the only thing checked, not
        // requestCode or data.
        if (RESULT_OK == resultCode) {
            onRefresh();
        }
    }

    @Override
    public void onPullUpRefresh() {
        // Marked as pull-up before the request, so its callbacks report to the pull-up side of the
        // list.
        isRefresh = false;
        if (canRequestPost && cdData != null) {
            // Skipped while canRequestPost is false (no more pages) or before the detail has
            // loaded.
            requestReply(String.valueOf(pagNumber), cdData.getTid());
        }
    }

    @Override
    public void onRefresh() {
        // Clears the replies at once, then reloads the detail; page one of replies follows from
        // requestData unless justFreshData is set.
        isRefresh = true;
        mDetails.clear();
        mDetailAdapter.notifyDataSetChanged();
        requestData();
    }

    /**
     * Builds one indeterminate spinner dialog on first use and reuses it afterwards. It is not
     * cancelable, so it stays until dismissLoadingDialog is called.
     */
    public void showLoadingDialog() {
        if (mProgressDialog == null) {
            mProgressDialog = new Dialog(ExchangeDetailActivity.this, R.style.CustomProgressDialog);
            ProgressBar progressBar = new ProgressBar(ExchangeDetailActivity.this);
            progressBar.setIndeterminate(true);
            progressBar.setIndeterminateDrawable(getResources().getDrawable(R.drawable.custom_progress_draw));
            mProgressDialog.setContentView(progressBar);
            ViewGroup.LayoutParams params = progressBar.getLayoutParams();
            // The layout params exist only after setContentView has added the bar to the dialog,
            // which is why the size is set after that call; it becomes 35dp square.
            params.width = params.height = WindowSize.dip2px(this, 35);
            progressBar.setLayoutParams(params);
            mProgressDialog.setCancelable(false);
        }
        mProgressDialog.show();
    }

    public void dismissLoadingDialog() {
        // Safe to call repeatedly or before any show: a null or hidden dialog is left alone.
        if (mProgressDialog != null && mProgressDialog.isShowing()) {

            mProgressDialog.dismiss();
        }
    }

    /**
     * Redraws the whole header from cdData. It runs after every detail load, including the reload
     * after a praise, so it rebuilds the praise rows each time.
     */
    private void freshData() {
        if (cdData.isFavorite()) {
            mCollectionImageView.setImageResource(R.mipmap.ico_sc_sel);
            tv_collect.setText("已收藏");
        } else {
            mCollectionImageView.setImageResource(R.mipmap.ico_sc_nor);
            tv_collect.setText("收藏");
        }
        if (fromNotify) {
            // When opened from a notification, the expand icon replaces the favourite icon set
            // just above, though the label still shows the favourite state.
            mCollectionImageView.setImageResource(R.drawable.zhankai);
        }
        //处理回帖数和点赞的信息
        if (cdData.getReplies() != null && !cdData.getReplies().equals("0")) {
            replyNumber.setText(cdData.getReplies());
        } else {
            replyNumber.setText("0");
        }

        //处理点赞数
        if (cdData.getLatest_praises() != null) {
            mPraisePeopleLayout.setVisibility(View.VISIBLE);
            int size = cdData.getLatest_praises().size();
            int i = 0;
            // Both avatar rows are emptied first, so repeated calls do not stack old avatars and
            // count text.
            if (mPraisePhoto.getChildCount() >= 0) {
                mPraisePhoto.removeAllViews();
            }
            if (mHeadLineTwo.getChildCount() >= 0) {
                mHeadLineTwo.removeAllViews();
            }
            // Up to six praisers fit on the first row, so the second row is hidden.
            if (size > 0 && size <= 6) {
                mHeadLineTwo.setVisibility(View.GONE);
                for (LatestPraise lPraise : cdData.getLatest_praises()) {
                    ImageView imageView = new ImageView(ExchangeDetailActivity.this);
                    // j captures this avatar's index for its click handler, because i keeps
                    // changing as the loop goes on.
                    final int j = i;
                    mPraisePhoto.addView(imageView);
                    new HeadImageLoader(imageView, WindowSize.dip2px(this, 20),this)
                            .execute(lPraise.getAvatar());
                    imageView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Tapping your own avatar does nothing. Any other opens that user's
                            // profile; the uid must be a decimal integer or parseInt throws.
                            if (!cdData.getLatest_praises().get(j).getUid().equals(spUtil.getUid())) {
                                Intent intent = new Intent(ExchangeDetailActivity.this, UserCenterActivity.class);
                                intent.putExtra("authorid", Integer.parseInt(cdData.getLatest_praises().get(j).getUid()));
                                startActivity(intent);
                            }
                        }
                    });
                    i++;
                }
            }

            // More than six praisers: indexes 0 to 5 go on row one and 6 to 10 on row two, and the
            // loop stops at index 11. For example, 12 praisers show 6 plus 5 avatars, and the
            // twelfth is left out.
            if (size > 6) {
                mHeadLineTwo.setVisibility(View.VISIBLE);
                for (LatestPraise lPraise : cdData.getLatest_praises()) {
                    ImageView imageView = new ImageView(ExchangeDetailActivity.this);
                    final int j = i;
                    if(i<=5) {
                        mPraisePhoto.addView(imageView);
                        new HeadImageLoader(imageView, WindowSize.dip2px(this, 20),this)
                                .execute(lPraise.getAvatar());
                        imageView.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if (!cdData.getLatest_praises().get(j).getUid().equals(spUtil.getUid())) {
                                    Intent intent = new Intent(ExchangeDetailActivity.this, UserCenterActivity.class);
                                    intent.putExtra("authorid", Integer.parseInt(cdData.getLatest_praises().get(j).getUid()));
                                    startActivity(intent);
                                }
                            }
                        });
                        i++;
                    }else if(i>5&&i<=10){
                        mHeadLineTwo.addView(imageView);
                        new HeadImageLoader(imageView, WindowSize.dip2px(this, 20),this)
                                .execute(lPraise.getAvatar());
                        imageView.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if (!cdData.getLatest_praises().get(j).getUid().equals(spUtil.getUid())) {
                                    Intent intent = new Intent(ExchangeDetailActivity.this, UserCenterActivity.class);
                                    intent.putExtra("authorid", Integer.parseInt(cdData.getLatest_praises().get(j).getUid()));
                                    startActivity(intent);
                                }
                            }
                        });
                        i++;
                    }else{
                        break;
                    }
                }
            }
            // The praise total must be a decimal integer string. A total of 6 or more puts the
            // "等N人赞过" text on row two; a smaller total puts it on row one.
            if (Integer.parseInt(cdData.getPraise())>=6){
                TextView textView = new TextView(ExchangeDetailActivity.this);
                textView.setText("等"+cdData.getPraise()+"人赞过");
                mHeadLineTwo.addView(textView);
            }else if(Integer.parseInt(cdData.getPraise())<6){
                TextView textView = new TextView(ExchangeDetailActivity.this);
                textView.setText("等"+cdData.getPraise()+"人赞过");
                mPraisePhoto.addView(textView);
            }
        } else {
            // No praise list at all hides the whole praise block; an empty list still shows it,
            // with only the count text.
            mPraisePeopleLayout.setVisibility(View.GONE);
        }
        new HeadImageLoader(mSivPhoto).execute(cdData.getAvatar());
        mTvName.setText(cdData.getNickname());

        mTvContent.setText(cdData.getMessage());
        // Shows the praise total as the server sent it, and the icon below follows the isPraised
        // flag.
        tv_priase.setText(cdData.getPraise());
        if( cdData.isPraised() == true){
            praiseImageView.setBackgroundResource(R.mipmap.ico_zan_pressed);
        }
        else {
            praiseImageView.setBackgroundResource(R.mipmap.ico_zan_normal);
        }

        //处理图片
        if (cdData.getImage() != null && isFirst) {
            mGlPics.setVisibility(View.VISIBLE);
            mGlPics.setColumnCount(1);
            mGlPics.setRowCount(1);
            ImageView iv = (ImageView) LayoutInflater.from(ExchangeDetailActivity.this)
                    .inflate(R.layout.smart_image_view, null);
            GridLayout.LayoutParams glParams = new GridLayout.LayoutParams();

            //使用xUtils加载图片
            bitmapUtils.display(iv, cdData.getImage().getAttachment(), new MyBitmapLoadCallBack(iv));
            // Inserted at index 0 of a one-by-one grid, so the grid holds this one image.
            mGlPics.addView(iv, 0);
            iv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Tapping opens the image viewer with a one-image CriticismDetail whose large
                    // image is the attachment address.
                    Intent intent = new Intent(ExchangeDetailActivity.this, ViewPagerActivity.class);
                    List<TopicImages> images = new ArrayList<TopicImages>();
                    TopicImages imgImages = new TopicImages();
                    imgImages.setLarge(cdData.getImage().getAttachment());
                    images.add(imgImages);
                    CriticismDetail criticismDetail = new CriticismDetail();
                    criticismDetail.setImage(images);
                    intent.putExtra("circle", criticismDetail);
                    startActivity(intent);
                }
            });
        }
        // The dateline is formatted by UtilDate into the shown date and time text.
        mTvTime.setText(UtilDate.getComputeDateAndTime(cdData.getDateline()));
    }
}
