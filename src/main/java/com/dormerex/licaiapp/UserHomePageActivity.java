/*
 * Shows another user's profile as a header card followed by that user's posts, which are loaded
 * from the server page by page, with pull-to-refresh, praise toggling, reply and detail
 * navigation. onCreate wires a MultiTypeAdapter over the shared items list and starts onRefresh,
 * which clears items and requests page 1. onHomePageSuccess adds the header on page 1 only and
 * then appends the parsed threads. The load-more wrapper calls onPreLoad, which advances pageNum
 * and then requests that page. A praise click stores the row index in a field so that onZanSuccess
 * can update that row when the reply arrives.
 */
package com.dormerex.licaiapp;

import android.app.ProgressDialog;
import android.content.Intent;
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
import android.widget.Toast;

import com.dormerex.licaiapp.adapter.Footer;
import com.dormerex.licaiapp.adapter.FooterViewProvider;
import com.dormerex.licaiapp.adapter.UserCenterInfoViewProvider;
import com.dormerex.licaiapp.adapter.UserHomeInfoViewProvider;
import com.dormerex.licaiapp.app.App;
import com.dormerex.licaiapp.listener.OnHomePageCallback;
import com.dormerex.licaiapp.listener.OnHomePageConnect;
import com.dormerex.licaiapp.listener.OnNoteDetailConnect;
import com.dormerex.licaiapp.listener.OnZanCallback;
import com.dormerex.licaiapp.model.UserCenterInfo;
import com.dormerex.licaiapp.model.UserHomeInfo;
import com.dormerex.licaiapp.utils.SharedPreferencesUtil;
import com.github.nukc.LoadMoreWrapper.LoadMoreAdapter;
import com.github.nukc.LoadMoreWrapper.LoadMoreWrapper;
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

