/*
 * Binds each UserCenterInfo topic into a recycled list row: avatar, name, text, optional image,
 * formatted time, a coloured summary of who praised it, and one generated TextView per entry in
 * its latest replies. Row widgets are looked up once per inflated view through an injected
 * ViewHolder kept as the view's tag, so every bind must reset each widget for the current item.
 * Clicks either open activities directly or go to the praise and intent listeners set by the
 * owner. Direct targets are the login screen when no uid is stored, the reply screen through the
 * fragment so its result returns there, and the image viewer. The favourite button posts to the
 * server and, on success, flips the item's favourite flag and icon in place.
 */
package com.dormerex.licaiapp.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dormerex.licaiapp.LoginActivity;
import com.dormerex.licaiapp.MainActivity;
import com.dormerex.licaiapp.R;
import com.dormerex.licaiapp.ReplyActivity;
import com.dormerex.licaiapp.UserCenterActivity;
import com.dormerex.licaiapp.ViewPagerActivity;
import com.dormerex.licaiapp.app.App;
import com.dormerex.licaiapp.listener.MyBitmapLoadCallBack;
import com.dormerex.licaiapp.listener.OnIntentClickListener;
import com.dormerex.licaiapp.listener.OnPriseClickListener;
import com.dormerex.licaiapp.model.CriticismDetail;
import com.dormerex.licaiapp.model.LatestPraise;
import com.dormerex.licaiapp.model.TopicImages;
import com.dormerex.licaiapp.model.UserCenterCircleReply;
import com.dormerex.licaiapp.model.UserCenterInfo;
import com.dormerex.licaiapp.model.UserCenterTopicImage;
import com.dormerex.licaiapp.utils.HeadImageLoader;
import com.dormerex.licaiapp.utils.SharedPreferencesUtil;
import com.dormerex.licaiapp.utils.UtilDate;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.view.annotation.ViewInject;

import im.yixin.sdk.util.StringUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 我的话题
 */
public class UserCenterAdapter extends BaseListAdapter<UserCenterInfo> {
    /**
     * Set by the owner; praise taps from logged-in users are handed to it with the topic tid and
     * row position.
     */
    private OnPriseClickListener priseClickListener;
    /**
     * Starts the reply screen so that its result, with request code 1, goes to this fragment's
     * onActivityResult rather than the activity's.
     */
    private UserCenterActivity.PlaceholderFragment mFragment;
    /**
     * Optional; receives the topic tid when the content, time, reply area or more-replies label is
     * tapped. While null, those taps do nothing.
     */
    private OnIntentClickListener intentClickListener;

    public void setOnPriseClickListener(OnPriseClickListener priseClickListener) {
        this.priseClickListener = priseClickListener;
    }

    public void setOnIntentClickListener(OnIntentClickListener intentClickListener) {
        this.intentClickListener = intentClickListener;
    }

    /**
     * Created once per adapter and reused for every row's topic image.
     */
    private BitmapUtils bitmapUtils;
    /**
     * Read on each tap to decide whether a user is logged in: a blank uid sends the tap to the
     * login screen instead.
     */
    private SharedPreferencesUtil spUtil;

    /**
     * items is the backing list; click handlers look items up in it again by position at click
     * time, so it must stay in step with what is shown.
     */
    public UserCenterAdapter(Context context, UserCenterActivity.PlaceholderFragment fragment, List<UserCenterInfo> items) {
        super(context, items);
        this.mFragment = fragment;
        bitmapUtils = new BitmapUtils(m_context);
        spUtil=new SharedPreferencesUtil(context);

    }

