/*
 * Shows the comments for the item whose id arrives in the "aid" intent extra, with
 * pull-to-refresh, load-more on scroll and a reply box. CommentDetailConnect does the loading and
 * reports to onCommentDetailSuccess or onCommentDetailFail. A refresh asks with cursor "0", and
 * load-more passes the cid of the last comment in the latest batch. items backs the
 * MultiTypeAdapter and holds Comment rows, plus a Footer while more are loading. Posting needs a
 * stored uid, and a successful post clears the box and refreshes.
 */
package com.dormerex.licaiapp;

import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.dormerex.licaiapp.adapter.CommentViewProvider;
import com.dormerex.licaiapp.adapter.Footer;
import com.dormerex.licaiapp.adapter.FooterViewProvider;
import com.dormerex.licaiapp.listener.CommentCallback;
import com.dormerex.licaiapp.listener.CommentDetailCallback;
import com.dormerex.licaiapp.listener.CommentDetailConnect;
import com.dormerex.licaiapp.model.Comment;
import com.dormerex.licaiapp.utils.JsonUtil;
import com.dormerex.licaiapp.utils.SharedPreferencesUtil;
import com.alibaba.fastjson.JSON;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

import im.yixin.sdk.util.StringUtil;

import java.util.ArrayList;
import java.util.List;

import me.drakeet.multitype.Items;
import me.drakeet.multitype.MultiTypeAdapter;

import org.json.JSONObject;

public class NewCommentDetailActivity extends AppCompatActivity implements SwipeRefreshLayout.OnRefreshListener, CommentDetailCallback, View.OnClickListener, CommentCallback {

