/*
 * Shows one forum post with its paged replies, and lets the user like it, favorite it or reply to
 * it. Each onResume starts a refresh: onRefresh asks OnNoteDetailConnect for the post,
 * onNoteDetailSuccess puts the post at the top of items and asks for reply page one, and
 * onDetailLoadSuccess appends the replies to both list and items. Scrolling to the last row calls
 * onPreLoad for the next page. clearItemsOnDetail and clearRepliesOnLoad are set before a request
 * and consumed by its callback, and they decide whether old rows are dropped. Like and favorite
 * actions end by fetching the post again the same way.
 */
package com.dormerex.licaiapp;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dormerex.licaiapp.adapter.CircleDetailViewProvider;
import com.dormerex.licaiapp.adapter.Footer;
import com.dormerex.licaiapp.adapter.FooterViewProvider;
import com.dormerex.licaiapp.adapter.UserCenterCircleReplyViewProvider;
import com.dormerex.licaiapp.app.App;
import com.dormerex.licaiapp.listener.OnCollectCallback;
import com.dormerex.licaiapp.listener.OnNoteDetailCallback;
import com.dormerex.licaiapp.listener.OnNoteDetailConnect;
import com.dormerex.licaiapp.listener.OnNoteDetailLoadCallback;
import com.dormerex.licaiapp.listener.OnZanCallback;
import com.dormerex.licaiapp.model.CircleDetail;
import com.dormerex.licaiapp.model.UserCenterCircleReply;
import com.dormerex.licaiapp.utils.SharedPreferencesUtil;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.util.LogUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

import im.yixin.sdk.util.StringUtil;

import java.util.ArrayList;
import java.util.List;

import me.drakeet.multitype.Items;
import me.drakeet.multitype.MultiTypeAdapter;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The activity is the callback target for every request it makes through connect and for the click
 * interfaces of its row providers, so all results come back to its methods.
 */
