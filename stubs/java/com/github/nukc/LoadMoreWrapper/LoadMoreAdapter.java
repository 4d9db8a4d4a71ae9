package com.github.nukc.LoadMoreWrapper;

import android.support.annotation.LayoutRes;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * Stand-in for nukc's LoadMoreAdapter, written for this project: shows the wrapped adapter's rows
 * followed by one footer row, and forwards the wrapped adapter's change notifications.
 *
 * Loading more is asked for by the user: when a scroll of the RecyclerView comes to rest with the
 * footer on screen and the wrapped adapter has rows, the listener's onLoadMore is called once; it
 * is not called again until the wrapped adapter reports a change (the loaded rows). The Enabled
 * passed to it switches load-more off or on; while off, the footer is replaced by a "没有更多了"
 * row if setShowNoMoreEnabled(true), else left out.
 */
public class LoadMoreAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private static final int TYPE_FOOTER = Integer.MAX_VALUE - 1;
    private static final int TYPE_NO_MORE = Integer.MAX_VALUE - 2;

    public interface OnLoadMoreListener {
        void onLoadMore(Enabled enabled);
    }

    /** Handed to onLoadMore: switches load-more off (no more pages) or back on. */
    public class Enabled {
        public void setLoadMoreEnabled(boolean enabled) {
            if (loadMoreEnabled != enabled) {
                loadMoreEnabled = enabled;
                notifyDataSetChanged();
            }
        }
    }

    private final RecyclerView.Adapter adapter;
    private final Enabled enabled = new Enabled();
    private int footerResId;
    private boolean showNoMore;
    private OnLoadMoreListener listener;
    private boolean loadMoreEnabled = true;
    private boolean loading;

    private final RecyclerView.AdapterDataObserver observer = new RecyclerView.AdapterDataObserver() {
        @Override
        public void onChanged() {
            loading = false;
            notifyDataSetChanged();
        }

        @Override
        public void onItemRangeChanged(int positionStart, int itemCount) {
            loading = false;
            notifyItemRangeChanged(positionStart, itemCount);
        }

        @Override
        public void onItemRangeChanged(int positionStart, int itemCount, Object payload) {
            loading = false;
            notifyItemRangeChanged(positionStart, itemCount, payload);
        }

        @Override
        public void onItemRangeInserted(int positionStart, int itemCount) {
            loading = false;
            notifyItemRangeInserted(positionStart, itemCount);
        }

        @Override
        public void onItemRangeRemoved(int positionStart, int itemCount) {
            loading = false;
            notifyItemRangeRemoved(positionStart, itemCount);
        }

        @Override
        public void onItemRangeMoved(int fromPosition, int toPosition, int itemCount) {
            loading = false;
            notifyItemMoved(fromPosition, toPosition);
        }
    };

    private final RecyclerView.OnScrollListener scrollListener = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            if (newState != RecyclerView.SCROLL_STATE_IDLE || !loadMoreEnabled || loading || listener == null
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

    public void setShowNoMoreEnabled(boolean enabled) {
        showNoMore = enabled;
    }

    public void setLoadMoreListener(OnLoadMoreListener listener) {
        this.listener = listener;
    }

    private boolean hasFooterRow() {
        return loadMoreEnabled || showNoMore;
    }

    @Override
    public int getItemCount() {
        return adapter.getItemCount() + (hasFooterRow() ? 1 : 0);
    }

    @Override
    public int getItemViewType(int position) {
        if (position == adapter.getItemCount()) {
            return loadMoreEnabled ? TYPE_FOOTER : TYPE_NO_MORE;
        }
        return adapter.getItemViewType(position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == TYPE_FOOTER) {
            View footer = LayoutInflater.from(parent.getContext()).inflate(footerResId, parent, false);
            return new FooterHolder(footer);
        }
        if (viewType == TYPE_NO_MORE) {
            TextView noMore = new TextView(parent.getContext());
            noMore.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
            noMore.setGravity(Gravity.CENTER);
            int padding = (int) (12 * parent.getResources().getDisplayMetrics().density + 0.5f);
            noMore.setPadding(padding, padding, padding, padding);
            noMore.setText("没有更多了");
            return new FooterHolder(noMore);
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
