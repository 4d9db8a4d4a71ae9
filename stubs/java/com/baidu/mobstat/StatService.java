package com.baidu.mobstat;

import android.support.v4.app.Fragment;

/**
 * Stand-in for the Baidu statistics service, written for this project: it does nothing but let the
 * code run. Nothing is recorded or sent.
 */
public class StatService {

    public static void onResume(Fragment fragment) {
    }

    public static void onPause(Fragment fragment) {
    }
}
