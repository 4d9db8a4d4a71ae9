/*
 * Each display call stores a fresh token for its view in a weak map, and a background result is
 * delivered only if that token is still the latest, while decoded images are cached in memory up
 * to an eighth of the heap, measured in bitmap bytes.
 */
package com.lidroid.xutils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;
import android.util.LruCache;
import android.view.View;
import android.widget.ImageView;

import com.lidroid.xutils.bitmap.BitmapDisplayConfig;
import com.lidroid.xutils.bitmap.callback.BitmapLoadCallBack;
import com.lidroid.xutils.bitmap.callback.BitmapLoadFrom;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Stand-in for xUtils' BitmapUtils, written for this project: display() loads an image from an http(s) URL or a
 * local file path on a background thread, keeps it in a memory cache, and on the main thread sets it into the
 * view (ImageView image, else background) or hands it to the BitmapLoadCallBack. Only the latest request made for
 * a view is delivered, so a recycled list row never gets the picture of an earlier position.
 */
public class BitmapUtils {
    private static final String TAG = "BitmapUtils";
    private static final ExecutorService EXECUTOR = Executors.newFixedThreadPool(3, r -> {
        Thread thread = new Thread(r, "xUtils-bitmap");
        thread.setDaemon(true);
        return thread;
    });
    private static final LruCache<String, Bitmap> CACHE =
            new LruCache<String, Bitmap>((int) Math.min(Runtime.getRuntime().maxMemory() / 8, Integer.MAX_VALUE)) {
                @Override
                protected int sizeOf(String key, Bitmap value) {
                    return value.getByteCount();
                }
            };
    /** The latest request per view; touched on the main thread only. */
    private static final Map<View, Object> PENDING = new WeakHashMap<View, Object>();
    private static final BitmapDisplayConfig CONFIG = new BitmapDisplayConfig();

    /**
     * The context is ignored in this stub, so nothing is cached on disk, unlike xUtils, which
     * keeps a disk cache under the app's cache directory.
     */
    public BitmapUtils(Context context) {
    }

    public <T extends View> void display(T container, String uri) {
        display(container, uri, null);
    }

    public <T extends View> void display(final T container, final String uri, final BitmapLoadCallBack<T> callBack) {
        final Object request = new Object();
        PENDING.put(container, request);
        if (TextUtils.isEmpty(uri)) {
            PENDING.remove(container);
            if (callBack != null) callBack.onLoadFailed(container, uri, null);
            else setBitmap(container, null);
            return;
        }
        Bitmap cached = CACHE.get(uri);
        if (cached != null) {
            PENDING.remove(container);
            if (callBack != null) callBack.onLoadCompleted(container, uri, cached, CONFIG, BitmapLoadFrom.MEMORY_CACHE);
            else setBitmap(container, cached);
            return;
        }
        if (callBack == null) setBitmap(container, null);
        final Handler main = new Handler(Looper.getMainLooper());
        EXECUTOR.execute(() -> {
            Bitmap loaded = null;
            try {
                loaded = load(uri);
            } catch (Exception e) {
                Log.w(TAG, "cannot load " + uri, e);
            }
            final Bitmap bitmap = loaded;
            main.post(() -> {
                if (PENDING.get(container) != request) return;
                PENDING.remove(container);
                if (bitmap == null) {
                    if (callBack != null) callBack.onLoadFailed(container, uri, null);
                    return;
                }
                CACHE.put(uri, bitmap);
                if (callBack != null) callBack.onLoadCompleted(container, uri, bitmap, CONFIG, BitmapLoadFrom.URI);
                else setBitmap(container, bitmap);
            });
        });
    }

    private static Bitmap load(String uri) throws IOException {
        if (!uri.startsWith("http://") && !uri.startsWith("https://")) {
            return BitmapFactory.decodeFile(uri);
        }
        HttpURLConnection conn = (HttpURLConnection) new URL(uri).openConnection();
        conn.setConnectTimeout(15 * 1000);
        conn.setReadTimeout(15 * 1000);
        if (conn.getResponseCode() >= 300) {
            conn.disconnect();
            return null;
        }
        try (InputStream in = conn.getInputStream()) {
            return BitmapFactory.decodeStream(in);
        }
    }

    private static void setBitmap(View container, Bitmap bitmap) {
        if (container instanceof ImageView) {
            if (bitmap == null) ((ImageView) container).setImageDrawable(null);
            else ((ImageView) container).setImageBitmap(bitmap);
        } else {
            container.setBackground(bitmap == null ? null : new BitmapDrawable(container.getResources(), bitmap));
        }
    }
}
