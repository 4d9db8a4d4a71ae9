package com.umeng.socialize.controller.listener;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.SocializeEntity;

/**
 * Stand-in for the Umeng social service's listeners, written for this project: it does nothing but
 * let the code run.
 */
public class SocializeListeners {

    /** Told the outcome of a share: the platform, a status code (200 = done) and the content. */
    public interface SnsPostListener {
        void onComplete(SHARE_MEDIA platform, int stCode, SocializeEntity entity);
    }
}
