/*
 * Fetches an image off the main thread from the URL in the first argument through HeadMpaDeal and
 * makes it round, then shows it in the ImageView on the main thread.
 */
package com.dormerex.licaiapp.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.dormerex.licaiapp.ui.smart.HeadMpaDeal;

public class HeadImageLoader extends AsyncTask<String, Void, Bitmap> {

	private ImageView imageView;
	private int imageWidthAndHeight = -1 ;
	private Context mContext ;
	public HeadImageLoader(ImageView imageView) {
		this.imageView = imageView;
	}
	public HeadImageLoader(ImageView imageView, int imageWidthAndHeight ,Context context) {
		this.imageView = imageView;
		this.imageWidthAndHeight = imageWidthAndHeight ;
		this.mContext = context ;
	}
	@Override
	protected Bitmap doInBackground(String... params) {
		Bitmap tempMap = HeadMpaDeal.getHttpBitmap(params[0]);
		return HeadMpaDeal
				.toRoundBitmap(tempMap);
	}

	protected void onPostExecute(Bitmap result) {
		super.onPostExecute(result);
		if (imageView != null) {
			imageView.setImageBitmap(result);
			if(mContext != null) {
				// A context is set only by the three-argument constructor; then the view is
				// resized to 40 dp square with 7 dp of right padding.
				ViewGroup.LayoutParams params = imageView.getLayoutParams() ;
				params.height = params.width = WindowSize
						.dip2px(mContext, 40);
				imageView.setLayoutParams(params);
				imageView.setPadding(0, 0,
						WindowSize.dip2px(mContext, 7), 0);
			}
		}
	}

}
