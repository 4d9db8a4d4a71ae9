/*
 * Runs a home screen that pulls three feeds through one TopPageConnect: quotes, banner images and
 * a short list of posts. Each result lands in one of the callback methods here and fills the
 * matching views. A pull-to-refresh sends all three requests, and three flags stop the spinner
 * once every request has finished. One timer asks for quotes again every few seconds through a
 * Handler, and a second timer, created on the first banner load, turns the banner pages. Taps open
 * detail activities or post Update events on EventBus, and the account-opening shortcut waits
 * until an agreement dialog has been accepted and saved to preferences.
 */
package com.dormerex.licaiapp.fragment;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dormerex.licaiapp.AdvActivity;
import com.dormerex.licaiapp.EtfAndCalendar;
import com.dormerex.licaiapp.KaihuWebActivity;
import com.dormerex.licaiapp.NewbieClassActivity;
import com.dormerex.licaiapp.NoteDetailActivity;
import com.dormerex.licaiapp.QuotationDetail;
import com.dormerex.licaiapp.R;
import com.dormerex.licaiapp.adapter.ChangableViewPager;
import com.dormerex.licaiapp.adapter.NiuRenRecyclerAdapter;
import com.dormerex.licaiapp.listener.ObservableScrollView;
import com.dormerex.licaiapp.listener.ScrollViewListener;
import com.dormerex.licaiapp.listener.TopPageConnect;
import com.dormerex.licaiapp.listener.TopPageHangqingCallback;
import com.dormerex.licaiapp.listener.TopPageImageCallback;
import com.dormerex.licaiapp.listener.TopPageZixuCallback;
import com.dormerex.licaiapp.model.AdvImg;
import com.dormerex.licaiapp.model.Criticism;
import com.dormerex.licaiapp.model.Update;
import com.dormerex.licaiapp.model.Variety;
import com.dormerex.licaiapp.newCode.KefuUtil;
import com.dormerex.licaiapp.utils.PreferencesHelper1;
import com.dormerex.licaiapp.utils.SharedPreferencesUtil;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.simple.eventbus.EventBus;

/**
 * Implements the three TopPageConnect callback interfaces itself, so each request passes this
 * fragment and its reply comes back to the matching success or fail method below.
 */
public class FragmentMainPageFragment extends Fragment implements View.OnClickListener, SwipeRefreshLayout.OnRefreshListener, TopPageHangqingCallback, TopPageImageCallback, TopPageZixuCallback {

    @ViewInject(R.id.tv_service)
    private TextView tv_service;
    //行情
    @ViewInject(R.id.tv_gold_price)
    private TextView tv_gold_price;
    @ViewInject(R.id.tv_gold_percent)
    private TextView tv_gold_percent;
    @ViewInject(R.id.tv_silver_price)
    private TextView tv_silver_price;
    @ViewInject(R.id.tv_silver_percent)
    private TextView tv_silver_percent;
    @ViewInject(R.id.tv_us_price)
    private TextView tv_us_price;
    @ViewInject(R.id.tv_us_percentage)
    private TextView tv_us_percentage;

    //快捷入口
    @ViewInject(R.id.ll_dollar)
    private LinearLayout ll_dollar;
    @ViewInject(R.id.ll_gold)
    private LinearLayout ll_gold;
    @ViewInject(R.id.ll_silver)
    private LinearLayout ll_silver;
    @ViewInject(R.id.ll_cjrl)
    private LinearLayout ll_cjrl;
    @ViewInject(R.id.ll_lykh)
    private LinearLayout ll_lykh;
    @ViewInject(R.id.ll_xskt)
    private LinearLayout ll_xskt;
    //viewPager控件
    @ViewInject(R.id.viewPager)
    private ViewPager viewPager;
    //小点
    @ViewInject(R.id.viewGroup)
    private LinearLayout viewGroup;

    @ViewInject(R.id.rl_hot_kind)
    private RelativeLayout rl_hot_kind;//热点
    @ViewInject(R.id.rl_niuren)
    private RelativeLayout rl_niuren;//牛人


