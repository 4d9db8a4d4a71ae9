/*
 * Binds each Criticism post into an item_circle row with the following parts: a rounded avatar,
 * author and title, a truncated message ending in a category icon, a like button showing the count
 * and the viewer's opinion, the first attached image, a relative time, and every reply as a
 * coloured TextView. Rows are recycled through a ViewHolder stored as the view's tag, so each bind
 * must overwrite what the previous post left. Clicks open the author's home page, the detail
 * screen or the image viewer, or are forwarded to listeners the host sets. Without those
 * listeners, like and open-detail clicks are not forwarded.
 */
package com.dormerex.licaiapp.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.text.style.ImageSpan;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dormerex.licaiapp.ExchangeDetailActivity;
import com.dormerex.licaiapp.LoginActivity;
import com.dormerex.licaiapp.R;
import com.dormerex.licaiapp.UserHomePageActivity;
import com.dormerex.licaiapp.ViewPagerActivity;
import com.dormerex.licaiapp.listener.MyBitmapLoadCallBack;
import com.dormerex.licaiapp.listener.OnIntentClickListener;
import com.dormerex.licaiapp.listener.OnPoorClickListener;
import com.dormerex.licaiapp.listener.OnPriseClickListener;
import com.dormerex.licaiapp.model.CircleReply;
import com.dormerex.licaiapp.model.Criticism;
import com.dormerex.licaiapp.model.CriticismDetail;
import com.dormerex.licaiapp.model.TopicImages;
import com.dormerex.licaiapp.ui.smart.HeadMpaDeal;
import com.dormerex.licaiapp.utils.SharedPreferencesUtil;
import com.dormerex.licaiapp.utils.UtilDate;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.bitmap.BitmapDisplayConfig;
import com.lidroid.xutils.bitmap.callback.BitmapLoadCallBack;
import com.lidroid.xutils.bitmap.callback.BitmapLoadFrom;
import com.lidroid.xutils.view.annotation.ViewInject;

import im.yixin.sdk.util.StringUtil;

import java.util.List;

public class CircleAdapter extends BaseListAdapter<Criticism> {

    /**
     * Field initialisers run after the super constructor, so m_context is already assigned when
     * this BitmapUtils is built.
     */
    private BitmapUtils bitmapUtils = new BitmapUtils(m_context);
    private SharedPreferencesUtil spUtil;


    /**
     * These are host callbacks that stay null until their setters are called; the like and
     * open-detail handlers check for null before calling them.
     */
    private OnPriseClickListener priseClickListener;
    private OnPoorClickListener poorClickListener;
    private OnIntentClickListener intentClickListener;

    public void setOnPriseClickListener(OnPriseClickListener priseClickListener) {
        this.priseClickListener = priseClickListener;

    }

    public void setOnPoorClickListener(OnPoorClickListener poorClickListener) {
        this.poorClickListener = poorClickListener;
    }

    public void setOnIntentClickListener(OnIntentClickListener intentClickListener) {
        this.intentClickListener = intentClickListener;
    }

