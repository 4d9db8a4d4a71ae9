/*
 * Binds one CircleDetail entry in a multitype RecyclerView list: it inflates the row, fills in the
 * avatar, name, message, optional picture, counts and time, and sets the praise and favorite
 * icons. The three listeners given to the constructor are handed to each ViewHolder on every bind.
 * The holder stores the current CircleDetail as a tag on its three clickable layouts and sends
 * each click to the matching listener with the row's layout position. When the praise count is not
 * "0", a nested grid of recent praisers is built, and tapping the picture opens ViewPagerActivity
 * with that single image.
 */
package com.dormerex.licaiapp.adapter;

import android.content.Intent;
import android.support.annotation.NonNull;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dormerex.licaiapp.R;
import com.dormerex.licaiapp.ViewPagerActivity;
import com.dormerex.licaiapp.model.CircleDetail;
import com.dormerex.licaiapp.model.CriticismDetail;
import com.dormerex.licaiapp.model.LatestPraise;
import com.dormerex.licaiapp.model.TopicImages;
import com.dormerex.licaiapp.utils.HeadImageLoader;
import com.bumptech.glide.Glide;

import java.util.ArrayList;
import java.util.List;

import me.drakeet.multitype.ItemViewProvider;

public class CircleDetailViewProvider extends ItemViewProvider<CircleDetail, CircleDetailViewProvider.ViewHolder> {

    private OnCollectListener onCollectListener;
    private OnPriseListener onPriseListener;
    private OnReplyListener onReplyListener;

    public interface OnCollectListener {
        void onCollectListen(View view, CircleDetail circleDetail, int position);
    }

    public interface OnPriseListener {
        void onPriseListen(View view, CircleDetail circleDetail, int position);
    }

    public interface OnReplyListener {
        void onReplyListen(View view, CircleDetail circleDetail, int position);
    }

    /**
     * The arguments come in the order collect, reply, praise, which differs from the field order,
     * so callers must pass them in this order.
     */
    public CircleDetailViewProvider(OnCollectListener onCollectListener, OnReplyListener onReplyListener, OnPriseListener onPriseListener) {
        this.onCollectListener = onCollectListener;
        this.onPriseListener = onPriseListener;
        this.onReplyListener = onReplyListener;
    }

    @NonNull
    @Override
    protected ViewHolder onCreateViewHolder(@NonNull LayoutInflater inflater, @NonNull ViewGroup parent) {
        View root = inflater.inflate(R.layout.item_user_center_circle_reply, parent, false);
        return new ViewHolder(root);
    }

