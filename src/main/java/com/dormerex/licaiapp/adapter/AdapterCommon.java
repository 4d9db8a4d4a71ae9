/*
 * A generic list adapter. getView takes a row holder, possibly recycled, from EntityViewHolder,
 * passes it to convert with the item and its position, and returns the holder's root view.
 */
package com.dormerex.licaiapp.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.dormerex.licaiapp.model.EntityViewHolder;

import java.util.List;

/**
 * Base list adapter over mDatas with one item layout; subclasses fill each row in convert through
 * an EntityViewHolder that caches the row's views.
 */
public abstract class AdapterCommon<T> extends BaseAdapter {

    protected Context mContext;
    /**
     * The list is kept by reference, not copied. Changes the caller makes to it show after
     * notifyDataSetChanged.
     */
    protected List<T> mDatas;
    protected int mItemLayoutId;

    public AdapterCommon(Context context, List<T> mDatas, int itemLayoutId) {
        this.mContext = context;
        this.mDatas = mDatas;
        this.mItemLayoutId = itemLayoutId;
    }

    @Override
    public int getCount() {
        return mDatas.size();
    }

    @Override
    public T getItem(int position) {
        return mDatas.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are positions, so they change when rows are inserted or removed.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        EntityViewHolder helper = EntityViewHolder.get(mContext, convertView, parent, mItemLayoutId);
        convert(helper, getItem(position), position);
        return helper.getConvertView();
    }

    /**
     * convert must set every view of the row, since a recycled row still shows the previous item's
     * values.
     */
    public abstract void convert(EntityViewHolder helper, T item, int position);
}
