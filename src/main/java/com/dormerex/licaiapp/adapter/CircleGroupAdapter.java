/*
 * Rows come from two parallel arrays: names give the row count and text, and images give the left
 * icon for the same index. Each row is the platform simple_list_item_1 TextView and carries its
 * own click listener.
 */
package com.dormerex.licaiapp.adapter;

import android.app.Activity;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dormerex.licaiapp.CommunicatCateActivity;

/**
 * Community group list: one row per group with its icon and name. A tap opens that group's post
 * list, whose kind is the row position plus one.
 */
public class CircleGroupAdapter extends BaseAdapter {

    private Activity activity;
    private int[] images;
    /**
     * The count comes from names, so images must be at least as long as names.
     */
    private String[] names;

    public CircleGroupAdapter(Activity activity, int[] images, String[] names) {
        this.activity = activity;
        this.images = images;
        this.names = names;
    }

    @Override
    public int getCount() {
        return names.length;
    }

    @Override
    public Object getItem(int position) {
        return names[position];
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(activity).inflate(android.R.layout.simple_list_item_1, parent, false);
        }
        // The cast holds because the root of simple_list_item_1 is a TextView.
        TextView textView = (TextView) convertView;
        textView.setText(names[position]);
        textView.setCompoundDrawablesWithIntrinsicBounds(images[position], 0, 0, 0);
        // A new listener is set on every bind, so a recycled row opens the group it now shows.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(activity, CommunicatCateActivity.class);
                intent.putExtra("title", names[position]);
                // For example, the first row, at position 0, sends kind 1 with its name as the
                // title.
                intent.putExtra("kind", position + 1);
                activity.startActivity(intent);
            }
        });
        return convertView;
    }
}
