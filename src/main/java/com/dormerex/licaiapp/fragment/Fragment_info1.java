/*
 * Shows a news feed split into seven categories in a pull-to-refresh RecyclerView, with a floating
 * button that opens a full-screen category picker whose eighth choice opens SudiListActivity
 * instead. A refresh empties every list and asks InforConnect for page "0" of catId, and each
 * later page is asked for with the aid of the last shown news item. Successful replies pass
 * through replyFor and a 400 ms delayed check, and both drop the reply if catId has changed
 * meanwhile. addList then appends the page to that category's own list and rebuilds the shared
 * rows, which end with a footer row. Scrolling fades the app bar in, and coming to rest on the
 * last row loads the next page.
 */
package com.dormerex.licaiapp.fragment;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.FloatingActionButton;
import android.support.design.widget.Snackbar;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dormerex.licaiapp.R;
import com.dormerex.licaiapp.SudiListActivity;
import com.dormerex.licaiapp.adapter.InfoAdapter;
import com.dormerex.licaiapp.listener.InfoAllCallback;
import com.dormerex.licaiapp.listener.InforConnect;
import com.dormerex.licaiapp.model.Info;
import com.dormerex.licaiapp.model.News;
import com.dormerex.licaiapp.model.TopImage;
import com.dormerex.licaiapp.utils.CheckDoubleClick;
import com.dormerex.licaiapp.utils.JsonUtil;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * Implements the pull gesture and the InfoAllCallback methods itself, but requests are sent with
 * replyFor wrappers, so its own infoAllSuccess only sees successful replies for the category still
 * chosen.
 */
