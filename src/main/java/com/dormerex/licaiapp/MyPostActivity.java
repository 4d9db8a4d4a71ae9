/*
 * Lists the signed-in user's own posts with pull-down refresh and pull-up loading, using the
 * request helpers inherited from BaseActivity. Paging works by cursor: a fresh load sends tid "0",
 * and a load-more sends the tid of the last post shown. loadType records which kind of request was
 * sent last, so onSuccessResult knows whether to replace or append and which list indicator to
 * finish. Tapping a row opens ExchangeDetailActivity for that post.
 */
package com.dormerex.licaiapp;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import com.dormerex.licaiapp.adapter.PostAdapter;
import com.dormerex.licaiapp.model.Post;
import com.dormerex.licaiapp.ui.PullUpDownListView;
import com.dormerex.licaiapp.utils.JsonUtil;
import com.dormerex.licaiapp.utils.SharedPreferencesUtil;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.util.LogUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

public class MyPostActivity extends BaseActivity {

    private PostAdapter adapter;

    private ArrayList<Post> list;

    /**
     * Set to LOAD or LOADMORE just before each request; it is 0 only before the first one.
     */
    private int loadType = 0;

    @ViewInject(R.id.listView)
    PullUpDownListView mListView;

    private static final int LOAD = 1;

    private static final int LOADMORE = 2;

    @SuppressWarnings("unchecked")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setChildContentView(R.layout.activity_mypost);
        setTopTitle("我的帖子");
        setOnBackClickListener(this);
        ViewUtils.inject(this);
        list = new ArrayList<Post>();
        adapter = new PostAdapter(this, list);
        mListView.setAdapter(adapter);
        mListView.setOnRefreshListener(new PullUpDownListView.OnRefreshListener() {
            public void onRefresh() {
                request();
            }
        });
        mListView.setOnPullUpRefreshListener(new PullUpDownListView.OnPullUpRefreshListener() {

            public void onPullUpRefresh() {
                // Load-more is tried only when more than 15 posts are listed; a shorter list is
                // treated as complete.
                if (list.size() > 15) {
                    requestMore();
                } else {
                    mListView.onPullUpRefreshFail();
                }
            }
        });
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            public void onItemClick(AdapterView<?> parent, View view, int position,
                                    long id) {
                // skip the list's header and footer rows
                if (position > 0 && position < mListView.getCount() - 1) {
                    Intent intent = new Intent(MyPostActivity.this,
                            ExchangeDetailActivity.class);
                    // The position is shifted down by one because row 0 is the list header.
                    intent.putExtra("circle", list.get(position - 1).getTid());
                    startActivity(intent);
                }
            }
        });
        request();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Paired with the calls in onPause so the analytics library can time this screen.
        MobclickAgent.onPageStart("MyPostActivity"); //统计页面
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("MyPostActivity");
        MobclickAgent.onPause(this);
    }

    @SuppressWarnings("deprecation")
    protected void requestMore() {
        loadType = LOADMORE;
        initHttp();
        setHttpParams("uid",
                new SharedPreferencesUtil(getApplicationContext()).getUid());
        // Cursor for the next page: the tid of the last loaded post.
        setHttpParams("tid", list.get(list.size() - 1).getTid());
        httpConnecttion(this, "http://api.licai.example/interface.php?action=mytopiclist", true);
    }

    @SuppressWarnings("deprecation")
    private void request() {
        loadType = LOAD;
        initHttp();
        setHttpParams("uid",
                new SharedPreferencesUtil(getApplicationContext()).getUid());
        // Sends tid "0" instead of a post's tid; this form is used by the first load and by
        // pull-down refresh, and its reply replaces the list.
        setHttpParams("tid", "0");
        httpConnecttion(this, "http://api.licai.example/interface.php?action=mytopiclist", true);
    }

    @SuppressWarnings("unchecked")
    @Override
    public void onSuccessResult(String json) {
        super.onSuccessResult(json);
        LogUtils.e(json);
        ArrayList<Post> data = null;
        try {
            data = JsonUtil.getGsonInstence().fromJson(json,
                    new TypeToken<ArrayList<Post>>() {
                    }.getType());
        } catch (JsonSyntaxException e) {
            e.printStackTrace();
        }
        if (data != null) {
            if (loadType == LOAD) {
                list.clear();
            }
            list.addAll(data);
            adapter.notifyDataSetChanged();
            if (loadType == LOAD) {
                if (data.size() > 10) {
                    mListView.onRefreshComplete();
                } else {
                    mListView.onRefreshFail();
                }
            }
            if (loadType == LOADMORE) {
                if (data.size() < 15) {
                    mListView.onPullUpRefreshFail();
                } else {
                    mListView.onPullUpRefreshComplete();
                }
            }
        } else if (loadType == LOAD) {
            mListView.onRefreshFail();
        } else {
            mListView.onPullUpRefreshFail();
        }
    }

}