    public CircleAdapter(Context context, List<Criticism> items) {
        super(context, items);
        spUtil = new SharedPreferencesUtil(context);
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        Criticism criticism = m_items.get(position);
        // A fresh row is inflated without a parent, and its annotated views are injected into a
        // new holder kept as the tag. A recycled row reuses that holder.
        if (convertView == null) {
            convertView = m_inflater.inflate(R.layout.item_circle, null);
            holder = new ViewHolder();
            ViewUtils.inject(holder, convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // The URL is kept both as the view tag and as a captured constant, so the callback can
        // tell whether the view still belongs to this post when the load finishes.
        final String tagString = criticism.getAvatar();
        holder.mSivPhoto.setTag(tagString);
        bitmapUtils.display(holder.mSivPhoto, criticism.getAvatar(), new BitmapLoadCallBack<View>() {


            @Override
            public void onLoadCompleted(View view, String s, Bitmap bitmap, BitmapDisplayConfig bitmapDisplayConfig, BitmapLoadFrom bitmapLoadFrom) {
                if (view instanceof ImageView) {
                    // A recycled avatar view may already be bound to another post's URL. Only a
                    // matching tag gets the rounded bitmap; otherwise the late result is dropped.
                    if (view.getTag() != null && view.getTag().equals(tagString)) {
                        ImageView imageView = (ImageView) view;
                        imageView.setImageBitmap(HeadMpaDeal.toRoundBitmap(bitmap));
                    }
                }
            }

            // On failure the view is left as it is.
            @Override
            public void onLoadFailed(View view, String s, Drawable drawable) {

            }
        });
        holder.mTvName.setText(criticism.getAuthor());
        holder.tv_touxian.setText(criticism.getCustomstatus());
        /**
         * 分类: 1-黄金  2-股市 3-金融 4-八卦
         */
        String contentMessage = criticism.getMessage() + "  ";
        // Two spaces are appended so the last one can be replaced by the category icon, leaving
        // one space before it. Text over 70 characters is cut to 67 plus an ellipsis, exactly 70.
        // For example, an 80-character message becomes 82 characters, then 70, and the icon
        // replaces the final dot at index 69.
        if (contentMessage.length() > 70) {
            contentMessage = contentMessage.substring(0, 67) + "...";
        }
        SpannableString spanStr = new SpannableString(contentMessage);
        Drawable drawable = null;
        // Kinds outside 1 to 4 leave drawable null, so the text is shown with no icon.
        switch (criticism.getKind()) {
            case 1:
                drawable = m_context.getResources().getDrawable(R.drawable.icon_gold);
                break;
            case 2:
                drawable = m_context.getResources().getDrawable(R.drawable.icon_stockmarket);
                break;
            case 3:
                drawable = m_context.getResources().getDrawable(R.drawable.icon_financial);
                break;
            case 4:
                drawable = m_context.getResources().getDrawable(R.drawable.icon_gossip);
                break;
        }
        if (drawable != null) {
            // An ImageSpan draws at the drawable's bounds, so the bounds are set to its intrinsic
            // size first.
            drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
            // The span covers only the last character of the text.
            spanStr.setSpan(new ImageSpan(drawable), contentMessage.length() - 1, contentMessage.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        holder.mTvContent.setText(spanStr);
        Drawable priaseDrawable = m_context.getResources().getDrawable(R.mipmap.ico_zan_pressed);
        Drawable poorDrawable = m_context.getResources().getDrawable(R.mipmap.ico_zan_pressed);

        Drawable priaseDrawable_n = m_context.getResources().getDrawable(R.mipmap.ico_zan_normal);
        Drawable poorDrawable_n = m_context.getResources().getDrawable(R.mipmap.ico_zan_normal);

        priaseDrawable.setBounds(0, 0, priaseDrawable.getIntrinsicWidth(), priaseDrawable.getIntrinsicHeight());
        priaseDrawable_n.setBounds(0, 0, priaseDrawable_n.getIntrinsicWidth(), priaseDrawable_n.getIntrinsicHeight());
        poorDrawable.setBounds(0, 0, poorDrawable.getIntrinsicWidth(), poorDrawable.getIntrinsicHeight());
        poorDrawable_n.setBounds(0, 0, poorDrawable_n.getIntrinsicWidth(), poorDrawable_n.getIntrinsicHeight());

        // Opinions -1 and 0 both show the normal icon, and 1 shows the pressed one. Any other
        // value keeps whatever icon the recycled button last had.
        switch (criticism.getOpinion()) {
            case -1://踩
                holder.btn_prise.setCompoundDrawables(priaseDrawable_n, null, null, null);
                break;
            case 0://無
                holder.btn_prise.setCompoundDrawables(priaseDrawable_n, null, null, null);
                break;
            case 1://赞
                holder.btn_prise.setCompoundDrawables(priaseDrawable, null, null, null);
                break;
        }
        // Concatenating with an empty string makes the count a String, so setText does not treat
        // the int as a resource id.
        holder.btn_prise.setText("" + criticism.getPraise());

        List<TopicImages> images = criticism.getImage();
        // Only the first image is shown, by its large URL. A post without images hides the view,
        // so a recycled row does not show a stale picture.
        if (images != null && images.size() > 0) {
            holder.mImages.setVisibility(View.VISIBLE);
            bitmapUtils.display(holder.mImages, images.get(0).getLarge(), new MyBitmapLoadCallBack(holder.mImages));
            holder.mImages.setOnClickListener(new OnItemImage(position));
        } else {
            holder.mImages.setVisibility(View.GONE);
        }
        holder.mTvTime.setText(UtilDate.getComputeDateAndTime(criticism.getDateline()));
        // Replies from the previously bound post are removed before this post's replies are added.
        if (holder.mLlTalks.getChildCount() >= 0) {
            holder.mLlTalks.removeAllViews();
        }
        List<CircleReply> replies = criticism.getReply();
        if (replies != null && replies.size() > 0) {
            holder.mLlTalks.setVisibility(View.VISIBLE);
            int rps = replies.size();
            for (int i = 0; i < rps; i++) {
                CircleReply reply = replies.get(i);
                String author = reply.getAuthor();
                String replyer = reply.getLast_author();
                String message = reply.getMessage();
                TextView tv = new TextView(m_context);
                SpannableStringBuilder ssBuilder = new SpannableStringBuilder();
                // With a reply target, the line reads author, the literal 回复了, target, a colon and
                // the message, with both names highlighted. Without one, it reads author, colon,
                // message.
                if (!TextUtils.isEmpty(replyer)) {
                    SpannableString ss1 = new SpannableString(author);
                    ss1.setSpan(new ForegroundColorSpan(Color.rgb(79, 138, 216)), 0, author.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    ssBuilder.append(ss1);
                    ssBuilder.append("回复了");
                    SpannableString ss2 = new SpannableString(replyer);
                    ss2.setSpan(new ForegroundColorSpan(Color.rgb(79, 138, 216)), 0, replyer.length(), SpannableString.SPAN_EXCLUSIVE_EXCLUSIVE);
                    ssBuilder.append(ss2).append(":" + message);
                } else {
                    String temp = author + ":" + message;
                    SpannableString ss = new SpannableString(temp);
                    // The highlight ends at author.length() + 1 so it covers the name and the
                    // colon; for author "Li" it spans indices 0 to 3, which is "Li:".
                    ss.setSpan(new ForegroundColorSpan(Color.rgb(79, 138, 216)), 0, author.length() + 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    ssBuilder.append(ss);
                }
                tv.setText(ssBuilder);
                holder.mLlTalks.addView(tv);
            }
        }

        // This listener and the next two read m_items.get(position) at click time, so they act on
        // whatever item is at that index then.
        holder.mSivPhoto.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Logged-in viewers open the author's home page with the author id; others are
                // sent to the login screen.
                if (spUtil.getIsLogin()) {
                    Intent intent = new Intent(m_context, UserHomePageActivity.class);
                    intent.putExtra("authorid", m_items.get(position).getAuthorid());
                    m_context.startActivity(intent);
                } else {
                    m_context.startActivity(new Intent(m_context, LoginActivity.class));
                }
            }
        });

        holder.imageView.setOnClickListener(new View.OnClickListener() {//留言
            @Override
            public void onClick(View v) {
                // Opens the detail screen, passing the post's tid as a string under the "circle"
                // key.
                Intent intent = new Intent(m_context, ExchangeDetailActivity.class);
                Log.i("circleadapter", "tid = =====" + m_items.get(position).getTid());
                intent.putExtra("circle", "" + m_items.get(position).getTid());
                m_context.startActivity(intent);
            }
        });

        holder.btn_prise.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (priseClickListener != null) {
                    // Here a blank uid counts as not logged in, whereas the avatar click checks
                    // the login flag.
                    if (StringUtil.isBlank(spUtil.getUid())) {
                        m_context.startActivity(new Intent(m_context, LoginActivity.class));
                    } else {
                        // A post the viewer already disliked (opinion -1) cannot be liked: a toast
                        // refuses the action and the host is not called.
                        if (m_items.get(position).getOpinion() == -1) {//踩
                            Toast.makeText(m_context, "您已踩过，不能点赞", Toast.LENGTH_SHORT).show();
                        } else {
                            // The host receives the post's tid and the row position.
                            priseClickListener.onPriseClick(m_items.get(position).getTid(), position);
                        }
                    }

                } else {
                    try {
                        throw new ClassNotFoundException();
                    } catch (ClassNotFoundException e) {
                        e.printStackTrace();
                    }
                }

            }
        });

        // Content, time and the replies area all forward the same tid to the host through
        // IntentClickListener.
        holder.mTvContent.setOnClickListener(new IntentClickListener(m_items.get(position).getTid()));
        holder.mTvTime.setOnClickListener(new IntentClickListener(m_items.get(position).getTid()));
        holder.mLlTalks.setOnClickListener(new IntentClickListener(m_items.get(position).getTid()));

        return convertView;
    }

