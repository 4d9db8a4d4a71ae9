/*
 * Turns the QQ SDK's share callbacks into calls on the owning handler's post listener; each
 * outcome first calls UMQQSsoHandler.safeCloseDialog, then, if a listener is set, reports QQ, a
 * status code and the handler's entity.
 */
package com.umeng.socialize.controller;

import android.util.Log;

import com.tencent.tauth.IUiListener;
import com.tencent.tauth.UiError;
import com.umeng.socialize.bean.SHARE_MEDIA;

import org.json.JSONObject;

class QQShareUiListener implements IUiListener {
    final UMQQSsoHandler handler;

    QQShareUiListener(UMQQSsoHandler handler) {
        this.handler = handler;
    }

    /**
     * Cancellation reports status 200, the same code as success, so listeners can't tell them
     * apart by code.
     */
    @Override
    public void onCancel() {
        UMQQSsoHandler.safeCloseDialog();
        if (this.handler.mSnsPostListener != null) {
            this.handler.mSnsPostListener.onComplete(SHARE_MEDIA.QQ, 200, this.handler.mEntity);
        }
    }

    @Override
    public void onComplete(JSONObject response) {
        UMQQSsoHandler.safeCloseDialog();
        if (this.handler.mSnsPostListener != null) {
            this.handler.mSnsPostListener.onComplete(SHARE_MEDIA.QQ, 200, this.handler.mEntity);
        }
    }

    @Override
    public void onError(UiError uiError) {
        // Needs a non-null errorMessage, since toLowerCase is called on it.
        Log.d("UMQQSsoHandler", "\u5206\u4eab\u5931\u8d25! ==> errorCode = " + uiError.errorCode + ", errorMsg = " + uiError.errorMessage.toLowerCase() + ", detail = " + uiError.errorDetail);
        UMQQSsoHandler.safeCloseDialog();
        if (this.handler.mSnsPostListener != null) {
            // Failures pass the SDK's own errorCode instead of 200.
            this.handler.mSnsPostListener.onComplete(SHARE_MEDIA.QQ, uiError.errorCode, this.handler.mEntity);
        }
    }
}
