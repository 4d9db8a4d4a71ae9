/*
 * Pages through a list of image URLs in a ViewPager, creating one SmartImageView per page and
 * loading its URL through xUtils BitmapUtils. The page view itself is the key object, which is why
 * isViewFromObject compares by identity.
 */
package com.dormerex.licaiapp.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;

import com.dormerex.licaiapp.ui.smart.SmartImageView;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.util.LogUtils;

import java.util.List;

public class BrowsePicAdpter extends PagerAdapter {
    private List<String> images;
    private Context mContext;
    private BitmapUtils bitmapUtils;

    public BrowsePicAdpter() {
    }

    public BrowsePicAdpter(Context context, List<String> images) {
        this.images = images;
        mContext = context;
        this.bitmapUtils = new BitmapUtils(mContext);
    }


    @Override
    public int getCount() {
        return images.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }


    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // Each call builds a fresh view, logs the URL and starts loading it. The view is added at
        // child index 0 and returned, so destroyItem can later remove that same view.
        SmartImageView siv = new SmartImageView(mContext);
        String url = images.get(position);
        LogUtils.e(url);
        bitmapUtils.display(siv, url);
        ((ViewPager) container).addView(siv, 0);
        return siv;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

}
