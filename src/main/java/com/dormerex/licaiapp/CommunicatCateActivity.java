/*
 * Shows one kind of discussion topic, taken from the launching intent, in a pull-to-refresh list,
 * and lets the user vote on each item. requestData is the only loader: onCreate, onRefresh and a
 * RESULT_OK from a child screen reload from tid "0", while onPullUpRefresh passes the last item's
 * tid to append more. isRefresh is set before each request and tells the shared callback which
 * gesture to finish. Vote clicks from the adapter post to the server and patch the counts of the
 * tapped item in place; row taps open the detail screen.
 */
package com.dormerex.licaiapp;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;

import com.dormerex.licaiapp.adapter.CircleAdapter;
import com.dormerex.licaiapp.listener.OnIntentClickListener;
import com.dormerex.licaiapp.listener.OnPoorClickListener;
import com.dormerex.licaiapp.listener.OnPriseClickListener;
import com.dormerex.licaiapp.model.Criticism;
import com.dormerex.licaiapp.ui.PullUpDownListView;
import com.dormerex.licaiapp.utils.SharedPreferencesUtil;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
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

import im.yixin.sdk.util.StringUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

// 圈圈
@ContentView(R.layout.fm_exchange_circle)
public class CommunicatCateActivity extends Activity implements View.OnClickListener,
        PullUpDownListView.OnRefreshListener, PullUpDownListView.OnPullUpRefreshListener, OnPriseClickListener,
        OnPoorClickListener, OnIntentClickListener {

    /**
     * Filled by ViewUtils.inject in onCreate; null until then, so initView must run after
     * injection.
     */
    @ViewInject(R.id.pudlv_ex_talk)
    private PullUpDownListView mPudLvTalks;
    @ViewInject(R.id.fl)
    private FrameLayout frameLayout;
    /**
     * Backing list of mAdapterTalks; the code only changes it in place (clear, addAll, item
     * setters) and then calls notifyDataSetChanged on the adapter built from it.
     */
    private List<Criticism> mListTalks;
    private CircleAdapter mAdapterTalks;

    /**
     * Both request codes lead to onRefresh when the child returns RESULT_OK; other results leave
     * the list as it is.
     */
    public static final int REQUEST_CODE_ISSUE = 1;
    public static final int REQUEST_CODE_DETAIL = 2;

    /**
     * Set by onRefresh and onPullUpRefresh just before requestData, and read later in the async
     * callbacks; the first load in onCreate relies on the default true.
     */
    private boolean isRefresh = true;

    // 圈圈类型
    private int kind;

    private String title;
    /**
     * Used by the vote handlers to check the stored uid; requestData builds its own local instance
     * instead.
     */
    private SharedPreferencesUtil spUtil;
    /**
     * Reassigned on every vote click and holds that request's uid and tid.
     */
    private HashMap<Object, Object> paramMap;
    private JSONObject jsonObject;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must follow super.onCreate and precede initView, because it sets the layout from
        // @ContentView and fills the @ViewInject fields that initView uses.
        ViewUtils.inject(this);

        title = getIntent().getStringExtra("title");
        // Falls back to -1 when the extra is missing; the value is sent as the kind parameter of
        // every list request and passed on to the posting screen.
        kind = getIntent().getIntExtra("kind", -1);

        initView();
        // The first page uses tid "0", and isRefresh is still true, so the callback ends it as a
        // pull-down refresh.
        requestData("0");
    }

    private void initView() {
        frameLayout.setVisibility(View.GONE);
        mListTalks = new ArrayList<Criticism>();
        mAdapterTalks = new CircleAdapter(this, mListTalks);

        // The adapter calls back into this activity for votes and detail links, so these must be
        // registered before any rows are shown.
        mAdapterTalks.setOnPoorClickListener(this);
        mAdapterTalks.setOnPriseClickListener(this);
        mAdapterTalks.setOnIntentClickListener(this);

        mPudLvTalks.setAdapter(mAdapterTalks);
        mPudLvTalks.setOnRefreshListener(this);
        mPudLvTalks.setOnPullUpRefreshListener(this);

        spUtil = new SharedPreferencesUtil(CommunicatCateActivity.this);

    }

    /**
     * OnIntentClick listener implement
     *
     * @param type
     * @param nid
     * @param status
     */
    @Override
    public void onIntentStart(String type, String nid, String tid, String status) {
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_ex_talk:
                Intent intent = new Intent(CommunicatCateActivity.this, IssueTalkActivity.class);
                intent.putExtra("kind", kind);
                // Started for a result so that a RESULT_OK from posting reloads the list in
                // onActivityResult.
                startActivityForResult(intent, REQUEST_CODE_ISSUE);
                break;
            case R.id.iv_ex_back:
                onBackPressed();
                break;
            default:
                break;
        }
    }

    @OnItemClick(R.id.pudlv_ex_talk)
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Row 0 is skipped and row n maps to list index n-1; for example, position 3 opens
        // mListTalks.get(2).
        if (position > 0) {
            Intent intent = new Intent(this, ExchangeDetailActivity.class);

            Criticism criticism = mListTalks.get(position - 1);
            // The tid is turned into a String with + "" before it is put in the extra.
            intent.putExtra("circle", criticism.getTid() + "");

            startActivityForResult(intent, REQUEST_CODE_DETAIL);
        }

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        switch (requestCode) {
            case REQUEST_CODE_ISSUE:
                // 发布（刷新）
                if (RESULT_OK == resultCode) {
                    onRefresh();
                }
                break;
            case REQUEST_CODE_DETAIL:
                // 详情
                if (RESULT_OK == resultCode) {
                    onRefresh();
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onPullUpRefresh() {
        isRefresh = false;
        // Asks for more only when at least 20 items are loaded; otherwise the gesture fails at
        // once. For example, 13 items fail with no request, while 40 items whose last tid is 5120
        // call requestData("5120").
        if (20 <= mListTalks.size()) {

            requestData(mListTalks.size() == 0 ? "0" : (mListTalks.get(mListTalks.size() - 1).getTid() + ""));

        } else {
            mPudLvTalks.onPullUpRefreshFail();
        }

    }

    @Override
    public void onRefresh() {
        isRefresh = true;
        // The list is emptied and the adapter notified before the request, so old rows are gone
        // while the reload runs.
        mListTalks.clear();
        mAdapterTalks.notifyDataSetChanged();

        requestData("0");
    }

    // 获取网络数据
    private void requestData(final String lastId) {
        // Shown in onStart and dismissed first thing in both onSuccess and onFailure.
        final ProgressDialog dialog = new ProgressDialog(this);
        dialog.setMessage("正在请求数据中...");
        SharedPreferencesUtil spUtil = new SharedPreferencesUtil(this);
        Map<String, String> map = new HashMap<String, String>();
        map.put("uid", spUtil.getUid());
        // A fixed fid of 37 goes with every list request.
        map.put("fid", 37 + "");
        map.put("kind", kind + "");
        // "0" asks for the first page; any other value is the tid of the last loaded item.
        map.put("tid", lastId);
        JSONObject json = new JSONObject(map);

        LogUtils.e("参数:" + json.toString());
        RequestParams params = new RequestParams();
        // The whole map goes as one JSON string in the form field jsonstr, not as separate fields.
        params.addBodyParameter("jsonstr", json.toString());

        // 5000 is the timeout in milliseconds; the vote requests use the default constructor.
        HttpUtils httpUtils = new HttpUtils(5000);
        httpUtils.send(HttpRequest.HttpMethod.POST, "http://api.licai.example/interface.php?action=topiclist", params, new RequestCallBack<String>() {
            @Override
            public void onStart() {
                super.onStart();
                dialog.show();
            }

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                dialog.dismiss();
                String jsonStr = responseInfo.result;
                LogUtils.i(jsonStr);
                Gson gson = new Gson();
                List<Criticism> data = null;
                try {
                    // A syntax error is only logged and leaves data null, which falls into the
                    // failure branch below.
                    data = gson.fromJson(jsonStr, new TypeToken<ArrayList<Criticism>>() {
                    }.getType());
                } catch (JsonSyntaxException e) {
                    e.printStackTrace();
                }
                if (data == null) {
                    // Calls this callback's own onFailure with a null error, so a bad body ends
                    // the gesture the same way a network error does.
                    onFailure(null, jsonStr);
                    return;
                }
                // A page fetched from "0" replaces the list instead of being appended to it.
                if (lastId.equals("0")) {
                    mListTalks.clear();
                }

                // A page shorter than 20 means no more pages, so more loading is switched off; for
                // example, a page of 7 items ends paging.
                if (20 > data.size()) {
                    mPudLvTalks.notHaveMore();

                }
                mListTalks.addAll(data);
                if (isRefresh) {
                    mPudLvTalks.onRefreshComplete();
                } else {
                    // A short pull-up page is reported as a failed load, and a full 20-item page
                    // as complete.
                    if (20 > data.size()) {
                        mPudLvTalks.onPullUpRefreshFail();
                    } else {
                        mPudLvTalks.onPullUpRefreshComplete();
                    }

                }
                mAdapterTalks.notifyDataSetChanged();

            }

            @Override
            public void onFailure(HttpException error, String msg) {
                dialog.dismiss();
                // The same isRefresh flag decides whether the pull-down or the pull-up gesture is
                // marked failed.
                if (isRefresh) {
                    mPudLvTalks.onRefreshFail();
                } else {
                    mPudLvTalks.onPullUpRefreshFail();
                }

            }

        });
    }

    /**
     * 踩
     */
    @Override
    public void onPoorClick(Object tid, final int position) {
        // With no stored uid the user is sent to registration and nothing is posted.
        if (StringUtil.isBlank(spUtil.getUid())) {
            startActivity(new Intent(this, RegisterActivity.class));
        } else {
            final ProgressDialog dialog = new ProgressDialog(this);
            dialog.setMessage("正在提交数据中...");
            paramMap = new HashMap<Object, Object>();
            paramMap.put("uid", spUtil.getUid());
            paramMap.put("tid", tid);

            jsonObject = new JSONObject(paramMap);
            RequestParams params = new RequestParams();

            params.addBodyParameter("jsonstr", jsonObject.toString());
            LogUtils.i(jsonObject.toString());
            HttpUtils httpUtils = new HttpUtils();
            // Posts uid and tid as a single jsonstr field, the same way the list request does.
            httpUtils.send(HttpRequest.HttpMethod.POST, "http://api.licai.example/interface.php?action=against", params, new RequestCallBack<String>() {
                @Override
                public void onStart() {
                    super.onStart();
                    dialog.show();
                }

                @Override
                public void onFailure(HttpException error, String msg) {
                    dialog.dismiss();
                }

                @Override
                public void onSuccess(ResponseInfo<String> responseInfo) {
                    dialog.dismiss();
                    LogUtils.e(responseInfo.result);
                    try {
                        JSONObject object = new JSONObject(responseInfo.result);
                        // optInt yields 0 when state is missing, which takes the else branch.
                        int state = object.optInt("state");
                        String msg = object.optString("msg");
                        // position is used directly as an mListTalks index. State 1 raises against
                        // by one and sets opinion to -1; any other state lowers it by one and sets
                        // opinion to 0. For example, against 5 becomes 6 or 4.
                        if (state == 1) {
                            mListTalks.get(position).setAgainst(mListTalks.get(position).getAgainst() + 1);
                            mListTalks.get(position).setOpinion(-1);
                            mAdapterTalks.notifyDataSetChanged();
                        } else {
                            mListTalks.get(position).setAgainst(mListTalks.get(position).getAgainst() - 1);
                            mListTalks.get(position).setOpinion(0);
                            mAdapterTalks.notifyDataSetChanged();
                        }
                    } catch (JSONException e) {
                        // Malformed JSON leaves the item unchanged; the dialog has already been
                        // dismissed.
                        e.printStackTrace();
                    }
                }
            });

        }
    }

    /**
     * 顶
     */
    @Override
    public void onPriseClick(Object tid, final int position) {
        if (StringUtil.isBlank(spUtil.getUid())) {
            startActivity(new Intent(this, RegisterActivity.class));
        } else {
            final ProgressDialog dialog = new ProgressDialog(this);
            dialog.setMessage("正在提交数据中...");
            paramMap = new HashMap<Object, Object>();
            paramMap.put("uid", spUtil.getUid());
            paramMap.put("tid", tid);

            jsonObject = new JSONObject(paramMap);
            RequestParams params = new RequestParams();

            params.addBodyParameter("jsonstr", jsonObject.toString());
            LogUtils.i(jsonObject.toString());
            HttpUtils httpUtils = new HttpUtils();
            // Mirrors onPoorClick but posts a praise action; state 1 adds one to praise and sets
            // opinion to 1, and any other state subtracts one and resets opinion to 0.
            httpUtils.send(HttpRequest.HttpMethod.POST, "http://api.licai.example/interface.php?action=praise", params, new RequestCallBack<String>() {
                @Override
                public void onStart() {
                    super.onStart();
                    dialog.show();
                }

                @Override
                public void onFailure(HttpException error, String msg) {
                    dialog.dismiss();
                }

                @Override
                public void onSuccess(ResponseInfo<String> responseInfo) {
                    dialog.dismiss();
                    LogUtils.e(responseInfo.result);
                    try {
                        JSONObject object = new JSONObject(responseInfo.result);
                        int state = object.optInt("state");
                        String msg = object.optString("msg");
                        if (state == 1) {
                            mListTalks.get(position).setPraise(mListTalks.get(position).getPraise() + 1);
                            mListTalks.get(position).setOpinion(1);
                            mAdapterTalks.notifyDataSetChanged();
                        } else {
                            mListTalks.get(position).setPraise(mListTalks.get(position).getPraise() - 1);
                            mListTalks.get(position).setOpinion(0);
                            mAdapterTalks.notifyDataSetChanged();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            });
        }
    }

    @Override
    public void onIntentStart(String tid) {
        // Same target and request code as a row tap, so a RESULT_OK from the detail screen also
        // reloads the list.
        Intent intent = new Intent(this, ExchangeDetailActivity.class);
        intent.putExtra("circle", tid);
        startActivityForResult(intent, REQUEST_CODE_DETAIL);

    }
}
