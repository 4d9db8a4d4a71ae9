/*
 * Multitype item provider that shows one circle reply per RecyclerView row: author name (nickname,
 * else author), circular avatar loaded with Glide, dateline text and the message, with the
 * replied-to name coloured. Binding stores the reply as tags on the row and the avatar. The
 * holder's shared click handler reads those tags back and reports row taps and avatar taps to the
 * two listeners given to the constructor.
 */
package com.dormerex.licaiapp.adapter;

import android.graphics.Color;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dormerex.licaiapp.R;
import com.dormerex.licaiapp.model.UserCenterCircleReply;
import com.dormerex.licaiapp.utils.GlideCircleTransform;
import com.bumptech.glide.Glide;

import me.drakeet.multitype.ItemViewProvider;

/**
 * 圈子评论adapter
 */

public class UserCenterCircleReplyViewProvider extends ItemViewProvider<UserCenterCircleReply, UserCenterCircleReplyViewProvider.ViewHolder> {
    /**
     * Passed to each holder on every bind; they receive row taps and avatar taps respectively.
     */
    private OnItemClickListener onItemClickListener;
    private OnHeadClickListener onHeadClickListener;

    public UserCenterCircleReplyViewProvider(OnItemClickListener onItemClickListener, OnHeadClickListener onHeadClickListener) {
        this.onItemClickListener = onItemClickListener;
        this.onHeadClickListener = onHeadClickListener;
    }

    @NonNull
    @Override
    protected ViewHolder onCreateViewHolder(@NonNull LayoutInflater layoutInflater, @NonNull ViewGroup parent) {
        // Inflated with attachToRoot false so RecyclerView adds the row itself.
        View root = layoutInflater.inflate(R.layout.item_circle_detail1, parent, false);
        return new ViewHolder(root);
    }

    @Override
    protected void onBindViewHolder(@NonNull ViewHolder holder, @NonNull UserCenterCircleReply reply) {
        // Re-tags the recycled holder with this reply so a later click reports the item now shown.
        holder.bindView(reply);
        holder.setOnItemClickListener(onItemClickListener, onHeadClickListener);
        if(!TextUtils.isEmpty(reply.getNickname())){
            holder.tv_create.setText(reply.getNickname());
        }else{
            holder.tv_create.setText(reply.getAuthor());
        }

        Glide.with(holder.iv_head.getContext()).load(reply.getAvatar())
                .bitmapTransform(new GlideCircleTransform(holder.iv_head.getContext()))
                .into(holder.iv_head);
        holder.tv_time.setText(reply.getDateline());
        String replyer = null;
        if(reply.getPost_author()!=null){
            replyer = reply.getPost_author().getNickname();
        }
        String content = reply.getMessage();
        // "回复" is two characters, so the span from 2 to replyer.length()+3 covers the name and
        // colon, e.g. replyer "Ann" colours indices 2 to 5, "Ann:".
        if (!TextUtils.isEmpty(replyer)) {
            String temp = "回复" + replyer + ":" + content;
            SpannableString ss = new SpannableString(temp);
            ss.setSpan(new ForegroundColorSpan(Color.rgb(79, 138, 216)), 2, replyer.length() + 3, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            holder.tv_content.setText(ss);
        } else {
            // Without a replied-to name the message is shown plainly, with no prefix or colour.
            holder.tv_content.setText(content);
        }

    }

    static class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private OnItemClickListener onItemClickListener;
        private OnHeadClickListener onHeadClickListener;
        private ImageView iv_head;
        private TextView tv_content;
        private TextView tv_time;
        private TextView tv_create;
        private RelativeLayout layout;

        /**
         * The root view is cast to RelativeLayout; the root and the avatar both route their clicks
         * to onClick.
         */
        ViewHolder(View itemView) {
            super(itemView);
            this.layout = (RelativeLayout) itemView;
            layout.setOnClickListener(this);
            iv_head = (ImageView) itemView.findViewById(R.id.iv_ex_photo_detail_adapter);
            tv_content = (TextView) itemView.findViewById(R.id.tv_ex_content_detail_adapter);
            tv_create = (TextView) itemView.findViewById(R.id.tv_ex_user_detail_adapter);
            tv_time = (TextView) itemView.findViewById(R.id.tv_ex_time_detail_adapter);
            iv_head.setOnClickListener(this);
        }

        public void bindView(UserCenterCircleReply circleInfo) {
            itemView.setTag(circleInfo);
            iv_head.setTag(iv_head.getId(), circleInfo);
        }

        public void setOnItemClickListener(OnItemClickListener onItemClickListener, OnHeadClickListener onHeadClickListener) {
            this.onItemClickListener = onItemClickListener;
            this.onHeadClickListener = onHeadClickListener;
        }

        @Override
        public void onClick(View view) {
            // Dispatches by view id. A root whose id is rl_item reports its reply tag and current
            // layout position. The avatar reads its reply from the tag keyed by its own id.
            switch (view.getId()) {
                case R.id.rl_item:
                    onItemClickListener.onItemClickListen(view, (UserCenterCircleReply) view.getTag(), getLayoutPosition());
                    break;
                case R.id.iv_ex_photo_detail_adapter:
                    onHeadClickListener.onHeadClickListener(view, (UserCenterCircleReply) view.getTag(view.getId()));
                    break;
            }
        }
    }

    /**
     * Receives row taps with the bound reply and the holder's layout position.
     */
    public interface OnItemClickListener {
        void onItemClickListen(View view, UserCenterCircleReply circleInfo, int position);
    }

    /**
     * Receives avatar taps with the reply bound to that row.
     */
    public interface OnHeadClickListener {
        void onHeadClickListener(View view, UserCenterCircleReply circleInfo);
    }
}
