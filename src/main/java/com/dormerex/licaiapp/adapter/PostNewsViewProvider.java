/*
 * Binds one user-centre post into a list row: avatar, name, text, counts and time, an optional
 * image that opens an image viewer, a grid of recent praiser avatars, and one text line per recent
 * reply. The four callbacks given to the constructor are passed to the holder on every bind. The
 * holder tags its four clickable layouts with the bound item, so its single onClick can route by
 * view id to the matching callback. onBindViewHolder fills the plain fields first, then sets the
 * praise icon, builds the avatar grid only when there are praises, and finally rebuilds the reply
 * lines from scratch.
 */
package com.dormerex.licaiapp.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.support.annotation.NonNull;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dormerex.licaiapp.R;
import com.dormerex.licaiapp.ReplyActivity;
import com.dormerex.licaiapp.ViewPagerActivity;
import com.dormerex.licaiapp.model.CriticismDetail;
import com.dormerex.licaiapp.model.LatestPraise;
import com.dormerex.licaiapp.model.TopicImages;
import com.dormerex.licaiapp.model.UserCenterCircleReply;
import com.dormerex.licaiapp.model.UserCenterInfo;
import com.dormerex.licaiapp.utils.GlideCircleTransform;
import com.bumptech.glide.Glide;

import java.util.ArrayList;
import java.util.List;

import me.drakeet.multitype.ItemViewProvider;

