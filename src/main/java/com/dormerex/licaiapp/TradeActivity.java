/*
 * Shows one market's trade entries as swipeable pages, with the market chosen by the intent's
 * "type" index into strArray. onCreate reads two asset JSON files, takes the array stored under
 * that market's key in each, and parses them with fastjson into trades (one page each) and list
 * (grouped names for the drop-down picker). The picker groups flatten, in order, onto page
 * indices, so setDefault and onTradeItemClick convert between a page position and a group/item
 * pair by counting across groups. EventBus Update messages step the pager, and the action button's
 * behaviour depends on the market. The ll_transparent overlay is shared by the popup and the copy
 * panel, and each resets its layout params before showing it.
 */
package com.dormerex.licaiapp;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.Snackbar;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.dormerex.licaiapp.adapter.TradeFragmentAdapter;
import com.dormerex.licaiapp.adapter.TradeItemSelectAdapter;
import com.dormerex.licaiapp.adapter.TradeSelectRecyclerViewAdapter;
import com.dormerex.licaiapp.model.Trade;
import com.dormerex.licaiapp.model.TradeSelect;
import com.dormerex.licaiapp.model.Update;
import com.dormerex.licaiapp.newCode.KefuUtil;
import com.alibaba.fastjson.JSON;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.simple.eventbus.EventBus;
import org.simple.eventbus.Subscriber;

