package cn.sharesdk.framework;

import java.util.HashMap;

/**
 * Stand-in for the ShareSDK service's PlatformActionListener, written for this project: the
 * outcome of a Platform action (Platform.ACTION_*). The stand-in Platform only ever calls onCancel.
 */
public interface PlatformActionListener {

    void onComplete(Platform platform, int action, HashMap<String, Object> res);

    void onError(Platform platform, int action, Throwable t);

    void onCancel(Platform platform, int action);
}
