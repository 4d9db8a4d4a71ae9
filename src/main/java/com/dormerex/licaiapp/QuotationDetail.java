/*
 * Shows a live quote screen for one product, identified by the "label" extra. It polls a price
 * endpoint every five seconds through requestData and loads a chart page into a WebView. It
 * fetches the latest news title once and offers shortcuts to drawing on a screenshot, to a topic
 * post, and to a trade page gated by a one-time disclaimer. Price responses reach freshData either
 * directly or through handler, depending on manualRefresh and timerStarted. News reaches showText
 * through MyHandler, which is nulled in onDestroy so that late callbacks are dropped. The Timer
 * runs until back is pressed or the activity is destroyed.
 */
package com.dormerex.licaiapp;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dormerex.licaiapp.listener.ObservableScrollView;
import com.dormerex.licaiapp.listener.ScrollViewListener;
import com.dormerex.licaiapp.model.Update;
import com.dormerex.licaiapp.model.Variety;
import com.dormerex.licaiapp.utils.PreferencesHelper1;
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

import java.lang.ref.WeakReference;
import java.text.DecimalFormat;
import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import me.zenrinor.drawkline.DrawActivity;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.simple.eventbus.EventBus;
import org.simple.eventbus.Subscriber;

public class QuotationDetail extends AppCompatActivity implements View.OnClickListener {

    private final static String TAG = "QuotationDetail";

    @ViewInject(R.id.back)
    private ImageView back;

    @ViewInject(R.id.refresh)
    private ImageView mRefresh;

    @ViewInject(R.id.tv_ex_title)
    private TextView mTitle;

    @ViewInject(R.id.price_top_bottom)
    private TextView mTopAndBottom;

    @ViewInject(R.id.change)
    private TextView mChange;

    @ViewInject(R.id.yestoday)
    private TextView mYestoday;

    @ViewInject(R.id.today)
    private TextView mToday;

    @ViewInject(R.id.top_num)
    private TextView mTopNum;

    @ViewInject(R.id.bottom_num)
    private TextView mBottomNum;

    @ViewInject(R.id.webView)
    private WebView mWebView;
    @ViewInject(R.id.ll_talk)
    private LinearLayout ll_talk ;
    /**
     * Product identifier taken from the intent extra "label"; it is sent in every price request
     * and appended to the chart page query.
     */
    private String label;
    private MyHandler myHandler;
    /**
     * Holds the title of the last element in the news "data" array, kept for showText; it stays
     * null until a news response parses.
     */
    private String latestNewsTitle;
    @ViewInject(R.id.tv_news)
    private TextView tv_news;
    @ViewInject(R.id.ll_trade)
    private LinearLayout ll_trade ;
    private CheckBox checkBox;
    private Button btn_accept;
    private ObservableScrollView scrollView;
    private TextView tv_law_content,tv_read_after_commit;
    @ViewInject(R.id.ll_huaxian)
    private LinearLayout ll_huaxian ;
    /**
     * Becomes true once the disclaimer text has been scrolled and never resets, so a later dialog
     * in the same activity lets the box be ticked straight away.
     */
    private boolean aBoolean = false;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        myHandler = new MyHandler(this);
        setContentView(R.layout.quote_detail);
        ViewUtils.inject(this);

        // May be null if the caller omitted the extra; it is then sent as-is in the JSON body and
        // in the page query.
        label = getIntent().getStringExtra("label");

        // The first fetch is issued before timerStarted is set, so its response can take either
        // dispatch path in requestData depending on when it arrives.
        requestData(label);

        back.setOnClickListener(this);
        mRefresh.setOnClickListener(this);


        WebSettings webSettings = mWebView.getSettings();
        webSettings.setJavaScriptEnabled(true);

        mWebView.loadUrl("http://quote-server.example/price/index.php?label=" + label);
        // The guard keeps the single TimerTask from being scheduled twice; a TimerTask instance
        // cannot be scheduled again once it has run.
        if(!timerStarted){
            timerStarted = true;
            // Polls every 5000 ms after an initial 5000 ms delay, on the Timer's own background
            // thread.
            timer.schedule(timerTask, 5000, 5000);

        }
        // Set up front so the caller receives RESULT_OK however this screen is closed.
        setResult(RESULT_OK);

