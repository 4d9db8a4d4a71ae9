package cn.jpush.android.api;

import android.content.Context;

import java.util.Set;
import java.util.TreeSet;

/**
 * Stand-in for the JPush service, written for this project: it does nothing but let the code run.
 * No push connection is made, so no message ever arrives. The push-time setting is kept in the
 * preferences file "jpush" (key "push_time", e.g. "[1, 2, 3, 4, 5, 6, 7] 8-21"), as the SDK keeps it.
 */
public class JPushInterface {

    public static void setDebugMode(boolean debug) {
    }

    /**
     * Empty here; in JPush this starts the push service.
     */
    public static void init(Context context) {
    }

    /** Lets pushes through only on the given weekdays between startHour and endHour. */
    public static void setPushTime(Context context, Set<Integer> weekDays, int startHour, int endHour) {
        context.getSharedPreferences("jpush", Context.MODE_PRIVATE).edit()
                .putString("push_time", new TreeSet<Integer>(weekDays) + " " + startHour + "-" + endHour).commit();
    }
}
