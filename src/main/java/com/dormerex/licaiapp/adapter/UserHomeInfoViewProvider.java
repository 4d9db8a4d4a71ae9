/*
 * Binds a UserHomeInfo into a list row of a multitype list by showing the user's image as a circle
 * through Glide with GlideCircleTransform, the username, and the date in the settle-time text
 * view.
 */
package com.dormerex.licaiapp.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.dormerex.licaiapp.R;
import com.dormerex.licaiapp.model.UserHomeInfo;
import com.dormerex.licaiapp.utils.GlideCircleTransform;
import com.bumptech.glide.Glide;

import me.drakeet.multitype.ItemViewProvider;

public class UserHomeInfoViewProvider extends ItemViewProvider<UserHomeInfo, UserHomeInfoViewProvider.ViewHolder> {


    @Override
    @NonNull
    protected ViewHolder onCreateViewHolder(@NonNull LayoutInflater inflater, @NonNull ViewGroup parent) {
        // attachToRoot is false because RecyclerView attaches the row itself.
        View root = inflater.inflate(R.layout.item_user_home_info, parent, false);
        return new ViewHolder(root);
    }

    @Override
    protected void onBindViewHolder(@NonNull ViewHolder holder, @NonNull UserHomeInfo userHomeInfo) {
        // Glide is tied to the avatar view's context, and the same context builds the circle
        // transform.
        Context context = holder.iv_user.getContext();
        Glide.with(context).load(userHomeInfo.getUserImage()).transform(new GlideCircleTransform(context)).into(holder.iv_user);
        holder.tv_username.setText(userHomeInfo.getUsername());
        holder.tv_settle_time.setText(userHomeInfo.getDate());
    }

    /**
     * Finds the three views once per row so each bind only sets their content.
     */
    static class ViewHolder extends RecyclerView.ViewHolder {
        private ImageView iv_user;
        private TextView tv_username;
        private TextView tv_settle_time;

        ViewHolder(View itemView) {
            super(itemView);
            iv_user = (ImageView) itemView.findViewById(R.id.iv_user);
            tv_username = (TextView) itemView.findViewById(R.id.tv_username);
            tv_settle_time = (TextView) itemView.findViewById(R.id.tv_settle_time);

        }
    }
}
