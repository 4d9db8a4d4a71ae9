package com.lidroid.xutils.bitmap.callback;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.view.View;

import com.lidroid.xutils.bitmap.BitmapDisplayConfig;

/**
 * Stand-in for xUtils' BitmapLoadCallBack, written for this project: BitmapUtils.display calls one of these on
 * the main thread instead of setting the bitmap itself.
 */
public abstract class BitmapLoadCallBack<T extends View> {

    /**
     * xUtils adds onLoadStarted and onLoading hooks.
     */
    public abstract void onLoadCompleted(T container, String uri, Bitmap bitmap, BitmapDisplayConfig config, BitmapLoadFrom from);

    public abstract void onLoadFailed(T container, String uri, Drawable failedDrawable);
}
