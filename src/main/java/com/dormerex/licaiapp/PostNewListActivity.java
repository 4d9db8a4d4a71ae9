/*
 * Shows the signed-in user's own posts in a paged RecyclerView. It loads page 1 on swipe-refresh
 * and the next page when a scroll stops on the last row. Page responses arrive in
 * onHomePageSuccess or onHomePageFail, which parse the JSON "data" object into UserCenterInfo
 * rows, append them to the shared items list and switch between the list and the empty view. Row
 * callbacks from PostNewsViewProvider open the detail or reply screens, send a praise toggle
 * through OnNoteDetailConnect, or show a dialog that favourites, unfavourites or deletes the post
 * by HTTP POST. pageNum, maxPagNum, isLoadingMore and the footer row together keep at most one
 * page request in flight.
 */
package com.dormerex.licaiapp;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dormerex.licaiapp.adapter.Footer;
import com.dormerex.licaiapp.adapter.FooterViewProvider;
import com.dormerex.licaiapp.adapter.PostNewsViewProvider;
import com.dormerex.licaiapp.app.App;
import com.dormerex.licaiapp.listener.OnHomePageCallback;
import com.dormerex.licaiapp.listener.OnHomePageConnect;
import com.dormerex.licaiapp.listener.OnNoteDetailConnect;
import com.dormerex.licaiapp.listener.OnZanCallback;
import com.dormerex.licaiapp.model.UserCenterInfo;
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

import im.yixin.sdk.util.StringUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import me.drakeet.multitype.Items;
import me.drakeet.multitype.MultiTypeAdapter;

import org.json.JSONException;
import org.json.JSONObject;

public class PostNewListActivity extends AppCompatActivity implements PostNewsViewProvider.OnChooseOrDeleteListener,PostNewsViewProvider.OnDetailListener,PostNewsViewProvider.OnPriseListener,PostNewsViewProvider.OnReplyListener,SwipeRefreshLayout.OnRefreshListener , OnHomePageCallback, OnZanCallback{

