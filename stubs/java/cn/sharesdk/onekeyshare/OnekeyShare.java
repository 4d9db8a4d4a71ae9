package cn.sharesdk.onekeyshare;

import android.content.Context;
import android.util.Log;

import java.util.LinkedHashMap;

/**
 * Stand-in for the ShareSDK service's OnekeyShare, written for this project: it does nothing but
 * let the code run. It keeps what would be shared, and show() only logs it; no share menu opens
 * and nothing leaves the device.
 */
public class OnekeyShare {

    private final LinkedHashMap<String, String> values = new LinkedHashMap<String, String>();

    public void disableSSOWhenAuthorize() {
        values.put("disableSSO", "true");
    }

    public void setTitle(String title) {
        values.put("title", title);
    }

    public void setTitleUrl(String titleUrl) {
        values.put("titleUrl", titleUrl);
    }

    public void setText(String text) {
        values.put("text", text);
    }

    public void setImagePath(String imagePath) {
        values.put("imagePath", imagePath);
    }

    public void setImageUrl(String imageUrl) {
        values.put("imageUrl", imageUrl);
    }

    public void setUrl(String url) {
        values.put("url", url);
    }

    public void setSite(String site) {
        values.put("site", site);
    }

    public void setSiteUrl(String siteUrl) {
        values.put("siteUrl", siteUrl);
    }

    /** The one platform to share to, instead of the menu of all. */
    public void setPlatform(String platform) {
        values.put("platform", platform);
    }

    public void show(Context context) {
        Log.i("OnekeyShare", "share (stand-in, not sent): " + values);
    }
}
