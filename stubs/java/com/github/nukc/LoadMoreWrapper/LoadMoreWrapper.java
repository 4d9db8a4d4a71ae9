package com.github.nukc.LoadMoreWrapper;

import android.support.annotation.LayoutRes;
import android.support.v7.widget.RecyclerView;

/**
 * Stand-in for nukc's LoadMoreWrapper, written for this project: builds a LoadMoreAdapter around
 * a RecyclerView adapter and puts it on the RecyclerView in place of that adapter.
 *
 * LoadMoreWrapper.with(adapter).setFooterView(layout).setShowNoMoreEnabled(true)
 *         .setListener(listener).into(recyclerView);
 */
public class LoadMoreWrapper {

    private final LoadMoreAdapter loadMoreAdapter;

    private LoadMoreWrapper(RecyclerView.Adapter adapter) {
        loadMoreAdapter = new LoadMoreAdapter(adapter);
    }

    public static LoadMoreWrapper with(RecyclerView.Adapter adapter) {
        return new LoadMoreWrapper(adapter);
    }

    /** The layout of the row shown below the items while more can be loaded. */
    public LoadMoreWrapper setFooterView(@LayoutRes int resId) {
        loadMoreAdapter.setFooterView(resId);
        return this;
    }

    /**
     * Whether a "没有更多了" row replaces the footer once load-more has been switched off; nothing
     * here switches it off, so the row never shows and the setting is not kept.
     */
    public LoadMoreWrapper setShowNoMoreEnabled(boolean enabled) {
        return this;
    }

    public LoadMoreWrapper setListener(LoadMoreAdapter.OnLoadMoreListener listener) {
        loadMoreAdapter.setLoadMoreListener(listener);
        return this;
    }

    public void into(RecyclerView recyclerView) {
        recyclerView.setAdapter(loadMoreAdapter);
    }
}
