package com.lidroid.xutils.bitmap.callback;

/** Stand-in for xUtils' BitmapLoadFrom, written for this project: where BitmapUtils got the bitmap from. */
public enum BitmapLoadFrom {
    /**
     * xUtils also has DISK_CACHE.
     */
    MEMORY_CACHE, URI
}