    /**
     * Captures the tid when the row is bound and, if a host listener is set, passes it on as a
     * string when clicked.
     */
    class IntentClickListener implements View.OnClickListener {

        private int tid;

        public IntentClickListener(int tid) {
            this.tid = tid;
        }

        @Override
        public void onClick(View v) {
            if (intentClickListener != null) {
                Log.i("circleadapter", "tid = ==212===" + tid);
                intentClickListener.onIntentStart("" + tid);
            }
        }
    }


    /**
     * Fields are filled by ViewUtils.inject from their ViewInject ids; they are private but read
     * directly by the enclosing adapter.
     */
    private class ViewHolder {
        /**
         * 头像
         */
        @ViewInject(R.id.iv_ex_photo_detail_circle)
        private ImageView mSivPhoto;
        /**
         * 用户名称
         */
        @ViewInject(R.id.tv_ex_name_circle)
        private TextView mTvName;
        /**
         * 头衔
         */
        @ViewInject(R.id.tv_touxian)
        private TextView tv_touxian;
        /**
         * 贴子内容
         */
        @ViewInject(R.id.tv_ex_content_detail_circle)
        private TextView mTvContent;
        /**
         * 贴子配图
         */
        @ViewInject(R.id.iv_ex_images_circle)
        private ImageView mImages;
        /**
         * 时间
         */
        @ViewInject(R.id.tv_ex_time_detail_circle)
        private TextView mTvTime;
        /**
         * 评论区
         */
        @ViewInject(R.id.ll_all_talks_circle)
        private LinearLayout mLlTalks;
        /**
         * Like button: its text is the praise count, and its left compound drawable shows whether
         * the viewer liked the post.
         */
        @ViewInject(R.id.btn_prise)
        private Button btn_prise;
        /**
         * Tapping it opens the detail screen for the post.
         */
        @ViewInject(R.id.iv_ex_user_detail_circle)
        private ImageView imageView;
    }

    /**
     * Opens the image viewer for the post at the given position. It wraps the post's image list in
     * a new CriticismDetail under the "circle" key, and only the image list is set on that object.
     */
    private class OnItemImage implements View.OnClickListener {
        private int position;

        public OnItemImage(int position) {
            this.position = position;
        }

        @Override
        public void onClick(View v) {
            Intent intent = new Intent(m_context, ViewPagerActivity.class);
            Criticism criticism = m_items.get(position);
            CriticismDetail criticismDetail = new CriticismDetail();
            criticismDetail.setImage(criticism.getImage());
            intent.putExtra("circle", criticismDetail);
            m_context.startActivity(intent);
        }
    }

}
