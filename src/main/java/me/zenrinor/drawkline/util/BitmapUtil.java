/*
 * Snapshots a view into a new Bitmap by copying its drawing cache, which is switched on for the
 * capture and always switched off afterwards, even if it was on before.
 */
package me.zenrinor.drawkline.util;

import android.graphics.Bitmap;
import android.view.View;

public class BitmapUtil {

    public static Bitmap getBitmapFromView(View viewKline) {
        if (viewKline != null && !viewKline.isDrawingCacheEnabled())
            viewKline.setDrawingCacheEnabled(true);

        Bitmap bmp = Bitmap.createBitmap(viewKline.getDrawingCache());
        if (viewKline.isDrawingCacheEnabled())
            viewKline.setDrawingCacheEnabled(false);
        return bmp;
    }
}
