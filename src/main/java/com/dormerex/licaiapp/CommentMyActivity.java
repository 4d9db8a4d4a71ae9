/*
 * Lists replies to the logged-in user's posts, fetched through BaseActivity's HTTP helpers with
 * the stored uid and a tid cursor. load_type records which request is in flight, so
 * onSuccessResult knows what to do with the reply. LOAD replaces the list; it is used on start and
 * on pull-down, with tid "0". LOAD_MORE appends to the list; it is used on pull-up, with the tid
 * of the last item. The same list instance is handed to Comment_MyAdapter, and
 * notifyDataSetChanged follows every change.
 */
package com.dormerex.licaiapp;

import android.os.Bundle;

import com.dormerex.licaiapp.adapter.Comment_MyAdapter;
import com.dormerex.licaiapp.model.PostMe;
import com.dormerex.licaiapp.ui.PullUpDownListView;
import com.dormerex.licaiapp.utils.JsonUtil;
import com.dormerex.licaiapp.utils.SharedPreferencesUtil;
import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.util.LogUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.umeng.analytics.MobclickAgent;

import im.yixin.sdk.util.StringUtil;

import java.util.ArrayList;

/**
 * 评论我的
 */
public class CommentMyActivity extends BaseActivity
{
    @ViewInject(R.id.listView)
    PullUpDownListView listView;
    private Comment_MyAdapter adapter;

    private ArrayList<PostMe> list;
    /**
     * Set just before each applyData call. With the initial 0, neither branch of onSuccessResult
     * runs and the data would only be appended.
     */
    private int load_type = 0;
    private static final int LOAD = 1;
    private static final int LOAD_MORE = 2;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setChildContentView(R.layout.activity_mention_my);
        setTopTitle("评论我的");
        setOnBackClickListener(this);
        ViewUtils.inject(this);
//    初始化数据集
        list = new ArrayList<PostMe>();
        adapter = new Comment_MyAdapter(this, list);
        listView.setAdapter(adapter);
//        设置下拉刷新
        listView.setOnRefreshListener(new PullUpDownListView.OnRefreshListener()
        {

            @Override
            public void onRefresh()
            {

                load_type = LOAD;
                applyData("0");
            }
        });
//        设置上拉加载
        listView.setOnPullUpRefreshListener(new PullUpDownListView.OnPullUpRefreshListener()
        {


            @Override
            public void onPullUpRefresh()
            {
                // More-loading needs more than 10 items already loaded. With 8 items, the pull-up
                // is failed at once and no request is sent.
                if (list.size() > 10)
                {
                    load_type = LOAD_MORE;
                    // The tid of the last loaded item is the cursor for the next page.
                    applyData(list.get(list.size() - 1).getTid());
                } else
                {
                    listView.onPullUpRefreshFail();
                }
            }
        });
/*  加载数据   */
        load_type = LOAD;
        applyData("0");
    }

    //    友盟统计
    @Override
    protected void onResume()
    {
        super.onResume();
        MobclickAgent.onPageStart("CommentMyActivity");
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("CommentMyActivity");
        MobclickAgent.onPause(this);
    }

    /**
     * 加载数据
     * @param tid
     */

    private void applyData(String tid)
    {
        initHttp();
        // The uid is read from preferences on every request. No login check happens here, so an
        // empty uid is sent as it is.
        setHttpParams("uid", new SharedPreferencesUtil(this).getUid());
        setHttpParams("tid", tid);
        // The dialog variant is used for both kinds of load. The reply arrives in onSuccessResult,
        // which uses load_type to tell them apart.
        httpConnecttion(this, "http://licai.example/interface.php?action=replymepostlist", true);
    }

    /**
     *请求返回后处理数据
     * @param json
     */
    @Override
    public void onSuccessResult(String json)
    {
        super.onSuccessResult(json);
        LogUtils.e(json);
        // A blank reply is ignored, so the list and the pull states stay unchanged.
        if (StringUtil.isNotBlank(json))
        {
            ArrayList<PostMe> data = JsonUtil.getGsonInstence().fromJson(json, new TypeToken<ArrayList<PostMe>>()
            {
            }.getType());
            if (data != null)
            {
                if (load_type == LOAD)
                {
                    list.clear();
                    // For a refresh, more than 5 items calls onRefreshComplete and 5 or fewer
                    // calls onRefreshFail. Example: 6 items complete it, 3 fail it. For
                    // more-loading, any non-empty page completes.
                    if (data.size() > 5)
                    {
                        listView.onRefreshComplete();
                    } else
                    {
                        listView.onRefreshFail();
                    }
                } else if (load_type == LOAD_MORE)
                {
                    if (data.size() > 0)
                    {
                        listView.onPullUpRefreshComplete();
                    } else
                    {
                        listView.onPullUpRefreshFail();
                    }
                }
                // Because of the clear above, a LOAD ends up replacing the list, while a LOAD_MORE
                // appends the page behind the existing items.
                list.addAll(data);
                adapter.notifyDataSetChanged();
            }
        }


    }
}
