/*
 * Binds one UserCenterInfo into a list row of a multitype list: round avatar, nickname, message,
 * praise and reply counts, date, an optional image that opens ViewPagerActivity, the praise icon,
 * a grid of at most four recent praisers and inline reply lines. The three listeners given to the
 * constructor are handed to each holder on every bind. The holder tags the bound item onto three
 * clickable layouts and, on a click, sends that item and the row's layout position to the listener
 * chosen by the view id.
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

/**
 * One instance serves every row of this type, so per-item state lives in the holder and is
 * rewritten on each bind.
 */
public class UserCenterInfoViewProvider extends ItemViewProvider<UserCenterInfo, UserCenterInfoViewProvider.ViewHolder> {
    private OnReplyListener onReplyListener;
    private OnPriseListener onPriseListener;
    private OnDetailListener onDetailListener;

    public UserCenterInfoViewProvider(OnDetailListener onDetailListener, OnPriseListener onPriseListener, OnReplyListener onReplyListener) {
        this.onDetailListener = onDetailListener;
        this.onPriseListener = onPriseListener;
        this.onReplyListener = onReplyListener;
    }

    @Override
    @NonNull
    protected ViewHolder onCreateViewHolder(@NonNull LayoutInflater inflater, @NonNull ViewGroup parent) {
        // attachToRoot is false because RecyclerView attaches the row itself.
        View root = inflater.inflate(R.layout.item_user_center_info, parent, false);
        return new ViewHolder(root);
    }