    @ViewInject(R.id.recyclerView)
    private RecyclerView recyclerView;

    @ViewInject(R.id.swipeRefresh)
    private SwipeRefreshLayout refreshLayout;

    @ViewInject(R.id.toolbar)
    private Toolbar toolbar;
    private LinearLayoutManager linearLayoutManager;
    /**
     * Completion flags for the banner, quote and post requests; refreshEnd stops the spinner only
     * when all three are set, then resets them together.
     */
    private boolean boolImage = false;
    private boolean boolHangqing = false;
    private boolean booleanNews=false;
    private NiuRenRecyclerAdapter niuRenRecyclerAdapter;

    /**
     * Banner pages, one ImageView per entry of topImageList, rebuilt on each successful image load
     * and handed to a new pager adapter.
     */
    private List<View> picList = new ArrayList<>();
    private TopPageConnect connect = new TopPageConnect();
    /**
     * Last non-empty banner list; an empty reply leaves it unchanged, so the banner is rebuilt
     * from the older images. GuidePageChangeListener reads this same list.
     */
    private List<AdvImg> topImageList = new ArrayList<>();

    /**
     * The adapter receives this list once, so refreshes change its contents in place instead of
     * replacing it; notifyDataSetChanged then sees the new posts.
     */
    private List<Criticism> criticisms = new ArrayList<>();
    private List<Variety> varieties = new ArrayList<>();
    /**
     * One polling timer per fragment instance; each new view schedules a fresh task on it, and it
     * is cancelled only in onDestroy, after which it accepts no more tasks.
     */
    private final Timer timer = new Timer();
    /**
     * Quote entries picked by exact name from the quote reply; each stays null until first found,
     * which makes its shortcut tap do nothing, and keeps its old value when a reply lacks that
     * name.
     */
    private Variety varietyGold = null;
    private Variety varietySivler = null;
    private Variety varietyOil = null;

    /**
     * Read from SharedPreferencesUtil in onViewCreated and sent with each post request.
     */
    private String uid;
    //读法律

    private ObservableScrollView scrollView;
    private TextView tv_law_content, tv_read_after_commit;
    private Button btn_accept;
    private CheckBox checkBox;
    /**
     * Preferences file, key and marker value that record acceptance of the agreement dialog; the
     * shortcut tap checks whether the stored value contains the marker.
     */
    private String sp_name = "law_info1";
    private String sp_key = "law_read1";
    private String sp_value = "read1";
    /**
     * Set by any scroll of the agreement text and never reset, so a scroll in an earlier dialog
     * still lets the box be ticked in a later one.
     */
    private boolean lawScrolled = false;

    /**
     * Ensures only the first successful image load creates the banner timer; later loads only swap
     * the adapter under the running timer.
     */
    private Boolean isFirst = true;
    private Timer bannerTimer;
    private TimerTask timerTask;
    /**
     * Quote polling task for the current view; onDestroyView cancels it and the next view
     * schedules a new one.
     */
    private TimerTask task;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_fragment_main_page, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Fills the @ViewInject fields from this view; every step below depends on it.
        ViewUtils.inject(this,view);
        toolbar.setTitle("");
        ((AppCompatActivity)getActivity()).setSupportActionBar(toolbar);

        refreshLayout.setColorSchemeColors(getResources().getColor(R.color.toolbar_color));
        refreshLayout.setOnRefreshListener(this);

        setOnClickListener();
        initRecyclerView();
        niuRenRecyclerAdapter = new NiuRenRecyclerAdapter(criticisms, getContext());
        recyclerView.setAdapter(niuRenRecyclerAdapter);

        SharedPreferencesUtil spUtil = new SharedPreferencesUtil(getActivity().getApplicationContext());
        uid = spUtil.getUid();
        Log.e("viewPager", "1");

        // Registration is undone in onDestroy, not onDestroyView, so it spans view re-creation.
        EventBus.getDefault().register(this);

