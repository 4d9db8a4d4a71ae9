package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

/**
 * Stand-in for the Tencent QQ service, written for this project: it does nothing but let the code
 * run. No QQ is reached: login reports onCancel to its listener,
 * and no activity result carries a QQ sign-in.
 */
public class Tencent {

    private Tencent() {
    }

    public static Tencent createInstance(String appId, Context context) {
        return new Tencent();
    }

    /** Would sign in with QQ for the given scope; reports cancel. */
    public void login(Activity activity, String scope, IUiListener listener) {
        // Called before login returns; the SDK starts QQ sign-in instead.
        listener.onCancel();
    }

    /**
     * Would read a QQ sign-in result out of an activity result. The stand-in never starts QQ, so
     * no result holds one, and the listener is not called.
     */
    public void handleLoginData(Intent data, IUiListener listener) {
    }
}
