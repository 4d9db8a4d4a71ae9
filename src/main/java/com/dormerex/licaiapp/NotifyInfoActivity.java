/*
 * Shows the user's notifications as a paged list with pull-to-refresh and load-more on scroll.
 * onRefresh clears the list and asks NotifyConnect for page 1. The scroll listener asks for the
 * next page when the last row is fully visible and canLoadMore is set, showing a footer row
 * meanwhile. Each reply goes to onNotifySuccess or onNotifyFail, which clear the footer and the
 * loading flags. Tapping a row first asks the server to mark it read, and only onReadSuccess opens
 * the note detail screen.
 */
package com.dormerex.licaiapp;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.design.widget.Snackbar;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.util.DiffUtil;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import com.dormerex.licaiapp.adapter.Footer;
import com.dormerex.licaiapp.adapter.FooterViewProvider;
import com.dormerex.licaiapp.adapter.MyMutiTypeAdapter;
import com.dormerex.licaiapp.adapter.NotifyDiffCallback;
import com.dormerex.licaiapp.adapter.NotifyViewProvider;
import com.dormerex.licaiapp.app.App;
import com.dormerex.licaiapp.listener.NotifyCallback;
import com.dormerex.licaiapp.listener.NotifyConnect;
import com.dormerex.licaiapp.listener.ReadCallback;
import com.dormerex.licaiapp.model.Notify;
import com.dormerex.licaiapp.utils.SharedPreferencesUtil;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.ArrayList;
import java.util.List;

import me.drakeet.multitype.Items;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 通知消息显示
 *
 */
public class NotifyInfoActivity extends AppCompatActivity implements SwipeRefreshLayout.OnRefreshListener, NotifyCallback, NotifyViewProvider.OnItemClickListener, ReadCallback {

    /**
     * Sends every page and mark-read request, and answers through this activity's callbacks.
     */
    private NotifyConnect connect = new NotifyConnect();

    /**
     * The list the adapter shows; replies append to it and refresh clears it.
     */
    private Items items = new Items();
    /**
     * Holds one reply's rows until they are copied into items, then is cleared.
     */
    private Items newItems = new Items();
    /**
     * Set when the last page held at least 10 rows; when it is false, reaching the bottom only
     * shows a snackbar.
     */
    private boolean canLoadMore = false;
    /**
     * Keeps the scroll listener from starting a second load while one is in flight.
     */
    private boolean isLoadingMore = false;
    /**
     * A single footer instance, so contains and remove in the listener and callbacks find the same
     * row.
     */
    private Footer footer = new Footer();
    /**
     * Holds the row tapped while its mark-read request is pending; -1 means none.
     */
    private int clickedPosition = -1;

    /**
     * Holds a snapshot of items taken after each reply, so the next diff has a base to compare
     * against.
     */
    private Items oldItems = new Items();

    @ViewInject(R.id.toolbar)
    private Toolbar toolbar;

    @ViewInject(R.id.recyclerView)
    private RecyclerView recyclerView;

    @ViewInject(R.id.swipeRefresh)
    private SwipeRefreshLayout refreshLayout;

    private MyMutiTypeAdapter multiTypeAdapter;
    private SharedPreferencesUtil spUtil;

    private LinearLayoutManager linearLayoutManager;
    /**
     * Updated in onScrolled and read when scrolling stops.
     */
    private int firstVisibleItemPosition, lastVisibleItemPosition;

    private Context context;

