package me.drakeet.multitype;

import android.support.annotation.NonNull;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for MultiType's TypePool, written for this project: the registry of item classes and
 * their providers. The index of a class in the pool is the view type of its rows.
 */
public class TypePool {

    private final List<Class<?>> contents;
    private final List<ItemViewProvider> providers;

    public TypePool() {
        this.contents = new ArrayList<>();
        this.providers = new ArrayList<>();
    }

    public TypePool(int initialCapacity) {
        this.contents = new ArrayList<>(initialCapacity);
        this.providers = new ArrayList<>(initialCapacity);
    }

    /**
     * Registers the provider for the class; registering a class again replaces its provider.
     */
    public void register(@NonNull Class<?> clazz, @NonNull ItemViewProvider provider) {
        int index = contents.indexOf(clazz);
        if (index >= 0) {
            providers.set(index, provider);
        } else {
            contents.add(clazz);
            providers.add(provider);
        }
    }

    /**
     * The index of the class itself, else of the first registered class it extends; -1 if none.
     */
    public int indexOf(@NonNull Class<?> clazz) {
        int index = contents.indexOf(clazz);
        if (index >= 0) {
            return index;
        }
        for (int i = 0; i < contents.size(); i++) {
            if (contents.get(i).isAssignableFrom(clazz)) {
                return i;
            }
        }
        return -1;
    }

    @NonNull
    public ItemViewProvider getProviderByIndex(int index) {
        return providers.get(index);
    }
}