    /**
     * Backing list for the adapter; holds UserCenterInfo rows plus, while a next page is loading,
     * the single footer row.
     */
    Items items=new Items();
    MultiTypeAdapter adapter;
    OnHomePageConnect connect=new OnHomePageConnect();
    @ViewInject(R.id.recyclerView)
    private RecyclerView recyclerView;
    @ViewInject(R.id.toolbar)
    private Toolbar toolbar;
    @ViewInject(R.id.linear_empty)
    private LinearLayout ll_empty;
    @ViewInject(R.id.swipeRefresh)
    private SwipeRefreshLayout swipeRefresh;
    LinearLayoutManager linearLayoutManager;
    /**
     * Cached by onScrolled and read by onScrollStateChanged, since the state callback itself
     * carries no positions.
     */
    private int lastVisibleItemPosition;
    private int firstVisibleItemPosition;
    /**
     * Last page requested; onRefresh resets it to 1 and onPreLoad increments it before sending, so
     * it already names the page in flight.
     */
    private int pageNum=1;
    /**
     * Read only from the page-1 response; until that arrives it stays 0, so pageNum 1 counts as
     * past the end and the scroll listener shows the end message instead of loading.
     */
    private int maxPagNum=0;
    /**
     * Set when a next page is requested and cleared by both page callbacks, so repeated idle
     * scrolls at the bottom cannot send duplicate requests.
     */
    private boolean isLoadingMore=false;
    private SharedPreferencesUtil spUtil;
    private Footer footer=new Footer();
    private AlertDialog alertDialog;
    private OnNoteDetailConnect detailConnect=new OnNoteDetailConnect();
    private ProgressDialog dialog;
    /**
     * Index of the row whose praise request is pending; written in onPriseListen and read back in
     * onZanSuccess, whose callback receives only the response text.
     */
    private int position;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_post_new_list);
        ViewUtils.inject(this);
        toolbar.setTitle("");
        setSupportActionBar(toolbar);
        // The adapter picks a row view by the class of each element in items, so the footer and
        // post rows can share one list.
        adapter=new MultiTypeAdapter(items);
        adapter.register(Footer.class,new FooterViewProvider());
        // The activity is passed as all four row listeners (choose/delete, detail, praise, reply).
        adapter.register(UserCenterInfo.class, new PostNewsViewProvider(this,this,this,this));
        swipeRefresh.setColorSchemeColors(ContextCompat.getColor(this, R.color.toolbar_color));
        linearLayoutManager=new LinearLayoutManager(this,LinearLayoutManager.VERTICAL,false);
        recyclerView.setAdapter(adapter);
        spUtil  =new SharedPreferencesUtil(this);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {finish();
            }
        });
        recyclerView.setLayoutManager(linearLayoutManager);
        swipeRefresh.setOnRefreshListener(this);
        recyclerView.addOnScrollListener(onScrollListener);
        dialog=new ProgressDialog(this);
        dialog.setMessage("正在提交数据中...");
        // Posted so the spinner appears after layout; onRefresh is called directly because
        // setRefreshing(true) alone does not invoke the refresh listener.
        swipeRefresh.post(new Runnable() {
            @Override
            public void run() {
                swipeRefresh.setRefreshing(true);
                onRefresh();
            }
        });
        // swallow touches on the list while a refresh is running
        recyclerView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Returning true consumes the event, so rows cannot be tapped while onRefresh has
                // cleared items but the adapter has not yet been notified.
                return swipeRefresh.isRefreshing();
            }
        });
    }

    /**
     * Adds the footer row, scrolls to it, then requests the next page: after page 1, pageNum
     * becomes 2 and page 2 is requested. The uid is sent both as text and as an int, so a
     * non-numeric uid throws NumberFormatException here.
     */
    void onPreLoad(){
        items.add(footer);
        adapter.notifyDataSetChanged();
        recyclerView.smoothScrollToPosition(items.size()-1);
        pageNum++;
        connect.getPostPageInfo(spUtil.getUid(), Integer.parseInt(spUtil.getUid()), pageNum, this);
    }

    RecyclerView.OnScrollListener onScrollListener=new RecyclerView.OnScrollListener() {
        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            super.onScrollStateChanged(recyclerView, newState);
            if (items!=null) {
                // firstVisibleItemPosition is -1 when no row is fully visible, so this fires for
                // an empty list after a scroll has recorded positions.
                if (items.size() == 0&&firstVisibleItemPosition!=0) {
                    Toast.makeText(PostNewListActivity.this,"已经到底了！",Toast.LENGTH_SHORT).show();
                }
                // Acts only when scrolling has stopped with the last adapter row visible (e.g.
                // last visible index 9 with 10 items) and no page or refresh request running.
                if (newState == RecyclerView.SCROLL_STATE_IDLE && !isLoadingMore&&lastVisibleItemPosition+1 == recyclerView.getLayoutManager().getItemCount()&&!swipeRefresh.isRefreshing()) {
                    // With maxPagNum 3 the end message appears once pageNum has reached 4; at
                    // pageNum 3 another request is still sent.
                    if (pageNum > maxPagNum) {
                        Snackbar snackbar=Snackbar.make(recyclerView, "已经到底了", Snackbar.LENGTH_SHORT);
                        snackbar.getView().setBackgroundColor(ContextCompat.getColor(recyclerView.getContext(),R.color.toolbar_color));
                        snackbar.show();
                    } else if (items.contains(footer)) {
                        items.remove(footer);
                    } else if (!isLoadingMore) {
                        isLoadingMore = true;
                        onPreLoad();
                    }
                }
            }
        }

        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            super.onScrolled(recyclerView, dx, dy);
            // findFirstCompletelyVisibleItemPosition returns RecyclerView.NO_POSITION (-1) when no
            // row is fully on screen.
            lastVisibleItemPosition=linearLayoutManager.findLastVisibleItemPosition();
            firstVisibleItemPosition=linearLayoutManager.findFirstCompletelyVisibleItemPosition();
        }
    };

    @Override
    public void onChooseOrDeleteListener(View view, final UserCenterInfo userCenterInfo, final int position) {

        showPostActionDialog(userCenterInfo,position);

    }

    /**
     * The new dialog is stored in alertDialog so the three click handlers can dismiss it; each
     * handler acts on the userCenterInfo captured for this call.
     */
    private void showPostActionDialog(final UserCenterInfo userCenterInfo, final int position) {

        {   // built anew for each tap, so the dialog acts on the post tapped
            AlertDialog.Builder builder = new AlertDialog.Builder(PostNewListActivity.this);
            View view = LayoutInflater.from(PostNewListActivity.this).inflate(R.layout.item_collect, null);
            builder.setView(view);
            TextView tv_cancle = (TextView) view.findViewById(R.id.tv_cancel);
            TextView tv_add_or_cancel = (TextView) view.findViewById(R.id.tv_add_or_cancle);
            TextView tv_delete = (TextView) view.findViewById(R.id.tv_delete);
            tv_add_or_cancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The server action follows the row's current flag: an already favourited post
                    // sends "cancelfavoritetopic", otherwise "addfavoritetopic".
                    if(userCenterInfo.isFavorite()){
                        collectTopic("cancelfavoritetopic",userCenterInfo,position);
                    }else{
                        collectTopic("addfavoritetopic",userCenterInfo,position);
                    }
                    alertDialog.dismiss();
                }
            });
            tv_cancle.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    alertDialog.dismiss();
                }
            });
            tv_delete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The delete request is a JSON object (operator uid, post tid, login type,
                    // password) sent as the single form field "jsonstr"; both branches put the
                    // same stored password.
                    Map<String, String> map = new HashMap<String, String>();
                    map.put("operator_uid", spUtil.getUid());
                    map.put("tid", userCenterInfo.getTid());
                    map.put("login_type", spUtil.getLoginType());
                    if(!spUtil.getLoginType().equals("0")){
                        map.put("operator_pw", spUtil.getPassWord());
                    }else{
                        map.put("operator_pw", spUtil.getPassWord());
                    }
                    final JSONObject json = new JSONObject(map);
                    Log.i("jsondelate",""+  userCenterInfo.getTid());
                    RequestParams requestParams = new RequestParams();

                    requestParams.addBodyParameter("jsonstr", json.toString());
                    // The HttpUtils instance is built with 5000 as its timeout.
                    HttpUtils httpUtils = new HttpUtils(5000);
                    httpUtils.send(HttpRequest.HttpMethod.POST, "https://api.backend.example/interface.php?action=remove_thread", requestParams, new RequestCallBack<String>() {
                        @Override
                        public void onStart() {
                            super.onStart();
                        }

                        @Override
                        public void onSuccess(ResponseInfo<String> responseInfo) {

                            String jsonStr = responseInfo.result;
                            JSONObject jsonObject = null;
                            try {
                                jsonObject = new JSONObject(jsonStr);
                                Log.i("returnjson",jsonObject.toString());
                                String s = (String) jsonObject.get("msg");
                                int state = jsonObject.getInt("state");
                                // Only state 1 counts as success; the row is then removed by
                                // object identity, not by position. Any other state is ignored
                                // without a message.
                                if (1 == state) {
                                    Toast.makeText(PostNewListActivity.this, "帖子删除成功", Toast.LENGTH_SHORT).show();
                                    items.remove(userCenterInfo);
                                    adapter.notifyDataSetChanged();
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }

                        @Override
                        public void onFailure(HttpException httpException, String msg) {
                            Toast.makeText(PostNewListActivity.this, "操作失败", Toast.LENGTH_SHORT).show();
                        }
                    });
                    // Dismissed right after the request is queued, so the dialog closes before the
                    // response arrives.
                    alertDialog.dismiss();
                }
            });
            alertDialog = builder.create();
            alertDialog.show();

        }
        if(!alertDialog.isShowing()) {
            alertDialog.show();
        }
    }

    /**
     * method is appended to the URL as the action name; on state 1 the favourite flag of the row
     * at position is inverted, and the server's msg is shown whatever the state.
     */
    private void collectTopic(String method,final UserCenterInfo userCenterInfo,final int position){

        // Uid is read through a SharedPreferencesUtil built on the application context rather than
        // through the spUtil field.
        final SharedPreferencesUtil sharedPreferencesUtil=new SharedPreferencesUtil(getApplicationContext());
        Map<String, String> map = new HashMap<String, String>();
        map.put("uid", sharedPreferencesUtil.getUid());
        map.put("tid", userCenterInfo.getTid());
        final JSONObject json = new JSONObject(map);
        RequestParams requestParams = new RequestParams();
        requestParams.addBodyParameter("jsonstr", json.toString());
        HttpUtils httpUtils = new HttpUtils(5000);
        httpUtils.send(HttpRequest.HttpMethod.POST, "http://api.backend.example/interface.php?action=" + method, requestParams, new RequestCallBack<String>() {
            @Override
            public void onStart() {
                super.onStart();
            }

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {

                String jsonStr = responseInfo.result;
                JSONObject jsonObject = null;
                String msg = null;
                try {
                    jsonObject = new JSONObject(jsonStr);
                    msg = (String) jsonObject.get("msg");
                    int state = jsonObject.getInt("state");
                    if (1 == state) {
                        // Inversion is decided from the captured object's flag: false becomes true
                        // on the row at position, true becomes false.
                        if(!userCenterInfo.isFavorite()){
                            ((UserCenterInfo) items.get(position)).setFavorite(true);
                        }else if(userCenterInfo.isFavorite()){
                            ((UserCenterInfo) items.get(position)).setFavorite(false);
                        }
                    } else {
                        Toast.makeText(PostNewListActivity.this, "操作失败", Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                // msg is still null if parsing failed before it was read; on a non-1 state this
                // toast follows the failure toast.
                Toast.makeText(PostNewListActivity.this, msg, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onFailure(HttpException httpException, String msg) {
                Toast.makeText(PostNewListActivity.this, "操作失败", Toast.LENGTH_SHORT).show();
            }
        });
    }

    @Override
    public void onDetailListen(View view, UserCenterInfo userCenterInfo, int position) {
        // The post id travels to the detail screen as a string extra under the key "circle".
        Intent intent =new Intent(this,NoteDetailActivity.class);
        Log.i("circleadapter","tid = ====="+userCenterInfo.getTid());
        intent.putExtra("circle",userCenterInfo.getTid()+"");
        startActivity(intent);
    }

    @Override
    public void onPriseListen(View view, UserCenterInfo userCenterInfo, int position) {
        // A blank uid means no one is signed in, so the login screen opens instead of sending a
        // praise request.
        if(StringUtil.isBlank(spUtil.getUid())){
            startActivity(new Intent(this,LoginActivity.class));
        }else {
            this.position=position;
            onPrise(userCenterInfo);

        }
    }

    void onPrise(UserCenterInfo userCenterInfo){
        // The progress dialog stays up until onZanSuccess or onZanFail dismisses it.
        dialog.show();
        detailConnect.sentZanInfo(spUtil.getUid(),userCenterInfo.getTid(),this);
    }

    @Override
    public void onReplyListen(View view, UserCenterInfo userCenterInfo, int position) {
        {
            // Replying also requires a signed-in uid; otherwise the login screen opens.
            if (StringUtil.isBlank(spUtil.getUid())) {
                startActivity(new Intent(this, LoginActivity.class));
            } else {
                Intent intent = new Intent(this, ReplyActivity.class);
                intent.putExtra("uchostid", userCenterInfo.getTid());
                startActivityForResult(intent, 1);
            }
        }
    }

    @Override
    public void onZanSuccess(String success) {
        dialog.dismiss();
        LogUtils.e(success);
        try {
            JSONObject object=new JSONObject(success);
            // optInt yields 0 when "state" is absent, so such a response changes no row.
            int state=object.optInt("state");
            String msg=object.optString("msg");
            // State 1 adds one to the praise count string (e.g. "7" becomes "8") and marks the row
            // praised; state 2 subtracts one and clears the mark. Only JSONException is caught, so
            // a non-numeric count throws NumberFormatException.
            if (state==1){

                ((UserCenterInfo) items.get(position)).setPraise(""+(Integer.parseInt(((UserCenterInfo) items.get(position)).getPraise())+1));
                ((UserCenterInfo) items.get(position)).setPraised(true);
                adapter.notifyDataSetChanged();
            }else if (state==2){
                ((UserCenterInfo) items.get(position)).setPraise(""+(Integer.parseInt(((UserCenterInfo) items.get(position)).getPraise())-1));
                ((UserCenterInfo) items.get(position)).setPraised(false);
                adapter.notifyDataSetChanged();
            }
            // State 9 logs the user out, hides MainActivity's static notification counter, shows
            // the banned message and opens login; unlike the page callback, this activity is not
            // finished.
            if (state==9) {
                App.Logout();
                MainActivity.notifyNmberTextView.setVisibility(View.GONE);
                Toast.makeText(getApplicationContext(), R.string.has_banned, Toast.LENGTH_SHORT).show();
                startActivity(new Intent(this, LoginActivity.class));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onZanFail(String fail) {
        Log.e("jsjs",fail);
        dialog.dismiss();
        Toast.makeText(getApplicationContext(), "操作失败，请稍后重试！", Toast.LENGTH_LONG).show();
    }

    @Override
    public void onRefresh() {
        // Returning early keeps Integer.parseInt from running on a blank uid.
        if (StringUtil.isBlank(spUtil.getUid())) {
            startActivity(new Intent(this, LoginActivity.class));
            finish();
            return;
        }
        // Items are cleared before the request but the adapter is told only when the response
        // arrives; the touch listener blocks taps in the meantime.
        items.clear();
        pageNum=1;
        connect.getPostPageInfo(spUtil.getUid(),Integer.parseInt(spUtil.getUid()), pageNum,this);
    }

    @Override
    public void onHomePageSuccess(String success) {
        // Drops the footer added by onPreLoad; after a refresh it is not in the list and the call
        // changes nothing.
        items.remove(footer);
        swipeRefresh.setRefreshing(false);
        String jsonString="";
        try {
            Integer state = new JSONObject(success).getInt("state");
            Log.i("TestState", "+++++" + state);
            // A banned account (state 9) is logged out, sent to login and this screen finished
            // without touching the list.
            if (state==9) {
                App.Logout();
                Toast.makeText(getApplicationContext(), R.string.has_banned, Toast.LENGTH_SHORT).show();
                startActivity(new Intent(this, LoginActivity.class));
                finish();
                return;
            }
            JSONObject threadInfoJsonObject=new JSONObject(success).getJSONObject("data");
            // maxPage is read only from the first page, so later responses cannot change the page
            // limit.
            if (pageNum==1){
                maxPagNum=Integer.parseInt(threadInfoJsonObject.getString("maxPage"));
                Log.e("maxPageNum",""+maxPagNum);
            }

            jsonString=threadInfoJsonObject.getJSONArray("threads").toString();

            Log.i("TAG",jsonString);
        }catch (Exception e){
        }
        // If any step above threw, jsonString is still "", Gson returns null for it, and nothing
        // is appended.
        Gson gson=new Gson();
        List<UserCenterInfo> data=gson.fromJson(jsonString,new TypeToken<ArrayList<UserCenterInfo>>(){}.getType());
        if (data != null) {
            items.addAll(data);
        }
        // The empty view replaces the list only when no rows remain after this response.
        if (items.size() == 0) {
            ll_empty.setVisibility(View.VISIBLE);
            recyclerView.setVisibility(View.GONE);
        } else {
            ll_empty.setVisibility(View.GONE);
            recyclerView.setVisibility(View.VISIBLE);
        }
        adapter.notifyDataSetChanged();
        // Cleared last, after the rows are in place, so the next idle scroll at the bottom may
        // request another page.
        isLoadingMore=false;
    }

    @Override
    public void onHomePageFail(String fail) {
        // pageNum keeps its incremented value and the footer stays in items; the next idle scroll
        // at the bottom removes the footer, and the one after that requests the following page.
        isLoadingMore=false;
        swipeRefresh.setRefreshing(false);
        Toast.makeText(this, "获取数据失败，请稍后重试！", Toast.LENGTH_LONG).show();
    }
}
