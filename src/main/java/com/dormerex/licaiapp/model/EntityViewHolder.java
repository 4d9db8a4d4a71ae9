package com.dormerex.licaiapp.model;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.dormerex.licaiapp.utils.AlbumUtils;
import com.dormerex.licaiapp.utils.BitmapCache;

/**
 * Row holder of adapter.AdapterCommon: inflates the row once, keeps it as the row's tag and
 * caches the views looked up in it.
 */
public class EntityViewHolder {
	private static final int THUMB_SIZE = 150;

	private final View mConvertView;
	private final SparseArray<View> mViews = new SparseArray<View>();

	private EntityViewHolder(Context context, ViewGroup parent, int layoutId) {
		mConvertView = LayoutInflater.from(context).inflate(layoutId, parent, false);
		// The holder is stored as the row's tag so get() finds it again when the row is recycled.
		mConvertView.setTag(this);
	}

	/** The holder of convertView, or a new one with a freshly inflated row if convertView is null. */
	public static EntityViewHolder get(Context context, View convertView, ViewGroup parent, int layoutId) {
		if (convertView == null) {
			return new EntityViewHolder(context, parent, layoutId);
		}
		// Every convertView must come from this class, because any other tag makes this cast fail.
		return (EntityViewHolder) convertView.getTag();
	}

	public View getConvertView() {
		return mConvertView;
	}

	public View getView(int viewId) {
		View view = mViews.get(viewId);
		if (view == null) {
			view = mConvertView.findViewById(viewId);
			mViews.put(viewId, view);
		}
		return view;
	}

	public void setImageResource(int viewId, int resId) {
		ImageView view = (ImageView) getView(viewId);
		view.setImageResource(resId);
	}

	/**
	 * Shows a thumbnail of the local image file at path. It is decoded off the main thread and set
	 * only if the view still shows the same path when it is ready (rows are recycled).
	 */
	public void setImageByUrl(final int viewId, final String path) {
		final ImageView view = (ImageView) getView(viewId);
		// This per-view tag records the latest path asked for. It is checked before the decoded
		// bitmap is set.
		view.setTag(viewId, path);
		Bitmap cached = BitmapCache.getBitmapCache(path);
		// On a cache hit the bitmap is shown at once and nothing is decoded.
		if (cached != null) {
			view.setImageBitmap(cached);
			return;
		}
		AsyncTask.THREAD_POOL_EXECUTOR.execute(new Runnable() {
			@Override
			public void run() {
				// The 150x150 thumbnail is decoded on a pool thread, so the main thread never
				// waits on file reads.
				final Bitmap bitmap = AlbumUtils.getImageThumbnail(path, THUMB_SIZE, THUMB_SIZE);
				if (bitmap == null) {
					return;
				}
				// Cached before the view check, so other rows with this path can reuse it even if
				// this row moved on.
				BitmapCache.putBitmapCache(path, bitmap);
				new Handler(Looper.getMainLooper()).post(new Runnable() {
					@Override
					public void run() {
						// A recycled row may now show another path, and then this bitmap is
						// dropped.
						if (path.equals(view.getTag(viewId))) {
							view.setImageBitmap(bitmap);
						}
					}
				});
			}
		});
	}
}
