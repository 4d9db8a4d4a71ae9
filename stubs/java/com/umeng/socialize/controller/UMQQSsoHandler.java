package com.umeng.socialize.controller;

import com.umeng.socialize.bean.SocializeEntity;
import com.umeng.socialize.controller.listener.SocializeListeners;

/**
 * Stand-in for the Umeng social service's QQ share handler, written for this project: it does
 * nothing but let the code run. It holds what QQShareUiListener reports to: the post listener and
 * the shared content. Nothing in the app creates one, and no progress dialog is ever shown.
 */
public class UMQQSsoHandler {

    protected SocializeListeners.SnsPostListener mSnsPostListener;
    protected SocializeEntity mEntity;

    /** Would close the share progress dialog; there is none. */
    protected static void safeCloseDialog() {
    }
}
