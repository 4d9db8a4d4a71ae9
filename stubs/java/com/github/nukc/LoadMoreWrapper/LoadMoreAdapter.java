package com.github.nukc.LoadMoreWrapper;

import android.support.annotation.LayoutRes;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * Stand-in for nukc's LoadMoreAdapter, written for this project: shows the wrapped adapter's rows
 * followed by one footer row, and forwards the wrapped adapter's change notifications.
 *
 * Loading more is asked for by the user: when a scroll of the RecyclerView comes to rest with the
 * footer on screen and the wrapped adapter has rows, the listener's onLoadMore is called once; it
 * is not called again until the wrapped adapter reports a change (notifyDataSetChanged, the loaded
 * rows).
 */
public class LoadMoreAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private static final int TYPE_FOOTER = Integer.MAX_VALUE - 1;

    public interface OnLoadMoreListener {
        void onLoadMore(Enabled enabled);
    }

    /** Handed to onLoadMore; the app's listener uses none of it. */
    public class Enabled {
    }

    private final RecyclerView.Adapter adapter;
    private final Enabled enabled = new Enabled();
    private int footerResId;
    private OnLoadMoreListener listener;
    private boolean loading;

    /**
     * Only onChanged is handled. Item-range notifications from the wrapped adapter are not
     * forwarded and do not clear loading, unlike the library's adapter, which forwards them.
     */
    private final RecyclerView.AdapterDataObserver observer = new RecyclerView.AdapterDataObserver() {
        @Override
        public void onChanged() {
            loading = false;
            notifyDataSetChanged();
        }
    };

    private final RecyclerView.OnScrollListener scrollListener = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            if (newState != RecyclerView.SCROLL_STATE_IDLE || loading || listener == null
                    || adapter.getItemCount() == 0) {
                return;
            }
            RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
            if (layoutManager != null && layoutManager.findViewByPosition(adapter.getItemCount()) != null) {
                loading = true;
                listener.onLoadMore(enabled);
            }
        }
    };

    public LoadMoreAdapter(RecyclerView.Adapter adapter) {
        this.adapter = adapter;
        adapter.registerAdapterDataObserver(observer);
    }

    public void setFooterView(@LayoutRes int resId) {
        footerResId = resId;
    }

    public void setLoadMoreListener(OnLoadMoreListener listener) {
        this.listener = listener;
    }

    @Override
    public int getItemCount() {
        return adapter.getItemCount() + 1;
    }

    @Override
    public int getItemViewType(int position) {
        if (position == adapter.getItemCount()) {
            return TYPE_FOOTER;
        }
        return adapter.getItemViewType(position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == TYPE_FOOTER) {
            View footer = LayoutInflater.from(parent.getContext()).inflate(footerResId, parent, false);
            return new FooterHolder(footer);
        }
        return adapter.onCreateViewHolder(parent, viewType);
    }

    @SuppressWarnings("unchecked")
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof FooterHolder) {
            return;
        }
        adapter.onBindViewHolder(holder, position);
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        recyclerView.addOnScrollListener(scrollListener);
    }

    @Override
    public void onDetachedFromRecyclerView(RecyclerView recyclerView) {
        recyclerView.removeOnScrollListener(scrollListener);
    }

    private static class FooterHolder extends RecyclerView.ViewHolder {
        FooterHolder(View itemView) {
            super(itemView);
        }
    }
}
