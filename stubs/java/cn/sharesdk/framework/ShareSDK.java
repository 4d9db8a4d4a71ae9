package cn.sharesdk.framework;

import android.content.Context;

/**
 * Stand-in for the ShareSDK service, written for this project: it does nothing but let the code
 * run. No platform is reached; getPlatform gives a Platform that reports every action as
 * cancelled.
 */
public class ShareSDK {

    /** Nothing to set up. */
    public static void initSDK(Context context) {
    }

    public static Platform getPlatform(String name) {
        return new Platform(name);
    }
}
