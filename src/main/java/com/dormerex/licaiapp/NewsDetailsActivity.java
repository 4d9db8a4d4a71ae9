/*
 * Shows one news article, with its title, date and HTML body in a WebView, and lets the reader
 * comment on it, save it or share it. The article comes from the regular content request, from the
 * alternate request when the "issudi" extra is set, or from a CollectNews object passed in the
 * intent when no id is given. The regular request and the comment request share the base
 * activity's HTTP helpers, and loadType tells onSuccessResult which one answered, so it must be
 * set before each httpConnecttion call. Every successful network load also writes the article into
 * the "data" SharedPreferences under fixed keys. Saved items are CollectNews rows in a DbUtils
 * database, keyed by news_id.
 */
package com.dormerex.licaiapp;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AlertDialog;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.onekeyshare.OnekeyShare;

import com.dormerex.licaiapp.app.App;
import com.dormerex.licaiapp.app.SharesdkInit;
import com.dormerex.licaiapp.model.CollectNews;
import com.dormerex.licaiapp.model.News;
import com.dormerex.licaiapp.model.NewsContent;
import com.dormerex.licaiapp.utils.JsonUtil;
import com.dormerex.licaiapp.utils.SharedPreferencesUtil;
import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.exception.DbException;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.util.LogUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.umeng.analytics.MobclickAgent;

import im.yixin.sdk.util.StringUtil;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;

/**
 * 资讯内容新类
 *
 */
public class NewsDetailsActivity extends BaseActivity implements View.OnClickListener {

    private static final String TAG = "NewsDetails_New_Activity";

    @ViewInject(R.id.news_title)
    private TextView titleTextView;
    @ViewInject(R.id.news_author)
    private TextView dateTextView;
    private EditText commentEditText;
    @ViewInject(R.id.textView4)
    private TextView textView4;
    @ViewInject(R.id.image_collect)
    private ImageView collectImageView;
    @ViewInject(R.id.textView5)
    private TextView loadingTextView;
    /**
     * Supplies the logged-in uid and username checked before saving an article or posting a
     * comment.
     */
    private SharedPreferencesUtil spUtil;
    /**
     * Image URL passed to the share dialog; it stays null when the intent has no "pic" extra and
     * no saved item supplies one.
     */
    private String pic;
    private String userName, uid;
    private int loadType = 0;//0 = 初始化；1 = 加载内容；2 = 提交评论

    private static final int LOAD_CONTENT = 1;// 加载内容
    private static final int LOAD_ADD_COMMENT = 2;//提交评论

    @ViewInject(R.id.new_content)
    private WebView mWebView;

    @ViewInject(R.id.news_details)
    private ScrollView scrollView;
    @ViewInject(R.id.ll_all)
    private LinearLayout ll_all;
    @ViewInject(R.id.tv_commit)
    private TextView tv_commit;

    public News news;
    private String date, title;

    /**
     * Index 0 is the icon for an unsaved article and index 1 is the icon for a saved one;
     * judgeCollect and collectNews pick between them.
     */
    private int[] collectIcon = null;
    private String[] collectTitle = null;

    private LinearLayout ll_reply;


    private DbUtils dbUtils;
    /**
     * Article id, sent as "aid" or "tid" and used as the news_id key for saved items; it comes
     * from the intent or, when that is blank, from the saved item.
     */
    private String id;
    private MyWebViewClient myWebViewClient;
    private String content;
    private String summary;
    /**
     * Non-null only when the activity is opened with an "obj" extra; it is the fallback source of
     * the comment count when newsContent is null.
     */
    private CollectNews collectNews;
    /**
     * Cache file shared by both network loaders and update(); each load overwrites the keys title,
     * date, content, id and num.
     */
    private SharedPreferences sp;
    private SharedPreferences.Editor editor;
    /**
     * Stays null until a network load parses a response, so code that needs the comment count
     * checks it first.
     */
    private NewsContent newsContent;
    @ViewInject(R.id.et_reply)
    private EditText et_reply;
    @ViewInject(R.id.tv_num1)
    private TextView tv_num;
    @ViewInject(R.id.iv_num)
    private ImageView iv_num;
    @ViewInject(R.id.iv_edit)
    private ImageView iv_edit;
    @ViewInject(R.id.rl_reply)
    private RelativeLayout rl_reply;
    /**
     * When true, the alternate request is used and the comment counter in the title bar is never
     * shown.
     */
    private boolean isSudi = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setChildContentView(R.layout.activity_news_details_new);
        setTopTitle("丰登街");
        getTitleTextView().setTextColor(getResources().getColor(R.color.white));
        setOnBackClickListener(this);
        getRigthTextView().setOnClickListener(this);
        ViewUtils.inject(this);
        ShareSDK.initSDK(this);

