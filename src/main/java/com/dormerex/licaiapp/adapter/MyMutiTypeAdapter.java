/*
 * Extends MultiTypeAdapter, forwarding every constructor to it. Only the list-only constructor and
 * setItem keep the adapter's own items reference; setItem just swaps that field and triggers no
 * change notification.
 */
package com.dormerex.licaiapp.adapter;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import java.util.List;

import me.drakeet.multitype.FlatTypeAdapter;
import me.drakeet.multitype.MultiTypeAdapter;
import me.drakeet.multitype.TypePool;

public class MyMutiTypeAdapter extends MultiTypeAdapter {

    private List<Object> items;

    public MyMutiTypeAdapter(@NonNull List<Object> items) {
        super(items);
        this.items = items;
    }

    public void setItem(List<Object> items) {
        this.items = items;
    }

    /**
     * This and the remaining constructors leave the items field null until setItem is called.
     */
    public MyMutiTypeAdapter(@NonNull List<? extends Object> items, int initialCapacity) {
        super(items, initialCapacity);
    }

    public MyMutiTypeAdapter(@NonNull List<? extends Object> items, TypePool pool) {
        super(items, pool);
    }

    public MyMutiTypeAdapter(@NonNull List<? extends Object> items, @NonNull TypePool delegate, @Nullable FlatTypeAdapter providedFlatTypeAdapter) {
        super(items, delegate, providedFlatTypeAdapter);
    }
}
