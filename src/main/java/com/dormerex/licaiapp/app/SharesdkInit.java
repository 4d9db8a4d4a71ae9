package com.dormerex.licaiapp.app;

import android.content.Context;

import cn.sharesdk.framework.ShareSDK;

/**
 * Prepares ShareSDK before a one-key share is shown.
 */
public class SharesdkInit {

	/**
	 * Initializes ShareSDK with the given context; nothing here is specific to one platform.
	 */
	public static void initQQForShare(Context context) {
		ShareSDK.initSDK(context);
	}
}
