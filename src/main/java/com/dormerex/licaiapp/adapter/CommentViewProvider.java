/*
 * An item provider for the MultiType library. onCreateViewHolder inflates the row and finds its
 * four views once in ViewHolder. onBindViewHolder fills them from a Comment each time the row is
 * bound.
 */
package com.dormerex.licaiapp.adapter;

import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.dormerex.licaiapp.R;
import com.dormerex.licaiapp.model.Comment;

import me.drakeet.multitype.ItemViewProvider;

/**
 * Multitype provider for one news comment row (list_comment_item): avatar, author, date and
 * message, as the comment list of CommentDetailsActivity shows them.
 */
public class CommentViewProvider extends ItemViewProvider<Comment, CommentViewProvider.ViewHolder> {

    @NonNull
    @Override
    protected ViewHolder onCreateViewHolder(@NonNull LayoutInflater inflater, @NonNull ViewGroup parent) {
        View root = inflater.inflate(R.layout.list_comment_item, parent, false);
        return new ViewHolder(root);
    }

    @Override
    protected void onBindViewHolder(@NonNull ViewHolder holder, @NonNull Comment comment) {
        // All four views are set on each bind, so nothing from a previous comment stays in a
        // reused row.
        holder.author_name.setText(comment.getAuthor());
        holder.author_time.setText(comment.getDate());
        holder.content.setText(comment.getMessage());
        // Glide loads the avatar into the image view. Taking the context from the view means the
        // provider needs no context of its own.
        Glide.with(holder.author_image.getContext()).load(comment.getAvatar()).into(holder.author_image);
    }

    /**
     * Keeps the views found once at creation, so binding does no lookups.
     */
    static class ViewHolder extends RecyclerView.ViewHolder {

        private ImageView author_image;
        private TextView author_name;
        private TextView author_time;
        private TextView content;

        ViewHolder(View itemView) {
            super(itemView);
            author_image = (ImageView) itemView.findViewById(R.id.author_image);
            author_name = (TextView) itemView.findViewById(R.id.author_name);
            author_time = (TextView) itemView.findViewById(R.id.author_time);
            content = (TextView) itemView.findViewById(R.id.content);
        }
    }
}
