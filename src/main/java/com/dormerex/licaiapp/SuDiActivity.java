/*
 * Shows one news item's HTML body in a WebView for the id passed in the intent. onCreate wires
 * both back views and locks the WebView down, with JavaScript off and every link navigation
 * cancelled. It then calls requestSudi, which posts {"tid": id} as the jsonstr form field. The
 * response is parsed into NewsContent with Gson and its content is loaded as HTML. A network
 * failure shows a toast, and a parse error is only logged.
 */
package com.dormerex.licaiapp;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.dormerex.licaiapp.app.App;
import com.dormerex.licaiapp.model.NewsContent;
import com.dormerex.licaiapp.utils.JsonUtil;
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
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class SuDiActivity extends Activity implements View.OnClickListener {
    @ViewInject(R.id.iv_ex_back)
    private ImageView mBack;
    @ViewInject(R.id.iv_ex_back_bg)
    private ImageView mBackBg;
    @ViewInject(R.id.tv_ex_title)
    private TextView mTitle;
    @ViewInject(R.id.webview)
    private WebView sudiWebview;
    private String id;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_su_di);
        // Must follow setContentView so the ViewInject fields are found in the inflated layout;
        // the listener calls below would otherwise hit null fields.
        ViewUtils.inject(this);
        mBack.setOnClickListener(this);
        mBackBg.setOnClickListener(this);
        id = getIntent().getStringExtra("id");
        mTitle.setText("速递详情");
        sudiWebview.getSettings().setJavaScriptEnabled(false);

        sudiWebview.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {

                // Returning true cancels every navigation started from inside the loaded article,
                // so the view never leaves the rendered content.
                return true;
            }
        });
        requestSudi();
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_ex_back:
            // Both the back icon and its background image close the screen.
            case R.id.iv_ex_back_bg:
                finish();
                break;
            default:
                break;
        }
    }

    private void requestSudi() {
        Map<String, String> map = new HashMap<>();
        //请求的json数据
        map.put("tid", id);
        // Wrapping the map gives a body such as {"tid":"42"} for an id of "42".
        JSONObject json = new JSONObject(map);
        LogUtils.e(json.toString());
        //创建xutils请求参数
        RequestParams requestParams = new RequestParams();
        //发送请求json格式
        requestParams.addBodyParameter("jsonstr", json.toString());
        // 5 * 1000 gives this HttpUtils instance a 5 000 ms timeout.
        HttpUtils httpUtils = new HttpUtils(5 * 1000);
        //发送网络请求
        httpUtils.send(HttpRequest.HttpMethod.POST, "http://licai.example/interface.php?action=get_news_detail", requestParams, new RequestCallBack<String>() {

            @Override
            public void onFailure(HttpException e, String s) {
                // A failed request only toasts; the WebView is left empty.
                Toast.makeText(App.getContext(), "网络连接失败", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onSuccess(ResponseInfo<String> response) {
                String jsonStr = response.result;
                try {
                    // Any parse error, including a body that does not match NewsContent, lands in
                    // the catch and leaves the page blank.
                    NewsContent newsContent = JsonUtil.getGsonInstence().fromJson(jsonStr, new TypeToken<NewsContent>() {
                    }.getType());
                    if (newsContent != null) {
                        // With a null base URL, relative links and images in the HTML have no host
                        // to resolve against.
                        sudiWebview.loadDataWithBaseURL(null, newsContent.getContent(), "text/html", "utf-8", null);
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }
}
