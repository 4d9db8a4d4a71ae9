/*
 * Supplies a Bitmap on demand, given an Android Context.
 */
package com.dormerex.licaiapp.ui.smart;

import android.content.Context;
import android.graphics.Bitmap;

public interface SmartImage {
	Bitmap getBitmap(Context context);
}
