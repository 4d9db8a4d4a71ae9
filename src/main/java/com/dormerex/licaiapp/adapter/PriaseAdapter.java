/*
 * Shows a row of praiser avatars followed by one footer cell, from a mixed list where LatestPraise
 * entries become avatar cells and a String entry becomes the footer with the total praise count.
 * The view type comes from each entry's runtime class, and creation and binding branch on the same
 * two constants. Tapping an avatar opens that user's home page.
 */
package com.dormerex.licaiapp.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.dormerex.licaiapp.R;
import com.dormerex.licaiapp.UserHomePageActivity;
import com.dormerex.licaiapp.model.LatestPraise;
import com.dormerex.licaiapp.utils.GlideCircleTransform;
import com.dormerex.licaiapp.utils.SharedPreferencesUtil;
import com.bumptech.glide.Glide;

import java.util.ArrayList;
import java.util.List;

public class PriaseAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private LayoutInflater inflater;
    private static final int TYPE_HEAD = 1;
    private static final int TYPE_FOOT = 0;
    private Context context;

    /**
     * The constructor keeps the caller's list by reference; positions here match the span lookup
     * built over the same list.
     */
    private List<Object> latestPraises = new ArrayList<>();
    /**
     * Shown as given inside the footer text; it is the full count, not the number of avatars
     * listed.
     */
    private String praiseCount;

    public PriaseAdapter(Context context, List<Object> latestPraises, String praiseCount) {
        this.latestPraises = latestPraises;
        this.praiseCount = praiseCount;
        this.context = context;
        inflater = LayoutInflater.from(context);

    }

    @Override
    public int getItemViewType(int position) {
        if (latestPraises.get(position) instanceof LatestPraise) {
            return TYPE_HEAD;
        }
        if (latestPraises.get(position) instanceof String) {
            return TYPE_FOOT;

        }
        // The base RecyclerView.Adapter returns 0 here, which equals TYPE_FOOT, so any other entry
        // type is treated as a footer.
        return super.getItemViewType(position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(final ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder = null;
        View view;
        if (viewType == TYPE_HEAD) {
            view = inflater.inflate(R.layout.item_head, parent, false);
            holder = new ViewHolder(view);

        } else if (viewType == TYPE_FOOT) {
            view = inflater.inflate(R.layout.item_more, parent, false);
            holder = new FooterView(view);
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        // The type is worked out again from the list entry, so the cast below matches the holder
        // made in onCreateViewHolder.
        if (getItemViewType(position) == TYPE_HEAD) {
            final LatestPraise latestPraise = (LatestPraise) latestPraises.get(position);
            Glide.with(this.context).load(latestPraise.getAvatar()).bitmapTransform(new
                    GlideCircleTransform(this.context)).into(((ViewHolder) viewHolder).iv_head);
            final Context context = ((ViewHolder) viewHolder).iv_head.getContext();
            // The stored uid is compared with the praiser's uid at click time, not at bind time.
            final SharedPreferencesUtil spUtil = new SharedPreferencesUtil(((ViewHolder)
                    viewHolder).iv_head.getContext());
            ((ViewHolder) viewHolder).iv_head.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Open another user's home page; tapping one's own avatar does nothing
                    if (!latestPraise.getUid().equals(spUtil.getUid())) {
                        Intent intent = new Intent(context, UserHomePageActivity.class);
                        // The uid string is parsed to an int here; a non-numeric uid throws
                        // NumberFormatException.
                        intent.putExtra("authorid", Integer.parseInt(latestPraise.getUid()));
                        context.startActivity(intent);

                    }
                }
            });

        } else if (getItemViewType(position) == TYPE_FOOT) {
            // The total count sits between a fixed prefix and suffix; for example, a count of "12"
            // gives "等12个人点赞".
            String footerText = "等" + praiseCount + "个人点赞";
            ((FooterView) viewHolder).tv_more.setText(footerText);
            ((FooterView) viewHolder).itemView.setMinimumWidth(200);
        }
    }

    @Override
    public int getItemCount() {
        // Counts the footer too: four avatars plus the marker give 5.
        return latestPraises.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        private ImageView iv_head;


        public ViewHolder(View itemView) {
            super(itemView);
            iv_head = (ImageView) itemView.findViewById(R.id.iv_head);

        }
    }

    public class FooterView extends RecyclerView.ViewHolder {
        private TextView tv_more;

        public FooterView(View itemView) {
            super(itemView);
            tv_more = (TextView) itemView.findViewById(R.id.tv_more);
        }
    }
}