public class Fragment_info1 extends Fragment implements SwipeRefreshLayout.OnRefreshListener, InfoAllCallback {
    private InforConnect inforConnect = new InforConnect();
    private SwipeRefreshLayout swipeRefresh;
    private RecyclerView recyclerView;
    private InfoAdapter infoAdapter;
    private FloatingActionButton fab;
    /**
     * Starts as "0". changeTab sets it to a cateIds entry, and refreshes fall back to lastCatId
     * while it holds the position 7 entry.
     */
    private String catId = "0";
    private AppBarLayout appBarLayout;
    /**
     * Category ids by position: 0 to 6 are the feed categories, in the order of the addList cases
     * and the picker rows, and 7 is the separate list screen. Filled in onViewCreated, so
     * judegeCate and changeTab must not run before that.
     */
    private String[] cateIds = null;
    /**
     * Pages gathered so far for each category; each list grows by one page per reply in addList,
     * and onRefresh empties all seven together.
     */
    private List<News> toutiaoList = new ArrayList<>();
    private List<News> jinyingList = new ArrayList<>();
    private List<News> youtongList = new ArrayList<>();
    private List<News> celvList = new ArrayList<>();
    private List<News> waihuiList = new ArrayList<>();
    private List<News> xianhuaList = new ArrayList<>();
    private List<News> dujiaList = new ArrayList<>();
    /**
     * Rows handed to InfoAdapter by reference, so this list is changed in place and then notified.
     * In order it holds the top image list as one row if it is non-empty, the category's news
     * items, and the footer string as the last row.
     */
    private List<Object> list = new ArrayList<>();
    /**
     * Top images of the latest reply only; addList clears them every time, so they do not pile up
     * like the news lists.
     */
    private List<TopImage> topImages = new ArrayList<>();
    private LinearLayoutManager layoutManager;
    /**
     * True from the start of a next-page request until addList runs; while set, the scroll
     * listener asks for no further page.
     */
    private boolean loadingMore = false;
    private Info info;
    /**
     * Appended as the last row after each rebuild; onPullUpRefresh relies on it sitting just after
     * the last news item.
     */
    private String footer = "";
    /**
     * Stored by onScrolled and read in onScrollStateChanged for the empty-list notice and the
     * next-page check.
     */
    private int firstVisibleItemPosition;
    private int lastVisibleItemPosition;
    /**
     * The category picker, kept so changeTab can close it.
     */
    Dialog dialog;
    private TextView tv_sudi, tv_title, tv_sudi1;
    /**
     * Sum of vertical scroll deltas since the last reset, used to fade the app bar in; each
     * TopTitleClickListener constructor sets it back to 0.
     */
    private int mDistanceY = 0;
    /**
     * Set by each TopTitleClickListener constructor and cleared once the next rebuild has jumped
     * to the first row.
     */
    private boolean scrollToTop = false;
    /**
     * Last feed category that judegeCate matched, used in place of catId while catId holds the
     * position 7 entry.
     */
    private String lastCatId = "";


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_fragment_info1, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        // initView comes first because everything below uses the views it finds; it also builds
        // two TopTitleClickListeners, whose constructors already set the app bar alpha and
        // scrollToTop.
        initView(view);
        cateIds = new String[]{"0", "3", "4", "6", "7", "8", "29", ""};
        swipeRefresh.setOnRefreshListener(this);
        swipeRefresh.setColorSchemeColors(getResources().getColor(R.color.toolbar_color));
        layoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false);
        // The adapter keeps this same list object, so list is only cleared and refilled, never
        // replaced.
        infoAdapter = new InfoAdapter(getContext(), list);
        recyclerView.setAdapter(infoAdapter);
        infoAdapter.setShowCategory(true);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.addOnScrollListener(onScroll);
        layoutManager.setSmoothScrollbarEnabled(true);
        layoutManager.setAutoMeasureEnabled(true);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setHasFixedSize(true);
        // Returning true consumes every touch while the spinner shows, so a list that the refresh
        // has just emptied can't be scrolled or tapped.
        recyclerView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return swipeRefresh.isRefreshing();
            }
        });
        // The bar starts invisible and fades in as the list scrolls; see onScrolled.
        appBarLayout.setAlpha(0);
        fab.setAlpha(0.5f);
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // CheckDoubleClick filters quick repeat taps so only one picker opens; the button
                // stays hidden while the picker is up.
                if (CheckDoubleClick.noDoubleClick()) {
                    fab.setVisibility(View.GONE);
                    popTitleDialog();
                }
            }
        });
        if (catId == "") {
            catId = "0";
        }
        // Runs on a later pass of the main thread; turning the spinner on first makes the touch
        // block and the scroll checks treat this first load as a refresh.
        swipeRefresh.post(new Runnable() {
            @Override
            public void run() {
                swipeRefresh.setRefreshing(true);
                onRefresh();
            }
        });

        super.onViewCreated(view, savedInstanceState);
    }

    private void onPreLoad() {
        onPullUpRefresh();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    private void scrollTop(boolean b) {
        recyclerView.scrollToPosition(0);
    }

    /**
     * Fades the app bar in with scroll distance, and when scrolling stops on the last row it asks
     * for the next page.
     */
    RecyclerView.OnScrollListener onScroll = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            super.onScrolled(recyclerView, dx, dy);
            lastVisibleItemPosition = layoutManager.findLastVisibleItemPosition();
            firstVisibleItemPosition = layoutManager.findFirstCompletelyVisibleItemPosition();
            // Example: with the app bar bottom at 200 px and 100 px scrolled, scale is 0.5, alpha
            // is 127.5 and the bar is set to 0.5; once alpha passes 220, about 86 percent, the bar
            // is shown fully. The fade is skipped while refreshing.
            mDistanceY += dy;
            if (!swipeRefresh.isRefreshing()) {
                int toolbarHeight = appBarLayout.getBottom();
                float scale = (float) mDistanceY / toolbarHeight;
                float alpha = 255 * scale;
                appBarLayout.setAlpha(alpha / 255);
                if (alpha > 220) {
                    appBarLayout.setAlpha(1);
                }
            }

        }

        private int getScroledDistance() {
            View firstItem = layoutManager.getChildAt(0);
            int itemHeight = firstItem.getHeight();
            int firstItemPosition = layoutManager.findLastVisibleItemPosition();
            int fistItemBottom = layoutManager.getDecoratedBottom(firstItem);
            return (firstItemPosition + 1) * itemHeight - fistItemBottom;
        }

        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            super.onScrollStateChanged(recyclerView, newState);
            // An empty list makes findFirstCompletelyVisibleItemPosition return -1, so once
            // onScrolled has stored that value, state changes on an empty list show a not-found
            // notice.
            if (list.size() == 0 && firstVisibleItemPosition != 0) {
                Snackbar.make(recyclerView, "没有找到奥！", Snackbar.LENGTH_SHORT).show();
            }
            if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                fab.setVisibility(View.VISIBLE);
                // The last adapter row is visible, so the next page is requested. The check
                // against refreshing and loadingMore keeps this to one request at a time.
                if (lastVisibleItemPosition + 1 == recyclerView.getLayoutManager().getItemCount()) {
                    if (!swipeRefresh.isRefreshing() && !loadingMore) {
                        loadingMore = true;
                        onPreLoad();
                    }
                }
            } else if (newState == RecyclerView.SCROLL_STATE_DRAGGING || newState == RecyclerView.SCROLL_STATE_SETTLING) {
                // The button hides while the list moves and shows again when it comes to rest.
                fab.setVisibility(View.GONE);
            }
        }
    };

    /**
     * Finds the views by id and makes both tv_sudi labels open position 7, the separate list
     * screen.
     */
    public void initView(View view) {
        swipeRefresh = (SwipeRefreshLayout) view.findViewById(R.id.swipeRefresh);
        recyclerView = (RecyclerView) view.findViewById(R.id.recyclerView);
        fab = (FloatingActionButton) view.findViewById(R.id.fab);
        appBarLayout = (AppBarLayout) view.findViewById(R.id.appbar);
        tv_sudi = (TextView) view.findViewById(R.id.tv_sudi);
        tv_title = (TextView) view.findViewById(R.id.tv_title);
        tv_sudi1 = (TextView) view.findViewById(R.id.tv_sudi1);
        tv_sudi.setOnClickListener(new TopTitleClickListener(7));
        tv_sudi1.setOnClickListener(new TopTitleClickListener(7));
    }

    private void update() {
        Map<String, String> map = new HashMap<>();
        map.put("pagenum", "0");
        map.put("pagesize", "20");
        JSONObject jsonObject = new JSONObject(map);
    }

    /**
     * Starts the category over: the shown rows and all seven page lists are emptied before page
     * "0" is requested, and the request goes through replyFor so a reply for a category left
     * meanwhile is ignored.
     */
    @Override
    public void onRefresh() {
        list.clear();
        infoAdapter.notifyDataSetChanged();
        youtongList.clear();
        jinyingList.clear();
        toutiaoList.clear();
        celvList.clear();
        xianhuaList.clear();
        waihuiList.clear();
        dujiaList.clear();
        // While catId holds the position 7 entry, the request uses lastCatId, the last feed
        // category shown.
        if (catId == "") {
            catId = lastCatId;
        }
        inforConnect.getInforALL(catId, "0", replyFor(catId));

    }

    @Override
    public void infoAllSuccess(String success) {
        // The spinner stops on any reply, including one rejected just below.
        swipeRefresh.setRefreshing(false);
        // A reply containing an html tag is taken as a server error page; it only shows a toast
        // and leaves the rows as they were.
        if (success.contains("<html>")) {
            Toast.makeText(getContext(), "数据获取失败，请稍后重试！", Toast.LENGTH_SHORT).show();
        } else {
            // Parsed with the shared Gson instance; the page's news and top images are taken out
            // now and used later by the delayed runnable.
            Info info = JsonUtil.getGsonInstence().fromJson(success, new TypeToken<Info>() {
            }.getType());
            final List<News> list = info.getList();
            final List<TopImage> topImages = info.getTop();

            final String cate = catId;
            Handler handler = new Handler();
            // The list is rebuilt 400 ms later on the main thread, unless another category has
            // been chosen by then.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (!cate.equals(catId)) {
                        return;
                    }
                    // judegeCate also updates lastCatId as a side effect.
                    addList(judegeCate(catId), list, topImages);
                    infoAdapter.notifyDataSetChanged();
                    if (scrollToTop) {
                        recyclerView.scrollToPosition(0);
                        scrollToTop = false;
                    }
                    // The footer goes in after addList has cleared and refilled the list, so it
                    // ends up last. Example: 3 top images and 20 news give the rows images, 20
                    // news, footer, size 22, and onPullUpRefresh then reads the news item at index
                    // 20.
                    Fragment_info1.this.list.add(footer);
                    infoAdapter.notifyDataSetChanged();
                }
            }, 400);


        }

    }


    /**
     * Requests the next page using the aid of the last news item as the cursor, when there is a
     * news row before the footer.
     */
    public void onPullUpRefresh() {
        if (catId == "") {
            catId = lastCatId;
        }
        // the last entry is the footer string, so the last news item sits one before it; with no
        // news row there is nothing to page on
        if (list.size() < 2 || !(list.get(list.size() - 2) instanceof News)) {
            loadingMore = false;
            return;
        }
        // The reply reaches infoAllSuccess like a first page; addList appends it to the category's
        // list, so the rebuilt rows hold every page so far.
        inforConnect.getInforALL(catId, ((News) list.get(list.size() - 2)).getAid(), replyFor(catId));

    }

    /**
     * Passes a reply on only while the category it was asked for is still the one chosen, so a
     * late reply is not filed under another category.
     */
    private InfoAllCallback replyFor(final String cate) {
        return new InfoAllCallback() {
            @Override
            public void infoAllSuccess(String success) {
                if (cate.equals(catId)) {
                    Fragment_info1.this.infoAllSuccess(success);
                }
            }

            @Override
            public void infoAllFail(String fail) {
                // Failures are passed on for any category, so a late failure still stops the
                // spinner.
                Fragment_info1.this.infoAllFail(fail);
            }
        };
    }

    /**
     * Appends one page to the list of the category at this position and rebuilds the shared rows
     * from scratch: the top images as one row if there are any, then every news item gathered for
     * that category, and it sets the title. Clearing loadingMore here lets the scroll listener ask
     * for another page. Example: if toutiaoList held 20 items and the page brings 20 more, the
     * rows become the images row plus 40 news. Position 7 opens SudiListActivity, and it and any
     * other value leave the rows empty.
     */
    public void addList(int catId, List<News> list, @Nullable List<TopImage> top) {
        topImages.clear();
        this.list.clear();
        loadingMore = false;
        switch (catId) {
            case 0:
                toutiaoList.addAll(list);
                topImages.addAll(top);
                if (topImages.size() > 0) {
                    this.list.add(topImages);
                }
                this.list.addAll(toutiaoList);
                tv_title.setText("头条");
                break;
            case 1:
                jinyingList.addAll(list);
                topImages.addAll(top);
                if (topImages.size() > 0) {
                    this.list.add(topImages);
                }
                this.list.addAll(jinyingList);
                tv_title.setText("金银");
                break;
            case 2:
                youtongList.addAll(list);
                topImages.addAll(top);
                if (topImages.size() > 0) {
                    this.list.add(topImages);
                }
                this.list.addAll(youtongList);
                tv_title.setText("油铜");
                break;
            case 3:
                celvList.addAll(list);
                topImages.addAll(top);
                if (topImages.size() > 0) {
                    this.list.add(topImages);
                }
                this.list.addAll(celvList);
                tv_title.setText("策略");
                break;
            case 4:
                waihuiList.addAll(list);
                topImages.addAll(top);
                if (topImages.size() > 0) {
                    this.list.add(topImages);
                }
                this.list.addAll(waihuiList);
                tv_title.setText("外汇");
                break;
            case 5:
                xianhuaList.addAll(list);
                topImages.addAll(top);
                if (topImages.size() > 0) {
                    this.list.add(topImages);
                }
                this.list.addAll(xianhuaList);
                tv_title.setText("闲话");
                break;
            case 6:
                dujiaList.addAll(list);
                topImages.addAll(top);
                if (topImages.size() > 0) {
                    this.list.add(topImages);
                }
                this.list.addAll(dujiaList);
                tv_title.setText("独家");
                break;
            case 7:
                Intent intent = new Intent();
                intent.setClass(getContext(), SudiListActivity.class);
                startActivity(intent);
                break;
            default:
                break;
        }
    }

    /**
     * Maps a category id to its position in cateIds, or -1 if it is not found. Positions 0 to 6
     * also store the id in lastCatId. Position 7 leaves lastCatId unchanged, so the last real category stays
     * available as a fallback.
     */
    protected int judegeCate(String str) {
        int index;
        // Ids are compared with equals, so any string with the same text matches; an id not in the
        // table gives -1, which addList and changeTab both ignore.
        if (str.equals(cateIds[0])) {
            index = 0;
            lastCatId = cateIds[0];
        } else if (str.equals(cateIds[1])) {
            index = 1;
            lastCatId = cateIds[1];
        } else if (str.equals(cateIds[2])) {
            index = 2;
            lastCatId = cateIds[2];
        } else if (str.equals(cateIds[3])) {
            index = 3;
            lastCatId = cateIds[3];
        } else if (str.equals(cateIds[4])) {
            index = 4;
            lastCatId = cateIds[4];
        } else if (str.equals(cateIds[5])) {
            index = 5;
            lastCatId = cateIds[5];
        } else if (str.equals(cateIds[6])) {
            index = 6;
            lastCatId = cateIds[6];
        } else if (str.equals(cateIds[7])) {
            index = 7;
        } else {
            index = -1;
        }
        return index;
    }

    /**
     * Only stops the spinner; the rows and the page lists are left as they were.
     */
    @Override
    public void infoAllFail(String fail) {
        swipeRefresh.setRefreshing(false);

    }

    /**
     * Opens the category picker as a dialog sized to the whole display, with rows linear1 to
     * linear8 wired to positions 0 to 7 in order, and tapping outside the rows closes it and
     * brings the button back. Building the eight listeners runs their constructors, which already
     * hide the app bar, reset mDistanceY and set scrollToTop before any choice is made.
     */
    private void popTitleDialog() {
        dialog = new Dialog(getActivity(), R.style.draw_dialog);
        DisplayMetrics dm = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
        int screenWidth = dm.widthPixels;
        int screenHeight = dm.heightPixels;
        ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(screenWidth, screenHeight);
        View view = LayoutInflater.from(getContext()).inflate(R.layout.info_title, null);
        view.setLayoutParams(layoutParams);
        view.setLayoutParams(layoutParams);
        dialog.addContentView(view, layoutParams);
        LinearLayout linear1 = (LinearLayout) view.findViewById(R.id.linear1);
        LinearLayout linear2 = (LinearLayout) view.findViewById(R.id.linear2);
        LinearLayout linear3 = (LinearLayout) view.findViewById(R.id.linear3);
        LinearLayout linear4 = (LinearLayout) view.findViewById(R.id.linear4);
        LinearLayout linear5 = (LinearLayout) view.findViewById(R.id.linear5);
        LinearLayout linear6 = (LinearLayout) view.findViewById(R.id.linear6);
        LinearLayout linear7 = (LinearLayout) view.findViewById(R.id.linear7);
        LinearLayout linear8 = (LinearLayout) view.findViewById(R.id.linear8);
        linear1.setOnClickListener(new TopTitleClickListener(0));
        linear2.setOnClickListener(new TopTitleClickListener(1));
        linear3.setOnClickListener(new TopTitleClickListener(2));
        linear4.setOnClickListener(new TopTitleClickListener(3));
        linear5.setOnClickListener(new TopTitleClickListener(4));
        linear6.setOnClickListener(new TopTitleClickListener(5));
        linear7.setOnClickListener(new TopTitleClickListener(6));
        linear8.setOnClickListener(new TopTitleClickListener(7));
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                fab.setVisibility(View.VISIBLE);
            }
        });
        dialog.show();
        // The window attributes are read after show and set to 0.9 alpha, so the whole picker is
        // slightly see-through.
        WindowManager.LayoutParams winlp = dialog.getWindow().getAttributes();
        winlp.alpha = 0.9f;
        dialog.getWindow().setAttributes(winlp);
        startAnimation(view);
    }

    /**
     * Starts an entry animation from resources on each picker row, though not in row order:
     * linear1 gets from_bottom_to_top3 and linear3 gets from_bottom_to_top1, for example.
     */
    private void startAnimation(View view) {
        Animation anim = AnimationUtils.loadAnimation(getContext(), R.anim.from_bottom_to_top);
        Animation amin1 = AnimationUtils.loadAnimation(getContext(), R.anim.from_bottom_to_top1);
        Animation amin2 = AnimationUtils.loadAnimation(getContext(), R.anim.from_bottom_to_top2);
        Animation amin3 = AnimationUtils.loadAnimation(getContext(), R.anim.from_bottom_to_top3);
        Animation amin4 = AnimationUtils.loadAnimation(getContext(), R.anim.from_bottom_to_top4);
        Animation amin5 = AnimationUtils.loadAnimation(getContext(), R.anim.from_bottom_to_top5);
        Animation amin6 = AnimationUtils.loadAnimation(getContext(), R.anim.from_bottom_to_top6);
        Animation amin7 = AnimationUtils.loadAnimation(getContext(), R.anim.from_bottom_to_top7);
        AnimationSet animationSet = new AnimationSet(false);
        animationSet.addAnimation(amin1);
        animationSet.addAnimation(anim);
        LinearLayout linear1 = (LinearLayout) view.findViewById(R.id.linear1);
        LinearLayout linear2 = (LinearLayout) view.findViewById(R.id.linear2);
        LinearLayout linear3 = (LinearLayout) view.findViewById(R.id.linear3);
        LinearLayout linear4 = (LinearLayout) view.findViewById(R.id.linear4);
        LinearLayout linear5 = (LinearLayout) view.findViewById(R.id.linear5);
        LinearLayout linear6 = (LinearLayout) view.findViewById(R.id.linear6);
        LinearLayout linear7 = (LinearLayout) view.findViewById(R.id.linear7);
        LinearLayout linear8 = (LinearLayout) view.findViewById(R.id.linear8);
        linear1.startAnimation(amin3);
        linear2.startAnimation(amin2);
        linear3.startAnimation(amin1);
        linear4.startAnimation(amin4);
        linear5.startAnimation(amin7);
        linear6.startAnimation(amin5);
        linear7.startAnimation(amin6);
        linear8.startAnimation(anim);
        animationSet.start();
    }

    /**
     * Holds a cateIds position for changeTab. Its constructor changes fragment state when the
     * listener is built, not when it is clicked: it hides the app bar, clears mDistanceY, sets
     * scrollToTop and shows the button, so it must be built after initView has found those views.
     */
    class TopTitleClickListener implements View.OnClickListener {
        int position;

        public TopTitleClickListener(int position) {
            this.position = position;
            appBarLayout.setAlpha(0);
            mDistanceY = 0;
            scrollToTop = true;
            fab.setVisibility(View.VISIBLE);
        }

        @Override
        public void onClick(View view) {
            changeTab(position);
        }
    }

    /**
     * Switches to the category at this position, which must be 0 to 7 because it indexes cateIds.
     * Any open picker is closed first. Only position 0 turns on the adapter's showCategory mode.
     */
    public void changeTab(int position) {
        if (dialog != null) {
            dialog.dismiss();

        }

        // A position outside 0 to 7 throws ArrayIndexOutOfBoundsException here, before any state
        // changes.
        catId = cateIds[position];
        switch (judegeCate(catId)) {
            case 0:
                infoAdapter.setShowCategory(true);
                // The refresh runs on a later pass of the main thread. isRefreshing only reads the
                // state and turns nothing on, so during this refresh the spinner and the touch
                // block stay off.
                swipeRefresh.post(new Runnable() {
                    @Override
                    public void run() {
                        swipeRefresh.isRefreshing();
                        onRefresh();
                    }
                });
                break;
            case 1:
                infoAdapter.setShowCategory(false);
                swipeRefresh.post(new Runnable() {
                    @Override
                    public void run() {
                        swipeRefresh.isRefreshing();
                        onRefresh();
                    }
                });
                break;
            case 2:
                infoAdapter.setShowCategory(false);
                swipeRefresh.post(new Runnable() {
                    @Override
                    public void run() {
                        swipeRefresh.isRefreshing();
                        onRefresh();
                    }
                });
                break;
            case 3:
                infoAdapter.setShowCategory(false);
                swipeRefresh.post(new Runnable() {
                    @Override
                    public void run() {
                        swipeRefresh.isRefreshing();
                        onRefresh();
                    }
                });
                break;
            case 4:
                infoAdapter.setShowCategory(false);
                swipeRefresh.post(new Runnable() {
                    @Override
                    public void run() {
                        swipeRefresh.isRefreshing();
                        onRefresh();
                    }
                });

                break;
            case 5:
                infoAdapter.setShowCategory(false);
                swipeRefresh.post(new Runnable() {
                    @Override
                    public void run() {
                        swipeRefresh.isRefreshing();
                        onRefresh();
                    }
                });

                break;
            case 6:
                infoAdapter.setShowCategory(false);
                swipeRefresh.post(new Runnable() {
                    @Override
                    public void run() {
                        swipeRefresh.isRefreshing();
                        onRefresh();
                    }
                });

                break;
            // Position 7 sets catId to the last cateIds entry and opens SudiListActivity without a
            // refresh, so the rows stay as they were and a reply still on its way for the previous
            // category is dropped by replyFor; the next refresh or page request falls back to
            // lastCatId.
            case 7:
                infoAdapter.setShowCategory(false);
                Intent intent = new Intent();
                intent.setClass(getContext(), SudiListActivity.class);
                fab.setVisibility(View.VISIBLE);
                startActivity(intent);
                break;
            default:
                break;
        }
    }


}