public class PostNewsViewProvider extends ItemViewProvider<UserCenterInfo,
        PostNewsViewProvider.ViewHolder> {
    /**
     * Set once in the constructor and handed to every holder on bind; the holder calls them
     * without a null check, so each must be non-null.
     */
    private OnPriseListener onPriseListener;
    private OnReplyListener onReplyListener;
    private OnDetailListener onDetailListener;
    private OnChooseOrDeleteListener chooseOrDeleteListener;

    public PostNewsViewProvider(OnChooseOrDeleteListener chooseOrDeleteListener, OnPriseListener
            onPriseListener, OnDetailListener onDetailListener, OnReplyListener
                                        onReplyListener) {
        this.chooseOrDeleteListener = chooseOrDeleteListener;
        this.onPriseListener = onPriseListener;
        this.onDetailListener = onDetailListener;
        this.onReplyListener = onReplyListener;
    }

    @NonNull
    @Override
    protected ViewHolder onCreateViewHolder(@NonNull LayoutInflater inflater, @NonNull ViewGroup
            parent) {
        // attachToRoot is false because the RecyclerView attaches item views itself; passing
        // parent still lets the layout params resolve.
        View root = inflater.inflate(R.layout.item_post_news, parent, false);
        return new ViewHolder(root);
    }

    @Override
    protected void onBindViewHolder(@NonNull ViewHolder holder, @NonNull final UserCenterInfo
            userCenterInfo) {
        // Taken from the item view; it loads images with Glide and starts activities from the
        // click listeners below.
        final Context context = holder.iv_image_content.getContext();
        // Holders are recycled, so the tags and callbacks must be refreshed on every bind, or a
        // click would report the item previously shown in this row.
        holder.bindView(userCenterInfo);
        holder.setOnClickListener(onPriseListener, onReplyListener, onDetailListener,
                chooseOrDeleteListener);
        Glide.with(context).load(userCenterInfo.getAvatar()).bitmapTransform(new
                GlideCircleTransform(context)).into(holder.iv_user_icon);
        holder.tv_name.setText(userCenterInfo.getNickname());
        holder.tv_content.setText(userCenterInfo.getMessage());
        holder.tv_priase.setText(userCenterInfo.getPraise());
        holder.tv_num.setText(userCenterInfo.getReplies());
        holder.tv_time.setText(userCenterInfo.getDateline());

        // Both branches set visibility, so a recycled row never keeps the previous item's image.
        if (userCenterInfo.getImage() != null) {
            holder.iv_image_content.setVisibility(View.VISIBLE);
            Glide.with(holder.iv_image_content.getContext()).load(userCenterInfo.getImage()
                    .getAttachment()).into(holder.iv_image_content);


            holder.iv_image_content.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // The viewer reads its images from a CriticismDetail extra under "circle", so
                    // the single attachment is wrapped as a one-element TopicImages list with the
                    // URL as the large image.
                    Intent intent = new Intent(context, ViewPagerActivity.class);
                    List<TopicImages> images = new ArrayList<>();
                    TopicImages imgImages = new TopicImages();
                    // The attachment is read again at click time from the captured item, not
                    // copied at bind time.
                    imgImages.setLarge(userCenterInfo.getImage().getAttachment());
                    images.add(imgImages);
                    CriticismDetail criticismDetail = new CriticismDetail();
                    criticismDetail.setImage(images);
                    intent.putExtra("circle", criticismDetail);

                    context.startActivity(intent);

                }
            });


        } else {
            holder.iv_image_content.setVisibility(View.GONE);

        }

        holder.tv_priase.setText(userCenterInfo.getPraise());
        holder.tv_num.setText(userCenterInfo.getReplies());
        // Called on every bind so the icon always matches the current item's praised flag.
        showPraiseState(holder, userCenterInfo);
        Log.e(">>>praise" + userCenterInfo.getDateline(), userCenterInfo.getPraise());


        // The grid shows only when the praise list exists and the count string is not "0"; for
        // example, a count of "0" hides it even if a list was sent. getPraise must be non-null
        // because equals is called on it.
        if ((userCenterInfo.getLatest_praises()) != null && !(userCenterInfo.getPraise()).equals
                ("0")) {
            holder.ll_prise_image.setVisibility(View.VISIBLE);
            setRecyclerViewAdapter(holder, userCenterInfo);
            Log.e(">>>praise1" + userCenterInfo.getDateline(), "" + userCenterInfo
                    .getLatest_praises().size());
        } else {
            holder.ll_prise_image.setVisibility(View.GONE);
            holder.tv_priase.setText(userCenterInfo.getPraise());
        }

        // Runs last and rebuilds the reply container for this item.
        showReply(holder, userCenterInfo);

    }

    /**
     * Picks the pressed or normal icon from isPraised; setting it in both branches keeps a
     * recycled holder from showing the previous item's state.
     */
    public void showPraiseState(@NonNull ViewHolder holder, @NonNull UserCenterInfo
            userCenterInfo) {

        if (userCenterInfo.isPraised()) {
            holder.iv_priase.setImageResource(R.mipmap.ico_zan_pressed);
        } else {
            holder.iv_priase.setImageResource(R.mipmap.ico_zan_normal);
        }
    }

    public void showReply(@NonNull ViewHolder holder, @NonNull final UserCenterInfo userCenterInfo) {

        // Every reply TextView is created with this context, and it also starts ReplyActivity.
        final Context context = holder.mLlTalks.getContext();
        // Reply lines are added, not replaced, so old lines must go first; without this, lines
        // from earlier items would pile up in a reused row.
        if (holder.mLlTalks.getChildCount() >= 0) {
            holder.mLlTalks.removeAllViews();
        }
        // With no reply list the container is left empty and its visibility is left as it was.
        if (userCenterInfo.getLatest_posts() == null) {
            return;
        }
        final List<UserCenterCircleReply> replies = userCenterInfo.getLatest_posts();
        if (replies != null && replies.size() > 0) {
            holder.mLlTalks.setVisibility(View.VISIBLE);
            int rps = replies.size();
            for (int i = 0; i < rps; i++) {

                final UserCenterCircleReply reply = replies.get(i);
                String author;
                // The display name falls back to the author field when there is no nickname.
                if (reply.getNickname() != null) {
                    author = reply.getNickname();
                } else {
                    author = reply.getAuthor();
                }
                String replyer = null;
                // A reply that answers another post carries that post's author, and that nickname
                // becomes the second name in the line.
                if (reply.getPost_author() != null) {

                    replyer = reply.getPost_author().getNickname();
                }
                String message = reply.getMessage();
                TextView tv = new TextView(context);
                SpannableStringBuilder ssBuilder = new SpannableStringBuilder();
                // With a reply target the line is author, a fixed connector, target, then a
                // full-width colon and the message, with both names coloured. Otherwise it is
                // author, colon, message.
                if (!TextUtils.isEmpty(replyer)) {
                    SpannableString ss1 = new SpannableString(author);
                    ss1.setSpan(new ForegroundColorSpan(Color.rgb(79, 138, 226)), 0, author
                            .length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    ssBuilder.append(ss1);
                    ssBuilder.append("回复了");
                    SpannableString ss2 = new SpannableString(replyer);
                    ss2.setSpan(new ForegroundColorSpan(Color.rgb(79, 138, 226)), 0, replyer
                            .length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    ssBuilder.append(ss2);
                    ssBuilder.append("：" + message);
                } else {
                    String temp = author + "：" + message;
                    SpannableString ss = new SpannableString(temp);
                    // The span runs to author.length() + 1, so it also colours the colon. For
                    // example, author "Li" and message "ok" give "Li：ok", coloured over 0..3,
                    // which covers "Li：".
                    ss.setSpan(new ForegroundColorSpan(Color.rgb(79, 138, 226)), 0, author
                            .length() + 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    ssBuilder.append(ss);
                }
                tv.setText(ssBuilder);
                //将dp 转换为px
                float scale = context.getResources().getDisplayMetrics().density;
                // Converts 5 dp to pixels and rounds by adding 0.5 before truncating. For example,
                // a density of 1.5 gives 7.5 + 0.5 = 8 px.
                int padding_in_px = (int) (5 * scale + 0.5f);
                // The single-argument setTextSize uses sp units.
                tv.setTextSize(12);
                tv.setPadding(padding_in_px, padding_in_px, padding_in_px, padding_in_px);

                // The captured reply is final per loop pass, so each line opens ReplyActivity with
                // the post's tid under "uchostid" and its own pid under "uccriid".
                tv.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {

                        final Intent intent = new Intent(context, ReplyActivity.class);
                        intent.putExtra("uchostid", userCenterInfo.getTid());
                        intent.putExtra("uccriid", reply.getPid());
                        context.startActivity(intent);

                    }
                });
                holder.mLlTalks.addView(tv);

            }

        }
    }

    /**
     * Builds a new layout manager and PriaseAdapter on every bind. It shows at most four avatars
     * followed by one footer cell that spans two of the seven columns.
     */
    public void setRecyclerViewAdapter(@NonNull ViewHolder holder, @NonNull UserCenterInfo
            userCenterInfo) {

        GridLayoutManager manager = new GridLayoutManager(holder.tv_content.getContext(), 7);
        final List<Object> list = new ArrayList<>();
        List<LatestPraise> latestPraises = userCenterInfo.getLatest_praises();
        // Six praises, for example, are cut to the first four. The subList is a view into the
        // item's list, not a copy.
        if (latestPraises != null && latestPraises.size() > 4) {
            latestPraises = latestPraises.subList(0, 4);
        }
        if (latestPraises != null) {
            list.addAll(latestPraises);
        }
        // An empty string is the footer marker; PriaseAdapter treats any String entry as the
        // footer.
        list.add("");
        // latestPraises is reassigned above, so a final copy is needed for the anonymous lookup to
        // capture it.
        final List<LatestPraise> finalLatestPraises = latestPraises;
        manager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // The footer sits right after the avatars, at index = avatar count. With four
                // avatars, positions 0–3 span 1 and position 4 spans 2, filling 6 of 7 columns.
                if (finalLatestPraises != null && position == finalLatestPraises.size()) {
                    return 2;
                }
                return 1;
            }
        });
        PriaseAdapter adapter = new PriaseAdapter(holder.iv_image_content.getContext(), list,
                userCenterInfo.getPraise());
        holder.recyclerView.setLayoutManager(manager);
        holder.recyclerView.setAdapter(adapter);

    }


    /**
     * Each callback gets the clicked layout, the item from that layout's tag, and the holder's
     * current layout position.
     */
    public interface OnPriseListener {
        void onPriseListen(View view, UserCenterInfo userCenterInfo, int position);
    }

    public interface OnReplyListener {
        void onReplyListen(View view, UserCenterInfo userCenterInfo, int position);
    }

    public interface OnDetailListener {
        void onDetailListen(View view, UserCenterInfo userCenterInfo, int position);
    }

    public interface OnChooseOrDeleteListener {
        void onChooseOrDeleteListener(View view, UserCenterInfo userCenterInfo, int position);
    }

    static class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private ImageView iv_user_icon;
        private TextView tv_name;
        private LinearLayout ll_collect;
        private TextView tv_content;
        private LinearLayout ll_priase;
        private ImageView iv_priase;
        private LinearLayout ll_detail;
        private TextView tv_num;
        private RecyclerView recyclerView;
        private ImageView iv_image_content;
        private TextView tv_priase;
        private TextView tv_time;
        private LinearLayout mLlTalks;
        private LinearLayout ll;
        private LinearLayout ll_prise_image;

        private OnPriseListener priseListener;
        private OnReplyListener replyListener;
        private OnDetailListener detailListener;
        private OnChooseOrDeleteListener chooseOrDeleteListener;

        /**
         * Looks up the views once and registers this holder as the click handler for four layouts.
         * The callbacks themselves arrive later, through setOnClickListener on each bind.
         */
        ViewHolder(View itemView) {
            super(itemView);
            iv_user_icon = (ImageView) itemView.findViewById(R.id.iv_user_icon);
            tv_name = (TextView) itemView.findViewById(R.id.tv_name);
            ll_collect = (LinearLayout) itemView.findViewById(R.id.ll_collect);
            tv_content = (TextView) itemView.findViewById(R.id.tv_content);
            ll_priase = (LinearLayout) itemView.findViewById(R.id.ll_priase_layout);
            iv_priase = (ImageView) itemView.findViewById(R.id.iv_praise);
            tv_num = (TextView) itemView.findViewById(R.id.tv_num);
            ll_detail = (LinearLayout) itemView.findViewById(R.id.ll_detail);
            recyclerView = (RecyclerView) itemView.findViewById(R.id.recyclerView);
            iv_image_content = (ImageView) itemView.findViewById(R.id.iv_image_content);
            tv_priase = (TextView) itemView.findViewById(R.id.tv_priase);
            tv_time = (TextView) itemView.findViewById(R.id.tv_time);
            mLlTalks = (LinearLayout) itemView.findViewById(R.id.mLlTalks);
            ll = (LinearLayout) itemView.findViewById(R.id.ll);
            ll_prise_image = (LinearLayout) itemView.findViewById(R.id.ll_prise_image);

            ll.setOnClickListener(this);
            ll_priase.setOnClickListener(this);
            ll_detail.setOnClickListener(this);
            ll_collect.setOnClickListener(this);
        }

        public void setOnClickListener(OnPriseListener priseListener, OnReplyListener
                replyListener, OnDetailListener detailListener, OnChooseOrDeleteListener
                                               chooseOrDeleteListener) {
            this.priseListener = priseListener;
            this.replyListener = replyListener;
            this.detailListener = detailListener;
            this.chooseOrDeleteListener = chooseOrDeleteListener;
        }

        public void bindView(UserCenterInfo userCenterInfo) {
            ll_detail.setTag(userCenterInfo);
            ll_priase.setTag(userCenterInfo);
            ll.setTag(userCenterInfo);
            ll_collect.setTag(userCenterInfo);
        }

        @Override
        public void onClick(View v) {
            // Routing by id: ll_collect goes to choose/delete, ll to detail, ll_priase_layout to
            // praise, and ll_detail to reply. getLayoutPosition reflects the row's current
            // position at click time.
            switch (v.getId()) {
                case R.id.ll_collect:
                    chooseOrDeleteListener.onChooseOrDeleteListener(v, (UserCenterInfo) v
                            .getTag(), getLayoutPosition());
                    break;
                case R.id.ll:
                    detailListener.onDetailListen(v, (UserCenterInfo) v.getTag(),
                            getLayoutPosition());
                    break;
                case R.id.ll_priase_layout:
                    priseListener.onPriseListen(v, (UserCenterInfo) v.getTag(), getLayoutPosition
                            ());
                    break;
                case R.id.ll_detail:
                    replyListener.onReplyListen(v, (UserCenterInfo) v.getTag(), getLayoutPosition
                            ());
                    break;
            }
        }
    }
}
