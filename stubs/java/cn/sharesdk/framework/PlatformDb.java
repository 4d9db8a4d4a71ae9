package cn.sharesdk.framework;

/**
 * Stand-in for the ShareSDK service's PlatformDb, written for this project: the signed-in account
 * of a platform. No one is ever signed in, so it is empty.
 */
public class PlatformDb {

    public String getUserId() {
        return "";
    }

    public String getUserName() {
        return "";
    }

    /** The account as a JSON object text; empty. */
    public String exportData() {
        return "{}";
    }
}