        niuRenRecyclerAdapter.setOnItemClick(new NiuRenRecyclerAdapter.OnItemClick() {
            @Override
            public void onClick(Criticism criticism, int position) {
                Intent intent = new Intent(getActivity(), NoteDetailActivity.class);
                // Passes the post's tid as a string extra named circle, started through the
                // fragment with request code 1.
                intent.putExtra("circle", criticism.getTid() + "");
                startActivityForResult(intent, 1);
            }
        });
        //进入界面马上刷新
        refreshLayout.post(new Runnable() {
            @Override
            public void run() {
                // post waits until the layout is attached so the spinner can show; onRefresh is
                // then called by hand because setRefreshing(true) does not trigger the refresh
                // listener.
                refreshLayout.setRefreshing(true);
                onRefresh();
            }
        });

        // Runs on the Timer's own thread, so it only sends message 1; the handler starts the quote
        // request on its own looper thread.
        task = new TimerTask() {
            @Override
            public void run() {
                Message message = new Message();
                message.what = 1;
                handler.sendMessage(message);
            }
        };
        // First poll 8 seconds after the view is built, then again 4 seconds after each run,
        // because schedule uses a fixed delay.
        timer.schedule(task, 8000, 4000);
    }

    @Override
    public void onDestroyView() {
        // The quote task belongs to this view; a new view schedules its own.
        task.cancel();
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        EventBus.getDefault().unregister(this);
        // Cancelling the timer drops every task still scheduled on it.
        timer.cancel();
        super.onDestroy();
    }

    private void initRecyclerView() {
        linearLayoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false);
        recyclerView.setNestedScrollingEnabled(false);
        recyclerView.setLayoutManager(linearLayoutManager);
        recyclerView.setHasFixedSize(true);
        recyclerView.setFocusable(false);
    }

    @Override
    public void onResume() {
        super.onResume();

    }

    /**
     * Sends every shortcut view to onClick below; each id registered here needs a case in that
     * switch.
     */
    private void setOnClickListener() {
        tv_service.setOnClickListener(this);
        ll_dollar.setOnClickListener(this);
        ll_cjrl.setOnClickListener(this);
        ll_gold.setOnClickListener(this);
        ll_silver.setOnClickListener(this);
        ll_lykh.setOnClickListener(this);
        ll_xskt.setOnClickListener(this);
        rl_hot_kind.setOnClickListener(this);
        rl_niuren.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        //跳转详情
        Intent intentQuotationDetial = new Intent(getActivity(), QuotationDetail.class);
        // The QuotationDetail intent is built on every tap but used only by the three quote cases.
        switch (view.getId()) {
            case R.id.tv_service:
                KefuUtil.gotoQQ(getActivity());
                break;

            case R.id.rl_hot_kind:
                // Posts Update with code 3 for whichever EventBus subscriber handles it; rl_niuren
                // posts code 2 the same way.
                EventBus.getDefault().post(new Update("3"));
                break;

            case R.id.ll_gold:
                // Nothing happens until a quote reply has supplied this entry. The request goes
                // through the activity, so any result is delivered to the activity's
                // onActivityResult, not the fragment's.
                if (varietyGold != null) {
                    intentQuotationDetial.putExtra("label", varietyGold.getLabel());
                    getActivity().startActivityForResult(intentQuotationDetial, 1);
                }
                break;

            case R.id.ll_silver:
                if (varietySivler != null) {
                    intentQuotationDetial.putExtra("label", varietySivler.getLabel());
                    getActivity().startActivityForResult(intentQuotationDetial, 1);
                }
                break;

            case R.id.ll_dollar:
                // This shortcut opens varietyOil, the same entry shown in the tv_us price fields.
                if (varietyOil != null) {
                    intentQuotationDetial.putExtra("label", varietyOil.getLabel());
                    getActivity().startActivityForResult(intentQuotationDetial, 1);
                }
                break;

            case R.id.ll_cjrl:
                Intent intent = new Intent(getActivity(), EtfAndCalendar.class);
                intent.putExtra("viewtype", 1);
                startActivity(intent);
                break;

            case R.id.ll_lykh:
                //判断是否进入开户页面的读法律
                if (PreferencesHelper1.getSharedValue(getContext(), sp_name, sp_key).contains(sp_value)) {
                    startActivity(new Intent(getActivity(), KaihuWebActivity.class));
                } else {
                    //显示法律信息
                    showLawInfo();
                }
                break;

            case R.id.ll_xskt:
                Intent intentNewClass = new Intent(getActivity(), NewbieClassActivity.class);
                startActivity(intentNewClass);
                break;

            case R.id.rl_niuren:
                EventBus.getDefault().post(new Update("2"));
                break;
        }
    }


    //手势刷新监听
    @Override
    public void onRefresh() {
        //行情数据更新
        connect.getTopHangqing(this);
        // All three requests go out together, and each reply sets its own flag in its callback.
        // The polling handler sends only the quote request.
        connect.getTopImage(this);
        connect.getTopZhixun(uid, this);
    }

    /**
     * Runs after each successful reply and acts only once all three flags are set. Failure
     * callbacks set their flag but stop the spinner themselves, and polling replies also set
     * boolHangqing, so a flag can already be true when a pull starts.
     */
    private void refreshEnd() {
        if (boolImage&&booleanNews&&boolHangqing) {
            refreshLayout.setRefreshing(false);
            boolHangqing = false;
            boolImage = false;
            booleanNews=false;
        }
    }


    //行情回调显示结果
    @Override
    public void onTopPageHangqingSuccess(String onTopHangqingSuccess) {
        // Set before parsing, so a body that fails to parse still counts as a finished quote
        // request.
        boolHangqing = true;
        refreshEnd();

        try {
            JSONObject jsonObject = new JSONObject(onTopHangqingSuccess);
            // optInt gives 0 when state is missing, which skips the update and keeps the last
            // prices on screen.
            int state = jsonObject.optInt("state");
            String message = jsonObject.optString("message");
            if (state == 1) {
                Gson gson = new Gson();
                JSONArray jsonArray = jsonObject.optJSONArray("data");
                List<Variety> varietyList = gson.fromJson(jsonArray.toString(), new TypeToken<List<Variety>>() {
                }.getType());

                if (varietyList != null && varietyList.size() > 0) {
                    for (Variety variety : varietyList) {
                        // A later item with the same name overwrites an earlier one; an entry
                        // absent from this reply keeps its previous value.
                        if (variety.getName().equals("黄金")) {
                            varietyGold = variety;
                        }
                        if (variety.getName().equals("白银")) {
                            varietySivler = variety;
                        }
                        if (variety.getName().equals("美原油")) {
                            varietyOil = variety;
                        }
                    }
                }
                // Redraws from the stored entries, so a reply that lacks one still repaints it
                // with its older value; null entries are skipped.
                setVarityToView(varietyGold, tv_gold_price, tv_gold_percent);
                setVarityToView(varietySivler, tv_silver_price, tv_silver_percent);
                setVarityToView(varietyOil, tv_us_price, tv_us_percentage);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void setVarityToView(Variety variety, TextView tv_price, TextView tv_percent) {
        if (variety == null) {
            return;
        }

        double newprice = Double.parseDouble(variety.getNew_price());
        double lastClose = Double.parseDouble(variety.getLast_close());

        // Percentage change against the last close. Example: new 1850.5 and last 1840 give 10.5 /
        // 1840 * 100 ≈ 0.5707, printed as 0.57. A last close of zero does not throw: the double
        // division gives an infinite or NaN value.
        double upandplunge = (newprice - lastClose) / lastClose * 100;
        DecimalFormat df = new DecimalFormat("0.00");//设置保留位数
        String upandplungeStr = df.format(upandplunge);//返回的是String类型

        // Absolute change with one decimal: the same numbers give 10.5, and 1830 against 1840
        // gives -10.0.
        double valueUpPrice = newprice - lastClose;
        DecimalFormat dfPrice = new DecimalFormat("0.0");
        String stringUpPrice = dfPrice.format(valueUpPrice); //format 返回的是字符串

        // Only a strict rise gets red and explicit plus signs; a fall or no change is green, and
        // negative values already carry their minus, e.g. -10.0(-0.54%).
        if (newprice > lastClose) {
            upandplungeStr = "+" + upandplungeStr + "%";
            int rcolor = Color.parseColor("#f44d4c");
            tv_percent.setTextColor(rcolor);
            tv_price.setTextColor(rcolor);
            stringUpPrice = "+" + stringUpPrice;
        } else {
            int gcolor = Color.parseColor("#24C36F");
            tv_percent.setTextColor(gcolor);
            tv_price.setTextColor(gcolor);
            upandplungeStr = upandplungeStr + "%";
        }

        // For the rise above the label reads +10.5(+0.57%).
        upandplungeStr = stringUpPrice + "(" + upandplungeStr + ")";

        tv_percent.setText(upandplungeStr);
        // A price sent without a decimal point is shown exactly as received; otherwise it is
        // reformatted to two decimals, so 1850.5 becomes 1850.50.
        if (!variety.getNew_price().contains(".")) {
            tv_price.setText(variety.getNew_price());
        } else {
            tv_price.setText(df.format(newprice));
        }

    }

    //行情获取失败
    @Override
    public void onTopPageHangqingFail(String onTopHangqingFail) {
        // Stops the spinner at once instead of waiting for the other requests, and leaves the
        // other flags as they are.
        boolHangqing = true;
        refreshLayout.setRefreshing(false);
    }

    //图片
    @Override
    public void onTopPageImageSuccess(String success) {
        {
            // Set before parsing. getInt and getString throw JSONException when state or msg is
            // missing; that is caught below and leaves the banner as it was.
            boolImage = true;
            refreshEnd();
            Log.e("hshhs", success);
            try {
                JSONObject jsonObject = new JSONObject(success);
                int state = jsonObject.getInt("state");
                String msg = jsonObject.getString("msg");

                if (state == 1) {

                    String data = jsonObject.getString("data");
                    Gson gson = new Gson();
                    List<AdvImg> images = gson.fromJson(data, new TypeToken<ArrayList<AdvImg>>() {
                    }.getType());

                    //图片信息
                    picList.clear();

                    // The dots are rebuilt from scratch along with the pages, so their count
                    // matches topImageList.
                    viewGroup.removeAllViews();

                    if (images.size() != 0) {
                        topImageList.clear();
                        topImageList.addAll(images);

                    }

                    // Dot array sized to the pages and shared with GuidePageChangeListener, which
                    // repaints the selection.
                    ImageView[] imageViews = new ImageView[topImageList.size()];
                    //加载图片
                    BitmapUtils bitmapUtils = new BitmapUtils(recyclerView.getContext());
                    // Each page loads its image URL through BitmapUtils and, when tapped, opens
                    // AdvActivity with that banner's link and title.
                    for (int i = 0; i < topImageList.size(); i++) {
                        ViewGroup.LayoutParams ltp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                        ImageView imageView2 = new ImageView(recyclerView.getContext());
                        imageView2.setLayoutParams(ltp);
                        imageView2.setScaleType(ImageView.ScaleType.CENTER_CROP);
                        bitmapUtils.display(imageView2, topImageList.get(i).getImg());
                        imageView2.setOnClickListener(new TopImageViewClick(topImageList.get(i).getRurl(), topImageList.get(i).getTitle()));
                        picList.add(imageView2);

                    }

                    for (int i = 0; i < topImageList.size(); i++) {
                        ImageView imageView = new ImageView(getContext());
                        // Dots are 20 by 20 with 10-unit side margins, and these are raw pixel
                        // values, not dp.
                        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(20, 20);
                        params.setMargins(10, 0, 10, 0);
                        imageView.setLayoutParams(params);
                        imageView.setClickable(false);
                        imageViews[i] = imageView;

                        // The first dot starts selected to match page 0.
                        if (i == 0) {

                            imageViews[i].setBackgroundResource(R.mipmap.point_sel);
                        } else {
                            imageViews[i].setBackgroundResource(R.mipmap.point_nor);
                        }
                        viewGroup.addView(imageViews[i]);
                    }


                    ChangableViewPager changableViewPager = new ChangableViewPager(picList);
                    viewPager.setAdapter(changableViewPager);

                    viewPager.setOnPageChangeListener(new GuidePageChangeListener(topImageList, viewPager, imageViews));

                    // Only the first successful load reaches this block; later loads leave the
                    // existing timer running against the new adapter.
                    if (isFirst) {
                        timerTask = new TimerTask() {
                            @Override
                            public void run() {


                                // The task runs on the timer thread. The context check skips ticks
                                // while the fragment is detached, and the page change is posted to
                                // the UI thread.
                                if (getContext() != null) {
                                    ((AppCompatActivity) getContext()).runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            // Wraps to page 0 after the last index of the list
                                            // parsed in the load that created this task; with 3
                                            // images the pages go 0, 1, 2, 0.
                                            viewPager.setCurrentItem(viewPager.getCurrentItem() == images.size() - 1 ? 0 : viewPager.getCurrentItem() + 1);
                                        }
                                    });
                                }


                            }
                        };
                        bannerTimer = new Timer();
                        // Ticks at a fixed rate every 4 seconds, starting 4 seconds after the
                        // first load.
                        bannerTimer.scheduleAtFixedRate(timerTask, 4000, 4000);
                        isFirst = false;
                    }



                } else {
                    // Any state other than 1 shows the server's msg and keeps the current banner.
                    Toast.makeText(getActivity().getApplicationContext(), msg, Toast.LENGTH_SHORT).show();
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    //图片失败
    @Override
    public void onTopPageImageFail(String fail) {
        boolImage = true;
        refreshLayout.setRefreshing(false);
    }

    //新闻
    @Override
    public void onTopPageZixuSuccess(String success) {
        // Set before parsing, as in the other success callbacks.
        booleanNews=true;
        refreshEnd();
        // The body is parsed only when it looks like a JSON array and is not an HTML error page.
        // Anything else, such as an error object, shows the retry toast and keeps the old list.
        if (!success.contains("html") && success.trim().startsWith("[")) {
            Log.e("success", success);
            Gson gson = new Gson();
            // Gson fills a new list, so clearing criticisms next does not affect it.
            List<Criticism> criticismList = gson.fromJson(success, new TypeToken<List<Criticism>>() {
            }.getType());


            criticisms.clear();
            // Keeps at most the first five posts: 8 received show 5, 3 received show all 3.
            criticismList = criticismList.subList(0, Math.min(5, criticismList.size()));
            criticisms.addAll(criticismList);

            // The adapter holds this same list, so a full notify is enough to redraw it.
            niuRenRecyclerAdapter.notifyDataSetChanged();
        } else {
            Toast.makeText(refreshLayout.getContext(), "数据获取失败，请稍后重试", Toast.LENGTH_LONG).show();
        }
    }

    //新闻
    @Override
    public void onTopPageZixuFail(String fail) {
        // Like the other failures, it stops the spinner directly and keeps the previous posts.
        booleanNews=true;
        refreshLayout.setRefreshing(false);
    }


    /**
     * 图片点击
     */
    class TopImageViewClick implements View.OnClickListener {

        /**
         * Link and title of one banner, fixed when its page is built and sent to AdvActivity as
         * the url and title extras.
         */
        private String advUrl;
        private String title;

        public TopImageViewClick(String advtUrl, String advTitle) {
            this.advUrl = advtUrl;
            this.title = advTitle;
        }

        @Override
        public void onClick(View v) {
            Intent intent = new Intent(getActivity(), AdvActivity.class);
            intent.putExtra("url", advUrl);
            intent.putExtra("title", title);
            startActivity(intent);
        }
    }

    /**
     * Repaints the dots when the pager settles on a page. It reads the fragment's live
     * topImageList and the dot array from the load that created it.
     */
    class GuidePageChangeListener implements ViewPager.OnPageChangeListener {
        private List<AdvImg> topImages;
        private ViewPager viewPager;
        private ImageView imageViews[];

        public GuidePageChangeListener(List<AdvImg> topImage, ViewPager viewPager, ImageView imageViews[]) {
            this.topImages = topImage;
            this.imageViews = imageViews;
            this.viewPager = viewPager;
        }

        @Override
        public void onPageScrollStateChanged(int state) {
        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        }

        @Override
        public void onPageSelected(int position) {
            // When the selected position equals the image count, the pager is moved on again and
            // wraps to 0 from the last index.
            if (position == topImages.size()) {
                viewPager.setCurrentItem(viewPager.getCurrentItem() == topImages.size() - 1 ? 0 : viewPager.getCurrentItem() + 1);

            }
            // Marks only the dot at the selected position; a position beyond the dot array leaves
            // every dot unselected.
            for (int i = 0; i < imageViews.length; i++) {
                if (position != i) {
                    imageViews[i].setImageResource(R.mipmap.point_nor);
                } else {
                    imageViews[i].setImageResource(R.mipmap.point_sel);
                }
            }

        }
    }


    //读法律

    private void showLawInfo() {
        // Builds a new dialog on each tap before acceptance; its scroll view, checkbox and button
        // go into fragment fields, so those always point at the latest dialog.
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        // 获取布局
        View view = LayoutInflater.from(getContext()).inflate(R.layout.layout_law_info, null);
        builder.setView(view);

        scrollView = (ObservableScrollView) view.findViewById(R.id.scroll);
        tv_law_content = (TextView) view.findViewById(R.id.tv_law_content);
        tv_read_after_commit = (TextView) view.findViewById(R.id.tv_read);
        // The hint stays hidden until the user tries to tick the box before scrolling.
        tv_read_after_commit.setVisibility(View.GONE);
        checkBox = (CheckBox) view.findViewById(R.id.checkbox);
        btn_accept = (Button) view.findViewById(R.id.btn_accept);

        tv_law_content.setText(getResources().getText(R.string.info));

        builder.setOnCancelListener(null);

        final AlertDialog alertDialog = builder.create();

        alertDialog.show();
        // Taps outside do not close the dialog, but back can still cancel it, and then nothing is
        // saved.
        alertDialog.setCanceledOnTouchOutside(false);

        btn_accept.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The box must be ticked. Saving the marker before starting the page is what lets
                // later shortcut taps skip this dialog.
                if (checkBox.isChecked()) {
                    alertDialog.dismiss();
                    PreferencesHelper1.setSharedValue(getContext(), sp_name, sp_key, sp_value);
                    startActivity(new Intent(getActivity(), KaihuWebActivity.class));
                }
            }
        });
        //check监听
        checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                // Before any scroll, a tick is undone at once and the hint is shown.
                // setChecked(false) re-enters this listener once with false; that call takes the
                // same branch, and since the box is already unchecked it fires nothing more.
                if (lawScrolled) {
                    if (compoundButton.isChecked()) {
                        //背景图片改变
                        btn_accept.setBackgroundResource(R.drawable.btn_commit_select);
                        btn_accept.setClickable(true);

                    } else {
                        //未选择
                        btn_accept.setBackgroundResource(R.drawable.btn_shap_gray);
                        btn_accept.setClickable(false);
                    }
                } else {
                    compoundButton.setChecked(false);//设置之后为未选择
                    tv_read_after_commit.setVisibility(View.VISIBLE);
                }


            }
        });

        //滚动监听
        scrollView.setScrollViewListener(new ScrollViewListener() {
            @Override
            public void onScrollChanged(ObservableScrollView scrollView, int x, int y, int oldx, int oldy) {
                // Any scroll change counts, even one that does not reach the end of the text.
                lawScrolled = true;

            }
        });

    }

    //定时器
    Handler handler = new Handler() {
        // Handler() binds to the looper of the thread that constructs the fragment, so polling
        // requests start there rather than on the timer thread.
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Message 1 from the polling task asks for quotes again; the reply goes to
            // onTopPageHangqingSuccess, which also sets boolHangqing.
            if (msg.what == 1) {
                connect.getTopHangqing(FragmentMainPageFragment.this);
            }
        }
    };
}
