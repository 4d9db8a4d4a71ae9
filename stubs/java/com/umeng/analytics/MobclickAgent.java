package com.umeng.analytics;

import android.content.Context;

/**
 * Stand-in for the Umeng analytics service, written for this project: it does nothing but let the
 * code run. Nothing is recorded or sent.
 */
public class MobclickAgent {

    public static void onResume(Context context) {
    }

    public static void onPause(Context context) {
    }

    public static void onPageStart(String pageName) {
    }

    public static void onPageEnd(String pageName) {
    }
}
