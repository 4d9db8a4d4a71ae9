package cn.jpush.android.api;

import android.content.Context;

import java.util.Set;

/**
 * Stand-in for the JPush service, written for this project: it does nothing but let the code run.
 * No push connection is made, so no message ever arrives; the push-time setting is not read back
 * by the app, so it is not kept.
 */
public class JPushInterface {

    public static void setDebugMode(boolean debug) {
    }

    public static void init(Context context) {
    }

    /** Would let pushes through only on the given weekdays between startHour and endHour. */
    public static void setPushTime(Context context, Set<Integer> weekDays, int startHour, int endHour) {
    }
}
