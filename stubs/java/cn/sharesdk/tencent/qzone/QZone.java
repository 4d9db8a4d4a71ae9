package cn.sharesdk.tencent.qzone;

/**
 * Stand-in for the ShareSDK service's QZone platform, written for this project: it does nothing
 * but let the code run. Only the platform name.
 */
public class QZone {

    public static final String NAME = "QZone";
}