public class UserHomePageActivity extends AppCompatActivity implements OnHomePageCallback, SwipeRefreshLayout.OnRefreshListener, UserCenterInfoViewProvider.OnDetailListener, UserCenterInfoViewProvider.OnPriseListener, UserCenterInfoViewProvider.OnReplyListener, OnZanCallback {
    @ViewInject(R.id.recyclerView)
    private RecyclerView recyclerView;
    @ViewInject(R.id.toolbar)
    private Toolbar toolbar;
    @ViewInject(R.id.swipeRefresh)
    private SwipeRefreshLayout swipeRefresh;
    private MultiTypeAdapter adapter;
    /**
     * Backing list for the adapter. After a page-1 load it holds the UserHomeInfo header at index
     * 0, followed by UserCenterInfo rows in server order.
     */
    private Items items = new Items();
    /**
     * Id of the user whose page is shown, taken from the "authorid" extra, or 0 if that extra is
     * absent.
     */
    private int authorId;
    private OnHomePageConnect connect = new OnHomePageConnect();
    /**
     * Page most recently requested: set to 1 by onRefresh and advanced by onPreLoad just before
     * each later request.
     */
    private int pageNum = 1;
    /**
     * Read from threadsinfo.maxPage on page-1 responses only. It stays 0 until then, so load-more
     * is blocked: 1 < 0 is false.
     */
    private int maxPagNum = 0;
    /**
     * Set just before a load-more request and cleared in both the success and the failure
     * callback, so only one page request is in flight at a time.
     */
    private boolean isLoadingMore = false;
    private LinearLayoutManager linearLayoutManager;
    private Footer footer = new Footer();
    /**
     * Refreshed in onScrolled and read by the scroll listener below.
     */
    private int lastVisibleItemPosition, firstVisibleItemPosition;
    private UserHomeInfo userHomeInfo;
    private SharedPreferencesUtil spUtil;
    private OnNoteDetailConnect detailConnect = new OnNoteDetailConnect();
    private ProgressDialog dialog;
    /**
     * List index of the row whose praise request is in flight. onZanSuccess reads it to find the
     * row to update.
     */
    private int position;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_home_page);
        // Fills the @ViewInject fields; toolbar, recyclerView and swipeRefresh are null before
        // this call.
        ViewUtils.inject(this);
        toolbar.setTitle("");
        setSupportActionBar(toolbar);
        adapter = new MultiTypeAdapter(items);
        adapter.register(UserHomeInfo.class, new UserHomeInfoViewProvider());
        // The same activity acts as the detail, praise and reply listener for every post row.
        adapter.register(UserCenterInfo.class, new UserCenterInfoViewProvider(this, this, this));
        adapter.register(Footer.class, new FooterViewProvider());
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        authorId = getIntent().getIntExtra("authorid", 0);
        spUtil = new SharedPreferencesUtil(this);
        linearLayoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        recyclerView.setAdapter(adapter);
        recyclerView.setLayoutManager(linearLayoutManager);
        swipeRefresh.setColorSchemeColors(ContextCompat.getColor(this, R.color.toolbar_color));
        swipeRefresh.setOnRefreshListener(this);
        // Deferred with post so the spinner appears once the view is attached. onRefresh is called
        // by hand because setRefreshing(true) does not notify the refresh listener.
        swipeRefresh.post(new Runnable() {
            @Override
            public void run() {
                swipeRefresh.setRefreshing(true);
                onRefresh();
            }
        });
        // Shown while a praise request runs and dismissed in both onZanSuccess and onZanFail.
        dialog = new ProgressDialog(this);
        dialog.setMessage("正在提交数据中...");
        // Block touches on the list while a refresh is running
        recyclerView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                return swipeRefresh.isRefreshing();
            }
        });
        // The wrapper adds the footer layout and a "no more" state at the end of the list, and
        // calls the listener when the end is reached.
        LoadMoreWrapper.with(adapter)
                .setFooterView(R.layout.recycler_footer)
                .setShowNoMoreEnabled(true)
                .setListener(new LoadMoreAdapter.OnLoadMoreListener() {
                    @Override
                    public void onLoadMore(LoadMoreAdapter.Enabled enabled) {
                        // No request past the last page, nor while one is still on its way
                        if (pageNum < maxPagNum && !isLoadingMore) {
                            isLoadingMore = true;
                            onPreLoad();
                        }
                    }
                })
                .into(recyclerView);
    }

    /**
     * The reply comes back through onHomePageSuccess or onHomePageFail, which read pageNum to
     * decide whether this was the first page.
     */
    void onPreLoad() {
        pageNum++;
        connect.getHomePageInfo(spUtil.getUid(), authorId, pageNum, this);
    }

    @Override
    public void onRefresh() {
        // The header is not kept. Because pageNum becomes 1, onHomePageSuccess rebuilds the header
        // from the new response.
        items.clear();
        pageNum = 1;
        connect.getHomePageInfo(spUtil.getUid(), authorId, pageNum, this);
    }

    @Override
    public void onHomePageSuccess(String success) {
        Log.e("home", success);
        // The spinner is stopped before any parsing, so the touch block set in onCreate ends even
        // if parsing throws.
        swipeRefresh.setRefreshing(false);
        String jsonString = "";
        try {
            // state 9: the account is banned, force a logout
            if (new JSONObject(success).getInt("state") == 9) {
                App.Logout();
                // Hides a static badge view owned by MainActivity.
                MainActivity.notifyNmberTextView.setVisibility(View.GONE);
                Toast.makeText(getApplicationContext(), R.string.has_banned, Toast.LENGTH_SHORT).show();
                startActivity(new Intent(this, LoginActivity.class));
                UserHomePageActivity.this.finish();
                return;
            }
            JSONObject threadInfoJsonObject = new JSONObject(success).getJSONObject("data").getJSONObject("threadsinfo");
            // Profile fields and the page count come only with the first page. Later pages just
            // append threads after the existing rows.
            if (pageNum == 1) {
                JSONObject userInfoJsonObject = new JSONObject(success).getJSONObject("data").getJSONObject("userinfo");
                String nickname = userInfoJsonObject.getString("nickname");
                String regDate = userInfoJsonObject.getString("regdate");
                String avatar = userInfoJsonObject.getString("avatar");
                userHomeInfo = new UserHomeInfo(nickname, avatar, regDate);
                items.add(userHomeInfo);
                // maxPage arrives as a string. If it does not parse, the catch below leaves
                // maxPagNum at its old value.
                maxPagNum = Integer.parseInt(threadInfoJsonObject.getString("maxPage"));
            }
            // The threads array is turned back into text so Gson can map it to a list of
            // UserCenterInfo.
            jsonString = threadInfoJsonObject.getJSONArray("threads").toString();
        } catch (Exception e) {
            e.printStackTrace();
        }
        Gson gson = new Gson();
        List<UserCenterInfo> data = gson.fromJson(jsonString,
                new TypeToken<ArrayList<UserCenterInfo>>() {
                }.getType());
        if (data != null) {
            items.addAll(data);
        }
        adapter.notifyDataSetChanged();
        // Cleared only after the list is updated, so the next load-more cannot start before the
        // new rows exist.
        isLoadingMore = false;
    }

    @Override
    public void onHomePageFail(String fail) {
        Log.e("fail", fail);
        // On failure the spinner and the load guard are reset, and pageNum keeps the value
        // onPreLoad gave it.
        swipeRefresh.setRefreshing(false);
        Toast.makeText(this, "数据获取失败，请稍后重试", Toast.LENGTH_LONG).show();
        isLoadingMore = false;
    }

    @Override
    public void onDetailListen(View view, UserCenterInfo userCenterInfo, int position) {
        // Tapping a post opens its detail only when the post's author is not the signed-in user.
        // For the user's own posts nothing happens.
        if (!userCenterInfo.getAuthorid().equals(spUtil.getUid())) {
            Intent intent = new Intent(UserHomePageActivity.this, NoteDetailActivity.class);
            Log.i("circleadapter", "tid = =====" + userCenterInfo.getTid());
            // The tid is passed as a string extra named "circle".
            intent.putExtra("circle", "" + userCenterInfo.getTid());
            startActivity(intent);
        }
    }

    @Override
    public void onPriseListen(View view, UserCenterInfo userCenterInfo, int position) {
        // A blank uid means no one is signed in, so the user is sent to the login screen instead.
        if (StringUtil.isBlank(spUtil.getUid())) {
            startActivity(new Intent(this, LoginActivity.class));
        } else {
            this.position = position;
            onPrise(userCenterInfo);
        }
    }

    /**
     * Sends the viewer's uid with the post's tid. The dialog stays up until onZanSuccess or
     * onZanFail dismisses it.
     */
    void onPrise(UserCenterInfo userCenterInfo) {
        dialog.show();
        detailConnect.sentZanInfo(spUtil.getUid(), userCenterInfo.getTid(), this);
    }

    @Override
    public void onReplyListen(View view, UserCenterInfo userCenterInfo, int position) {
        // Same sign-in check as for praise. A signed-in user gets the reply screen, keyed by the
        // post's tid under "uchostid", with request code 1.
        if (StringUtil.isBlank(spUtil.getUid())) {
            startActivity(new Intent(this, LoginActivity.class));
        } else {
            Intent intent = new Intent(this, ReplyActivity.class);
            intent.putExtra("uchostid", userCenterInfo.getTid());
            startActivityForResult(intent, 1);
        }

    }

    @Override
    public void onZanSuccess(String success) {
        dialog.dismiss();
        LogUtils.e(success);
        try {
            JSONObject object = new JSONObject(success);
            // optInt returns 0 when "state" is missing, and 0 matches none of the branches below.
            int state = object.optInt("state");
            object.optString("msg");
            // state 1: praise added, state 2: praise removed
            if (state == 1) {
                ((UserCenterInfo) items.get(position)).setPraise("" + (Integer.parseInt(((UserCenterInfo) items.get(position)).getPraise()) + 1));
                ((UserCenterInfo) items.get(position)).setPraised(true);
                adapter.notifyDataSetChanged();
            } else if (state == 2) {
                ((UserCenterInfo) items.get(position)).setPraise("" + (Integer.parseInt(((UserCenterInfo) items.get(position)).getPraise()) - 1));
                ((UserCenterInfo) items.get(position)).setPraised(false);
                adapter.notifyDataSetChanged();
            }
            // A banned state logs the user out as on page load, but this activity is not finished
            // here.
            if (state == 9) {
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
        Log.e("jsjs", fail);
        // The row is left unchanged, so its count and praised flag still match the last server
        // reply.
        dialog.dismiss();
        Toast.makeText(getApplicationContext(), "操作失败，请稍后重试！", Toast.LENGTH_LONG).show();
    }

    /**
     * A scroll-based load-more path. It fires when scrolling stops, no load or refresh is running,
     * and the last visible position is the adapter's last item. With a header and 10 posts, a last
     * visible position of 10 gives 10 + 1 == 11.
     */
    RecyclerView.OnScrollListener onScrollListener = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrollStateChanged(final RecyclerView recyclerView, int newState) {
            super.onScrollStateChanged(recyclerView, newState);
            if (items != null) {
                // The toast appears when the list is empty while the first fully visible position
                // is not 0.
                if (items.size() == 0 && firstVisibleItemPosition != 0) {
                    Toast.makeText(UserHomePageActivity.this, "已经到底了！", Toast.LENGTH_SHORT).show();
                }
                if (newState == RecyclerView.SCROLL_STATE_IDLE && !isLoadingMore && !swipeRefresh.isRefreshing()) {
                    if (lastVisibleItemPosition + 1 == recyclerView.getLayoutManager().getItemCount()) {
                        // On the last page this shows a snackbar. Otherwise, if the footer is
                        // present, it is removed without loading on that scroll; if not, the next
                        // page is requested.
                        if (pageNum == maxPagNum) {
                            Snackbar snackbar = Snackbar.make(recyclerView, "已经到底了", Snackbar.LENGTH_SHORT);

                            snackbar.getView().setBackgroundColor(ContextCompat.getColor(recyclerView.getContext()
                                    , R.color.toolbar_color));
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
        }

        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            super.onScrolled(recyclerView, dx, dy);
            // Records the positions for onScrollStateChanged to use when scrolling stops.
            lastVisibleItemPosition = linearLayoutManager.findLastVisibleItemPosition();
            firstVisibleItemPosition = linearLayoutManager.findFirstCompletelyVisibleItemPosition();
        }
    };

}
