package com.lidroid.xutils.bitmap;

/** Stand-in for xUtils' BitmapDisplayConfig, written for this project: passed to BitmapLoadCallBack.onLoadCompleted; the app sets no options. */
public class BitmapDisplayConfig {
}
