/*
 * A RecyclerView adapter over a list of strings, each shown in the platform simple_list_item_1
 * row. A tap on a row's text passes that row's string to the callback set with setOnItemClick.
 */
package com.dormerex.licaiapp.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.List;

/**
 * List of quick phrases (常用语); a tap hands the phrase to the OnItemClick callback.
 */
public class CyyRecyclerViewAdapter extends RecyclerView.Adapter<CyyRecyclerViewAdapter.CyyViewHolder> {

    private LayoutInflater inflater;
    private List<String> list;
    /**
     * Must be set before any row is tapped, because the click handler calls it directly.
     */
    private OnItemClick onItemClick;

    public CyyRecyclerViewAdapter(Context context, List<String> list) {
        this.list = list;
        inflater = LayoutInflater.from(context);
    }

    public void setOnItemClick(OnItemClick onItemClick) {
        this.onItemClick = onItemClick;
    }

    @Override
    public CyyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = inflater.inflate(android.R.layout.simple_list_item_1, parent, false);
        return new CyyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(CyyViewHolder holder, int position) {
        // Final so the listener reports the string bound here. Each bind replaces the listener, so
        // a reused holder reports its current string.
        final String string = list.get(position);
        holder.textView.setText(string);
        holder.textView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onItemClick.OnClickListener(string);
            }
        });
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    public class CyyViewHolder extends RecyclerView.ViewHolder {
        private TextView textView;

        public CyyViewHolder(View itemView) {
            super(itemView);
            // android.R.id.text1 is the text view inside simple_list_item_1.
            textView = (TextView) itemView.findViewById(android.R.id.text1);
        }
    }

    public interface OnItemClick {
        /**
         * Receives the tapped phrase itself, not its position.
         */
        void OnClickListener(String string);
    }
}
