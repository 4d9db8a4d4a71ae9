/*
 * Backs a list of three fixed rows, each inflated from the same layout that holds three
 * alternative sections. getView shows only the section matching the row position and writes the
 * first entry of the function array into the name field. Inflated rows are reused through a
 * ViewHolder stored as the view's tag.
 */
package com.dormerex.licaiapp.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dormerex.licaiapp.R;

public class FunctionListAdapter extends BaseAdapter {

    private LayoutInflater mInflater;
    private Context mContext;
    private String[] function;

    public FunctionListAdapter(Context context, String[] function) {
        mContext = context;
        mInflater = LayoutInflater.from(context);
        this.function = function;


    }

    @Override
    public int getCount() {
        // The row count is fixed at three whatever the array length, matching the three positions
        // getView handles.
        return 3 ;
    }

    @Override
    public Object getItem(int i) {
        return null;
    }

    @Override
    public long getItemId(int i) {
        return 0;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        ViewHolder holder;

        // Every row takes its name from index 0, so the array must hold at least one element or
        // this throws ArrayIndexOutOfBoundsException.
        String functionName = function[0];

        if (view == null) {
            view = mInflater.inflate(R.layout.expandable_list_item,
                    null);
            holder = new ViewHolder();
            holder.item = (RelativeLayout) view.findViewById(R.id.item);
            holder.nameTextView = (TextView) view.findViewById(R.id.fun_name);
            holder.photoImageView = (ImageView) view.findViewById(R.id.collection);
            holder.moreButton = (ImageView) view.findViewById(R.id.expandable_toggle_button);
            holder.eft = (RelativeLayout) view.findViewById(R.id.eft);
            holder.calendar = (RelativeLayout) view.findViewById(R.id.calendar);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }
        // All three sections are hidden first because a recycled row may still show the section of
        // its previous position; then exactly one is revealed.
        holder.item.setVisibility(View.GONE);
        holder.eft.setVisibility(View.GONE);
        holder.calendar.setVisibility(View.GONE);
        if (position == 0) {
            holder.item.setVisibility(View.VISIBLE);
        } else if (position == 1) {
            holder.eft.setVisibility(View.VISIBLE);
        } else if (position == 2) {
            holder.calendar.setVisibility(View.VISIBLE);
        }
        holder.nameTextView.setText(functionName);
        return view;
    }

    /**
     * Caches the child lookups so a recycled row skips findViewById.
     */
    private class ViewHolder{
        public RelativeLayout item;
        public ImageView moreButton;
        public TextView nameTextView;
        public ImageView photoImageView;
        public RelativeLayout eft;
        public RelativeLayout calendar;
    }



}