public class TradeActivity extends AppCompatActivity implements View.OnClickListener,TradeItemSelectAdapter.OnTradeItemClick {
    @ViewInject(R.id.tv_title_name)
    private TextView tv_title_name;
    @ViewInject(R.id.btn_chrome)
    private Button btn_chrome;
    @ViewInject(R.id.tv_dailiren)
    private TextView tv_dailiren;
    @ViewInject(R.id.toolbar)
    private Toolbar toolbar;
    @ViewInject(R.id.viewPager)
    private ViewPager viewPager;
    @ViewInject(R.id.iv_fenlei)
    private ImageView iv_fenlei;
    private PopupWindow popupWindow;
    private TradeFragmentAdapter adapter;
    private List<Trade> trades = new ArrayList<>();
    private String json;
    private String jsonName;
    /**
     * Asset JSON keys, one per market; type from the intent indexes this array, so it must lie
     * between 0 and 5.
     */
    private String strArray[] = {"changjiang", "qingdao", "dalian", "xibei", "nengyuan", "xigui"};
    /**
     * Start page per market, e.g. type 3 opens on page 1 and type 2 on page 0.
     */
    private int defaultPositions[] = {1,0,0,1,0,1};
    /**
     * Picker groups; the flattened order of their NameBean entries must match the order of trades,
     * so that a flat index is also a page index.
     */
    private List<TradeSelect> list = new ArrayList<>();
    TradeSelectRecyclerViewAdapter tradeAdapter;
    /**
     * Market index read once in onCreate and used again by onClick.
     */
    int type;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_trade);
        ViewUtils.inject(this);
        toolbar.setTitle("");
        setSupportActionBar(toolbar);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // The extras must carry both "name" and "type"; type selects the JSON keys, start page and
        // button behaviour below.
        String name = getIntent().getExtras().getString("name");
        type = getIntent().getExtras().getInt("type");
        tv_title_name.setText(name);
        // On an I/O failure readFromfile returns what it read, possibly an empty string, and then
        // the JSONObject constructor throws a JSONException that the catch below absorbs, leaving
        // trades and list at their earlier values.
        json = readFromfile("jiaoyimingxi.json");
        jsonName = readFromfile("tradename.json");
        ll_transparent = (LinearLayout) findViewById(R.id.ll_transparent);
        try {
            JSONObject jsonObject = new JSONObject(json);
            // optJSONArray picks the array under the market key, and it is serialised back to text
            // so fastjson can bind it to Trade objects.
            JSONArray tradeArray = jsonObject.optJSONArray(strArray[type]);
            trades = JSON.parseArray(tradeArray.toString(), Trade.class);
            JSONObject nameObject = new JSONObject(jsonName);
            JSONArray nameArray = nameObject.optJSONArray(strArray[type]);
            list = JSON.parseArray(nameArray.toString(),TradeSelect.class);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // One fragment page per Trade, in array order.
        adapter = new TradeFragmentAdapter(getSupportFragmentManager(), trades);
        // Retains three pages on each side of the current one.
        viewPager.setOffscreenPageLimit(3);
        viewPager.setAdapter(adapter);
        // Each market opens on its own starting page; defaultPositions is indexed by type in
        // parallel with strArray, so the two arrays must stay the same length and order.
        viewPager.setCurrentItem(defaultPositions[type]);
        // Markets 1, 2 and 4 get a support label on the button; onClick routes the same three
        // markets to KefuUtil.
        if(strArray[type].equals(strArray[4])||strArray[type].equals(strArray[2])||strArray[type].equals(strArray[1])){
            btn_chrome.setText("咨询客服");
        }
        // Registration lets update receive posted Update objects; onDestroy unregisters.
        EventBus.getDefault().register(this);
        // The agent label is taken from the first trade only, so trades must be non-empty here.
        setDairen(trades);
        iv_fenlei.setOnClickListener(this);
        btn_chrome.setOnClickListener(this);
    }

    /**
     * Dimming overlay shown under the picker popup and behind the copy panel; it is looked up in
     * onCreate.
     */
    LinearLayout ll_transparent;

    /**
     * Toggles the picker: the first call builds and shows it, and later calls show it again if
     * hidden or dismiss it if showing.
     */
    private void showPopWindow() {
        if (popupWindow == null) {
            View view = LayoutInflater.from(this).inflate(R.layout.pop_window, null, false);
            LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
            tradeAdapter = new TradeSelectRecyclerViewAdapter(this,list);
            RecyclerView recyclerView = (RecyclerView) view.findViewById(R.id.recyclerView);
            recyclerView.setLayoutManager(linearLayoutManager);
            recyclerView.setAdapter(tradeAdapter);
            // Read before any layout pass has run, so the logged height is 0.
            int height = recyclerView.getHeight();
            Log.e("Height",height+"");
            recyclerView.setHasFixedSize(true);
            recyclerView.setNestedScrollingEnabled(false);
            float density = getResources().getDisplayMetrics().density;
            // Converts 48dp to pixels with rounding, e.g. at density 2.0 it is (int)(96 + 0.5) =
            // 96; the overlay starts that far down so the strip above it stays uncovered.
            int topMargin = (int) (density * 48 + 0.5f);
            //ll_transparent是覆盖在popwindow下面的半透明窗体
            CoordinatorLayout.LayoutParams lp = new CoordinatorLayout.LayoutParams(CoordinatorLayout.LayoutParams.MATCH_PARENT, CoordinatorLayout.LayoutParams.MATCH_PARENT);
            lp.setMargins(0, topMargin, 0, 0);
            ll_transparent.setLayoutParams(lp);
            // Focusable and outside-touchable so a tap outside closes it; a background drawable is
            // set because older PopupWindow versions need one for outside taps to dismiss.
            popupWindow = new PopupWindow(view, WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT, true);
            popupWindow.setOutsideTouchable(true);
            popupWindow.setFocusable(true);
            popupWindow.setBackgroundDrawable(new BitmapDrawable());
            popupWindow.showAsDropDown(toolbar);
            ll_transparent.setVisibility(View.VISIBLE);
            tradeAdapter.setOnTradeItemClick(this);
            // Marks the entry for the current page before the adapter redraws.
            setDefault();
            tradeAdapter.update(list);

        } else {
            // The reshow path repeats the overlay setup because showView may have given the
            // overlay a zero top margin since the popup was built.
            if (popupWindow != null && !popupWindow.isShowing()) {
                setDefault();
                float density = getResources().getDisplayMetrics().density;
                int topMargin = (int) (density * 48 + 0.5f);
                CoordinatorLayout.LayoutParams lp = new CoordinatorLayout.LayoutParams(CoordinatorLayout.LayoutParams.MATCH_PARENT, CoordinatorLayout.LayoutParams.MATCH_PARENT);
                lp.setMargins(0, topMargin, 0, 0);
                ll_transparent.setLayoutParams(lp);
                tradeAdapter.update(list);
                popupWindow.setFocusable(true);
                popupWindow.showAsDropDown(toolbar);
                ll_transparent.setVisibility(View.VISIBLE);
            } else if (popupWindow.isShowing()) {
                popupWindow.dismiss();
            }
        }
        // Set on every call; however the popup closes, the overlay is hidden with it.
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                popupWindow.dismiss();
                ll_transparent.setVisibility(View.GONE);
            }
        });
    }

    /**
     * Hides the agent label when the first trade's code is empty, otherwise shows that code.
     */
    public void setDairen(List<Trade> trades) {
        if (trades.get(0).getCode().equals("")) {
            tv_dailiren.setVisibility(View.GONE);
        } else {
            tv_dailiren.setVisibility(View.VISIBLE);
            tv_dailiren.setText(trades.get(0).getCode());
        }
    }

    /**
     * Reads an asset as UTF-8 and joins its lines with no separator, so line breaks are dropped;
     * any IOException is ignored and the text read up to that point, possibly empty, is returned.
     */
    public String readFromfile(String fileName) {
        StringBuilder stringBuilder = new StringBuilder();
        BufferedReader reader = null;
        try {
            reader = new BufferedReader(new InputStreamReader(getAssets().open(fileName), "UTF-8"));
            String mLine;
            while ((mLine = reader.readLine()) != null) {
                stringBuilder.append(mLine);
            }
        } catch (IOException e) {
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException e) {
                }
            }
        }
        return stringBuilder.toString();
    }

    /**
     * Handles "tradeLast" as previous page and "tradeNext" as next page; any other update string
     * does nothing.
     */
    @Subscriber
    private void update(Update update) {
        if (update.getUpdate().equals("tradeLast")) {
            int position = viewPager.getCurrentItem();
            // At the first page a snackbar is shown instead of moving.
            if (position == 0) {
                Snackbar snackbar = Snackbar.make(viewPager, "已经是第一个了", Snackbar.LENGTH_SHORT);
                snackbar.getView().setBackgroundColor(ContextCompat.getColor(viewPager.getContext(), R.color.toolbar_color));
                snackbar.show();
            } else {
                viewPager.setCurrentItem(position - 1, true);
            }
        } else if (update.getUpdate().equals("tradeNext")) {
            int position = viewPager.getCurrentItem();
            int count = trades.size();
            // The last index is size minus one, e.g. with 5 trades position 4 shows the snackbar
            // and position 3 moves to 4.
            if (position == count - 1) {
                Snackbar snackbar = Snackbar.make(viewPager, "已经是最后一个了", Snackbar.LENGTH_SHORT);
                snackbar.getView().setBackgroundColor(ContextCompat.getColor(viewPager.getContext(), R.color.toolbar_color));
                snackbar.show();
            } else {
                viewPager.setCurrentItem(position + 1, true);
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the register call in onCreate.
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_fenlei:
                showPopWindow();
                break;
            case R.id.btn_chrome:
                // Markets 0 and 5 open the copy panel, markets 1, 2 and 4 go to KefuUtil, and
                // market 3 opens the first trade's URL in an ACTION_VIEW intent.
                if(strArray[type].equals(strArray[0])){
                    showView();
                }else if(strArray[type].equals(strArray[4])||strArray[type].equals(strArray[2])||strArray[type].equals(strArray[1])){
                    KefuUtil.gotoQQ(this);
                }else if(strArray[type].equals(strArray[5])){
                    showView();
                }else {
                    Uri uri = Uri.parse(trades.get(0).getUrl());
                    Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                    startActivity(intent);
                }
                break;
        }
    }

    /**
     * Host container for the copy panel; it is null until showView first runs, and showView uses
     * that null to decide whether to build the panel.
     */
    LinearLayout view;
    private View copyPanel;

    /**
     * Marks the entry whose name equals the tapped one and clears the rest, while counting a flat
     * index across groups; that index becomes the page. E.g. groups of sizes 2 and 3 with the
     * tapped entry at group 1, item 0 give flat index 2. If names repeat, every match is marked
     * and the last one sets the page.
     */
    @Override
    public void onTradeItemClick(View view, TradeSelect.NameBean nameBean, int position) {
        int selectedIndex = 0;
        int flatIndex = 0;
        for (int i=0;i<list.size();i++){
            for (int j=0;j<list.get(i).getName().size(); j++){
                if(list.get(i).getName().get(j).getName().equals(nameBean.getName())){
                    list.get(i).getName().get(j).setSelect(true);
                    selectedIndex = flatIndex;
                }else {
                    list.get(i).getName().get(j).setSelect(false);
                }
                flatIndex++;
            }
        }
        // Redraws the picker and jumps to the page without animation, then closes the popup.
        tradeAdapter.update(list);
        viewPager.setCurrentItem(selectedIndex,false);
        popupWindow.dismiss();
    }
    /**
     * Inverse of onTradeItemClick: marks only the entry whose flat index equals the current page,
     * e.g. page 3 with groups of sizes 2 and 3 marks group 1, item 1.
     */
    public void setDefault(){
        int flatIndex = 0;
        for (int i=0;i<list.size();i++){
            for (int j=0;j<list.get(i).getName().size(); j++){
                Log.e("getPosition","" +viewPager.getCurrentItem());
                if(viewPager.getCurrentItem() == flatIndex){
                    list.get(i).getName().get(j).setSelect(true);
                }else {
                    list.get(i).getName().get(j).setSelect(false);
                }
                flatIndex++;
            }
        }
    }
    /**
     * Shows a panel with the first trade's URL over a full-screen overlay; the first call builds
     * the panel and adds it to the host, and later calls only unhide it. Both paths then replay
     * the enter animations.
     */
    public void showView() {
        if (view == null) {
            view = (LinearLayout) findViewById(R.id.view);
            copyPanel = LayoutInflater.from(this).inflate(R.layout.copy_page, null, false);
            EditText tv_url = (EditText) copyPanel.findViewById(R.id.tv_url);
            FrameLayout ll_copy = (FrameLayout) copyPanel.findViewById(R.id.ll_copy);
            tv_url.setText(trades.get(0).getUrl());
            // The panel is 300 by 400 dp, placed 45dp below the top of the host; at density 3.0
            // that is 900 by 1200 px with a 135 px margin.
            int panelWidth = (int) (getResources().getDisplayMetrics().density *300);
            int panelHeight = (int) (getResources().getDisplayMetrics().density *400);
            CoordinatorLayout.LayoutParams lp = new CoordinatorLayout.LayoutParams(CoordinatorLayout.LayoutParams.MATCH_PARENT, CoordinatorLayout.LayoutParams.MATCH_PARENT);
            lp.setMargins(0, 0, 0, 0);
            ll_transparent.setLayoutParams(lp);
            ImageView iv_cancle = (ImageView) copyPanel.findViewById(R.id.iv_cancle);
            // A click and a long click both copy the URL and confirm with a snackbar.
            ll_copy.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    copy();
                    Snackbar snackbar = Snackbar.make(v, "已拷贝的剪切板！", Snackbar.LENGTH_SHORT);
                    snackbar.getView().setBackgroundColor(ContextCompat.getColor(TradeActivity.this, R.color.toolbar_color));
                    snackbar.show();
                }
            });
            ll_copy.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    copy();
                    Snackbar snackbar = Snackbar.make(v, "已拷贝的剪切板！", Snackbar.LENGTH_SHORT);
                    snackbar.getView().setBackgroundColor(ContextCompat.getColor(TradeActivity.this, R.color.toolbar_color));
                    snackbar.show();
                    return true;
                }
            });
            iv_cancle.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Starts the exit animations, then hides the panel and the overlay.
                    startAnim(view, ll_transparent);
                    view.setVisibility(View.GONE);
                    ll_transparent.setVisibility(View.GONE);
                }
            });
            int panelTop = (int) (getResources().getDisplayMetrics().density *45);
            LinearLayout.LayoutParams layout = new LinearLayout.LayoutParams(panelWidth,panelHeight);
            layout.setMargins(0, panelTop, 0, 0);
            view.setVisibility(View.VISIBLE);
            view.setGravity(Gravity.CENTER);
            view.addView(copyPanel, layout);
            ll_transparent.setVisibility(View.VISIBLE);
        } else {
            view.setVisibility(View.VISIBLE);
            ll_transparent.setVisibility(View.VISIBLE);
        }
        // Reapplied on every call so the overlay covers the whole screen even after showPopWindow
        // has given it a 48dp top margin.
        CoordinatorLayout.LayoutParams lp = new CoordinatorLayout.LayoutParams(CoordinatorLayout.LayoutParams.MATCH_PARENT, CoordinatorLayout.LayoutParams.MATCH_PARENT);
        lp.setMargins(0, 0, 0, 0);
        ll_transparent.setLayoutParams(lp);
        // Clearing first makes the enter animations start again from the beginning.
        ll_transparent.clearAnimation();
        view.clearAnimation();
        Animation anim = AnimationUtils.loadAnimation(this, R.anim.top_in);
        Animation anim1 = AnimationUtils.loadAnimation(this, R.anim.transparent);
        view.startAnimation(anim);
        ll_transparent.startAnimation(anim1);
        //拦截半透明界面上的触摸事件
        ll_transparent.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });
    }

    /**
     * 弹窗消失动画
     */
    private void startAnim(View view, LinearLayout linearLayout) {
        Animation anim = AnimationUtils.loadAnimation(this, R.anim.bottom_out);
        Animation anim1 = AnimationUtils.loadAnimation(this, R.anim.transparent_to0);
        view.startAnimation(anim);
        ll_transparent.startAnimation(anim1);
    }

    /**
     * Puts the first trade's URL on the clipboard as plain text, using the URL as the clip label
     * as well.
     */
    public void copy() {
        ClipboardManager cm = (ClipboardManager) getSystemService(Activity.CLIPBOARD_SERVICE);
        ClipData clip = ClipData.newPlainText(trades.get(0).getUrl(), trades.get(0).getUrl());
        cm.setPrimaryClip(clip);
    }
}