    @Override
    protected void onBindViewHolder(@NonNull ViewHolder holder, @NonNull UserCenterInfo userCenterInfo) {
        // Final so the image click listener below can capture it to start the viewer activity.
        final Context context = holder.iv_image_content.getContext();
        //绑定view
        holder.bindView(userCenterInfo);
        //设置事件监听
        holder.setOnClickListener(onPriseListener, onReplyListener, onDetailListener);
        //赋值
        Glide.with(context).load(userCenterInfo.getAvatar()).bitmapTransform(new GlideCircleTransform(context)).into(holder.iv_user_icon);
        holder.tv_name.setText(userCenterInfo.getNickname());
        holder.tv_content.setText(userCenterInfo.getMessage());
        holder.tv_priase.setText(userCenterInfo.getPraise());
        holder.tv_num.setText(userCenterInfo.getReplies());
        holder.tv_time.setText(userCenterInfo.getDateline());

        // Both branches set visibility because rows are recycled; without the GONE branch a reused
        // row would keep the previous item's image.
        if (userCenterInfo.getImage() != null) {
            holder.iv_image_content.setVisibility(View.VISIBLE);
            Glide.with(holder.iv_image_content.getContext()).load(userCenterInfo.getImage().getAttachment()).into(holder.iv_image_content);

            holder.iv_image_content.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Wraps the single attachment URL as the large image of one TopicImages inside
                    // a CriticismDetail, so the viewer receives a one-image list under the
                    // "circle" key.
                    Intent intent = new Intent(context, ViewPagerActivity.class);
                    List<TopicImages> images = new ArrayList<>();
                    TopicImages imgImages = new TopicImages();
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


        //设置点赞数和回复数
        holder.tv_priase.setText(userCenterInfo.getPraise());
        holder.tv_num.setText(userCenterInfo.getReplies());

        // Runs on every bind so a recycled row does not keep the previous item's praise icon.
        showPraiseState(holder, userCenterInfo);

        Log.e(">>>praise" + userCenterInfo.getDateline(), userCenterInfo.getPraise());

        // The praiser grid shows only when latest_praises is non-null and the praise string is not
        // exactly "0"; with praise "0" it stays hidden even if the list has entries.
        if (userCenterInfo.getLatest_praises() != null && !userCenterInfo.getPraise().equals("0")) {
            holder.ll_prise_image.setVisibility(View.VISIBLE);
            setRecyclerViewAdapter(holder, userCenterInfo);
            Log.e(">>>praise1" + userCenterInfo.getDateline(), userCenterInfo.getLatest_praises().size() + "");
        } else {
            holder.ll_prise_image.setVisibility(View.GONE);
            holder.tv_priase.setText(userCenterInfo.getPraise());
        }
        // Rebuilds the reply lines for this item after the praise section.
        showReply(holder, userCenterInfo);
    }

    /**
     * 显示点赞状态
     *
     * @param holder
     * @param userCenterInfo
     */
    public void showPraiseState(@NonNull ViewHolder holder, @NonNull UserCenterInfo userCenterInfo) {
        // Either branch sets an icon, so the pressed or normal state always matches the bound
        // item.
        if (userCenterInfo.isPraised()) {
            holder.iv_priase.setImageResource(R.mipmap.ico_zan_pressed);
        } else {
            holder.iv_priase.setImageResource(R.mipmap.ico_zan_normal);
        }
    }

    /**
     * 显示评论
     *
     * @param holder
     * @param userCenterInfo
     */
    public void showReply(@NonNull ViewHolder holder, @NonNull UserCenterInfo userCenterInfo) {
        // The reply container is reused across items, so its children are cleared before the
        // current item's replies are added; otherwise lines would pile up from earlier binds.
        Context context = holder.mLlTalks.getContext();
        if (holder.mLlTalks.getChildCount() >= 0) {
            holder.mLlTalks.removeAllViews();
        }

        // The container is made visible and filled only for a non-empty reply list; otherwise it
        // is just left empty.
        if (userCenterInfo.getLatest_posts() != null) {
            List<UserCenterCircleReply> replies = userCenterInfo.getLatest_posts();
            if (replies != null && replies.size() > 0) {
                holder.mLlTalks.setVisibility(View.VISIBLE);
                final int rps = replies.size();

                for (int i = 0; i < rps; i++) {
                    UserCenterCircleReply reply = replies.get(i);
                    // The displayed author prefers the nickname and falls back to getAuthor when
                    // the nickname is null.
                    String author = null;
                    if (reply.getNickname() != null) {
                        author = reply.getNickname();
                    } else {
                        author = reply.getAuthor();
                    }
                    // replyer is the nickname of the post being answered; it stays null when the
                    // reply has no post_author.
                    String replyer = null;
                    if (reply.getPost_author() != null) {
                        replyer = reply.getPost_author().getNickname();
                    }
                    String message = reply.getMessage();

                    TextView tv = new TextView(context);
                    SpannableStringBuilder ssBuilder = new SpannableStringBuilder();

                    // With a replyer the line reads author + "回复了" + replyer + "：" + message, with
                    // both names colored; without one it reads author + "：" + message.
                    if (!TextUtils.isEmpty(replyer)) {
                        SpannableString ss1 = new SpannableString(author);
                        // EXCLUSIVE_EXCLUSIVE keeps the color from spreading onto text appended
                        // right after the name, so "回复了" stays the default color.
                        ss1.setSpan(new ForegroundColorSpan(Color.rgb(0x4f, 0x8a, 0xe2)), 0, author.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

                        ssBuilder.append(ss1);
                        ssBuilder.append("回复了");

                        SpannableString ss2 = new SpannableString(replyer);
                        ss2.setSpan(new ForegroundColorSpan(Color.rgb(0x4f, 0x8a, 0xe2)), 0, replyer.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

                        ssBuilder.append(ss2);
                        ssBuilder.append("：" + message);

                    } else {
                        String temp = author + "：" + message;
                        SpannableString ss = new SpannableString(temp);
                        // The span covers author.length() + 1 characters to include the full-width
                        // colon; for author "Tom" and message "hi", "Tom：hi" colors "Tom：" (0 to
                        // 4).
                        ss.setSpan(new ForegroundColorSpan(Color.rgb(0x4f, 0x8a, 0xe2)), 0, author.length() + 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                        ssBuilder.append(ss);
                    }

                    tv.setText(ssBuilder);
                    //转换为dp，并设置padding
                    float density = context.getResources().getDisplayMetrics().density;
                    int padding_in_dp = 5;
                    // Converts 5 dp to pixels rounded to nearest; at density 1.5, 5 * 1.5 + 0.5 =
                    // 8.0 gives 8 px, and at 2.75, 14.25 gives 14 px.
                    int padding_in_px = (int) (padding_in_dp * density + 0.5f);// 0.5f 四舍五入
                    // The single-argument setTextSize uses sp units.
                    tv.setTextSize(12);
                    tv.setPadding(padding_in_px, padding_in_px, padding_in_px, padding_in_px);
                    holder.mLlTalks.addView(tv);
                }
            }
        }
    }

    /**
     * RecyclerView加载数据
     *
     * @param holder
     * @param userCenterInfo
     */
    public void setRecyclerViewAdapter(@NonNull ViewHolder holder, @NonNull UserCenterInfo userCenterInfo) {
        // Seven columns: up to four praisers take one column each, and the trailing empty-string
        // item takes two, filling six of seven.
        GridLayoutManager manager = new GridLayoutManager(holder.tv_content.getContext(), 7);
        List<Object> list = new ArrayList<>();
        List<LatestPraise> latestPraises = userCenterInfo.getLatest_praises();
        if (latestPraises != null && latestPraises.size() > 4) {
            // Caps the grid at four praisers; e.g. six praisers become positions 0 to 3, and the
            // placeholder lands at position 4.
            latestPraises = latestPraises.subList(0, 4);
        }
        if (latestPraises != null) {
            list.addAll(latestPraises);
        }
        // The empty string is the last grid item; its span is set to 2 below.
        list.add("");

        // Copied into a final local so the anonymous SpanSizeLookup can capture the capped list.
        final List<LatestPraise> finalLatestPraises = latestPraises;
        manager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                if (finalLatestPraises != null) {
                    int size = finalLatestPraises.size();
                    // Only the position just past the praisers, which is the placeholder, gets
                    // span 2; every other position gets 1.
                    if (position == size) {
                        return 2;
                    }
                }

                return 1;
            }
        });
        // The adapter also receives the praise count string along with the mixed list of praisers
        // and the placeholder.
        PriaseAdapter adapter = new PriaseAdapter(holder.iv_image_content.getContext(), list, userCenterInfo.getPraise());
        // A new layout manager and adapter are installed on every bind, replacing whatever the
        // recycled row held.
        holder.recyclerView.setLayoutManager(manager);
        holder.recyclerView.setAdapter(adapter);
    }

    /**
     * Looks up the row's views once. It is itself the click listener for three layouts and
     * forwards each click to the listener set by the last bind.
     */
    static class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private ImageView iv_user_icon;
        private TextView tv_name;
        private TextView tv_content;
        private LinearLayout ll_priase;
        private ImageView iv_priase;
        private TextView tv_num;
        private LinearLayout ll_detail;
        private RecyclerView recyclerView;
        private ImageView iv_image_content;
        private TextView tv_priase;
        private TextView tv_time;
        private LinearLayout mLlTalks;
        private LinearLayout ll;
        private LinearLayout ll_prise_image;

        /**
         * These stay null until setOnClickListener runs, which onBindViewHolder does on every
         * bind.
         */
        private OnDetailListener detailListener;
        private OnReplyListener replyListener;
        private OnPriseListener priseListener;


        ViewHolder(View itemView) {
            super(itemView);
            iv_user_icon = (ImageView) itemView.findViewById(R.id.iv_user_icon);
            tv_name = (TextView) itemView.findViewById(R.id.tv_name);
            tv_content = (TextView) itemView.findViewById(R.id.tv_content);
            ll_priase = (LinearLayout) itemView.findViewById(R.id.ll_priase_layout);
            iv_priase = (ImageView) itemView.findViewById(R.id.iv_praise);
            tv_num = (TextView) itemView.findViewById(R.id.tv_num);
            ll_detail = (LinearLayout) itemView.findViewById(R.id.ll_detail);
            recyclerView = (RecyclerView) itemView.findViewById(R.id.recyclerView);
            iv_image_content = (ImageView) itemView.findViewById(R.id.iv_image_content);
            tv_priase = (TextView) itemView.findViewById(R.id.tv_priase);
            tv_time = (TextView) itemView.findViewById(R.id.tv_time);
            mLlTalks = (LinearLayout) itemView.findViewById(R.id.mLlTalks);// 回复布局
            ll = (LinearLayout) itemView.findViewById(R.id.ll);//最外层的布局
            ll_prise_image = (LinearLayout) itemView.findViewById(R.id.ll_prise_image);

            //添加点击监听
            ll.setOnClickListener(this);
            // Registered once at creation; only the listener fields and tags change per bind, so
            // no new click handlers are made.
            ll_priase.setOnClickListener(this);
            ll_detail.setOnClickListener(this);

        }

        //设置点击监听
        public void setOnClickListener(OnPriseListener priseListener, OnReplyListener replyListener, OnDetailListener detailListener) {
            // Called on every bind with the provider's listeners, so the holder always forwards to
            // the current ones.
            this.priseListener = priseListener;
            this.replyListener = replyListener;
            this.detailListener = detailListener;
        }

        public void bindView(UserCenterInfo userCenterInfo) {
            // The item is stored as a tag so onClick reads it from the clicked view; this must run
            // on each bind so a recycled row reports its new item.
            ll_detail.setTag(userCenterInfo);
            ll_priase.setTag(userCenterInfo);
            ll.setTag(userCenterInfo);
        }

        @Override
        public void onClick(View v) {
            // The view id picks the callback: the praise layout goes to the praise listener,
            // ll_detail to the reply listener, and the outer ll to the detail listener, each with
            // getLayoutPosition().
            switch (v.getId()) {
                case R.id.ll_priase_layout://点赞标签
                    priseListener.onPriseListen(v, (UserCenterInfo) v.getTag(), getLayoutPosition());
                    break;
                case R.id.ll_detail://评价和回复
                    replyListener.onReplyListen(v, (UserCenterInfo) v.getTag(), getLayoutPosition());
                    break;
                case R.id.ll://所在圈子和剩余部分（最外层布局）
                    detailListener.onDetailListen(v, (UserCenterInfo) v.getTag(), getLayoutPosition());

                    break;
            }
        }
    }

    /**
     * Receives the clicked praise layout, its tagged item and the row position.
     */
    public interface OnPriseListener {
        void onPriseListen(View v, UserCenterInfo userCenterInfo, int pos);
    }

    /**
     * Receives the clicked ll_detail layout, its tagged item and the row position.
     */
    public interface OnReplyListener {
        void onReplyListen(View v, UserCenterInfo userCenterInfo, int pos);
    }

    /**
     * Receives the clicked outer layout, its tagged item and the row position.
     */
    public interface OnDetailListener {
        void onDetailListen(View v, UserCenterInfo userCenterInfo, int pos);
    }
}