    @Override
    protected void onBindViewHolder(@NonNull final ViewHolder holder, @NonNull final CircleDetail circleDetail) {

        // Holders are recycled across items, so the tags must be reset on every bind; otherwise a
        // click would report the CircleDetail that was bound to this row earlier.
        holder.setOnClickListener(onCollectListener, onPriseListener, onReplyListener);
        holder.bindView(circleDetail);

        // A new HeadImageLoader is created and run for the avatar on every bind.
        new HeadImageLoader(holder.iv_user_icon).execute(circleDetail.getAvatar());
        holder.tv_name.setText(circleDetail.getNickname());
        holder.tv_content.setText(circleDetail.getMessage());

        // Visibility is set in both branches because a recycled row may still show a picture from
        // an earlier item.
        if (circleDetail.getImage() != null) {
            holder.iv_image_content.setVisibility(View.VISIBLE);
            Glide.with(holder.iv_image_content.getContext()).load(circleDetail.getImage().getAttachment()).into(holder.iv_image_content);

            holder.iv_image_content.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // 浏览大图
                    Intent intent = new Intent(holder.iv_image_content.getContext(), ViewPagerActivity.class);

                    // The single attachment URL is wrapped as the large image of a one-element
                    // TopicImages list inside a fresh CriticismDetail, which is passed to the
                    // viewer under the "circle" extra.
                    List<TopicImages> images = new ArrayList<TopicImages>();
                    TopicImages imgImages = new TopicImages();
                    imgImages.setLarge(circleDetail.getImage().getAttachment());
                    images.add(imgImages);

                    CriticismDetail criticismDetail = new CriticismDetail();
                    criticismDetail.setImage(images);
                    intent.putExtra("circle", criticismDetail);
                    holder.iv_image_content.getContext().startActivity(intent);
                }
            });
        } else {
            holder.iv_image_content.setVisibility(View.GONE);
        }

        holder.tv_priase.setText(circleDetail.getPraise());
        holder.tv_num.setText(circleDetail.getReplies());

        holder.tv_time.setText(circleDetail.getDateline());

        // 点赞和收藏的图片状态
        showPraiseAndCollect(holder, circleDetail);

        // The praise count is compared as the string "0", so any other value, including an empty
        // string, shows the praiser grid.
        if (circleDetail.getPraise().equals("0")) {
            holder.ll_prise_image.setVisibility(View.GONE);
        } else {
            holder.ll_prise_image.setVisibility(View.VISIBLE);

            setRecyclerViewAdapter(holder, circleDetail);
        }

    }

    /**
     * Builds a 7-column grid of at most 10 praisers followed by one extra empty-string item that
     * spans 2 columns. For example, with 12 praisers the list is cut to 10, giving 11 items.
     * Positions 0 to 9 take one column each and position 10 takes two, so the first row holds 7
     * praisers and the second holds 3 praisers plus the extra cell.
     */
    public void setRecyclerViewAdapter(@NonNull final ViewHolder holder, @NonNull final CircleDetail circleDetail) {

        GridLayoutManager manager = new GridLayoutManager(holder.tv_content.getContext(), 7);

        // A raw List is used because it mixes LatestPraise objects with a String marker.
        List list = new ArrayList();

        List<LatestPraise> latestPraises = circleDetail.getLatest_praises();

        // 精确到多张的时候考虑，从数组中取，不能大于10
        if (latestPraises.size() > 10) {
            // subList returns a view of the first 10 entries that is backed by the model's own
            // list, not a copy.
            latestPraises = latestPraises.subList(0, 10);
        }

        list.addAll(latestPraises);
        // This empty string is the trailing cell that getSpanSize recognises by its position,
        // which equals the number of praisers.
        list.add("");

        // latestPraises may be reassigned above, so a final copy is needed for the anonymous
        // SpanSizeLookup to capture it.
        final List<LatestPraise> finalLatestPraises = latestPraises;
        manager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {

                int size = finalLatestPraises.size();

                if (position == size) {
                    return 2;
                }

                return 1;
            }
        });

        // The adapter receives the mixed list and the praise count string, and it is rebuilt on
        // every bind of a row that has praises.
        PriaseAdapter adapter = new PriaseAdapter(holder.tv_collect.getContext(), list, circleDetail.getPraise());

        holder.recyclerView.setLayoutManager(manager);
        holder.recyclerView.setAdapter(adapter);
    }


    /**
     * Picks the pressed or normal praise icon from isPraised. It also picks the selected or normal
     * favorite icon from isFavorite, together with the label "已收藏" (collected) or "收藏" (collect).
     */
    public void showPraiseAndCollect(@NonNull ViewHolder holder, @NonNull CircleDetail circleDetail) {
        if (circleDetail.isPraised()) {
            holder.iv_priase.setImageResource(R.mipmap.ico_zan_pressed);
        } else {
            holder.iv_priase.setImageResource(R.mipmap.ico_zan_normal);
        }

        if (circleDetail.isFavorite()) {
            holder.iv_collect.setImageResource(R.mipmap.ico_sc_sel);
            holder.tv_collect.setText("已收藏");
        } else {
            holder.iv_collect.setImageResource(R.mipmap.ico_sc_nor);
            holder.tv_collect.setText("收藏");
        }
    }


    /**
     * Caches the row's views and acts as the single click handler for the collect, praise and
     * detail layouts. It forwards clicks to whichever listeners were set by the last
     * setOnClickListener call.
     */
    static class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        private ImageView iv_user_icon;
        private TextView tv_name;
        private ImageView iv_collect;
        private LinearLayout ll_collect;
        private TextView tv_collect;
        private TextView tv_content;
        private LinearLayout ll_priase;
        private ImageView iv_priase;
        private TextView tv_num;
        private LinearLayout ll_detail;
        private TextView tv_priase;
        private TextView tv_time;
        private ImageView iv_image_content;

        private RecyclerView recyclerView;
        private LinearLayout ll_prise_image;

        private OnCollectListener collectListener;
        private OnPriseListener priseListener;
        private OnReplyListener replyListener;

        /**
         * Some field names differ from their view ids: iv_collect uses iv_collection, ll_priase
         * uses ll_priase_layout and iv_priase uses iv_praise. The onClick switch matches on these
         * ids.
         */
        ViewHolder(View itemView) {
            super(itemView);
            iv_user_icon = (ImageView) itemView.findViewById(R.id.iv_user_icon);
            tv_name = (TextView) itemView.findViewById(R.id.tv_name);
            iv_collect = (ImageView) itemView.findViewById(R.id.iv_collection);
            ll_collect = (LinearLayout) itemView.findViewById(R.id.ll_collect);
            tv_collect = (TextView) itemView.findViewById(R.id.tv_collect);
            tv_content = (TextView) itemView.findViewById(R.id.tv_content);
            ll_priase = (LinearLayout) itemView.findViewById(R.id.ll_priase_layout);
            iv_priase = (ImageView) itemView.findViewById(R.id.iv_praise);
            tv_num = (TextView) itemView.findViewById(R.id.tv_num);
            ll_detail = (LinearLayout) itemView.findViewById(R.id.ll_detail);

            recyclerView = (RecyclerView) itemView.findViewById(R.id.recyclerView);
            iv_image_content = (ImageView) itemView.findViewById(R.id.iv_image_content);
            tv_priase = (TextView) itemView.findViewById(R.id.tv_priase);
            ll_prise_image = (LinearLayout) itemView.findViewById(R.id.ll_prise_image);
            tv_time = (TextView) itemView.findViewById(R.id.tv_time);

            ll_collect.setOnClickListener(this);
            ll_priase.setOnClickListener(this);
            ll_detail.setOnClickListener(this);
        }

        public void setOnClickListener(OnCollectListener collectListener, OnPriseListener priseListener, OnReplyListener replyListener) {
            this.collectListener = collectListener;
            this.priseListener = priseListener;
            this.replyListener = replyListener;
        }

        /**
         * Each of the three clickable layouts carries the same CircleDetail as its tag, and
         * onClick reads it back from the clicked view.
         */
        public void bindView(CircleDetail circleDetail) {
            ll_collect.setTag(circleDetail);
            ll_detail.setTag(circleDetail);
            ll_priase.setTag(circleDetail);
        }

        /**
         * Dispatches on the clicked view's id. getLayoutPosition gives the row's position in the
         * current layout, and any other id is ignored.
         */
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.ll_collect:
                    collectListener.onCollectListen(v, (CircleDetail) v.getTag(), getLayoutPosition());
                    break;
                case R.id.ll_priase_layout:
                    priseListener.onPriseListen(v, (CircleDetail) v.getTag(), getLayoutPosition());
                    break;
                case R.id.ll_detail:
                    replyListener.onReplyListen(v, (CircleDetail) v.getTag(), getLayoutPosition());
                    break;
                default:
                    break;
            }
        }
    }

}
