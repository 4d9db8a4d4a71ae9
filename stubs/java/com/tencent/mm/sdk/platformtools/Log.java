package com.tencent.mm.sdk.platformtools;

/**
 * Stand-in for the WeChat SDK's Log, written for this project: writes to android.util.Log.
 */
public class Log {

    public static void e(String tag, String msg) {
        android.util.Log.e(tag, msg);
    }
}
