/*
 * Shows a list of Newbie items in a RecyclerView, grouping them under sticky headers built from
 * each item's head id, and opens NewbieClassDetailActivity with the tapped item. Rows and headers
 * read the same list, so items that share a head id must sit next to each other for one header to
 * cover them. The list passed to the constructor is kept by reference, so later changes to it show
 * up here once the adapter is notified.
 */
package com.dormerex.licaiapp.adapter;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dormerex.licaiapp.NewbieClassDetailActivity;
import com.dormerex.licaiapp.R;
import com.dormerex.licaiapp.model.Newbie;
import com.timehop.stickyheadersrecyclerview.StickyRecyclerHeadersAdapter;

import java.util.ArrayList;
import java.util.List;

public class NewbieClassAdapter extends RecyclerView.Adapter<NewbieClassAdapter.NewbieViewHolder>
        implements StickyRecyclerHeadersAdapter<NewbieClassAdapter.HeadsViewHolder> {
    private List<Newbie> newbies = new ArrayList<>();
    private Context context;
    private LayoutInflater layoutInflater;

    public NewbieClassAdapter(Context context, List<Newbie> newbies) {
        this.context = context;
        this.newbies = newbies;
        layoutInflater = LayoutInflater.from(context);

    }

    @Override
    public NewbieViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = layoutInflater.inflate(R.layout.newbie_item, parent, false);
        return new NewbieViewHolder(view);
    }

    /**
     * The click listener captures the position passed to this bind, so a tap opens the item that
     * was at that index when the row was bound. The item travels as a Serializable extra under the
     * key "newbie", and the detail screen must read it with that same key.
     */
    @Override
    public void onBindViewHolder(NewbieViewHolder holder, final int position) {
        holder.tv_title.setText(newbies.get(position).getName());
        holder.ll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(context, NewbieClassDetailActivity.class);
                Bundle bundle = new Bundle();
                bundle.putSerializable("newbie", newbies.get(position));
                intent.putExtras(bundle);
                context.startActivity(intent);
            }
        });
    }

    /**
     * Rows whose head ids are equal get the same id and so share one sticky header. The id is the
     * head id string's hashCode, and -1 is returned only when the list is empty.
     */
    @Override
    public long getHeaderId(int position) {
        return newbies.size() > 0 ? newbies.get(position).getHeadId().hashCode() : -1;
    }

    @Override
    public HeadsViewHolder onCreateHeaderViewHolder(ViewGroup parent) {
        View view = layoutInflater.inflate(R.layout.head_item, parent, false);
        return new HeadsViewHolder(view);
    }

    /**
     * Uses the head id of the row at the given position as the header text.
     */
    @Override
    public void onBindHeaderViewHolder(HeadsViewHolder holder, int position) {
        holder.textView.setText(newbies.get(position).getHeadId());

    }

    @Override
    public int getItemCount() {
        return newbies.size();
    }


    public class NewbieViewHolder extends RecyclerView.ViewHolder {

        private TextView tv_title;
        private LinearLayout ll;

        /**
         * The whole item view is cast to LinearLayout and used as the click target, so
         * newbie_item's root view must be a LinearLayout.
         */
        public NewbieViewHolder(View itemView) {
            super(itemView);
            tv_title = (TextView) itemView.findViewById(R.id.tv_title);
            ll = (LinearLayout) itemView;


        }
    }


    public class HeadsViewHolder extends RecyclerView.ViewHolder {

        private TextView textView;

        /**
         * The header layout's root is itself the TextView, so head_item must have a TextView as
         * its root.
         */
        public HeadsViewHolder(View itemView) {
            super(itemView);

            textView = (TextView) itemView;

        }
    }


}