    /**
     * The page last requested; refresh sets it to 1 and each load-more adds 1.
     */
    private int pageNumber;
    private int maxPage;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notify_info);
        // Fills the @ViewInject fields, so it must run after setContentView and before any of them
        // is used.
        ViewUtils.inject(this);
        toolbar.setTitle("");
        setSupportActionBar(toolbar);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        spUtil = new SharedPreferencesUtil(this);
        refreshLayout.setColorSchemeColors(ContextCompat.getColor(this, R.color.toolbar_color));
        linearLayoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(linearLayoutManager);
        multiTypeAdapter = new MyMutiTypeAdapter(items);
        multiTypeAdapter.register(Notify.class, new NotifyViewProvider(this));
        multiTypeAdapter.register(Footer.class, new FooterViewProvider());
        context = toolbar.getContext();
        recyclerView.setAdapter(multiTypeAdapter);
        refreshLayout.setOnRefreshListener(this);
        // Posted so the spinner is shown once the layout exists, then the first page is requested.
        refreshLayout.post(new Runnable() {
            @Override
            public void run() {
                refreshLayout.setRefreshing(true);
                onRefresh();
            }
        });
        multiTypeAdapter.notifyDataSetChanged();
        recyclerView.addOnScrollListener(onScrollListener);
    }
    RecyclerView.OnScrollListener onScrollListener = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            super.onScrolled(recyclerView, dx, dy);
            // These count only fully visible rows and give -1 when none is fully shown.
            lastVisibleItemPosition = linearLayoutManager.findLastCompletelyVisibleItemPosition();
            firstVisibleItemPosition = linearLayoutManager.findFirstCompletelyVisibleItemPosition();
        }

        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            super.onScrollStateChanged(recyclerView, newState);
            if (items != null) {
                // With an empty list the first position is -1, not 0, so this toast shows on any
                // scroll of an empty screen.
                if (items.size() == 0 && firstVisibleItemPosition != 0) {
                    Toast.makeText(NotifyInfoActivity.this, "已经到底了！", Toast.LENGTH_SHORT).show();
                }
                //上滑itme到最底部
                if (newState == RecyclerView.SCROLL_STATE_IDLE && !isLoadingMore && !refreshLayout.isRefreshing()) {
                    // Bottom test: with 10 rows the last index is 9, and 9 + 1 == 10 matches the
                    // item count.
                    if (lastVisibleItemPosition + 1 == recyclerView.getLayoutManager().getItemCount()) {
                        if (!canLoadMore) {
                            // 200 is a custom duration in milliseconds, and the snackbar is shown
                            // 500 ms later.
                            final Snackbar snackbar = Snackbar.make(recyclerView, "已经到底了", 200);
                            View view = snackbar.getView();
                            view.setBackgroundColor(ContextCompat.getColor(recyclerView.getContext(), R.color.toolbar_color));
                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    snackbar.show();
                                }
                            }, 500);
                        } else {
                            // If the footer is still in the list, it is removed instead of
                            // starting another load.
                            if (items.contains(footer)) {
                                items.remove(footer);
                            } else if (!isLoadingMore) {
                                isLoadingMore = true;
                                onPreLoad();
                            }
                        }
                    }
                }
            }
        }
    };

    /**
     * 加载更多
     */
    void onPreLoad() {
        // Appends the footer, scrolls to it, then requests the next page; for example page 1
        // becomes 2.
        items.add(footer);
        multiTypeAdapter.notifyDataSetChanged();
        recyclerView.smoothScrollToPosition(items.size() - 1);
        pageNumber +=1;
            connect.getNotifyInfo(spUtil.getUid(), pageNumber+"", this);

    }

    @Override
    public void onRefresh() {
        // Both lists are emptied before page 1 is requested, so the reply starts from an empty
        // screen.
        newItems.clear();
        items.clear();
        multiTypeAdapter.notifyDataSetChanged();
        pageNumber =1;
        connect.getNotifyInfo(spUtil.getUid(), pageNumber+"", this);
    }

    /**
     * 请求检查信息成功
     *
     * @param notifySuccess
     */
    @Override
    public void onNotifySuccess(String notifySuccess) {
        Log.e(">>>>notifySuccess", notifySuccess);
        // Clears the footer, flag and spinner before parsing, so they are reset even when the
        // reply is bad.
        items.remove(footer);
        isLoadingMore = false;
        multiTypeAdapter.notifyDataSetChanged();
        refreshLayout.setRefreshing(false);

        String notificationsJson= "";
        try {
            JSONObject jsonObject = new JSONObject(notifySuccess);
            int state=   jsonObject.getInt("state");
            // State 9 logs the user out and opens the login screen, returning before the list is
            // touched.
            if(state==9){//用户被封
                App.Logout();
                Toast.makeText(getApplicationContext(), R.string.has_banned, Toast.LENGTH_SHORT).show();
                startActivity(new Intent(this, LoginActivity.class));
                finish();
                return;
            }
            JSONObject threadJsonObject = new JSONObject(notifySuccess);
            // Rows are read from data.notifications; any parse error is printed and leaves the
            // text empty.
            JSONObject threadInfoJsonObject  = threadJsonObject.getJSONObject("data");
            Log.i("threadInfoJsonObject", threadInfoJsonObject.toString());

            JSONArray jsonArray=threadInfoJsonObject.optJSONArray("notifications");

            // If "notifications" is absent, jsonArray is null and this throws; the exception is
            // caught and notificationsJson stays empty, which gives Gson nothing to parse.
            notificationsJson= jsonArray.toString();
            Log.i("mynitifyactivity", notificationsJson);


        } catch (Exception e) {
            e.printStackTrace();
        }

        Gson gson = new Gson();
        List<Notify> moreNotifyList = new ArrayList<Notify>();
        // Gson returns null for empty text, which the null check below skips, adding no rows.
        moreNotifyList = gson.fromJson(notificationsJson, new TypeToken<ArrayList<Notify>>() {}.getType());

        if (moreNotifyList != null) {
            // A full page of 10 or more rows means more may follow; 7 rows, for example, ends
            // paging.
            if (moreNotifyList.size() >= 10) {
                canLoadMore = true;
            } else {
                canLoadMore = false;
            }
            newItems.addAll(moreNotifyList);
        }
        // New rows are appended after the existing ones, so the diff sees them as inserts at the
        // end.
        items.addAll(newItems);
        // oldItems is a copy of items as the last reply left it, so the diff finds the new rows.
        DiffUtil.DiffResult diffResult = DiffUtil.calculateDiff(new NotifyDiffCallback(oldItems, items));
        multiTypeAdapter.setItem(items);
        newItems.clear();
        diffResult.dispatchUpdatesTo(multiTypeAdapter);
        // The snapshot must be taken after dispatching, so the next reply is diffed against what
        // is now shown.
        oldItems = (Items) items.clone();
    }

    /**
     * 请求检查信息失败
     *
     * @param notifyFail
     */
    @Override
    public void onNotifyFail(String notifyFail) {
        // Resets the footer, flag and spinner, so a later refresh or load-more can start again.
        items.remove(footer);
        multiTypeAdapter.notifyDataSetChanged();
        isLoadingMore = false;
        Log.e(">>>>notifySuccess", notifyFail);
        refreshLayout.setRefreshing(false);
        Toast.makeText(NotifyInfoActivity.this, "数据获取失败，请稍后重试！", Toast.LENGTH_LONG).show();
    }

    /**
     * 设置已读
     */
    @Override
    public void onClick(View view, Notify notify, int position) {
        // Only the request is sent here; the row opens in onReadSuccess once the server answers.
        connect.changeReadType(spUtil.getUid(), notify.getType(), notify.getPost().getNid(), this);
        clickedPosition = position;
    }

    @Override
    public void onReadSuccess(String success) {
        try {
            JSONObject jsonObject = new JSONObject(success);
            // The server's msg text is shown whatever it says.
            String msg = (String) jsonObject.get("msg");
            Toast.makeText(recyclerView.getContext(), msg, Toast.LENGTH_SHORT).show();
            // A second reply for the same tap finds clickedPosition already reset and does nothing more.
            if (clickedPosition < 0) {
                return;
            }
            Items newItems = (Items) items.clone();
            Log.e(">>>>new", newItems.toString());
            Log.e(">>>>old", items.toString());
            ((Notify) newItems.get(clickedPosition)).setStatus("2");
            multiTypeAdapter.notifyItemChanged(clickedPosition);
            Intent it=new Intent(NotifyInfoActivity.this,NoteDetailActivity.class);
            it.putExtra("circle", ((Notify) newItems.get(clickedPosition)).getThread().getTid());
            it.putExtra("fromnotify",true);
            // Opens the thread of the tapped notification, with the fromnotify flag, for a result
            // with request code 1.
            startActivityForResult(it,1);
            // Reset so no later reply acts on this position again.
            clickedPosition = -1;
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onReadFail(String fail) {
        // clickedPosition is left set, so the next successful reply will open that row.
        Toast.makeText(recyclerView.getContext(), "操作失败，请稍后重试！", Toast.LENGTH_SHORT).show();
    }
}
