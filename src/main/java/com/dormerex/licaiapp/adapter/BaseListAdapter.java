/*
 * Shared base for list adapters: it keeps the context, an inflater built from it and the backing
 * list, and subclasses supply getView.
 */
package com.dormerex.licaiapp.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.BaseAdapter;

import java.util.List;

public abstract class BaseListAdapter<T> extends BaseAdapter {
    protected LayoutInflater m_inflater;
    protected Context m_context;
    protected List<T> m_items;

    public BaseListAdapter(Context context, List<T> items) {
        m_context = context;
        m_items = items;
        m_inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return m_items.size();
    }

    @Override
    public Object getItem(int position) {
        // Positions outside the list return null instead of throwing.
        if (position >= 0 && position < m_items.size()) {
            return m_items.get(position);
        } else {
            return null;
        }
    }

    @Override
    public long getItemId(int position) {
        // Every row reports -1, so item ids carry no meaning.
        return -1;
    }
}
