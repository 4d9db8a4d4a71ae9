/*
 * Shows the signed-in user's own threads as a paged list fetched by POST from the app server. The
 * activity hosts a single PlaceholderFragment and owns a static ProgressDialog, which the
 * fragment's requests show and dismiss. The fragment loads page 1 when it is created. Pull-down
 * resets to page 1, and pull-up asks for the next page, while pagNum, maxPagNum, canRequest and
 * isRefresh carry paging state between each request and its callback. Tapping a row or an adapter
 * item opens the thread detail screen, and an OK result from that screen reloads from page 1.
 */
package com.dormerex.licaiapp;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.dormerex.licaiapp.adapter.MyPostAdapter;
import com.dormerex.licaiapp.app.App;
import com.dormerex.licaiapp.listener.OnIntentClickListener;
import com.dormerex.licaiapp.model.UserCenterInfo;
import com.dormerex.licaiapp.ui.PullUpDownListView;
import com.dormerex.licaiapp.utils.SharedPreferencesUtil;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.util.LogUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnItemClick;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class MyPostNewActivity extends AppCompatActivity {
    /**
     * Static so the fragment's request callbacks can reach it. It is replaced each time the
     * activity is created and must exist before requestData runs.
     */
    public static ProgressDialog dialog=null;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_post_new);
        dialog=new ProgressDialog(this);
        // The fragment is added only on first creation, because after a restore the fragment
        // manager recreates it and adding again would stack a second copy.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.container, new PlaceholderFragment())
                    .commit();
        }
    }

    /**
     * A placeholder fragment containing a simple view.
     */
    public static class PlaceholderFragment extends Fragment implements View.OnClickListener, PullUpDownListView.OnRefreshListener, PullUpDownListView.OnPullUpRefreshListener, OnIntentClickListener {
        /**
         * Request codes for startActivityForResult; onActivityResult reloads from page 1 when
         * either one comes back with RESULT_OK.
         */
        private static final int REQUEST_CODE_REPLY = 0x01;
        private static final int REQUEST_CODE_DETAIL = 0x02;
        @ViewInject(R.id.user_talk_detail)
        private PullUpDownListView mPudLvTalks;
        private List<UserCenterInfo> mListTalks;
        private MyPostAdapter mAdapterTalks;
        @ViewInject(R.id.back)
        private ImageView backImage;
        private SharedPreferencesUtil spUtil;
        @ViewInject(R.id.linear_empty)
        private LinearLayout linear_empty;
        /**
         * Tells the shared callbacks whether the running request came from pull-down (true) or
         * pull-up (false), so they call the matching complete or fail method on the list.
         */
        private boolean isRefresh = true;
        /**
         * The next page to ask for: it starts at 1 and goes up after each parsed reply. maxPagNum
         * is read only from a page-1 reply, and canRequest turns false once pagNum has passed it.
         */
        private int pagNum = 1;
        private int maxPagNum;
        private boolean canRequest = true;

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            View rootView = inflater.inflate(R.layout.fragment_my_post_new, container, false);
            // Injection must come before any use of the annotated views below, or those fields are
            // still null.
            ViewUtils.inject(this, rootView);
            linear_empty.setVisibility(View.GONE);
            spUtil = new SharedPreferencesUtil(getActivity().getApplicationContext());
            initView();
            // Initial load; isRefresh starts as true, so the reply is handled as a pull-down
            // refresh.
            requestData("1");
            return rootView;
        }

        //初始化一系列的控件
        private void initView() {
            backImage.setOnClickListener(this);
            mListTalks = new ArrayList<>();
            mAdapterTalks = new MyPostAdapter(getActivity(), this, mListTalks);
            mAdapterTalks.setOnIntentClickListener(this);
            mPudLvTalks.setAdapter(mAdapterTalks);
            mPudLvTalks.setOnRefreshListener(this);
            mPudLvTalks.setOnPullUpRefreshListener(this);
        }

        //请求获得并显示数据
        public void requestData(final String pagNumString) {
            dialog.setMessage("正在请求数据中...");
            Map<String, String> map = new HashMap<>();
            // The same stored uid is sent as both operator and target, which asks for the current
            // user's own threads.
            map.put("operator_uid", spUtil.getUid());
            map.put("target_uid", spUtil.getUid());
            map.put("tpage_no",pagNumString);
            JSONObject json = new JSONObject(map);
            LogUtils.e(json.toString());
            RequestParams requestParams = new RequestParams();
            // The whole JSON object travels as one form field named jsonstr, and the client uses a
            // 5000 ms timeout.
            requestParams.addBodyParameter("jsonstr", json.toString());
            HttpUtils httpUtils = new HttpUtils(5000);
            httpUtils.send(HttpRequest.HttpMethod.POST, "http://app-server.example/interface.php?action=get_user_threads",
                    requestParams, new RequestCallBack<String>() {
                        @Override
                        public void onStart() {
                            super.onStart();
                            dialog.show();
                        }

                        @Override
                        public void onSuccess(ResponseInfo<String> responseInfo) {
                            dialog.dismiss();

                            String jsonStr = responseInfo.result;

                            //获得Json字符串，之所以在这里获得是因为我们后面会有一定的操作
                            String jsonString = "";

                            //解析Json字符串
                            try {
                                // Any JSON error from here on jumps to the empty catch and leaves
                                // jsonString empty.
                                int state = new JSONObject(jsonStr).getInt("state");
                                Log.i("TestState", "+++++" + state);
                                //如果该用户被禁言
                                if (state == 9) {
                                    // Logs the user out, opens the login screen and closes this
                                    // one; the return skips the list update entirely.
                                    App.Logout();
                                    Toast.makeText(getActivity().getApplicationContext(),
                                            R.string.has_banned, Toast.LENGTH_SHORT).show();
                                    startActivity(new Intent(getActivity(),LoginActivity.class));
                                    getActivity().finish();
                                    return;
                                }

                                //获得data的json
                                JSONObject threadInfoJsonObject = (new JSONObject(jsonStr)).getJSONObject("data");
                                //如果是第一页，直接获得maxPage的值
                                if (pagNumString.equals("1")) {
                                    // maxPage arrives as a string and is read only on page 1. For
                                    // example, maxPage 3 after page 1 gives pagNum 2 and
                                    // canRequest true, and after page 3 gives pagNum 4 and
                                    // canRequest false.
                                    maxPagNum = Integer.parseInt(threadInfoJsonObject.getString("maxPage"));
                                }
                                //页码加一
                                pagNum++;
                                //如果加一之后页码小于或者等于maxPageNum的话  就可以再次请求
                                canRequest = (pagNum <= maxPagNum);
                                //获得用户信息的json数组
                                jsonString = threadInfoJsonObject.getJSONArray("threads").toString();
                                Log.i("TAG", jsonString);
                            } catch (Exception e) {
                            }

                            //解析Json字符串完毕

                            //把Json字符串转成List集合
                            Gson gson = new Gson();
                            // If parsing threw, jsonString stays empty and tempList comes back
                            // null, so the block below is skipped and the spinner fails.
                            List<UserCenterInfo> tempList = gson.fromJson(jsonString, new TypeToken<ArrayList<UserCenterInfo>>() {
                            }.getType());
                            //把Json字符串转成List集合完毕

                            //如果重新刷新页面，先清空mListTalks
                            if (pagNumString.equals("1")) {
                                // A page-1 reply replaces the list instead of appending to it,
                                // even though onRefresh has already cleared it.
                                mListTalks.clear();
                            }
                            if (tempList != null) {
                                //如果返回的条目数小于10  即判断为没有更多数据
                                if (10 > tempList.size()) {
                                    // Fewer than 10 rows is taken as the last page; 10 serves as
                                    // the page size here and in onPullUpRefresh.
                                    mPudLvTalks.notHaveMore();
                                }
                                //如果是刷新操作   即设置刷新完成方法
                                if (isRefresh) {
                                    mPudLvTalks.onRefreshComplete();
                                } else {  //如果是上拉加载操作
                                    //如果返回的条目数小于10  即判断为无更多数据
                                    if (10 > tempList.size()) {
                                        mPudLvTalks.onPullUpRefreshFail();
                                    } else {
                                        mPudLvTalks.onPullUpRefreshComplete();
                                    }
                                }
                                // Rows are appended after the list widget's state is updated, so
                                // pages stay in request order.
                                mListTalks.addAll(tempList);
                                //如果已经有数据了、刷新界面，否则显示界面为空
                                if (0 < mListTalks.size()) {
                                    mPudLvTalks.setVisibility(View.VISIBLE);
                                    mAdapterTalks.notifyDataSetChanged();
                                } else {
                                    // An empty list hides the list view and shows the empty
                                    // placeholder instead.
                                    mPudLvTalks.setVisibility(View.GONE);
                                    linear_empty.setVisibility(View.VISIBLE);
                                }
                            } else if (isRefresh) {
                                mPudLvTalks.onRefreshFail();
                            } else {
                                mPudLvTalks.onPullUpRefreshFail();
                            }
                        }

                        @Override
                        public void onFailure(HttpException httpException, String msg) {
                            dialog.dismiss();
                            // A network failure ends whichever gesture started the request and
                            // leaves pagNum unchanged, so the same page is asked for again next
                            // time.
                            if (isRefresh) {
                                mPudLvTalks.onRefreshFail();
                            } else {
                                mPudLvTalks.onPullUpRefreshFail();
                            }
                        }
                    });
        }

        @OnItemClick(R.id.user_talk_detail)
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            Intent intent = new Intent(getActivity(), NoteDetailActivity.class);

            // List positions are shifted back by two before indexing mListTalks: position 2 opens
            // the first thread, and position 5 opens the fourth.
            position -= 2;

            UserCenterInfo criticism = mListTalks.get(position);
            intent.putExtra("circle", "" + criticism.getTid());
            startActivityForResult(intent, REQUEST_CODE_DETAIL);
        }
        @Override
        public void onIntentStart(String type, String nid,String tid,String status) {}
        @Override
        public void onIntentStart(String tid) {
            //跳转到帖子详情页
            Intent intent = new Intent(getActivity(), NoteDetailActivity.class);
            //传递帖子ID
            intent.putExtra("circle", tid);
            // Uses the same request code as a row tap, so both paths reload the list on RESULT_OK.
            startActivityForResult(intent,REQUEST_CODE_DETAIL);
        }

        //上拉加载
        @Override
        public void onPullUpRefresh() {
            isRefresh = false;
            // Pull-up fetches only when the last reply left canRequest true and at least one full
            // page of 10 is loaded. For example, with 7 rows loaded it reaches the last branch
            // without sending a request.
            if (!canRequest)
                mPudLvTalks.onPullUpRefreshFail();
            else if (10 <= mListTalks.size()) {
                requestData(String.valueOf(pagNum));
            } else {//条目数不足一页，没有更多数据
                mPudLvTalks.onPullUpRefreshFail();
            }
        }
        //下拉刷新
        @Override
        public void onRefresh() {
            isRefresh = true;
            // Resetting pagNum before the request means the next success bumps it to 2 and reads
            // maxPage again.
            pagNum=1;
            mListTalks.clear();
            mAdapterTalks.notifyDataSetChanged();
            requestData("1");
        }
        @Override
        public void onClick(View v) {
            switch (v.getId()){
                case R.id.back:
                    getActivity().finish();
                    break;
            }
        }
        @Override
        public void onActivityResult(int requestCode, int resultCode, Intent data) {
            super.onActivityResult(requestCode, resultCode, data);
            if (REQUEST_CODE_DETAIL == requestCode && Activity.RESULT_OK == resultCode) {
                onRefresh();
            }
            if (REQUEST_CODE_REPLY == requestCode && Activity.RESULT_OK == resultCode) {
                onRefresh();
            }
        }
    }
}
