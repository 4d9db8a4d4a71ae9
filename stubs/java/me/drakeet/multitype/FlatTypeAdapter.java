package me.drakeet.multitype;

import android.support.annotation.NonNull;

/**
 * Stand-in for MultiType's FlatTypeAdapter, written for this project: lets a MultiTypeAdapter
 * show an item through the provider of another class, e.g. a wrapper through the provider of
 * what it wraps. onFlattenClass picks the class whose provider is used; onFlattenItem gives the
 * object that provider binds.
 */
public interface FlatTypeAdapter {

    @NonNull
    Class onFlattenClass(@NonNull Object item);

    @NonNull
    Object onFlattenItem(@NonNull Object item);
}
