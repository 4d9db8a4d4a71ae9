/*
 * Full-screen image browser: reads a CriticismDetail from the "circle" extra, collects each
 * image's large URL, and pages through those URLs in a ViewPager. Tapping the overlay view closes
 * it. Page start and end, and resume and pause, are reported to Umeng analytics.
 */
package com.dormerex.licaiapp;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.dormerex.licaiapp.adapter.BrowsePicAdpter;
import com.dormerex.licaiapp.model.CriticismDetail;
import com.dormerex.licaiapp.model.TopicImages;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.util.LogUtils;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

/**
 * ViewUtils.inject sets this layout as well as filling the injected fields, so it must run before
 * initView touches mViewPager or overlay.
 */
@ContentView(R.layout.ay_view_pager)
public class ViewPagerActivity extends Activity {
    private List<String> mPics;
    @ViewInject(R.id.m_image_browse)
    private ViewPager mViewPager;

    private BrowsePicAdpter mBrowsePicAdpter;
    private CriticismDetail mCriticism;
    @ViewInject(R.id.view)
    private View overlay;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ViewUtils.inject(this);
        // initData must run first because the adapter built in initView needs mPics.
        initData();
        initView();
    }


    @Override
    protected void onResume() {
        super.onResume();
        // Paired with the onPageEnd and onPause calls in onPause.
        MobclickAgent.onPageStart("ViewPagerActivity");
        MobclickAgent.onResume(this);

    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("ViewPagerActivity");
        MobclickAgent.onPause(this);
    }

    private void initData() {
        // Requires a CriticismDetail under "circle" whose image list is present. Both are
        // dereferenced here.
        mCriticism = (CriticismDetail) getIntent().getSerializableExtra("circle");
        List<TopicImages> pics = mCriticism.getImage();
        // One large URL per image, in the same order, so pager position n shows image n.
        mPics = new ArrayList<>(pics.size());
        for (TopicImages ti : pics) {
            LogUtils.e("图片地址:" + ti.getLarge());
            mPics.add(ti.getLarge());
        }
    }

    private void initView() {
        mBrowsePicAdpter = new BrowsePicAdpter(this, mPics);
        mViewPager.setAdapter(mBrowsePicAdpter);
        overlay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

}
