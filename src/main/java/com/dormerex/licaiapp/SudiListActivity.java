/*
 * Shows a paged list of Sudi items with pull-to-refresh and loading of more items when scrolled to
 * the bottom. Every onResume, and every swipe, starts a refresh that clears the loaded items and
 * requests the first page through InforConnect. A bottom scroll adds a footer row and requests
 * pageNum. Both kinds of request answer in infoCallbackSuccess, which appends the page to sudis,
 * decides from its size whether more pages exist and rebuilds the adapter's list. canLoadMore,
 * isLoadingMore and the refresh spinner together keep a load-more from starting while another
 * request is running.
 */
package com.dormerex.licaiapp;

import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.TextView;

import com.dormerex.licaiapp.adapter.Sudi1Adapter;
import com.dormerex.licaiapp.listener.InfoCallback;
import com.dormerex.licaiapp.listener.InforConnect;
import com.dormerex.licaiapp.model.Sudi;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.tencent.mm.sdk.platformtools.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;
import org.simple.eventbus.EventBus;

public class SudiListActivity extends AppCompatActivity implements SwipeRefreshLayout.OnRefreshListener, InfoCallback {

    @ViewInject(R.id.toolbar)
    private Toolbar toolbar;
    @ViewInject(R.id.tv_title)
    private TextView textView;
    @ViewInject(R.id.swipeRefresh)
    private SwipeRefreshLayout refreshLayout;
    @ViewInject(R.id.recyclerView)
    private RecyclerView recyclerView;
    /**
     * Adapter given list, the rows that are shown.
     */
    private Sudi1Adapter sudi1Adapter;
    /**
     * Typed Object so that the empty-string footer can sit after the Sudi items while a page
     * loads.
     */
    private List<Object> list = new ArrayList<>();
    /**
     * Every item loaded since the last refresh, in page order; list is rebuilt from it after each
     * response.
     */
    private List<Sudi> sudis = new ArrayList<>();
    private LinearLayoutManager layoutManager;
    private String foot = "";
    private InforConnect inforConnect = new InforConnect();
    /**
     * pageNum is the page asked for by the next load-more: 1 after a refresh, incremented after
     * each full page.
     */
    private int firstVisibleItemPosition, lastVisibleItemPosition, pageNum = 0;
    /**
     * Cleared when a response returns fewer than 20 items, which stops further load-more requests
     * until a full page arrives.
     */
    private boolean canLoadMore = true;
    /**
     * Guards against a second load-more while one is in flight; set in onScrollStateChanged and
     * cleared in infoCallbackSuccess.
     */
    private boolean isLoadingMore = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sudi_list);
        ViewUtils.inject(this);

        toolbar.setTitle("");

        setSupportActionBar(toolbar);

        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        refreshLayout.setOnRefreshListener(this);
        sudi1Adapter = new Sudi1Adapter(this, list);
        layoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(sudi1Adapter);
        recyclerView.addOnScrollListener(onScrollListener);
        // Registered here and unregistered in onDestroy, so the bus holds this activity only while
        // it exists.
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }


    RecyclerView.OnScrollListener onScrollListener = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            super.onScrolled(recyclerView, dx, dy);
            // Positions are cached on every scroll so onScrollStateChanged can test them when the
            // scroll state changes.
            lastVisibleItemPosition = layoutManager.findLastVisibleItemPosition();
            firstVisibleItemPosition = layoutManager.findFirstCompletelyVisibleItemPosition();
        }


        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            super.onScrollStateChanged(recyclerView, newState);
            // With an empty list, findFirstCompletelyVisibleItemPosition gives
            // RecyclerView.NO_POSITION (-1), which is not 0, so once onScrolled has stored it any
            // state change shows the not-found message.
            if (list.size() == 0 && firstVisibleItemPosition != 0) {
                Snackbar.make(recyclerView, "没有找到奥！", Snackbar.LENGTH_SHORT).show();
            }
            // 滚动到底部且空闲时加载下一页
            if (newState == RecyclerView.SCROLL_STATE_IDLE && lastVisibleItemPosition + 1 == recyclerView.getLayoutManager().getItemCount() && canLoadMore && !refreshLayout.isRefreshing() && !isLoadingMore) {
                // Set before the request so further idle events at the bottom cannot start a
                // second load.
                isLoadingMore = true;
                onPreLoad();
            }
        }
    };

    private void onPreLoad() {
        // The empty string is appended as an extra last row; the next successful response clears
        // list, which removes it again.
        list.add(foot);
        sudi1Adapter.notifyDataSetChanged();
        onPullUpRefresh();
    }

    public void onPullUpRefresh() {
        inforConnect.getInforSudi(pageRequestJson(pageNum), this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Posted to the layout's queue so the spinner is set after the view is attached; this runs
        // on every resume, reloading from the first page each time.
        refreshLayout.post(new Runnable() {
            @Override
            public void run() {
                refreshLayout.setRefreshing(true);
                onRefresh();
            }
        });
    }

    /**
     * Builds for example {"pagenum":"2","pagesize":"20"} for pageNum 2; both values are strings,
     * and the size matches the 20-item test in infoCallbackSuccess.
     */
    private String pageRequestJson(int pageNum) {
        Map<String, String> map = new HashMap<>();
        //请求的json数据
        map.put("pagenum", "" + pageNum);
        map.put("pagesize", "20");
        JSONObject json = new JSONObject(map);
        return json.toString();
    }

    @Override
    public void onRefresh() {
        // page 0 is the first page too (the server counts pages from 1), so the next is 2
        pageNum = 1;
        sudis.clear();
        inforConnect.getInforSudi(pageRequestJson(0), this);
    }

    @Override
    public void infoCallbackSuccess(String infoCallbackSuccess) {

        Log.e("json", infoCallbackSuccess);
        // Both flags are reset before parsing, so a malformed response still leaves refresh and
        // load-more usable.
        refreshLayout.setRefreshing(false);
        isLoadingMore = false;
        try {
            JSONObject jsonObject = new JSONObject(infoCallbackSuccess);
            int state = jsonObject.getInt("state");
            // The value is unused, but getString throws when msg is missing, so such a response
            // skips the list update.
            jsonObject.getString("msg");
            if (state == 1) {
                String dataJson = jsonObject.getString("data");
                Gson gson = new Gson();
                List<Sudi> data = gson.fromJson(dataJson, new TypeToken<ArrayList<Sudi>>() {
                }.getType());
                // A short page ends paging: after a refresh a full page moves pageNum from 1 to 2,
                // while 7 items leave it at 1 and block further loads.
                if (data.size() < 20) {
                    canLoadMore = false;
                } else {
                    canLoadMore = true;
                    pageNum++;
                }
                sudis.addAll(data);
                // list is rebuilt from sudis, which also drops the footer row added by onPreLoad.
                list.clear();
                list.addAll(sudis);
                sudi1Adapter.notifyDataSetChanged();
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void infoCallbackFail(String infoCallbackFail) {
        // Only stops the refresh spinner; list and sudis stay as they were.
        refreshLayout.setRefreshing(false);
    }
}
