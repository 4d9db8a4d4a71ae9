package com.lidroid.xutils.util;

import android.util.Log;

/** Stand-in for xUtils' LogUtils, written for this project: android.util.Log with a tag naming the caller, as Class.method(L:line). */
public class LogUtils {

    private static String tag() {
        StackTraceElement caller = new Throwable().getStackTrace()[2];
        String className = caller.getClassName();
        className = className.substring(className.lastIndexOf('.') + 1);
        return className + "." + caller.getMethodName() + "(L:" + caller.getLineNumber() + ")";
    }

    /**
     * xUtils also has d, v and w.
     */
    public static void e(String content) {
        Log.e(tag(), content);
    }

    public static void e(String content, Throwable tr) {
        Log.e(tag(), content, tr);
    }

    public static void i(String content) {
        Log.i(tag(), content);
    }
}
