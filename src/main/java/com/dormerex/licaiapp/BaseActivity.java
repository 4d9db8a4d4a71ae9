/*
 * Provides a shared screen frame: onCreate loads a base layout holding a top bar (back icon,
 * title, right-hand text) and a child container, and subclasses add their own layout to the
 * container through setChildContentView after calling super.onCreate. It also wraps HttpUtil for
 * subclasses. initHttp calls HttpUtil.clear, setHttpParams adds named parameters, and
 * httpConnecttion starts the request with this activity as the HttpInterface callback. The reply
 * comes back through postResult into onSuccessResult, which is empty here and meant to be
 * overridden. onResume and onPause report page start and end to Umeng analytics.
 */
package com.dormerex.licaiapp;

import android.app.Activity;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dormerex.licaiapp.utils.HttpInterface;
import com.dormerex.licaiapp.utils.HttpUtil;
import com.umeng.analytics.MobclickAgent;

public class BaseActivity extends AppCompatActivity implements HttpInterface
{
    //子布局容器
    private LinearLayout container;
    //子Activity的外部Layout
    private View childView;
    //布局加载器
    private LayoutInflater inflater;
    //顶部布局
    //左按钮
    private FrameLayout backFrameLayout;
    //左图标
    private ImageView backImageView;
    //正文标题
    private TextView titleTextView;
    //右按钮
    private TextView rigthTextView;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        //基础设置
        setContentView(R.layout.activity_base);
        //布局加载器初始化
        inflater = LayoutInflater.from(this);
        // These lookups only succeed after setContentView(R.layout.activity_base) above, so a
        // subclass must call super.onCreate before any setter below, or these fields stay null.
        backFrameLayout = (FrameLayout) findViewById(R.id.fl_back);
        backImageView = (ImageView) findViewById(R.id.imge_back);
        titleTextView = (TextView) findViewById(R.id.top_bar1_title);
        rigthTextView = (TextView) findViewById(R.id.textView);
        container = (LinearLayout) findViewById(R.id.ll_child);
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        // The page name is fixed, so a subclass that calls super.onResume also reports a
        // "BaseActivity" page next to its own page name.
        MobclickAgent.onPageStart("BaseActivity");
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause()
    {
        super.onPause();
        MobclickAgent.onPageEnd("BaseActivity");
        MobclickAgent.onPause(this);
    }

    /**
     * 创建子类视图
     *
     * @param layoutID
     */
    public void setChildContentView(int layoutID)
    {
        childView = inflater.inflate(layoutID, null);
        childView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        container.addView(childView);
    }

    /**
     * 右按钮是否可见
     *
     * @param isShow
     */
    public void setRightTextVisiable(boolean isShow)
    {
        if (isShow)
        {
            rigthTextView.setVisibility(View.VISIBLE);
        } else
        {
            // GONE rather than INVISIBLE, so the hidden text also gives up its space in the top
            // bar.
            rigthTextView.setVisibility(View.GONE);
        }
    }

    /**
     * 右按钮的标题
     *
     * @param meaage
     */
    public void setRightTextMessage(String meaage)
    {
        rigthTextView.setText(meaage);
    }

    /**
     * 设置顶部标题
     *
     * @param title
     */
    public void setTopTitle(String title)
    {
        titleTextView.setText(title);
    }

    /**
     * 顶部后退按钮实现
     *
     * @param context
     */
    public void setOnBackClickListener(final Activity context)
    {
        // The listener goes on the back icon, not on the surrounding backFrameLayout. Taps on the
        // frame outside the icon do nothing. It finishes whichever activity is passed in, which
        // callers here pass as themselves.
        backImageView.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                context.finish();
            }
        });
    }

    /**
     * 初始化网络请求
     */
    public void initHttp()
    {
        HttpUtil.clear();
    }

    /**
     * 设置请求参数
     * @param name
     * @param param
     */
    public void setHttpParams(String name, Object param)
    {
        // Parameters pile up in HttpUtil until the next initHttp. Callers therefore call initHttp
        // first so values from an earlier request do not leak into this one.
        HttpUtil.setRequestparams(name, param);
    }
    /**
     * 网络连接
     * @param activity
     * @param url
     * @param isShow
     */
    public void httpConnecttion(Activity activity, String url, boolean isShow)
    {
        // isShow only picks the HttpUtil variant, with or without a dialog. Both pass this as the
        // callback, so either way the reply reaches onSuccessResult.
        if (isShow)
        {
            HttpUtil.httpConnectFromNet(activity, url, this);
        } else
        {
            HttpUtil.httpConnectFromNetNoDialog(activity, url, this);
        }
    }
    /**
     * 请求成功
     * @param result
     */
    @Override
    public void postResult(String result)
    {
        // This is the entry point that HttpUtil calls back. Subclasses override onSuccessResult
        // rather than this method.
        onSuccessResult(result);
    }
    /**
     * 供子类实现
     * @param json
     */
    public void onSuccessResult(String json)
    {

    }

    //    *****************get/set方法***********/************/********/******//******/***/*/**/*/*/**/*/*/*/*/*/**/*/
    public FrameLayout getBackFrameLayout()
    {
        return backFrameLayout;
    }

    /**
     * These setters only replace the stored reference and do not change what is on screen. A later
     * setTopTitle or setRightTextMessage writes to the view passed in here.
     */
    public void setBackFrameLayout(FrameLayout backFrameLayout)
    {
        this.backFrameLayout = backFrameLayout;
    }

    public TextView getTitleTextView()
    {
        return titleTextView;
    }

    public void setTitleTextView(TextView titleTextView)
    {
        this.titleTextView = titleTextView;
    }

    public TextView getRigthTextView()
    {
        return rigthTextView;
    }

    public void setRigthTextView(TextView rigthTextView)
    {
        this.rigthTextView = rigthTextView;
    }
}