    /**
     * Fills one row for the item at position; the listeners attached here capture position and
     * read m_items when clicked, not at bind time.
     */
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final UserCenterInfo info = m_items.get(position);
        final ViewHolder holder;
        // Only a fresh inflation injects the holder; recycled views reuse the tagged holder, so
        // each widget below is set or hidden for every item or it keeps the previous item's state.
        if (convertView == null) {
            convertView = m_inflater.inflate(R.layout.usercenter_item_details, null);
            holder = new ViewHolder();
            ViewUtils.inject(holder, convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // The reply count is a string shown as-is; it is parsed as an int further down to decide
        // the more-replies label.
        holder.replyNum.setText(info.getReplies());
        // A new loader task is started on every bind to fetch the avatar.
        new HeadImageLoader(holder.mSivPhoto).execute(info.getAvatar());
        holder.mTvName.setText(info.getNickname());
        holder.mTvContent.setText(info.getMessage());
        holder.btn_prise.setText(info.getPraise() + "");

        UserCenterTopicImage images = info.getImage();
        // Rows without an image hide the view so a recycled row does not show the last item's
        // picture; the image click listener is attached only when an image exists.
        if (images != null) {
            Log.i("ZW", "----------" + position + images.getAttachment());
            holder.mImages.setVisibility(View.VISIBLE);
            bitmapUtils.display(holder.mImages, images.getAttachment(), new MyBitmapLoadCallBack(holder.mImages));
            holder.mImages.setOnClickListener(new OnItemImage(position));
        } else {
            holder.mImages.setVisibility(View.GONE);
        }
        // UtilDate turns the dateline into the text shown in the row.
        holder.mTvTime.setText(UtilDate.getComputeDateAndTime(info.getDateline()));

        //设置显示点赞人的ui信息
        int maxLength = 1;
        String praiseNames = "";
        // maxLength is the name count plus one: each praise appends "name," and increments it,
        // stopping once it passes 6, so at most six names are listed. From five names on
        // (maxLength > 5) the total praise count is appended. For example, five praises with
        // praise 12 give "A,B,C,D,E等12人赞过", while three give "A,B,C". The trailing comma is
        // dropped in both branches.
        if (info.getLatest_praises() != null && !info.getLatest_praises().isEmpty()) {
            holder.praisePeopleLayout.setVisibility(View.VISIBLE);
            holder.lineUpReply.setVisibility(View.VISIBLE);
            for (LatestPraise lPraise : info.getLatest_praises()) {
                praiseNames += lPraise.getRealname() + ",";
                maxLength += 1;
                if (maxLength > 6) break;
            }
            if (maxLength > 5)
                praiseNames = praiseNames.substring(0, praiseNames.length() - 1) + "等" + info.getPraise() + "人赞过";
            else
                praiseNames = praiseNames.substring(0, praiseNames.length() - 1);
            SpannableString span = new SpannableString(praiseNames);
            int praiseColor = m_context.getResources().getColor(R.color.lanse);
            // Only the names are coloured: with the count suffix the span ends at "等", otherwise
            // it covers the whole string.
            if (maxLength > 5)
                span.setSpan(new ForegroundColorSpan(praiseColor), 0, praiseNames.indexOf("等"), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            else
                span.setSpan(new ForegroundColorSpan(praiseColor), 0, praiseNames.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            holder.praisePeople.setText(span);
        } else {
            // No praises: the summary and the divider line above the replies are hidden together.
            holder.praisePeopleLayout.setVisibility(View.GONE);
            holder.lineUpReply.setVisibility(View.GONE);
        }
        // Recycled rows still hold the reply TextViews added for an earlier item, so they are
        // cleared before this item's replies are appended.
        if (holder.mLlTalks.getChildCount() >= 0)
            holder.mLlTalks.removeAllViews();//移除全部的子view
        else
            holder.lineUpReply.setVisibility(View.GONE);
        // Each reply becomes a new TextView appended to mLlTalks; a null or empty list hides the
        // reply area, the divider and the more-replies label.
        if (info.getLatest_posts() != null) {
            final List<UserCenterCircleReply> replies = info.getLatest_posts();
            if (replies != null && replies.size() > 0) {
                holder.mLlTalks.setVisibility(View.VISIBLE);
                int rps = replies.size();
                for (int i = 0; i < rps; i++) {
                    final UserCenterCircleReply reply = replies.get(i);
                    String author;
                    // Nickname is preferred; the author field is the fallback.
                    if (reply.getNickname() != null) {
                        author = reply.getNickname();
                    } else {
                        author = reply.getAuthor();
                    }
                    // replyer is set only when the reply answers another post's author; a
                    // non-empty value picks the "X回复了Y:msg" form over "X:msg".
                    String replyer = null;
                    if (reply.getPost_author() != null) {
                        replyer = reply.getPost_author().getNickname();
                    }
                    String message = reply.getMessage();
                    final TextView tv = new TextView(m_context);
                    SpannableStringBuilder ssBuilder = new SpannableStringBuilder();
                    if (!TextUtils.isEmpty(replyer)) {
                        SpannableString ss1 = new SpannableString(author);
                        ss1.setSpan(new ForegroundColorSpan(Color.rgb(79, 138, 226)), 0, author.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                        ssBuilder.append(ss1);
                        ssBuilder.append("回复了");
                        SpannableString ss2 = new SpannableString(replyer);
                        ss2.setSpan(new ForegroundColorSpan(Color.rgb(79, 138, 226)), 0, replyer.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                        ssBuilder.append(ss2);
                        ssBuilder.append(":" + message);
                    } else {
                        // Colours the author plus the colon, e.g. "Tom:hi" colours indices 0 to 3,
                        // "Tom:".
                        String temp = author + ":" + message;
                        SpannableString ss = new SpannableString(temp);
                        ss.setSpan(new ForegroundColorSpan(Color.rgb(79, 138, 226)), 0, author.length() + 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                        ssBuilder.append(ss);
                    }
                    tv.setText(ssBuilder);
                    // Converts 5 dp to pixels with rounding, e.g. density 2.0 gives 5*2+0.5 =
                    // 10.5, cast to 10 px; density 1.5 gives 8 px.
                    float scale = m_context.getResources().getDisplayMetrics().density;
                    int padding_in_px = (int) (5 * scale + 0.5f);
                    tv.setTextSize(12);
                    tv.setPadding(padding_in_px, padding_in_px, padding_in_px, padding_in_px);
                    // Tapping a reply opens the reply screen for this topic with the tapped post's
                    // pid.
                    tv.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent intent = new Intent(m_context, ReplyActivity.class);
                            intent.putExtra("uchostid", m_items.get(position).getTid());
                            intent.putExtra("uccriid", reply.getPid());
                            mFragment.startActivityForResult(intent, 1);
                        }
                    });
                    holder.mLlTalks.addView(tv);
                }
                // More than four replies in total shows the more-replies label, e.g. "5" shows it
                // and "4" hides it.
                if (Integer.parseInt(info.getReplies()) > 4) {
                    holder.moreRepliesImageView.setVisibility(View.VISIBLE);
                } else {
                    holder.moreRepliesImageView.setVisibility(View.GONE);
                }
            } else {
                holder.moreRepliesImageView.setVisibility(View.GONE);
                holder.mLlTalks.setVisibility(View.GONE);
                holder.lineUpReply.setVisibility(View.GONE);
            }
        } else {
            holder.moreRepliesImageView.setVisibility(View.GONE);
            holder.mLlTalks.setVisibility(View.GONE);
            holder.lineUpReply.setVisibility(View.GONE);
        }
        //评论
        holder.btn_reply.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Logged-out users go to login; otherwise the reply screen opens for the topic
                // with no target post id.
                if (StringUtil.isBlank(spUtil.getUid())) {
                    m_context.startActivity(new Intent(m_context, LoginActivity.class));
                } else {
                    Intent intent = new Intent(m_context, ReplyActivity.class);
                    intent.putExtra("uchostid", m_items.get(position).getTid());
                    mFragment.startActivityForResult(intent, 1);
                }

            }
        });

        //点赞状态
        if (info.isPraised()) {
            // The icon reflects the item's isPraised flag at bind time; the praise tap below does
            // not change it here.
            holder.mPraiseImg.setBackgroundResource(R.mipmap.ico_zan_pressed);
        } else {
            holder.mPraiseImg.setBackgroundResource(R.mipmap.ico_zan_normal);
        }


        //点赞
        holder.lay_prise.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (priseClickListener == null) {
                    try {
                        throw new ClassNotFoundException();
                    } catch (ClassNotFoundException e) {
                        e.printStackTrace();
                    }
                } else {
                    // Logged-in praise taps are delegated with the tid and position; this adapter
                    // does not change the praise flag or count itself.
                    if (StringUtil.isBlank(spUtil.getUid())) {
                        m_context.startActivity(new Intent(m_context, LoginActivity.class));
                    } else
                        priseClickListener.onPriseClick(m_items.get(position).getTid(), position);
                }
            }
        });


        //收藏帖子
        if (m_items.get(position).isFavorite()) {
            holder.collectBtn.setImageResource(R.mipmap.ico_sc_sel);
        } else {
            holder.collectBtn.setImageResource(R.mipmap.ico_sc_nor);
        }
        // Favourite toggle; the icon was set from the item's flag just above and is updated again
        // only after the server confirms.
        holder.collectBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The action key is chosen from the flag at click time: cancel when already a
                // favourite, add otherwise.
                if (StringUtil.isBlank(spUtil.getUid())) {
                    m_context.startActivity(new Intent(m_context, LoginActivity.class));
                } else if (m_items.get(position).isFavorite()) {
                    collectTopic("cancelfavoritetopic");

                } else {
                    collectTopic("addfavoritetopic");
                }
            }

            // Posts {"uid","tid"} as a JSON string in the "jsonstr" body field to the endpoint
            // whose action is key, with a 5000 ms (1000 * 5) timeout.
            private void collectTopic(String key) {
                final SharedPreferencesUtil sharedPreferencesUtil = new SharedPreferencesUtil(m_context);

                Map<String, String> map = new HashMap<>();
                map.put("uid", sharedPreferencesUtil.getUid());
                map.put("tid", m_items.get(position).getTid());

                JSONObject json = new JSONObject(map);
                RequestParams requestParams = new RequestParams();
                requestParams.addBodyParameter("jsonstr", json.toString());

                HttpUtils httpUtils = new HttpUtils(1000 * 5);
                httpUtils.send(HttpRequest.HttpMethod.POST,
                        "http://app.example/interface.php?action=" + key, requestParams,
                        new RequestCallBack<String>() {
                            @Override
                            public void onStart() {
                                super.onStart();
                            }

                            @Override
                            public void onSuccess(ResponseInfo<String> responseInfo) {
                                String msg;
                                String jsonStr = responseInfo.result;
                                try {
                                    JSONObject jsonObject = new JSONObject(jsonStr);
                                    msg = jsonObject.getString("msg");
                                    int state = jsonObject.getInt("state");
                                    // State 1 is success: the item's flag and icon are flipped in
                                    // place through the holder captured at bind time, without a
                                    // notifyDataSetChanged call.
                                    if (1 == state) {
                                        if (!m_items.get(position).isFavorite()) {
                                            m_items.get(position).setFavorite(true);
                                            // 修改UI
                                            holder.collectBtn.setImageResource(R.mipmap.ico_sc_sel);
                                        } else if (m_items.get(position).isFavorite()) {
                                            m_items.get(position).setFavorite(false);
                                            // 修改ui
                                            holder.collectBtn.setImageResource(R.mipmap.ico_sc_nor);
                                        }
                                    }
                                    // State 9 logs the user out, hides the main screen's
                                    // notification count, shows the banned message and opens
                                    // login; returning here skips the server message toast.
                                    if (9 == state) {
                                        App.Logout();
                                        MainActivity.notifyNmberTextView.setVisibility(View.GONE);
                                        Toast.makeText(m_context.getApplicationContext(),
                                                R.string.has_banned, Toast.LENGTH_SHORT).show();
                                        m_context.startActivity(new Intent(m_context, LoginActivity.class));
                                        return;
                                    }
                                } catch (JSONException e) {
                                    // A malformed body or a missing "msg" or "state" field ends
                                    // with a generic failure toast, leaving the flag unchanged.
                                    e.printStackTrace();
                                    Toast.makeText(m_context, "无法操作", Toast.LENGTH_SHORT).show();
                                    return;
                                }

                                // Every other state, as well as state 1, ends by showing the
                                // server's own msg text.
                                Toast.makeText(m_context, msg, Toast.LENGTH_SHORT).show();
                            }

                            @Override
                            public void onFailure(HttpException httpException, String s) {
                                // Network or timeout failures leave the flag and icon unchanged.
                                Toast.makeText(m_context, "操作失败", Toast.LENGTH_SHORT).show();
                            }
                        });
            }
        });



        // All four views forward the same tid to intentClickListener; fresh listeners are made on
        // each bind so the tid matches the item now in the row.
        holder.mTvContent.setOnClickListener(new IntentClickListener(m_items.get(position).getTid()));
        holder.mTvTime.setOnClickListener(new IntentClickListener(m_items.get(position).getTid()));
        holder.mLlTalks.setOnClickListener(new IntentClickListener(m_items.get(position).getTid()));
        holder.moreRepliesImageView.setOnClickListener(new IntentClickListener(m_items.get(position).getTid()));

        return convertView;
    }


    //image
    private class OnItemImage implements View.OnClickListener {
        /**
         * Row position captured at bind; the image URL is read from m_items again when clicked.
         */
        private int position;

        public OnItemImage(int position) {
            this.position = position;
        }

        @Override
        public void onClick(View v) {
            // Wraps the single attachment URL as the large image of a one-element list inside a
            // CriticismDetail, passed to ViewPagerActivity under the "circle" extra.
            Intent intent = new Intent(m_context, ViewPagerActivity.class);
            List<TopicImages> images = new ArrayList<>();
            TopicImages imgImages = new TopicImages();
            imgImages.setLarge(m_items.get(position).getImage().getAttachment());
            images.add(imgImages);
            CriticismDetail criticismDetail = new CriticismDetail();
            criticismDetail.setImage(images);
            intent.putExtra("circle", criticismDetail);
            m_context.startActivity(intent);
        }

    }


    /**
     * 内部类  控制每个控件，复用控件
     */
    private class ViewHolder {
        //用户名、点赞人数、tv点赞、话题内容、话题时间、话题图片、所有评论内容
        @ViewInject(R.id.reply_num)
        private TextView replyNum;
        @ViewInject(R.id.host_user_photo)
        private ImageView mSivPhoto;
        @ViewInject(R.id.user_name)
        private TextView mTvName;

        @ViewInject(R.id.tv_priase_people)
        private TextView praisePeople;
        @ViewInject(R.id.praise_people_layout)
        private LinearLayout praisePeopleLayout;
        @ViewInject(R.id.tv_priase)
        private TextView btn_prise;
        @ViewInject(R.id.line_up_reply)
        private TextView lineUpReply;
        @ViewInject(R.id.iv_priase_layout)
        private LinearLayout lay_prise;
        @ViewInject(R.id.iv_ex_user_detail)
        private LinearLayout btn_reply;
        @ViewInject(R.id.tv_ex_content_detail)
        private TextView mTvContent;
        @ViewInject(R.id.usercenter_image)
        private ImageView mImages;
        @ViewInject(R.id.ll_all_talks_circle)
        private LinearLayout mLlTalks;
        @ViewInject(R.id.tv_ex_time_detail)
        private TextView mTvTime;
        @ViewInject(R.id.im_collection)
        private ImageView collectBtn;
        @ViewInject(R.id.praise_img)
        private ImageView mPraiseImg;
        @ViewInject(R.id.more_reply)
        private TextView moreRepliesImageView;
    }

    /**
     * Carries a fixed tid and forwards it to the adapter's intentClickListener on click; does
     * nothing while that listener is null.
     */
    class IntentClickListener implements View.OnClickListener {
        private String tid;

        public IntentClickListener(String tid) {
            this.tid = tid;
        }

        @Override
        public void onClick(View v) {
            if (intentClickListener != null) {
                intentClickListener.onIntentStart(tid);
            }
        }
    }

}
