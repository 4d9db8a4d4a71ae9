package cn.sharesdk.sina.weibo;

/**
 * Stand-in for the ShareSDK service's Sina Weibo platform, written for this project: it does
 * nothing but let the code run. Only the platform name.
 */
public class SinaWeibo {

    public static final String NAME = "SinaWeibo";
}
