package com.umeng.socialize.bean;

/**
 * Stand-in for the Umeng social service's SHARE_MEDIA, written for this project: it does nothing
 * but let the code run. The platforms the code names.
 */
public enum SHARE_MEDIA {
    /**
     * Umeng's enum lists many more, such as WEIXIN.
     */
    QQ
}