        ll_huaxian.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                saveAndGotoDraw(v);
            }
        });
        getNews();
        EventBus.getDefault().register(this);
        ll_talk.setOnClickListener(this);
        ll_trade.setOnClickListener(this);
    }

    /**
     * 截屏并进入画图页面
     *
     * @param v 当前 Layout
     */
    private void saveAndGotoDraw(View v) {
        //获取 RootView
        View rootView = v.getRootView();
        //设置可绘制状态
        rootView.setDrawingCacheEnabled(true);
        //生成截图
        Bitmap bitmap = Bitmap.createBitmap(rootView.getDrawingCache());
        //再次设置不可绘制状态 (保证再次截图时, 不会受上一次的影响)
        rootView.setDrawingCacheEnabled(false);

        // Hands the screenshot over through a static field rather than the intent, so DrawActivity
        // reads it from there.
        DrawActivity.sourceBitmap = bitmap;
        Intent intent = new Intent(this, DrawActivity.class);
        startActivity(intent);
    }

    @Override
    protected void onDestroy() {
        if (myHandler != null) {
            // Nulling the handler makes any pending getNews callback skip sendEmptyMessage after
            // the screen is gone.
            myHandler = null;
        }
        // Stops the polling thread; Timer.cancel is idempotent, so an earlier cancel from the back
        // button does no harm.
        timer.cancel();
        EventBus.getDefault().unregister(this);

        super.onDestroy();
    }

    /**
     * Set by the refresh button so the next successful price response is applied directly and then
     * cleared.
     */
    private boolean manualRefresh = false;

    private boolean timerStarted = false;

    public Timer timer = new Timer();
    /**
     * Runs requestData on the Timer thread, not the UI thread; UI updates from these responses go
     * through handler.
     */
    public TimerTask timerTask = new TimerTask() {
        @Override
        public void run() {
            requestData(label);
        }
    };

    /**
     * Posts {"label": label} as the "jsonstr" form field with a 5 s timeout. A reply with state 1
     * is turned into a Variety and shown. Any other state shows the server's "msg" as a toast and
     * stops there. Parse errors are swallowed and leave dataStr empty, which only logs. Network
     * failures are ignored.
     */
    private void requestData(String label) {
        Map<String, String> map = new HashMap<>();

        map.put("label", label);

        JSONObject json = new JSONObject(map);

        LogUtils.e(json.toString());

        RequestParams params = new RequestParams();
        params.addBodyParameter("jsonstr", json.toString());
        //发送post请求,
        HttpUtils httpUtils = new HttpUtils(1000*5);
        httpUtils.send(HttpRequest.HttpMethod.POST,
                "http://quote-server.example/interface.php?action=get_product_price",
                params, new RequestCallBack<String>() {

                    @Override
                    public void onStart() {
                        //开始请求时调用
                        super.onStart();

                    }
                    @Override
                    public void onSuccess(final ResponseInfo<String> responseInfo) {
                        String jsonStr = responseInfo.result;
                        if(jsonStr != null && !jsonStr.equals("")){
                            String dataStr = "";
                            int state = 0;
                            try {
                                JSONObject jsonObject = new JSONObject(jsonStr);
                                state = jsonObject.getInt("state");
                                if(state == 1){
                                    JSONObject dataJson = jsonObject.getJSONObject("data");
                                    dataStr = dataJson.toString();
                                }else{
                                    String msg = jsonObject.getString("msg");
                                    Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_SHORT).show();
                                    return;
                                }
                            } catch (Exception e) {
                            }

                            if(dataStr.equals("")){
                                Log.i(TAG, "datastr is null");
                            }else{
                                Gson gson = new Gson();
                                final Variety data = gson.fromJson(dataStr, new TypeToken<Variety>() {}.getType());
                                // Dispatch order matters: a manual refresh wins and resets its
                                // flag; otherwise, once polling has started, the update is posted
                                // to handler so freshData runs on the main looper.
                                if(manualRefresh){
                                    freshData(data);
                                    manualRefresh = false;
                                }else if(timerStarted){
                                    Message message = new Message();
                                    message.what = 1;
                                    message.obj = data;
                                    handler.sendMessage(message);

                                }else{
                                    freshData(data);
                                }
                            }

                        }else{
                            Log.i(TAG, "jsonStr is null");
                        }
                    }
                    @Override
                    public void onFailure(HttpException error, String msg) {
                    }
                });
    }

    /**
     * Created during construction on the UI thread, so it is bound to the main looper and message
     * 1 carries a Variety to freshData there.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 1) {
                freshData((Variety) msg.obj);
            }
            super.handleMessage(msg);
        }

    };

    /**
     * Requests page 1 with page size 1 of the news list. The loop overwrites latestNewsTitle for
     * each element, so the last title wins. If the array is missing or malformed, the previous
     * value stays.
     */
    private void getNews() {
        RequestParams params = new RequestParams();
        params.addBodyParameter("jsonstr", "{\"pagenum\":\"1\",\"pagesize\":\"1\"}");
        HttpUtils httpUtils = new HttpUtils(1000 * 5);
        httpUtils.send(HttpRequest.HttpMethod.POST,
                "http://quote-server.example/interface.php?action=get_news_list",
                params, new RequestCallBack<String>() {

                    @Override
                    public void onFailure(HttpException paramHttpException, String paramString) {

                    }

                    @Override
                    public void onSuccess(final ResponseInfo<String> responseInfo) {
                        String jsonStr = responseInfo.result;
                        if (jsonStr != null && !jsonStr.trim().isEmpty()) {
                            Log.e("test", jsonStr);
                            try {
                                JSONObject object = new JSONObject(jsonStr);
                                JSONArray jsonArray = object.getJSONArray("data");
                                for (int i = 0; i < jsonArray.length(); i++) {
                                    JSONObject jsonOB = jsonArray.getJSONObject(i);
                                    latestNewsTitle = jsonOB.getString("title");
                                }
                            } catch (JSONException e) {
                            }
                            // Nothing is posted when no title was ever parsed or the activity has
                            // been destroyed.
                            if (latestNewsTitle != null && myHandler != null) {
                                myHandler.sendEmptyMessage(0);
                            }
                        }

                    }

                });
    }

    /**
     * Static and holding only a weak reference, so queued messages do not keep a finished activity
     * alive. Every message, whatever its what, just triggers showText.
     */
    static class MyHandler extends Handler {

        private WeakReference<QuotationDetail> weakReference;

        public MyHandler(QuotationDetail activity) {
            weakReference = new WeakReference<QuotationDetail>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            if (weakReference.get() != null) {
                super.handleMessage(msg);
                weakReference.get().showText();
            }
        }

    }

    public void showText() {
        // Focus is requested after setting the text, which focus-dependent effects such as marquee
        // scrolling need.
        tv_news.setText(latestNewsTitle);
        tv_news.setFocusable(true);
        tv_news.requestFocus();
    }

    /**
     * Parses the string prices as doubles, so a non-numeric field throws NumberFormatException.
     * Change and percent are measured against the last close. Example: new price 105 and last
     * close 100 give chaPrice 5.0 and 5.00%, shown as "+5.0(+5.00%)". New price 98 gives
     * "-2.0(-2.00%)", because DecimalFormat emits the minus sign itself.
     */
    protected void freshData(Variety data) {
        mTitle.setText(data.getName());
        double now = Double.parseDouble(data.getNew_price());
        double lastClose = Double.parseDouble(data.getLast_close());
        double open = Double.parseDouble(data.getOpen());
        double high = Double.parseDouble(data.getHigh());
        double low = Double.parseDouble(data.getLow());

        // An unchanged price counts as up, so it gets the "+" prefix and the up colour.
        boolean up = now >= lastClose;

        double chaPrice = now - lastClose;

        double changePercent = (now - lastClose) / lastClose * 100;
        DecimalFormat decimalFormat1 = new DecimalFormat("0.0");
        String chaPriceS = decimalFormat1.format(chaPrice);

        // The percent text is formatted here, before the precision switch below, so it always has
        // two decimals even when prices get three.
        DecimalFormat decimalFormat = new DecimalFormat("0.00");//构造方法的字符格式这里如果小数不足2位,会以0补足.
        String value = decimalFormat.format(changePercent);
        // Only this label shows its prices with three decimals; every other label uses two.
        if (data.getLabel().equals("IXFXCNYAGG")) {
            decimalFormat = new DecimalFormat("0.000");
        }

//        如果现在的price不为0，总现在的参数里面取值；否则的话，从备用的参数里面取值

        if(!data.getBuy_price().equals("0")){

            String newP ;
            // A sell price without a '.' is shown verbatim, so integer prices are not padded with
            // decimals; otherwise it is reformatted, e.g. "3.1" becomes "3.10".
            if (-1 == data.getSell_price().indexOf(".")) {
                newP = data.getSell_price();
            } else {
                newP = decimalFormat.format(Double.parseDouble(data.getSell_price()));
            }
            mTopAndBottom.setText(newP);
            // The 28sp size is applied only on this branch and is never reset by the other
            // branches.
            mTopAndBottom.setTextSize(TypedValue.COMPLEX_UNIT_SP,28);
        }else if (-1 == data.getNew_price().indexOf("."))  {

            mTopAndBottom.setText(data.getNew_price());
        }else {
            mTopAndBottom.setText(decimalFormat.format(now));
        }

        mYestoday.setText("昨收：" + decimalFormat.format(lastClose));
        mToday.setText("今开：" + decimalFormat.format(open));
        mTopNum.setText("最高：" + decimalFormat.format(high));
        mBottomNum.setText("最低：" + decimalFormat.format(low));
        String str;
        if (up) {
            str = "+" + chaPriceS + "(+" + value + "%)";

            // Both the headline price and the change line get one colour when up and another when
            // down.
            mTopAndBottom.setTextColor(0xFFFF2E19);
            mChange.setTextColor(0xFFFF2E19);
        } else {
            str = chaPriceS + "(" + value + "%)";
            mTopAndBottom.setTextColor(0xFF00EA00);
            mChange.setTextColor(0xFF00EA00);
        }
        mChange.setText(str);

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back:
                // Cancelling here stops polling immediately instead of waiting for onDestroy.
                timer.cancel();
                this.finish();
                break;
            case R.id.refresh:
                // The flag makes the response bypass handler and update the fields directly, and
                // it also reloads the chart page.
                manualRefresh = true;
                mWebView.loadUrl("http://quote-server.example/price/index.php?label=" + label);
                requestData(label);
                break;
            case R.id.ll_trade:
                // The disclaimer is skipped once the stored value contains sp_value, which
                // btn_accept in showLawInfo writes.
                if(PreferencesHelper1.getSharedValue(this,sp_name,sp_key).contains(sp_value)){
                    startActivity(new Intent(this,KaihuWebActivity.class));
                }else{
                    showLawInfo();
                }
                break;
            case R.id.ll_talk:
                //话题
                Intent it = new Intent(this, IssueTalkActivity.class);
                // Prefills the post with the displayed product name wrapped in '#'.
                it.putExtra("info", "#" + mTitle.getText().toString() + "#");
                it.putExtra("kind", 0);
                startActivityForResult(it, 1);
                break;
            default:
                break;
        }
    }

    /**
     * Closes this screen when an Update with text "IssueTalk" arrives on the default tag; the
     * registration in onCreate is what delivers it.
     */
    @Subscriber
    private void updateWithTag(Update action) {
        if (action.getUpdate().equals("IssueTalk")) {
            Log.e("update", "success");
            finish();
        }
    }
    private String sp_name = "law_info2",sp_key = "law_read2",sp_value = "read2";
    /**
     * Builds a disclaimer dialog that touches outside cannot close. Ticking the box is undone, and
     * the read hint shown, until the text has been scrolled (aBoolean). Accept proceeds only while
     * the box is ticked: it dismisses the dialog, stores the acceptance, and opens the trade page.
     */
    private void showLawInfo() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        final AlertDialog alertDialog;
        View view = LayoutInflater.from(this).inflate(R.layout.layout_law_info, null);
        builder.setView(view);
        scrollView = (ObservableScrollView) view.findViewById(R.id.scroll);
        tv_law_content = (TextView) view.findViewById(R.id.tv_law_content);
        tv_read_after_commit = (TextView) view.findViewById(R.id.tv_read);
        tv_read_after_commit.setVisibility(View.GONE);
        checkBox = (CheckBox) view.findViewById(R.id.checkbox);
        btn_accept = (Button) view.findViewById(R.id.btn_accept);
        tv_law_content.setText(getResources().getText(R.string.info));
        builder.setOnCancelListener(null);
        alertDialog = builder.create();
        alertDialog.show();
        //点击外部
        alertDialog.setCanceledOnTouchOutside(false);
        btn_accept.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (checkBox.isChecked()){
                    alertDialog.dismiss();
                    PreferencesHelper1.setSharedValue(QuotationDetail.this,sp_name,sp_key,sp_value);
                    startActivity(new Intent(QuotationDetail.this,KaihuWebActivity.class));
                }
            }
        });
        checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                if(aBoolean){
                    if (compoundButton.isChecked()){
                        btn_accept.setBackgroundResource(R.drawable.btn_commit_select);
                        btn_accept.setClickable(true);
                    }else{
                        btn_accept.setBackgroundResource(R.drawable.btn_shap_gray);
                        btn_accept.setClickable(false);
                    }
                }else{
                    // Unchecking from inside the listener re-enters it with an already-false
                    // state, so no further change cascades.
                    compoundButton.setChecked(false);
                    tv_read_after_commit.setVisibility(View.VISIBLE);
                }

            }
        }) ;
        scrollView.setScrollViewListener(new ScrollViewListener() {
            @Override
            public void onScrollChanged(ObservableScrollView scrollView, int x, int y, int oldx, int oldy) {
                // Any scroll event counts as having read the text; it does not check that the end
                // was reached.
                aBoolean = true;
            }
        });
    }

}