public class NoteDetailActivity extends AppCompatActivity implements SwipeRefreshLayout.OnRefreshListener,OnNoteDetailCallback,OnNoteDetailLoadCallback,CircleDetailViewProvider.OnCollectListener,CircleDetailViewProvider.OnPriseListener,
CircleDetailViewProvider.OnReplyListener,OnZanCallback,OnCollectCallback,UserCenterCircleReplyViewProvider.OnItemClickListener, UserCenterCircleReplyViewProvider.OnHeadClickListener, View.OnClickListener {

    @ViewInject(R.id.toolbar) private Toolbar toolbar;
    @ViewInject(R.id.recyclerView) private RecyclerView recyclerView;
    @ViewInject(R.id.swipeRefresh) private SwipeRefreshLayout swipeRefresh;
    @ViewInject(R.id.tv_zan) private TextView tv_zan;
    @ViewInject(R.id.ll_reply) private LinearLayout ll_reply;
    @ViewInject(R.id.ll_zan) private LinearLayout ll_zan;
    @ViewInject(R.id.ll_collect) private LinearLayout ll_collect;
    @ViewInject(R.id.ll_collect_item) private LinearLayout ll_collect_item;
    @ViewInject(R.id.iv_collection) private ImageView iv_collection;
    @ViewInject(R.id.view_shadow) private View view_shadow;

    private LinearLayoutManager linearLayoutManager;
    private MultiTypeAdapter adapter;
    /**
     * Rows shown by the adapter: the CircleDetail first, then the replies, with the footer added
     * at the end while a page loads.
     */
    private Items items = new Items();
    private CircleDetail circleDetail = new CircleDetail();
    /**
     * Replies received so far; its size is compared with the post's reply count to tell when every
     * page has arrived.
     */
    private List<UserCenterCircleReply> list = new ArrayList<>();
    private OnNoteDetailConnect connect = new OnNoteDetailConnect();
    /**
     * Post id taken from the "circle" extra; every post and reply request sends it.
     */
    private String tid = "";
    private SharedPreferencesUtil spUtil;
    /**
     * True from onPreLoad until that page's callback, so further scrolling cannot start a second
     * load.
     */
    private boolean isLoadingMore = false;
    /**
     * Reply page last requested; each post load sets it back to 1.
     */
    private int pageNum = 1;
    private Footer footer = new Footer();
    private Boolean isPrise = false;
    private ProgressDialog dialog;
    private String uid;
    /**
     * Each flag is set before a request and cleared by the callback that acts on it:
     * clearItemsOnDetail empties items in onNoteDetailSuccess, and clearRepliesOnLoad empties list
     * in onDetailLoadSuccess.
     */
    private boolean clearItemsOnDetail = false, clearRepliesOnLoad = false;
    /**
     * Both positions are written by onScrolled and read by onScrollStateChanged.
     */
    private int lastVisibleItemPosition;
    private int firstVisibleItemPosition;
    private boolean fromNotify;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_note_detail);
        ViewUtils.inject(this);

        toolbar.setTitle("");
        setSupportActionBar(toolbar);

        initData();

        // The adapter is built on items, so changes to items appear only after a notify call.
        adapter = new MultiTypeAdapter(items);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        dialog = new ProgressDialog(this);
        dialog.setCancelable(false);
        // Each row class is mapped to its provider, and the activity is passed in as the
        // providers' listeners, so row clicks reach the methods below.
        adapter.register(CircleDetail.class,new CircleDetailViewProvider(this, this, this));
        adapter.register(UserCenterCircleReply.class, new UserCenterCircleReplyViewProvider(this, this));
        adapter.register(Footer.class, new FooterViewProvider());

        swipeRefresh.setColorSchemeColors(ContextCompat.getColor(this, R.color.toolbar_color));
        swipeRefresh.setOnRefreshListener(this);

        recyclerView.setAdapter(adapter);
        linearLayoutManager = new LinearLayoutManager(this,LinearLayoutManager.VERTICAL,false);
        recyclerView.setLayoutManager(linearLayoutManager);
        recyclerView.addOnScrollListener(onScrollListener);


        dialog.setMessage("正在提交数据中...");


        // Returning true while a refresh runs consumes the touch, so the list cannot be scrolled
        // during a reload.
        recyclerView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return swipeRefresh.isRefreshing();
            }
        });

        ll_reply.setOnClickListener(this);
        ll_zan.setOnClickListener(this);
        iv_collection.setOnClickListener(this);

        // The favorite popup and its shade start hidden; iv_collection toggles them.
        view_shadow.setVisibility(View.GONE);
        ll_collect.setVisibility(View.GONE);

        ll_collect_item.setOnClickListener(this);

        view_shadow.setOnClickListener(this);


    }

    /*预加载*/
    void onPreLoad(){
        // The footer row goes last and the list scrolls to it so the loading row is in view; both
        // onDetailLoadSuccess and onDetailLoadFail remove it.
        items.add(footer);
        adapter.notifyDataSetChanged();
        recyclerView.smoothScrollToPosition(items.size() - 1);
        // The page number advances before the request; a failed load rolls it back, so the next
        // try asks for the same page again.
        pageNum++;
        // Example: after page 1 has loaded, pageNum becomes 2 and the request sends "2".
        connect.getMoreDetial(tid,"" + pageNum,this);
    }

    RecyclerView.OnScrollListener onScrollListener = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            super.onScrollStateChanged(recyclerView, newState);

            // If items is empty and the first fully visible position last stored by onScrolled is
            // not 0, the end snackbar is shown and paging is skipped.
            if(items.size() == 0 && firstVisibleItemPosition != 0){
                Snackbar snackbar = Snackbar.make(recyclerView,"已经到底了",Snackbar.LENGTH_SHORT);
                snackbar.getView().setBackgroundColor(ContextCompat.getColor(recyclerView.getContext(),R.color.toolbar_color));
                snackbar.show();
                return;
            }

            // Paging starts only when the list has stopped (or is empty), no refresh or load is
            // running, and the last row is visible; for example, with 11 rows and last visible
            // position 10, 10 + 1 == 11.
            if((items.size() == 0 || newState == RecyclerView.SCROLL_STATE_IDLE) && !swipeRefresh.isRefreshing() && !isLoadingMore && lastVisibleItemPosition + 1 == recyclerView.getLayoutManager().getItemCount()){
                // getReplies returns a string, so list.size() is turned into one for the
                // comparison; for example, "3" against 3 loaded replies means all replies are in,
                // and only the toast is shown.
                if(circleDetail.getReplies().equals(list.size() + "")){
                    Toast.makeText(NoteDetailActivity.this,"已经到底了！",Toast.LENGTH_SHORT).show();
                }else if(!isLoadingMore){
                    isLoadingMore = true;
                    onPreLoad();
                }
            }

        }

        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            super.onScrolled(recyclerView, dx, dy);

            // Stored on every scroll step for use by the next state change.
            lastVisibleItemPosition = linearLayoutManager.findLastVisibleItemPosition();

            firstVisibleItemPosition = linearLayoutManager.findFirstCompletelyVisibleItemPosition();


        }
    };


    private void initData(){
        Intent intent = getIntent();
        // tid comes from the "circle" extra; fromNotify comes from "fromnotify" and defaults to
        // false.
        tid = intent.getStringExtra("circle");
        fromNotify = intent.getBooleanExtra("fromnotify", false);
        spUtil = new SharedPreferencesUtil(this);
    }

    private String getUid(SharedPreferencesUtil spUtil){
        return spUtil.getUid();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Posted so it runs after layout, where setRefreshing can show the spinner; the post and
        // reply page one reload every time the screen resumes, for example after ReplyActivity.
        swipeRefresh.post(new Runnable() {
            @Override
            public void run() {

                swipeRefresh.setRefreshing(true);
                onRefresh();
            }
        });
    }


    @Override
    public void onRefresh() {
        // Both flags are set so the post callback empties items and the first reply page empties
        // list before anything is added.
        clearItemsOnDetail = true;
        clearRepliesOnLoad = true;
        // uid is read fresh, so a login or logout since the last load is picked up.
        uid = getUid(spUtil);
        connect.getDetailInfo(uid,tid,this);
    }

    @Override
    public void onNoteDetailSuccess(String detailSuccess) {
        swipeRefresh.setRefreshing(false);
        Log.e("NoteDetailS1",detailSuccess);
        String str = "";
        // Items are cleared here, not before the request, so the old rows stay on screen until new
        // data arrives.
        if(clearItemsOnDetail){
            items.clear();
            clearItemsOnDetail = false;
        }
        // A body that cannot be parsed or has no data field leaves str empty, and in that case the
        // previous circleDetail is kept.
        try {
            str = new JSONObject(detailSuccess).getString("data");
        } catch (Exception e) {
            str = "";
        }
        if(!str.isEmpty()){
            Gson gson = new Gson();
            circleDetail = gson.fromJson(str,new TypeToken<CircleDetail>(){}.getType());
        }
        // When data was empty, the earlier circleDetail (at first a new, empty CircleDetail) is
        // added again.
        items.add(circleDetail);
        adapter.notifyDataSetChanged();
        list.clear();
        // The post must be in items before the replies, as replies are appended after it; page one
        // is always asked for again here, so paging starts over from it.
        pageNum = 1;
        connect.getMoreDetial(tid,"1",this);
        // The like icon follows isPraised from the server; setCompoundDrawablePadding takes
        // pixels, so 20 is 20 px.
        if(circleDetail.isPraised()){
            tv_zan.setCompoundDrawablePadding(20);
            Drawable leftDraw1 = getResources().getDrawable(R.mipmap.ico_zan_sel_big);
            leftDraw1.setBounds(0,0,leftDraw1.getMinimumWidth(),leftDraw1.getMinimumHeight());
            tv_zan.setCompoundDrawables(leftDraw1,null,null,null);
        }else{
            tv_zan.setCompoundDrawablePadding(20);
            Drawable leftDraw = getResources().getDrawable(R.mipmap.ico_zan_normal);
            leftDraw.setBounds(0,0,leftDraw.getMinimumWidth(),leftDraw.getMinimumHeight());
            tv_zan.setCompoundDrawables(leftDraw,null,null,null);
        }

        // The favorite popup's text and icon follow isFavorite.
        isCollect(circleDetail.isFavorite());
    }



    /**
     * Display density, for example 2.0 on a 320 dpi screen; isCollect scales its padding by it.
     */
    public float getDensity() {
        return getResources().getDisplayMetrics().density;
    }

    @Override
    public void onNoteDetailFail(String detailFail) {
        Log.e("NoteDetailF1",detailFail);
        // Only the spinner stops; clearItemsOnDetail stays set, so the next successful post load
        // still empties items.
        swipeRefresh.setRefreshing(false);
    }

    @Override
    public void onDetailLoadSuccess(String detailLoadSuccess) {
        // Stops both the pull spinner and the paging flag, whichever one started this load, then
        // takes the footer out.
        swipeRefresh.setRefreshing(false);
        isLoadingMore = false;
        items.remove(footer);
        if(clearRepliesOnLoad){
            list.clear();
            clearRepliesOnLoad = false;
        }
        Log.e("NoteDetailS2",detailLoadSuccess);
        try{
            // data is expected to be a JSON array; Gson maps each element to
            // UserCenterCircleReply, and the replies go into list for the count check and into
            // items for display.
            String str =  new  JSONObject(detailLoadSuccess).getJSONArray("data").toString();
            Gson gson = new Gson();
            List<UserCenterCircleReply> data = gson.fromJson(str,new TypeToken<ArrayList<UserCenterCircleReply>>(){}.getType());
            list.addAll(data);
            items.addAll(data);
            adapter.notifyDataSetChanged();
        }catch (Exception e){}
    }

    @Override
    public void onDetailLoadFail(String detailLoadFail) {
        Log.e("NoteDetailF2",detailLoadFail);
        swipeRefresh.setRefreshing(false);
        // Clearing the flag lets the scroll listener try again; pageNum goes back to the page
        // before the failed one, and the footer row comes out.
        isLoadingMore = false;
        pageNum--;
        items.remove(footer);
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onCollectListen(View view, CircleDetail circleDetail, int position) {
        // A blank uid means no one is logged in, so LoginActivity opens instead of a request being
        // sent.
        if(StringUtil.isBlank(spUtil.getUid())){
            startActivity(new Intent(this,LoginActivity.class));
        }else{

            // isFavorite picks the action name, "addfavoritetopic" or "cancelfavoritetopic"; the
            // dialog stays up until onCollectSuccess or onCollectFail dismisses it.
            if(!(circleDetail.isFavorite())){
                dialog.show();
                // The lists are emptied when a success with state 1 reloads the post; until then
                // the post and its replies stay shown.
                clearItemsOnDetail = true;
                connect.getCollectDetial("addfavoritetopic", spUtil.getUid(),circleDetail.getTid(), this);
            }else if(circleDetail.isFavorite()){
                dialog.show();
                clearItemsOnDetail = true;
                connect.getCollectDetial("cancelfavoritetopic", spUtil.getUid(),circleDetail.getTid(),this);
            }
        }
    }


    @Override
    public void onPriseListen(View view, CircleDetail circleDetail, int position) {

        if(StringUtil.isBlank(spUtil.getUid())){
            startActivity(new Intent(this,LoginActivity.class));
        }else{
            onPrise();
        }
    }

    /**
     * Sends a like for the post held in the circleDetail field; the non-cancelable dialog blocks
     * input until onZanSuccess or onZanFail.
     */
    void onPrise(){
        // Set here but never read.
        isPrise = true;
        dialog.show();
        connect.sentZanInfo(spUtil.getUid(),circleDetail.getTid(),this);
    }


    @Override
    public void onReplyListen(View view, CircleDetail circleDetail, int position) {

        if(StringUtil.isBlank(spUtil.getUid())){
            startActivity(new Intent(this,LoginActivity.class));
        }else{
            // Request code 1 marks a reply to the post; onItemClickListen uses code 2 for a reply
            // to a reply.
            Intent intentReply = new Intent(this, ReplyActivity.class);
            intentReply.putExtra("Criticism", circleDetail);
            startActivityForResult(intentReply, 1);
        }
    }

    @Override
    public void onZanSuccess(String success) {
           dialog.dismiss();
        LogUtils.e(success);
        JSONObject object = null;
        try {
            object = new JSONObject(success);
            // optInt returns 0 when state is missing, which falls through to the else branch.
            int state = object.optInt("state");
            String msg = object.optString("msg");
            // State 9 logs the user out: App.Logout, hide MainActivity's static badge view, show
            // has_banned, then open LoginActivity.
            if (state == 9){
                App.Logout();
                MainActivity.notifyNmberTextView.setVisibility(View.GONE);
                Toast.makeText(getApplicationContext(),R.string.has_banned,Toast.LENGTH_SHORT).show();
                startActivity(new Intent(this,LoginActivity.class));
            } else {
                Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
                // Only clearItemsOnDetail is set, so the post is refetched and replaces the header while
                // old replies stay until page one returns.
                clearItemsOnDetail = true;
                uid = getUid(spUtil);
                connect.getDetailInfo(uid,tid,this);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onZanFail(String fail) {
        // Only the dialog closes; the like icon stays as it was last loaded.
        dialog.dismiss();
    }

    @Override
    public void onCollectSuccess(String success) {
        dialog.dismiss();
        String msg = "";
        try {
            JSONObject jsonObject = new JSONObject(success);
            // A missing msg or state throws JSONException, whose handler shows a generic toast and
            // returns without reloading.
            msg = (String) jsonObject.get("msg");
            int state = jsonObject.getInt("state");
            // Only state 1 reloads the post; other states just show the server message, leaving
            // the post and its replies as they were.
            if(1 == state){
                uid = getUid(spUtil);
                connect.getDetailInfo(uid,tid,this);
            }

            // State 9 logs out as onZanSuccess does and returns before the server message is
            // shown.
            if (state == 9){
                App.Logout();
                MainActivity.notifyNmberTextView.setVisibility(View.GONE);
                Toast.makeText(this,R.string.has_banned,Toast.LENGTH_SHORT).show();
                startActivity(new Intent(this,LoginActivity.class));
                return;
            }

        } catch (JSONException e) {
            e.printStackTrace();
            Toast.makeText(this,"无法操作",Toast.LENGTH_SHORT).show();
            return;
        }
        // Reached for every state except 9, including state 1, whose reload has already been
        // requested.
        Toast.makeText(this,msg,Toast.LENGTH_SHORT).show();
    }



    @Override
    public void onCollectFail(String fail) {
        dialog.dismiss();
    }



    @Override
    public void onItemClickListen(View v, UserCenterCircleReply userCenterCircleReply, int position) {

        if(StringUtil.isBlank(spUtil.getUid())){
            startActivity(new Intent(this,LoginActivity.class));
        }else{
            Intent intent = new Intent(this,ReplyActivity.class);
            // The post and the tapped reply are both passed along, with request code 2.
            intent.putExtra("Criticism",circleDetail);
            intent.putExtra("CriticisDetail",userCenterCircleReply);
            startActivityForResult(intent,2);
        }

    }


    @Override
    public void onHeadClickListener(View v, UserCenterCircleReply userCenterCircleReply) {
        // Tapping one's own avatar does nothing; any other author opens UserHomePageActivity with
        // authorid parsed to int, which needs a numeric id.
        if(!userCenterCircleReply.getAuthorid().equals(spUtil.getUid())){
        Intent intent = new Intent(this, UserHomePageActivity.class);
        intent.putExtra("authorid",Integer.parseInt(userCenterCircleReply.getAuthorid()));
        startActivity(intent);
    }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.iv_collection:

                // iv_collection shows or hides the favorite popup and the shade together; tapping
                // the shade hides both.
                if(ll_collect.getVisibility() == View.GONE){
                    ll_collect.setVisibility(View.VISIBLE);
                    view_shadow.setVisibility(View.VISIBLE);
                }else {
                    ll_collect.setVisibility(View.GONE);
                    view_shadow.setVisibility(View.GONE);
                }

                break;
            case R.id.ll_zan:
                if(StringUtil.isBlank(spUtil.getUid())){
                    startActivity(new Intent(this,LoginActivity.class));
                }else{
                    onPrise();
                }
                break;
            case R.id.ll_reply:

                if(StringUtil.isBlank(spUtil.getUid())){
                    startActivity(new Intent(this,LoginActivity.class));
                }else{
                    Intent intentReply = new Intent(this, ReplyActivity.class);
                    intentReply.putExtra("Criticism", circleDetail);
                    startActivityForResult(intentReply, 1);
                }
                break;
            case R.id.view_shadow:
                ll_collect.setVisibility(View.GONE);
                view_shadow.setVisibility(View.GONE);
                break;
            // Same favorite logic as onCollectListen, and afterwards the popup closes whether or
            // not a request was sent.
            case R.id.ll_collect_item:
                if(StringUtil.isBlank(spUtil.getUid())){
                    startActivity(new Intent(this,LoginActivity.class));
                }else{
                    if(!(circleDetail.isFavorite())){
                        dialog.show();
                        clearItemsOnDetail = true;
                        connect.getCollectDetial("addfavoritetopic", spUtil.getUid(),circleDetail.getTid(), this);
                    }else if(circleDetail.isFavorite()){
                        dialog.show();
                        clearItemsOnDetail = true;
                        connect.getCollectDetial("cancelfavoritetopic", spUtil.getUid(),circleDetail.getTid(),this);
                    }
                }
                ll_collect.setVisibility(View.GONE);
                view_shadow.setVisibility(View.GONE);
                break;
        }
    }
    /**
     * Injected by ViewUtils.inject in onCreate like the other annotated fields, even though it is
     * declared down here.
     */
    @ViewInject(R.id.tv_collect) private TextView tv_collect;
    public void isCollect(boolean collect){
        if(collect){
            // The cast applies to the density before the multiply, so a density of 2.75 becomes 2
            // and the padding is 16 px.
            tv_collect.setCompoundDrawablePadding((int)getDensity()*8);
            Drawable leftDraw1 = getResources().getDrawable(R.mipmap.ico_sc_sel_big);
            leftDraw1.setBounds(0,0,leftDraw1.getMinimumWidth(),leftDraw1.getMinimumHeight());
            tv_collect.setCompoundDrawables(leftDraw1,null,null,null);
            tv_collect.setText("取消收藏");
        }else{
            tv_collect.setCompoundDrawablePadding((int)getDensity()*8);
            Drawable leftDraw = getResources().getDrawable(R.mipmap.ico_sc_nor_big);
            leftDraw.setBounds(0,0,leftDraw.getMinimumWidth(),leftDraw.getMinimumHeight());
            tv_collect.setCompoundDrawables(leftDraw,null,null,null);
            tv_collect.setText("收藏帖子");
        }
    }
}