        // The intent must carry either a non-blank "id" or a serializable "obj" CollectNews; with
        // neither, the else branch below dereferences a null collectNews.
        isSudi = getIntent().getBooleanExtra("issudi", false);

        sp = getSharedPreferences("data", MODE_PRIVATE);
        editor = sp.edit();
        spUtil = new SharedPreferencesUtil(this);
        id = getIntent().getStringExtra("id");
        summary = getIntent().getStringExtra("summary");

        pic = getIntent().getStringExtra("pic");

        collectNews = (CollectNews) getIntent().getSerializableExtra("obj");
        ll_reply = (LinearLayout) findViewById(R.id.ll_reply1);
        collectIcon = new int[]{R.mipmap.ico_sc_big, R.mipmap.ico_sc_big_sel};
        collectTitle = new String[]{"收藏", "已收藏"};

        // The database handle has to exist before judgeCollect runs below.
        dbUtils = DbUtils.create(this);
        if (isSudi) {
            // 评论输入框只在弹出评论对话框后才存在
            if (commentEditText != null) {
                commentEditText.setVisibility(View.GONE);
            }
            setRightTextVisiable(false);
        }
        myWebViewClient = new MyWebViewClient();
        // The badge starts hidden and only becomes visible once a comment count is known.
        tv_num.setVisibility(View.INVISIBLE);
        iv_num.setVisibility(View.GONE);
        if (StringUtil.isNotBlank(id)) {
            if (isSudi) {
                requestSudi();
            } else {
                requestNewsContent();
            }
        } else {
            id = collectNews.getNews_id();
            pic = collectNews.getNews_pic();
            summary = collectNews.getNews_summary();
            content = collectNews.getNews_content();
            title = collectNews.getNews_title();
            updateText();
        }
        // This runs before any asynchronous load finishes, so it depends only on id, which both
        // branches above have already set.
        judgeCollect();
        et_reply.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {


                // Each edit dims the send button first; afterTextChanged restores full opacity
                // when the trimmed text is not empty.
                tv_commit.setAlpha(0.5f);


            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                String aftext = s.toString().trim();


                // Whitespace alone counts as empty, so a reply made only of spaces cannot be sent
                // from this button.
                if (aftext.length() == 0) {

                    tv_commit.setAlpha(0.5f);
                    tv_commit.setClickable(false);
                } else {
                    tv_commit.setAlpha(1.0f);
                    tv_commit.setClickable(true);
                }

                // Pasting 120 characters keeps the first 110 and puts the cursor at position 110.
                // The setText call fires this watcher again, but by then the length is 110, so the
                // truncation does not repeat.
                if (s.length() > 110) {
                    String truncated = s.toString().substring(0, 110);
                    et_reply.setText(truncated);
                    Toast.makeText(NewsDetailsActivity.this, "字数超出限制", Toast.LENGTH_SHORT).show();
                    et_reply.setSelection(truncated.length());
                }


            }
        });

    }

    @OnClick(R.id.iv_edit)
    private void onCommentsIconClick(View view) {

        // Opens the full comment list for this article; the "aid" extra carries the same id used
        // by the requests here.
        Intent intent = new Intent(NewsDetailsActivity.this, NewCommentDetailActivity.class);
        intent.putExtra("aid", id);
        startActivity(intent);


    }

    /**
     * Builds a dialog whose text field is assigned to commentEditText only at this point, which is
     * why that field is null until the dialog has been shown once.
     */
    public void showEditTextDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        View view = getLayoutInflater().inflate(R.layout.dialog_edit_text, null);// 得到加载view
        builder.setView(view);
        builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface arg0, int arg1) {
                // sendMessage reads its text from et_reply, not from the dialog's field.
                sendMessage();
            }
        });
        commentEditText = (EditText) view.findViewById(R.id.news_comment_add);
        AlertDialog dialog = builder.create();
        dialog.show();
        commentEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {

            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_SEND) {
                    ((InputMethodManager) commentEditText.getContext().getSystemService(
                            Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(getCurrentFocus()
                            .getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                    //更新UI
                    commentEditText.setVisibility(View.GONE);
                    sendMessage();
                }
                // Returning false leaves the editor's default handling of the action in place,
                // even after the send has been triggered.
                return false;
            }
        });
        // The 200 ms delay lets the dialog appear before the keyboard is requested. The task runs
        // on the Timer's own thread.
        Timer timer = new Timer();
        timer.schedule(new TimerTask() {

            public void run() {
                InputMethodManager inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                inputManager.showSoftInput(commentEditText, InputMethodManager.SHOW_IMPLICIT);
            }
        }, 200);
    }

    /**
     * <p>请求速滴新闻</p>
     */
    private void requestSudi() {
        // The body is one form field, "jsonstr", that holds a JSON object with the single key
        // "tid" set to the article id.
        Map<String, String> map = new HashMap<>();
        map.put("tid", id);
        JSONObject json = new JSONObject(map);
        LogUtils.e(json.toString());
        RequestParams params = new RequestParams();
        params.addBodyParameter("jsonstr", json.toString());
        // The value 5000 is passed to the HttpUtils constructor as its timeout. This request does
        // not go through the base activity's helpers, so loadType and onSuccessResult are not
        // involved.
        HttpUtils httpUtils = new HttpUtils(5000);
        httpUtils.send(HttpRequest.HttpMethod.POST, "http://news.example/interface.php?action=get_news_detail",
                params, new RequestCallBack<String>() {
                    @Override
                    public void onFailure(HttpException e, String s) {
                        Toast.makeText(App.getContext(), "网络连接失败", Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onSuccess(ResponseInfo<String> responseInfo) {
                        String jsonStr = responseInfo.result;
                        Log.i("REQUEST_SUDI", "REQUEST_SUDI success----------" + jsonStr);
                        try {
                            // Any parse or view error in this block is only printed, and the
                            // loading label then stays visible.
                            newsContent = JsonUtil.getGsonInstence().fromJson(jsonStr,
                                    new TypeToken<NewsContent>() {
                                    }.getType());
                            if (newsContent != null) {
                                title = newsContent.getTitle();
                                date = newsContent.getDate();
                                content = newsContent.getContent();

                                titleTextView.setText(newsContent.getTitle());
                                dateTextView.setText(newsContent.getDate());

                                mWebView.getSettings().setJavaScriptEnabled(false);
                                mWebView.setWebViewClient(myWebViewClient);
                                // With a null base URL and JavaScript turned off, the HTML renders
                                // as static markup, and link taps go to MyWebViewClient.
                                mWebView.loadDataWithBaseURL(null, newsContent.getContent(), "text/html", "utf-8", null);
                                loadingTextView.setVisibility(View.GONE);

                                // The same keys are written by updateTextContent, so update() can
                                // redisplay whichever article loaded last.
                                editor.putString("title", title);
                                editor.putString("date", date);
                                editor.putString("content", content);
                                editor.putString("id", id);
                                editor.putString("num", newsContent.getCommentnum());
                                editor.commit();
                            }

                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    }

                });
    }

    /**
     * Redisplays the cached article from the "data" preferences instead of fetching it again.
     */
    private void update() {
        title = sp.getString("title", null);
        content = sp.getString("content", null);
        date = sp.getString("date", null);
        titleTextView.setText(title);
        dateTextView.setText(date);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.FILL_PARENT,
                FrameLayout.LayoutParams.FILL_PARENT);
        float density = getResources().getDisplayMetrics().density;
        // The cast applies to density before the multiplication, so a density of 2.75 gives a
        // bottom margin of 2 × 51 = 102 pixels.
        params.setMargins(0, 0, 0, (int) density * 51);
        scrollView.setLayoutParams(params);
        mWebView.getSettings().setJavaScriptEnabled(false);
        mWebView.setWebViewClient(myWebViewClient);
        mWebView.loadDataWithBaseURL(null, content, "text/html", "utf-8", null);
        loadingTextView.setVisibility(View.GONE);
        if (!isSudi) {
            setRightTextVisiable(true);
            setRightTextMessage(sp.getString("num", null) + "条评论");
            // The badge rule is as follows: "0" hides both views, 1 to 9 shows the number, and
            // anything above 9 shows the dot image instead. The "0" check comes before parseInt,
            // so a count of zero is never parsed, while a non-numeric count would throw
            // NumberFormatException.
            if (sp.getString("num", "0").equals("0")) {
                tv_num.setVisibility(View.GONE);
                iv_num.setVisibility(View.GONE);
            } else if (Integer.parseInt(sp.getString("num", "0")) <= 9 && Integer.parseInt(sp.getString("num", "0")) != 0) {
                tv_num.setVisibility(View.VISIBLE);
                iv_num.setVisibility(View.VISIBLE);
                tv_num.setText(sp.getString("num", "0"));
            } else if (Integer.parseInt(sp.getString("num", "0")) > 9) {
                tv_num.setVisibility(View.GONE);
                iv_num.setVisibility(View.VISIBLE);
                iv_num.setImageResource(R.mipmap.dot);
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // onPageStart and onResume here pair with onPageEnd and onPause in onPause, so the
        // analytics see when the page starts and stops and how long it stays open.
        MobclickAgent.onPageStart("NewsDetailsActivity"); //统计页面
        MobclickAgent.onResume(this);          //统计时长
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("NewsDetailsActivity");
        MobclickAgent.onPause(this);
    }

    /**
     * Fills the screen from the saved item passed in the intent, so no network request is made on
     * this path.
     */
    private void updateText() {
        title = collectNews.getNews_title();
        content = collectNews.getNews_content();
        date = collectNews.getNews_date();


        titleTextView.setText(title);
        dateTextView.setText(date);
        mWebView.setWebViewClient(myWebViewClient);

        mWebView.getSettings().setJavaScriptEnabled(false);

        Handler handler = new Handler();
        // Only the HTML load is delayed by 200 ms. The title and date appear at once, and the
        // loading label is hidden before the body has rendered.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                mWebView.loadDataWithBaseURL(null, content, "text/html", "utf-8", null);
            }
        }, 200);
        loadingTextView.setVisibility(View.GONE);
        if (!isSudi) {
            setRightTextVisiable(true);
            setRightTextMessage(collectNews.getNews_commentnum() + "条评论");
        }
    }

    /**
     * 判定新闻是否已经被收藏
     */
    private void judgeCollect() {
        //先判断从数据库查询
        try {
            // This lookup matches news_id only, while collectNews also matches uid, so a row saved
            // under any uid shows the saved icon here.
            CollectNews collectnews = dbUtils.findFirst(Selector.from(CollectNews.class)
                    .where("news_id", "=", id));

            //没有数据，则可以收藏
            if (collectnews == null) {
                LogUtils.e("collectnews is 不存在");
                collectImageView.setImageResource(collectIcon[0]);
            } else {
                //有数据，则不可以收藏
                LogUtils.e("collectnews is 存在" + collectnews.getNews_id());
                collectImageView.setImageResource(collectIcon[1]);
            }


        } catch (DbException e) {
            e.printStackTrace();
        }
    }

    /**
     * 发起网络请求newsContent,更新谈论见面
     */
    private void requestNewsContent() {
        // loadType must be set before the request is sent, because onSuccessResult uses it to pick
        // the content parser.
        loadType = LOAD_CONTENT;
        initHttp();
        setHttpParams("aid", id);
        httpConnecttion(this, "http://news.example/interface.php?action=newscontent", true);
    }

    @OnClick(R.id.share)
    public void onShareClick(View view) {
        showShare();
    }

    /**
     * Posts a comment only when the trimmed reply text is not blank and both a uid and a username
     * are stored; each missing value gets its own toast and no request.
     */
    private void sendMessage() {
        Log.e("keycode", "22222222");
        String message = et_reply.getText().toString().trim();
        if (StringUtil.isBlank(message)) {
            Toast.makeText(this, "请填写评论", Toast.LENGTH_SHORT).show();
        } else {
            SharedPreferencesUtil preferencesUtil = new SharedPreferencesUtil(this);
            if (StringUtil.isNotBlank(preferencesUtil.getUid())) {
                uid = preferencesUtil.getUid();
                if (StringUtil.isNotBlank(preferencesUtil.getUsername())) {
                    userName = preferencesUtil.getUsername();
                    // Changing loadType here means the next onSuccessResult treats its response as
                    // a comment result, even if the content request is still pending.
                    loadType = LOAD_ADD_COMMENT;
                    initHttp();
                    setHttpParams("aid", id);
                    setHttpParams("uid", uid);
                    setHttpParams("username", userName);
                    setHttpParams("message", message);
                    httpConnecttion(this, "http://news.example/interface.php?action=addcomment", true);
                } else {
                    Toast.makeText(getApplicationContext(), "请登录后评论", Toast.LENGTH_SHORT).show();
                }
            } else {
                Toast.makeText(getApplicationContext(), "请登录后评论", Toast.LENGTH_SHORT).show();

            }
        }
    }

    @OnClick(R.id.tv_commit)
    private void onCommitClick(View v) {
        sendMessage();
    }

    @Override
    public void onSuccessResult(String result) {
        // The base class handles the result first. The reply bar is then hidden for every
        // successful response, content loads included.
        super.onSuccessResult(result);
        Log.e(TAG, result);
        rl_reply.setVisibility(View.GONE);

        if (StringUtil.isNotBlank(result)) {
            if (loadType == LOAD_CONTENT) {
                updateTextContent(result);
            } else if (loadType == LOAD_ADD_COMMENT) {
                JSONObject jsonObject = JsonUtil.getJSONObject(result);
                // optBoolean returns false when "result" is missing, so such a response takes the
                // error branch.
                boolean requestResult = jsonObject.optBoolean("result");
                String notAllowed = jsonObject.optString("comment_comment_notallowed");
                String noExist = jsonObject.optString("comment_comment_noexist");
                String message = null;
                if (requestResult) {
                    Toast.makeText(this, "提交评论成功", Toast.LENGTH_SHORT).show();
                    et_reply.setText("");
                    // 从收藏打开时没有 newsContent，评论数取收藏里的
                    int commentNum = Integer.parseInt(newsContent != null ? newsContent.getCommentnum() : collectNews.getNews_commentnum());
                    commentNum++;
                    if (commentNum == 0) {
                        tv_num.setVisibility(View.INVISIBLE);
                        iv_num.setVisibility(View.INVISIBLE);
                    } else if (commentNum < 9) {
                        tv_num.setVisibility(View.VISIBLE);
                        iv_num.setVisibility(View.VISIBLE);
                        tv_num.setText(commentNum + "");
                        getRigthTextView().setText(commentNum + "");
                    } else {
                        tv_num.setVisibility(View.INVISIBLE);

                        iv_num.setVisibility(View.VISIBLE);

                        iv_num.setImageResource(R.mipmap.dot);
                        iv_num.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
                        iv_num.setImageResource(R.mipmap.dot);
                    }
                } else {
                    // notAllowed takes priority over noExist; when both are blank, message stays
                    // null.
                    if (StringUtil.isNotBlank(notAllowed)) {
                        message = notAllowed;
                    } else if (StringUtil.isNotBlank(noExist)) {
                        message = noExist;
                    }
                    Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
                }
            }
        }
    }

    /**
     * 解析content 并显示
     *
     * @param result
     */
    private void updateTextContent(String result) {
        // Parses the content response into a NewsContent and stores it for later use by
        // collectNews and the comment-count update.
        newsContent = JsonUtil.getGsonInstence().fromJson(result,
                new TypeToken<NewsContent>() {
                }.getType());
        title = newsContent.getTitle();
        date = newsContent.getDate();
        content = newsContent.getContent();

        titleTextView.setText(newsContent.getTitle());
        dateTextView.setText(newsContent.getDate());

        mWebView.getSettings().setJavaScriptEnabled(false);
        mWebView.setWebViewClient(myWebViewClient);
        mWebView.loadDataWithBaseURL(null, newsContent.getContent(), "text/html", "utf-8", null);
        loadingTextView.setVisibility(View.GONE);
        // Unlike the alternate load, this path always shows the comment counter in the title bar.
        setRightTextVisiable(true);
        setRightTextMessage(newsContent.getCommentnum() + "条评论");
        if (newsContent.getCommentnum().equals("0")) {
            tv_num.setVisibility(View.GONE);
            iv_num.setVisibility(View.GONE);
        } else if (Integer.parseInt(newsContent.getCommentnum()) <= 9 && Integer.parseInt(newsContent.getCommentnum()) != 0) {
            tv_num.setVisibility(View.VISIBLE);
            iv_num.setVisibility(View.VISIBLE);
            tv_num.setText(newsContent.getCommentnum());
        } else if (Integer.parseInt(newsContent.getCommentnum()) > 9) {
            tv_num.setVisibility(View.GONE);
            iv_num.setVisibility(View.VISIBLE);
            iv_num.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
            iv_num.setImageResource(R.mipmap.dot);
        }

        // These values are cached so that update() can redisplay the article without a request.
        editor.putString("title", title);
        editor.putString("date", date);
        editor.putString("content", content);
        editor.putString("id", id);
        editor.putString("num", newsContent.getCommentnum());
        editor.commit();

    }

    /**
     * Hands any link from the article to whatever app handles ACTION_VIEW for that URI.
     */
    private void toActivity(String content) {
        Uri uri = Uri.parse(content);
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        startActivity(intent);
    }

    @Override
    public void onClick(View v) {
        // Only the view with id textView opens the comment list; clicks from any other view with
        // this listener do nothing.
        switch (v.getId()) {
            case R.id.textView:
                Intent intent = new Intent(this, NewCommentDetailActivity.class);
                intent.putExtra("aid", id);
                startActivity(intent);
                break;

        }
    }

    private void showShare() {
        // The QQ share setup is done before the dialog is built. The title, link and site fields
        // all use one address built from the article id.
        SharesdkInit.initQQForShare(getApplicationContext());
        OnekeyShare oks = new OnekeyShare();
        oks.disableSSOWhenAuthorize();
        oks.setTitle(title);
        oks.setTitleUrl("http://news.example/portal.php?mod=mobile_view&aid=" + id);
        oks.setText("来自丰登街——中国投资者都在用的APP" + "http://news.example/portal.php?mod=mobile_view&aid=" + id);
        oks.setImageUrl(pic);
        oks.setUrl("http://news.example/portal.php?mod=mobile_view&aid=" + id);
        // title is null until the article loads, so sharing earlier sends an empty title.
        oks.setSite(getString(R.string.app_name));
        oks.setSiteUrl("http://news.example/portal.php?mod=mobile_view&aid=" + id);
        oks.show(this);

    }

    /**
     * Downloads and decodes an image with a blocking GET and a 5-second connect timeout. Because
     * it does network I/O, Android forbids calling it on the main thread. Any status other than
     * 200 returns null, and decodeStream also returns null for data it cannot decode.
     */
    public static Bitmap getImage(String urlpath) throws Exception {
        URL url = new URL(urlpath);
        HttpURLConnection conn = (HttpURLConnection) url.openConnection();
        conn.setRequestMethod("GET");
        conn.setConnectTimeout(5 * 1000);
        Bitmap bitmap = null;
        if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
            InputStream inputStream = conn.getInputStream();
            bitmap = BitmapFactory.decodeStream(inputStream);
        }
        return bitmap;
    }

    @OnClick(R.id.tv_reply)
    public void reply(View view) {
        // The reply bar must be visible and focusable before focus is requested. The request is
        // posted so it runs after the visibility change has been processed.
        rl_reply.setVisibility(View.VISIBLE);
        et_reply.setFocusable(true);
        et_reply.setFocusableInTouchMode(true);
        et_reply.post(new Runnable() {
            @Override
            public void run() {
                et_reply.requestFocus();
            }
        });
        // After 200 ms the keyboard is requested for et_reply from the Timer's thread, the same
        // way the dialog does it.
        Timer timer = new Timer();
        timer.schedule(new TimerTask() {

            public void run() {
                InputMethodManager inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                inputManager.showSoftInput(et_reply, InputMethodManager.SHOW_IMPLICIT);
            }
        }, 200);
    }

    @OnClick(R.id.ll_collect)
    public void collectNews(View view) {
        // Saving requires a logged-in uid; otherwise the login screen opens with login_type 101.
        if (StringUtil.isBlank(spUtil.getUid())) {
            Toast.makeText(this, "请您先登录再操作", Toast.LENGTH_SHORT).show();
            Intent intent = new Intent(this,LoginActivity.class);
            intent.putExtra("login_type",101);
            startActivity(intent);
        } else {
            try {
                // Lookup by both news_id and uid makes this a per-user toggle: an existing row is
                // deleted and a missing one is created.
                CollectNews collectnews = dbUtils.findFirst(Selector.from(CollectNews.class)
                        .where("news_id", "=", id).and("uid","=",spUtil.getUid()));
                // A null title means no load has finished yet, so there is no content to save.
                if (collectnews == null && title == null) {
                    // 内容还没加载到，没有可收藏的
                    Toast.makeText(this, "操作失败，请稍后重试！", Toast.LENGTH_SHORT).show();
                } else if (collectnews == null) {
                    LogUtils.e("collectnews id=  收藏");
                    CollectNews news = new CollectNews();
                    news.setUid(spUtil.getUid());
                    news.setNews_id(id);
                    news.setNews_pic(pic);
                    news.setNews_summary(summary);
                    news.setNews_title(title);
                    // The comment count and web address come from newsContent when a network load
                    // happened; otherwise the count comes from the saved item and the web address
                    // stays null.
                    news.setNews_commentnum(newsContent != null ? newsContent.getCommentnum() : collectNews.getNews_commentnum());
                    news.setNews_date(date);
                    news.setNews_content(content);
                    news.setNews_webaddr(newsContent != null ? newsContent.getWebaddr() : null);
                    dbUtils.save(news);
                    Toast.makeText(this, "收藏成功", Toast.LENGTH_SHORT).show();
                    collectImageView.setImageResource(collectIcon[1]);

                } else {
                    LogUtils.e("collectnews id=  " + collectnews.getNews_id());
                    dbUtils.delete(collectnews);
                    Toast.makeText(this, "删除收藏", Toast.LENGTH_SHORT).show();
                    collectImageView.setImageResource(collectIcon[0]);
                }
            } catch (DbException e) {
                e.printStackTrace();
            }

        }
    }

    /**
     * 回退事件， 返回退出 且隐藏回复框
     */
    @Override
    public void onBackPressed() {
        // When the reply bar is open, the first back press only closes it; the second one finishes
        // the activity.
        if (rl_reply.getVisibility() == View.VISIBLE) {
            rl_reply.setVisibility(View.GONE);
        } else {
            finish();
        }
    }

    class MyWebViewClient extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            toActivity(url);
            // Returning true stops the WebView from loading the link itself, so every tapped link
            // leaves the article screen.
            return true;//返回true，由外部应用打开链接
        }
    }
}
