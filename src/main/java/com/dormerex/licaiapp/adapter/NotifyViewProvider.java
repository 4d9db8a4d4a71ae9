/*
 * Supplies the view type for Notify items in a multitype RecyclerView adapter. It inflates
 * item_notify and fills it with the poster's circular avatar, name, date and read state, either a
 * like line or the reply text, and a summary of the thread. The listener given to the constructor
 * is handed to the holder on every bind, and the tapped Notify reaches it through the row layout's
 * tag, which bindView sets.
 */
package com.dormerex.licaiapp.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dormerex.licaiapp.R;
import com.dormerex.licaiapp.model.Notify;
import com.dormerex.licaiapp.utils.GlideCircleTransform;
import com.bumptech.glide.Glide;

import me.drakeet.multitype.ItemViewProvider;

public class NotifyViewProvider extends ItemViewProvider<Notify, NotifyViewProvider.ViewHolder> {

    private OnItemClickListener onItemClickListener;

    public interface OnItemClickListener {

        void onClick(View view, Notify notify, int position);
    }

    public NotifyViewProvider(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;

    }

    @NonNull
    @Override
    protected ViewHolder onCreateViewHolder(@NonNull LayoutInflater inflater, @NonNull ViewGroup parent) {
        View root = inflater.inflate(R.layout.item_notify, parent, false);
        return new ViewHolder(root);
    }

    /**
     * The displayed name prefers the post nickname, then a non-empty author, then the fixed
     * newbie-user label; for example, a null nickname with author "" shows that label.
     */
    @Override
    protected void onBindViewHolder(@NonNull ViewHolder holder, @NonNull Notify notify) {

        Context context = holder.iv_head.getContext();
        Glide.with(context).load(notify.getPost().getAvatar()).
                bitmapTransform(new GlideCircleTransform(context)).
                into(holder.iv_head);
        if (notify.getPost().getNickname() != null) {
            holder.tv_who.setText(notify.getPost().getNickname());
        } else {
            if (!notify.getPost().getAuthor().equals("")) {
                holder.tv_who.setText(notify.getPost().getAuthor());
            } else {
                holder.tv_who.setText("新手用户");
            }
        }
        holder.tv_date.setText(notify.getPost().getDateline());
        // The tag and the listener are set again on every bind, so a recycled holder always
        // reports its current Notify.
        holder.bindView(notify);
        holder.setOnItemClickListener(onItemClickListener);

        // Status "2" gets the read text with the read_shap background, and "1" gets the unread
        // text with unread_shape. Other values keep the holder's previous label and background.
        if (notify.getStatus().equals("2")) {
            holder.tv_read.setText("已读");
            holder.tv_read.setBackground(holder.tv_read.getContext().getResources().getDrawable(R.drawable.read_shap));
        } else if (notify.getStatus().equals("1")) {
            holder.tv_read.setText("未读");
            holder.tv_read.setBackground(holder.tv_read.getContext().getResources().getDrawable(R.drawable.unread_shape));
        }
        // For likes (type "2"), the line is built from the author only, never the nickname, and
        // falls back to the newbie-user label when the author is empty; the reply text is hidden.
        // Other types show the post message and hide the like layout.
        if (notify.getType().equals("2")) {
            String username = notify.getPost().getAuthor();
            if (username.equals("")) {
                holder.tv_priase.setText("新手用户赞了这个帖子");
            } else {
                holder.tv_priase.setText(username + "赞了这个帖子");
            }
            holder.ll_priase_layout.setVisibility(View.VISIBLE);
            holder.tv_reply_content.setVisibility(View.GONE);
        } else {
            holder.tv_reply_content.setText(notify.getPost().getMessage());
            holder.ll_priase_layout.setVisibility(View.GONE);
            holder.tv_reply_content.setVisibility(View.VISIBLE);
        }


        // With a thread image, the content text is given three lines. Without one, it is cut to
        // one line and the image view is hidden, so a recycled row never keeps an old picture.
        if (notify.getThread().getImage() != null) {
            holder.iv_image_content.setVisibility(View.VISIBLE);
            Glide.with(context).load(notify.getThread().getImage().getAttachment()).
                    into(holder.iv_image_content);
            holder.tv_content.setLines(3);
        } else {
            holder.tv_content.setLines(1);
            holder.iv_image_content.setVisibility(View.GONE);
        }
        // The thread's nickname is preferred, with its author as the fallback, the same rule
        // applied to the poster's name above.
        if (notify.getThread().getNickname() != null) {
            holder.tv_user.setText(notify.getThread().getNickname());
        } else {
            holder.tv_user.setText(notify.getThread().getAuthor());
        }

        holder.tv_content.setText(notify.getThread().getMessage());


    }

    /**
     * Caches the child views of item_notify and forwards taps on ll_all to the listener that the
     * provider sets on each bind.
     */
    static class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        private TextView tv_who;//用户名
        private TextView tv_content;//提示内容
        private TextView tv_priase;//点赞内容
        private TextView tv_user;
        private ImageView iv_head;
        private ImageView iv_image_content;
        private TextView tv_date;
        private TextView tv_reply_content;//回复内容
        private LinearLayout ll_priase_layout;
        private LinearLayout ll_all;
        private TextView tv_read;
        private OnItemClickListener onItemClickListener;


        ViewHolder(View itemView) {
            super(itemView);
            tv_who = (TextView) itemView.findViewById(R.id.tv_who);
            tv_content = (TextView) itemView.findViewById(R.id.tv_content);
            tv_priase = (TextView) itemView.findViewById(R.id.tv_priase);
            tv_user = (TextView) itemView.findViewById(R.id.tv_user);
            iv_head = (ImageView) itemView.findViewById(R.id.iv_head);
            iv_image_content = (ImageView) itemView.findViewById(R.id.iv_image_content);
            tv_date = (TextView) itemView.findViewById(R.id.tv_date);
            tv_reply_content = (TextView) itemView.findViewById(R.id.tv_reply_content);
            ll_priase_layout = (LinearLayout) itemView.findViewById(R.id.ll_priase_layout);
            ll_all = (LinearLayout) itemView.findViewById(R.id.ll_all);
            ll_all.setOnClickListener(this);
            tv_read = (TextView) itemView.findViewById(R.id.tv_read);
        }

        protected void bindView(Notify notify) {
            ll_all.setTag(notify);
        }


        protected void setOnItemClickListener(OnItemClickListener onItemClickListener) {
            this.onItemClickListener = onItemClickListener;

        }

        /**
         * Reads the Notify that bindView stored in the clicked view's tag; this works because only
         * ll_all uses this holder as its click listener. The holder's current layout position is
         * passed along with it.
         */
        @Override
        public void onClick(View v) {

            onItemClickListener.onClick(v, (Notify) v.getTag(), getLayoutPosition());
        }
    }
}
