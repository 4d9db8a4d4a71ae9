package com.dormerex.licaiapp.listener;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import com.dormerex.licaiapp.R;
import com.lidroid.xutils.bitmap.BitmapDisplayConfig;
import com.lidroid.xutils.bitmap.callback.BitmapLoadCallBack;
import com.lidroid.xutils.bitmap.callback.BitmapLoadFrom;

/**
 * Shows a placeholder in the view until the image is loaded, then the image; on failure the
 * failure drawable, or the placeholder when there is none.
 */
public class MyBitmapLoadCallBack extends BitmapLoadCallBack<ImageView> {

	/**
	 * The placeholder is set at construction, so create this callback just before starting the
	 * load.
	 */
	public MyBitmapLoadCallBack(ImageView imageView) {
		// A recycled list row must not keep showing the previous row's image while loading.
		imageView.setImageResource(R.mipmap.pic_zhanwei);
	}

	@Override
	public void onLoadCompleted(ImageView container, String uri, Bitmap bitmap,
			BitmapDisplayConfig config, BitmapLoadFrom from) {
		// The loaded bitmap replaces the placeholder set in the constructor.
		container.setImageBitmap(bitmap);
	}

	@Override
	public void onLoadFailed(ImageView container, String uri, Drawable drawable) {
		// When there is no failure drawable, the placeholder is set again, so a failed load never
		// leaves the view empty.
		if (drawable != null) {
			container.setImageDrawable(drawable);
		} else {
			container.setImageResource(R.mipmap.pic_zhanwei);
		}
	}
}
