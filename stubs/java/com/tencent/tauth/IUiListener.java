package com.tencent.tauth;

import org.json.JSONObject;

/**
 * Stand-in for the Tencent QQ service's IUiListener, written for this project: the outcome of a QQ
 * action. The response comes to onComplete(Object), which hands a JSONObject response on to
 * onComplete(JSONObject); a listener overrides the one it uses. The stand-in Tencent only ever
 * calls onCancel.
 */
public interface IUiListener {

    /**
     * The SDK declares only this one, abstract.
     */
    default void onComplete(Object response) {
        if (response instanceof JSONObject) {
            onComplete((JSONObject) response);
        }
    }

    default void onComplete(JSONObject response) {
    }

    void onError(UiError e);

    void onCancel();
}