    @ViewInject(R.id.toolbar)
    private Toolbar toolbar;
    @ViewInject(R.id.recyclerView)
    private RecyclerView recyclerView;
    private LinearLayoutManager linearLayoutManager;
    private MultiTypeAdapter adapter;
    @ViewInject(R.id.swipeRefresh)
    private SwipeRefreshLayout refreshLayout;
    private CommentDetailConnect connect=new CommentDetailConnect();
    private Items items=new Items();
    private Footer footer=new Footer();
    private String id;
    // 当前屏幕所看到的项目最后一个的Position
    private int lastVisibleItemPosition;
    // 当前屏幕第一个完全可见的项目的Position
    private int firstVisibleItemPosition;
    /**
     * Blocks a second load-more while one is in flight; both detail callbacks clear it.
     */
    private boolean isLoadingMore=false;
    /**
     * Holds only the latest batch, not every comment on screen. Load-more takes its last cid as
     * the cursor, and the scroll listener compares its size with 20.
     */
    private List<Comment> list=new ArrayList<>();
    @ViewInject(R.id.et_reply)
    private EditText et_reply;
    @ViewInject(R.id.tv_commit)
    private TextView tv_commit;
    private String uid;
    private String userName;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new_comment_detail);
        ViewUtils.inject(this);
        toolbar.setTitle("");
        setSupportActionBar(toolbar);
        adapter=new MultiTypeAdapter(items);
        adapter.register(Comment.class,new CommentViewProvider());
        adapter.register(Footer.class,new FooterViewProvider());
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        refreshLayout.setColorSchemeColors(ContextCompat.getColor(this, R.color.toolbar_color));
         linearLayoutManager=new LinearLayoutManager(this,LinearLayoutManager.VERTICAL,false);
        recyclerView.setLayoutManager(linearLayoutManager);
        recyclerView.setAdapter(adapter);
        refreshLayout.setOnRefreshListener(this);
        // Must be set before the posted refresh runs, because onRefresh sends it as the item id.
        id=getIntent().getStringExtra("aid");
        // Posting delays the first load until the layout is attached, so the refresh spinner shows
        // before onRefresh starts the request.
        refreshLayout.post(new Runnable() {
            @Override
            public void run() {
                refreshLayout.setRefreshing(true);
                onRefresh();
            }
        });
        recyclerView.addOnScrollListener(onScrollListener);
        et_reply.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                tv_commit.setAlpha(0.5f);
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                String aftext=s.toString().trim();
                if(aftext.length()==0){
                    tv_commit.setAlpha(0.5f);
                    tv_commit.setClickable(false);
                }else {
                    tv_commit.setAlpha(1.0f);
                    tv_commit.setClickable(true);
                }
                int count=s.length();
                // Input is capped at 110 characters. A 115-character paste is cut to its first 110
                // and the cursor moves to the end. setText runs this watcher again, which then
                // sees 110 and stops.
                if (count > 110) {
                    String truncated = s.toString().substring(0, 110);
                    et_reply.setText(truncated);
                    Toast.makeText(NewCommentDetailActivity.this,"字数超出限制",Toast.LENGTH_SHORT).show();
                    et_reply.setSelection(truncated.length());
                }
            }
        });
        tv_commit.setOnClickListener(this);
        // Registering the listener makes the button clickable; it stays off until text is typed.
        tv_commit.setClickable(false);
    }
    /**
     * 滑动监听主要监听的是最后一个可见的item的position和整个recyclerview的item总数；并没有值item的高度
     */
    RecyclerView.OnScrollListener onScrollListener=new RecyclerView.OnScrollListener() {
        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            super.onScrollStateChanged(recyclerView, newState);
            //Snackbar已经到底部的提示信息
            if(items.size()==0&&firstVisibleItemPosition!=0){
                final Snackbar snackbar=Snackbar.make(recyclerView,"已经到底了",Snackbar.LENGTH_SHORT);
                snackbar.getView().setBackgroundColor(ContextCompat.getColor(recyclerView.getContext(),R.color.toolbar_color));
                snackbar.show();
                return;
            }
            // Load-more is considered when the list is empty or scrolling has stopped, and only
            // while neither a refresh nor a load-more is running.
            if((items.size()==0||newState==RecyclerView.SCROLL_STATE_IDLE)&&!refreshLayout.isRefreshing()&&!isLoadingMore){
                //判断是否滑倒底部  如果是 就去加载数据
                if(lastVisibleItemPosition+1==recyclerView.getLayoutManager().getItemCount()){
                    //如果返回的条目数小于20  即判断为没有更多数据
                    if(list.size()<20){
                        Toast.makeText(NewCommentDetailActivity.this,"没有更多数据了",Toast.LENGTH_SHORT).show();
                        return;
                    }else {
                        if(!isLoadingMore){
                            isLoadingMore=true;
                            onPreLoad();
                        }
                    }
                }
            }
        }

        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {

            super.onScrolled(recyclerView, dx, dy);
            // Positions are cached on every scroll so onScrollStateChanged can test them when
            // scrolling stops.
            lastVisibleItemPosition=linearLayoutManager.findLastVisibleItemPosition();
            firstVisibleItemPosition=linearLayoutManager.findFirstCompletelyVisibleItemPosition();
        }
    };
    /**
     * Adds the footer, scrolls to it and asks for the batch after the last cached comment's cid.
     * It needs list to be non-empty, which the 20-item check before the call ensures.
     */
    void onPreLoad(){
        items.add(footer);
        adapter.notifyDataSetChanged();
        recyclerView.smoothScrollToPosition(items.size()-1);
        connect.getCommentDetail(id,list.get(list.size()-1).getCid(),this);
    }

    @Override
    public void onRefresh() {
        // Clearing items before the request leaves the screen empty until a reply arrives.
        items.clear();
        adapter.notifyDataSetChanged();
        connect.getCommentDetail(id,"0",this);
    }

    @Override
    public void onCommentDetailSuccess(String success) {
        refreshLayout.setRefreshing(false);
        isLoadingMore=false;
        // Removing the footer does nothing after a refresh, where it was never added. New comments
        // are appended to items, while list is replaced by this batch alone.
        items.remove(footer);
        List<Comment> list= JSON.parseArray(success,Comment.class);
        this.list=list;
        items.addAll(list);
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onCommentDetailFail(String fail) {
        // Stops the spinner and clears the load-more flag so a later scroll can try again.
        refreshLayout.setRefreshing(false);
        isLoadingMore=false;
        Toast.makeText(this, "获取数据失败，请稍后重试！", Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onClick(View v) {
        //判断是否已登录
        SharedPreferencesUtil preferencesUtil=new SharedPreferencesUtil(this);
        // Posting requires a non-blank stored uid; without one the login screen opens and nothing
        // is sent. A blank stored username falls back to the guest label.
        if(StringUtil.isNotBlank(preferencesUtil.getUid())){
            uid=preferencesUtil.getUid();
            if(StringUtil.isNotBlank(preferencesUtil.getUsername())){
                userName=preferencesUtil.getUsername();
            }else {
                userName="游客";
            }
            // The trimmed text is sent; the button is only clickable while that text is non-empty.
            connect.postComment(id,uid,userName,et_reply.getText().toString().trim(),this);
        }else{
            startActivity(new Intent(this,LoginActivity.class));
            Toast.makeText(getApplicationContext(),"请登录后评论",Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onCommentSuccess(String success) {

        //String转化为Json

        if(StringUtil.isBlank(success))
            return;
        // Fields are read with opt* methods, so missing keys give false or an empty string instead
        // of throwing.
        JSONObject object= JsonUtil.getJSONObject(success);
        boolean result=object.optBoolean("result");
        String notAllowed=object.optString("comment_comment_notallowed");
        String noExist=object.optString("comment_comment_noexist");

        String message = null;
        if(result){
            Toast.makeText(this, "提交评论成功", Toast.LENGTH_SHORT).show();
            //1.清空输入的评论内容
            //2.重新刷新评论
            et_reply.setText("");
            // The refresh is posted like the first load, so the spinner shows before onRefresh
            // runs.
            refreshLayout.post(new Runnable() {
                @Override
                public void run() {
                    refreshLayout.setRefreshing(true);
                    onRefresh();
                }
            });
        }else {

            // When the server sends both texts, the not-allowed text is shown in preference to the
            // not-exist text.
            if(StringUtil.isNotBlank(notAllowed)){
                message=notAllowed;
            }else if(StringUtil.isNotBlank(noExist)){
                message=noExist;
            }
            Toast.makeText(this, message, Toast.LENGTH_SHORT).show();

        }
    }

    @Override
    public void onCommentFail(String fail) {

    }
}
