/*
 * The item is a Footer marker. The provider only inflates the row, and its holder keeps no views
 * because nothing changes per item.
 */
package com.dormerex.licaiapp.adapter;

import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dormerex.licaiapp.R;

import me.drakeet.multitype.ItemViewProvider;

/**
 * Multitype provider for the "loading more" row (recycler_footer) at the end of a list; it binds
 * nothing.
 */
public class FooterViewProvider extends ItemViewProvider<Footer, FooterViewProvider.ViewHolder> {

    @NonNull
    @Override
    protected ViewHolder onCreateViewHolder(@NonNull LayoutInflater inflater, @NonNull ViewGroup parent) {
        View root = inflater.inflate(R.layout.recycler_footer, parent, false);
        return new ViewHolder(root);
    }

    /**
     * Left empty: the footer shows the same inflated content every time.
     */
    @Override
    protected void onBindViewHolder(@NonNull ViewHolder holder, @NonNull Footer footer) {
    }

    static class ViewHolder extends RecyclerView.ViewHolder {

        ViewHolder(View itemView) {
            super(itemView);
        }
    }
}
