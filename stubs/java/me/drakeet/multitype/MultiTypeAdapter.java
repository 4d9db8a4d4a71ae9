package me.drakeet.multitype;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import java.util.List;

/**
 * Stand-in for MultiType's MultiTypeAdapter, written for this project: a RecyclerView adapter over
 * a list of any objects. Each item is shown by the provider registered for its class (register);
 * the view type of a row is the index of that class in the TypePool. The list is read live, so
 * callers change it and then notify the adapter.
 */
public class MultiTypeAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    protected final List<?> items;
    protected final TypePool delegate;
    @Nullable
    protected final FlatTypeAdapter providedFlatTypeAdapter;
    private LayoutInflater inflater;

    public MultiTypeAdapter(@NonNull List<?> items) {
        this(items, new TypePool(), null);
    }

    public MultiTypeAdapter(@NonNull List<?> items, int initialCapacity) {
        this(items, new TypePool(initialCapacity), null);
    }

    public MultiTypeAdapter(@NonNull List<?> items, TypePool pool) {
        this(items, pool, null);
    }

    public MultiTypeAdapter(@NonNull List<?> items, @NonNull TypePool delegate, @Nullable FlatTypeAdapter providedFlatTypeAdapter) {
        this.items = items;
        this.delegate = delegate;
        this.providedFlatTypeAdapter = providedFlatTypeAdapter;
    }

    public <T> void register(@NonNull Class<? extends T> clazz, @NonNull ItemViewProvider<T, ?> provider) {
        delegate.register(clazz, provider);
    }

    @Override
    public int getItemViewType(int position) {
        Object item = items.get(position);
        Class<?> clazz = providedFlatTypeAdapter != null ? providedFlatTypeAdapter.onFlattenClass(item) : item.getClass();
        int index = delegate.indexOf(clazz);
        if (index < 0) {
            throw new IllegalStateException("No ItemViewProvider registered for " + clazz.getName());
        }
        return index;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (inflater == null) {
            inflater = LayoutInflater.from(parent.getContext());
        }
        return delegate.getProviderByIndex(viewType).onCreateViewHolder(inflater, parent);
    }

    @SuppressWarnings("unchecked")
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        Object item = items.get(position);
        if (providedFlatTypeAdapter != null) {
            item = providedFlatTypeAdapter.onFlattenItem(item);
        }
        delegate.getProviderByIndex(holder.getItemViewType()).onBindViewHolder(holder, item);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }
}
