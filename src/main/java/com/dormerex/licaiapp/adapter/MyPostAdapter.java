/*
 * Binds each UserCenterInfo in the list to a recycled row that shows the poster's avatar, name,
 * text, an optional image, the time, the praise count, a colored line of praiser names and one
 * line per recent reply. Taps on reply lines and the reply button start ReplyActivity through the
 * owning fragment with request code 1. Taps on the content, time, reply area, more-replies view
 * and whole row pass the topic id to an OnIntentClickListener set from outside. Praise, favorite
 * and delete each post a JSON string as the form field jsonstr to the forum interface and act on
 * the numeric state in the JSON reply. Praise and favorite results are written back into the
 * shared m_items list, and a successful delete asks the fragment to refresh.
 */
package com.dormerex.licaiapp.adapter;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AlertDialog.Builder;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dormerex.licaiapp.LoginActivity;
import com.dormerex.licaiapp.MyPostNewActivity;
import com.dormerex.licaiapp.R;
import com.dormerex.licaiapp.ReplyActivity;
import com.dormerex.licaiapp.ViewPagerActivity;
import com.dormerex.licaiapp.listener.MyBitmapLoadCallBack;
import com.dormerex.licaiapp.listener.OnIntentClickListener;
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
import com.lidroid.xutils.util.LogUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

import im.yixin.sdk.util.StringUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * List adapter whose rows read from m_items, held by BaseListAdapter. Click handlers look up
 * m_items by position when they fire, so they see any later changes to that item.
 */
public class MyPostAdapter extends BaseListAdapter<UserCenterInfo> {
    /**
     * Loads the optional post image into each row and is reused for every bind.
     */
    private BitmapUtils bitmapUtils;
    /**
     * One dialog shared by every row's collect button. It is rebuilt whenever it is not showing,
     * so each dialog belongs to the row that opened it.
     */
    private AlertDialog alertDialog;

    /**
     * Owning fragment. It receives ReplyActivity results through startActivityForResult and
     * reloads the list after a delete.
     */
    private MyPostNewActivity.PlaceholderFragment mFragment;
    /**
     * Stored login data. The uid decides whether praise needs a login first and is sent with
     * praise requests.
     */
    private SharedPreferencesUtil spUtil;

    /**
     * Optional receiver of topic ids from row taps. While it is null, those taps do nothing.
     */
    private OnIntentClickListener intentClickListener;

    public void setOnIntentClickListener(OnIntentClickListener intentClickListener) {
        this.intentClickListener = intentClickListener;
    }

    /**
     * m_context is set by the super constructor before BitmapUtils is created from it. The
     * preferences helper is built on the application context rather than the passed context.
     */
    public MyPostAdapter(Context context, MyPostNewActivity.PlaceholderFragment fragment, List<UserCenterInfo> items) {
        super(context, items);
        mFragment = fragment;
        bitmapUtils = new BitmapUtils(m_context);
        spUtil = new SharedPreferencesUtil(context.getApplicationContext());
    }

    /**
     * Converts sp to whole pixels by multiplying by scaledDensity and adding 0.5 before
     * truncating, which rounds to the nearest pixel. For example, 14sp at a scaledDensity of 2.0
     * gives 28.5, which becomes 28.
     */
    public static int sp2px(Context context, float spValue) {
        final float fontScale = context.getResources().getDisplayMetrics().scaledDensity;
        return (int) (spValue * fontScale + 0.5f);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public View getView(final int position, View convertView, final ViewGroup parent) {
        // The item is captured once for display, but the listeners below read
        // m_items.get(position) again at click time.
        final UserCenterInfo info = m_items.get(position);
        ViewHolder holder;

        // A new row is inflated only when there is no recycled view. Its injected holder is stored
        // in the tag so later binds can skip findViewById.
        if (convertView == null) {
            convertView = m_inflater.inflate(R.layout.my_post_new_item, null);

            holder = new ViewHolder();
            ViewUtils.inject(holder, convertView);

            convertView.setTag(holder);
        } else
            holder = (ViewHolder) convertView.getTag();

        holder.replyNum.setText(info.getReplies());
        // A new async avatar load starts on every bind, including binds of recycled rows.
        new HeadImageLoader(holder.mSivPhoto)
                .execute(info.getAvatar());//异步加载头像

        holder.mTvName.setText(info.getNickname());
        holder.mTvContent.setText(info.getMessage());
        holder.btn_prise.setText(info.getPraise());

        UserCenterTopicImage images = info.getImage();
        // With no image the view is hidden, so a recycled row does not keep the previous post's
        // picture.
        if (images != null) {
            holder.mImages.setVisibility(View.VISIBLE);
            bitmapUtils.display(holder.mImages, images.getAttachment(), new MyBitmapLoadCallBack(holder.mImages));

            // The listener keeps the bound position and reads the attachment from m_items when it
            // is tapped.
            holder.mImages.setOnClickListener(new OnItemImage(position));
        } else
            holder.mImages.setVisibility(View.GONE);

        holder.mTvTime.setText(UtilDate.getComputeDateAndTime(info
                .getDateline()));

        //点赞人名
        String praiseNames = "";
        // Counter starting at 1. After the loop it is one more than the number of names added, or
        // 7 if the loop stopped early.
        int maxLenth = 1;

        if (info.getLatest_praises() != null && !info.getLatest_praises().isEmpty()) {
            holder.praisePeopleLayout.setVisibility(View.VISIBLE);

            // Every name is followed by a comma. The check runs after the append, so a sixth name
            // is still added before the loop breaks. Seven praisers give six names and a counter
            // of 7.
            for (LatestPraise lPraise : info.getLatest_praises()) {
                praiseNames += lPraise.getRealname() + ",";
                if (maxLenth++ > 5)
                    break;
            }

            // A counter above 5 means at least five names were listed. The trailing comma is then
            // swapped for a suffix with the full praise count, so five or more praisers show that
            // suffix. With four praisers the counter ends at 5, and only the trailing comma is
            // cut.
            if (maxLenth > 5)
                praiseNames = praiseNames.substring(0, praiseNames.length() - 1) +
                        "等" + info.getPraise() + "人赞过";
            else
                praiseNames = praiseNames.substring(0, praiseNames.length() - 1);
            SpannableString span = new SpannableString(praiseNames);
            // When the suffix is present, only the names up to the first 等 are colored. Otherwise
            // the whole string is colored.
            if (maxLenth > 5)
                span.setSpan(new ForegroundColorSpan(m_context.getResources().getColor(R.color.lanse)), 0, praiseNames.indexOf("等"), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            else
                span.setSpan(new ForegroundColorSpan(m_context.getResources().getColor(R.color.lanse)), 0, praiseNames.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            holder.praisePeople.setText(span);
        } else
            holder.praisePeopleLayout.setVisibility(View.GONE);
        // The child count is never negative, so this clears the previous reply lines on every
        // bind. Without this, a recycled row would stack old replies under new ones.
        if (holder.mLlTalks.getChildCount() >= 0)
            holder.mLlTalks.removeAllViews();

        if (info.getLatest_posts() != null) {
            List<UserCenterCircleReply> replies = info
                    .getLatest_posts();
            {
                if (replies != null && replies.size() > 0) {
                    holder.mLlTalks.setVisibility(View.VISIBLE);
                    for (int i = 0, size = replies.size(); i < size; i++) {
                        final UserCenterCircleReply reply = replies
                                .get(i);
                        // The nickname is preferred, and the author field is used only when the
                        // nickname is null.
                        String authorString = null;
                        if (reply.getNickname() != null)
                            authorString = reply.getNickname();

                        else
                            authorString = reply.getAuthor();

                        String replyer = null;
                        // The name of the person being replied to, which stays null when the reply
                        // has no post author.
                        if (reply.getPost_author() != null)
                            replyer = reply.getPost_author().getNickname();
                        String message = reply.getMessage();

                        TextView tv = new TextView(m_context);

                        SpannableStringBuilder ssBuilder = new SpannableStringBuilder();

                        // A reply to someone shows both names in the same blue, joined by 回复了,
                        // then a colon and the message. A null or empty replyer falls back to the
                        // plain author:message form.
                        if (!TextUtils.isEmpty(replyer)) {
                            SpannableString ss1 = new SpannableString(
                                    authorString);
                            ss1.setSpan(new ForegroundColorSpan(Color.rgb(
                                    0x4f, 0x8a, 0xd8)), 0, authorString.length(),
                                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                            ssBuilder.append(ss1);
                            ssBuilder.append("回复了");
                            SpannableString ss2 = new SpannableString(replyer);
                            ss2.setSpan(new ForegroundColorSpan(Color.rgb(
                                    0x4f, 0x8a, 0xd8)), 0, replyer.length(),
                                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                            ssBuilder.append(ss2);
                            ssBuilder.append(":" + message);

                        } else {

                            String temp = authorString + ":" + message;
                            SpannableString ss = new SpannableString(temp);

                            // The span length includes one extra character, so the colon after the
                            // author is colored too. For example, "Tom:hi" colors the first 4
                            // characters.
                            ss.setSpan(new ForegroundColorSpan(Color.rgb(
                                            0x4f, 0x8a, 0xd8)), 0,
                                    authorString.length() + 1,
                                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                            ssBuilder.append(ss);
                        }

                        tv.setText(ssBuilder);

                        // Turns 5dp of padding into pixels with rounding. At a density of 3.0,
                        // this gives 15.5, which becomes 15px on each side.
                        float scale = m_context.getResources()
                                .getDisplayMetrics().density;
                        int padding_in_px = (int) (5 * scale + 0.5f);
                        tv.setTextSize(12);
                        tv.setPadding(padding_in_px, padding_in_px,
                                padding_in_px, padding_in_px);

                        // Tapping a reply line opens ReplyActivity with the topic id and that
                        // reply's pid. It starts from the fragment so that the fragment's
                        // onActivityResult gets request code 1.
                        OnClickListener replyClick = new OnClickListener() {

                            @Override
                            public void onClick(View v) {
                                Intent intent = new Intent(m_context,
                                        ReplyActivity.class);
                                intent.putExtra("uchostid", m_items
                                        .get(position).getTid());
                                intent.putExtra("uccriid", reply.getPid());
                                mFragment.startActivityForResult(intent, 1);
                            }
                        };

                        tv.setOnClickListener(replyClick);
                        holder.mLlTalks.addView(tv);

                    }
                    // The total reply count arrives as a string and is parsed as an integer. A
                    // value such as 7 shows the more-replies view, while 4 or less hides it.
                    if (Integer.parseInt(info.getReplies()) > 4) {
                        holder.moreReplyImg.setVisibility(View.VISIBLE);
                    } else {
                        holder.moreReplyImg.setVisibility(View.GONE);
                    }
                } else {
                    // Both the reply area and the more-replies view are hidden whenever there are
                    // no replies to show, because a recycled row might still have them visible.
                    holder.moreReplyImg.setVisibility(View.GONE);
                    holder.mLlTalks.setVisibility(View.GONE);
                }
            }
        } else {
            holder.moreReplyImg.setVisibility(View.GONE);
            holder.mLlTalks.setVisibility(View.GONE);
        }

        // The reply button sends only the topic id, with no pid, so the reply goes to the topic
        // itself.
        holder.btn_reply.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(m_context, ReplyActivity.class);
                intent.putExtra("uchostid", m_items.get(position).getTid());
                mFragment.startActivityForResult(intent, 1);
            }
        });


        // The icon follows the praised flag from the server data. After a praise tap, onPriseClick
        // sets the icon directly.
        if (info.isPraised())
            holder.praiseImge.setBackgroundResource(R.mipmap.ico_zan_pressed);
        else
            holder.praiseImge.setBackgroundResource(R.mipmap.ico_zan_normal);

        // A final reference to the holder that the anonymous praise listener can capture and pass
        // to onPriseClick.
        final ViewHolder holderRef = holder;
        holder.lay_prise.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View view) {
                // A blank uid sends the user to login. An opinion of -1 blocks praising with a
                // toast, and every other opinion goes on to the request.
                if (StringUtil.isBlank(spUtil.getUid())) {
                    m_context.startActivity(new Intent(m_context, LoginActivity.class));
                } else if (m_items.get(position).getOpinion() == -1) {
                    Toast.makeText(m_context, "您已踩过，不能点赞", Toast.LENGTH_SHORT).show();
                } else {
                    onPriseClick(m_items.get(position).getTid(), position, holderRef);
                }
            }
        });

        holder.collectBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                showCollectOrDeleteDialog();
            }

            private void showCollectOrDeleteDialog() {

                // A new dialog is built only when none exists or the old one is closed. Its
                // buttons then close over this row's position.
                if (alertDialog == null || !alertDialog.isShowing()) {
                    // 创建AlertDialog
                    Builder builder = new Builder(m_context);
                    View view = LayoutInflater.from(m_context).inflate(
                            R.layout.item_collect, null);
                    builder.setView(view);
                    TextView tv_cancle = (TextView) view
                            .findViewById(R.id.tv_cancel);
                    TextView tv_add_or_cancel = (TextView) view
                            .findViewById(R.id.tv_add_or_cancle);
                    TextView tv_delete = (TextView) view
                            .findViewById(R.id.tv_delete);
                    tv_add_or_cancel.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The current favorite flag chooses the action name, and collectTopic
                            // appends it to the request URL.
                            if (m_items.get(position).isFavorite()) {
                                collectTopic("cancelfavoritetopic");
                            } else {
                                collectTopic("addfavoritetopic");
                            }
                            alertDialog.dismiss();
                        }

                    });
                    tv_cancle.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            alertDialog.dismiss();
                        }

                    });
                    tv_delete.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The dialog is dismissed before the request starts, so the delete
                            // runs without any visible progress.
                            alertDialog.dismiss();
                            final SharedPreferencesUtil sharedPreferencesUtil = new SharedPreferencesUtil(m_context.getApplicationContext());
                            Map<String, String> map = new HashMap<String, String>();
                            // The delete request sends the operator uid, topic id and login type.
                            // The password is read from stored preferences in both branches,
                            // either from the field or from the instance just created.
                            map.put("operator_uid", sharedPreferencesUtil.getUid());

                            map.put("tid", m_items.get(position).getTid());
                            map.put("login_type", sharedPreferencesUtil.getLoginType());
                            if (!sharedPreferencesUtil.getLoginType().equals("0")) {
                                map.put("operator_pw", spUtil.getPassWord());
                            } else {
                                map.put("operator_pw", sharedPreferencesUtil.getPassWord());
                            }
                            // The map is serialized into one JSON object and sent as the single
                            // form field jsonstr. The 5000 passed to HttpUtils is the connection
                            // timeout in milliseconds.
                            JSONObject json = new JSONObject(
                                    map);
                            RequestParams requestParams = new RequestParams();
                            requestParams.addBodyParameter("jsonstr", json.toString());
                            HttpUtils httpUtils = new HttpUtils(5000);
                            httpUtils.send(HttpRequest.HttpMethod.POST, "https://forum.example/interface.php?action=remove_thread",
                                    requestParams, new RequestCallBack<String>() {

                                        @Override
                                        public void onStart() {
                                            super.onStart();
                                        }

                                        @Override
                                        public void onSuccess(ResponseInfo<String> responseInfo) {
                                            String jsonStr = responseInfo.result;
                                            try {
                                                JSONObject jsonObject = new JSONObject(jsonStr);
                                                android.util.Log.i("returnjson", jsonObject.toString());
                                                String s = (String) jsonObject.get("msg");
                                                int state = jsonObject.getInt("state");
                                                // Only a state of 1 shows a success toast and
                                                // reloads the list through the fragment. Any other
                                                // state, or a reply that cannot be parsed, leaves
                                                // the list unchanged with no message.
                                                if (1 == state) {
                                                    Toast.makeText(m_context, "帖子删除成功", Toast.LENGTH_SHORT).show();
                                                    mFragment.onRefresh();
                                                }
                                            } catch (JSONException e) {
                                                e.printStackTrace();
                                            }
                                        }

                                        @Override
                                        public void onFailure(HttpException httpException, String s) {
                                            // A network or HTTP failure shows a generic failure
                                            // toast.
                                            Toast.makeText(m_context, "操作失败", Toast.LENGTH_SHORT).show();
                                        }
                                    }
                            );
                        }

                    });

                    alertDialog = builder.create();
                    alertDialog.show();
                }
                if (!alertDialog.isShowing())// 显示dialog
                    alertDialog.show();
            }

            /**
             * 收藏
             */
            private void collectTopic(String urlPath) {
                // The favorite request sends only uid and topic id, and the action name in the URL
                // decides whether to add or cancel.
                final SharedPreferencesUtil sharedPreferencesUtil = new SharedPreferencesUtil(m_context.getApplicationContext());
                Map<String, String> map = new HashMap<String, String>();
                map.put("uid", sharedPreferencesUtil.getUid());

                map.put("tid", m_items.get(position).getTid());
                JSONObject json = new JSONObject(
                        map);
                RequestParams requestParams = new RequestParams();
                requestParams.addBodyParameter("jsonstr", json.toString());
                HttpUtils httpUtils = new HttpUtils(5000);
                httpUtils.send(HttpRequest.HttpMethod.POST, "http://forum.example/interface.php?action=" + urlPath,
                        requestParams, new RequestCallBack<String>() {

                            @Override
                            public void onStart() {
                                super.onStart();
                            }

                            @Override
                            public void onSuccess(ResponseInfo<String> responseInfo) {
                                String jsonStr = responseInfo.result;
                                String msg = null;
                                try {
                                    JSONObject jsonObject = new JSONObject(jsonStr);
                                    msg = (String) jsonObject.get("msg");
                                    int state = jsonObject.getInt("state");
                                    // On state 1 the local favorite flag is flipped to match the
                                    // action that succeeded. This way, the next dialog offers the
                                    // opposite action without needing a refresh.
                                    if (1 == state) {
                                        if (!m_items.get(position).isFavorite())
                                            m_items.get(position).setFavorite(true);
                                        else if (m_items.get(position).isFavorite())
                                            m_items.get(position).setFavorite(false);
                                    } else {
                                        Toast.makeText(m_context, "操作失败", Toast.LENGTH_SHORT).show();
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                                // The server's message is shown after every parsed or unparsed
                                // reply. If parsing failed before msg was read, msg is still null
                                // here.
                                Toast.makeText(m_context, msg, Toast.LENGTH_SHORT).show();
                            }

                            @Override
                            public void onFailure(HttpException httpException, String s) {
                                Toast.makeText(m_context, "操作失败", Toast.LENGTH_SHORT).show();
                            }
                        }
                );
            }

        });

        // These five views send the same topic id to the external listener, so tapping anywhere on
        // the post body opens the same topic.
        holder.mTvContent.setOnClickListener(new IntentClickListener(m_items.get(position).getTid()));
        holder.mTvTime.setOnClickListener(new IntentClickListener(m_items.get(position).getTid()));
        holder.mLlTalks.setOnClickListener(new IntentClickListener(m_items.get(position).getTid()));
        holder.moreReplyImg.setOnClickListener(new IntentClickListener(m_items.get(position).getTid()));
        holder.holeItem.setOnClickListener(new IntentClickListener(m_items.get(position).getTid()));
        return convertView;
    }

    /**
     * Sends a praise request for the topic. The server reply both praises and unpraises, so state
     * 1 means praised and state 2 means praise removed. The item and the passed holder are updated
     * to match, for example a count of 12 goes to 13 on state 1 and back to 12 on state 2.
     */
    public void onPriseClick(Object tid, final int position, final ViewHolder holder) {
        // The progress dialog is shown when the request starts and dismissed on both success and
        // failure.
        final ProgressDialog dialog = new ProgressDialog(m_context);
        dialog.setMessage("正在提交数据中...");


        // The uid comes from stored preferences, and the caller has already checked that it is not
        // blank.
        HashMap<Object, Object> paramMap = new HashMap<>();
        paramMap.put("uid", spUtil.getUid());
        paramMap.put("tid", tid);

        JSONObject jsonObject = new JSONObject(paramMap);
        RequestParams params = new RequestParams();
        params.addBodyParameter("jsonstr", jsonObject.toString());

        LogUtils.i(jsonObject.toString());
        HttpUtils httpUtils = new HttpUtils();
        httpUtils.send(HttpRequest.HttpMethod.POST, "http://forum.example/interface.php?action=praise", params, new RequestCallBack<String>() {

            @Override
            public void onStart() {
                super.onStart();
                dialog.show();
            }

            @Override
            public void onFailure(HttpException error, String message) {
                dialog.dismiss();
            }

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                dialog.dismiss();
                LogUtils.e(responseInfo.result);
                try {
                    JSONObject object = new JSONObject(responseInfo.result);
                    int state = object.optInt("state");
                    object.optString("msg");
                    if (state == 1) {        // 点赞成功
                        // The count is kept as a string, so it is parsed, changed by one and
                        // turned back into a string. The opinion is set to 1 so that later checks
                        // against -1 still pass.
                        m_items.get(position).setPraise(String.valueOf(Integer.parseInt(m_items.get(position).getPraise()) + 1));
                        m_items.get(position).setOpinion(1);
                        holder.btn_prise.setText(m_items.get(position).getPraise());
                        holder.praiseImge.setBackgroundResource(R.mipmap.ico_zan_pressed);
                    } else if (state == 2) { // 取消点赞
                        // Removing a praise lowers the count by one and resets the opinion to 0.
                        m_items.get(position).setPraise(String.valueOf(Integer.parseInt(m_items.get(position).getPraise()) - 1));
                        m_items.get(position).setOpinion(0);
                        holder.btn_prise.setText(m_items.get(position).getPraise());
                        holder.praiseImge.setBackgroundResource(R.mipmap.ico_zan_normal);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }


    private class ViewHolder {

        @ViewInject(R.id.host_user_photo)
        private ImageView mSivPhoto;

        @ViewInject(R.id.user_name)
        private TextView mTvName;

        @ViewInject(R.id.usercenter_image)
        private ImageView mImages;

        @ViewInject(R.id.tv_ex_time_detail)
        private TextView mTvTime;

        @ViewInject(R.id.tv_ex_content_detail)
        private TextView mTvContent;

        @ViewInject(R.id.iv_ex_user_detail)
        private LinearLayout btn_reply;

        @ViewInject(R.id.tv_priase)
        private TextView btn_prise;

        @ViewInject(R.id.more_reply)
        private TextView moreReplyImg;

        @ViewInject(R.id.ll_all_talks_circle)
        private LinearLayout mLlTalks;

        @ViewInject(R.id.reply_num)
        private TextView replyNum;

        @ViewInject(R.id.praise_img)
        private ImageView praiseImge;

        @ViewInject(R.id.iv_priase_layout)
        private LinearLayout lay_prise;

        @ViewInject(R.id.tv_priase_people)
        private TextView praisePeople;

        @ViewInject(R.id.praise_people_layout)
        private LinearLayout praisePeopleLayout;

        @ViewInject(R.id.im_collection)
        private ImageView collectBtn;

        @ViewInject(R.id.hole_item)
        public LinearLayout holeItem;

    }


    /**
     * Opens the full-size viewer for a row's single attachment. The attachment URL is wrapped as
     * the large image of a one-item TopicImages list inside a CriticismDetail passed as the circle
     * extra.
     */
    private class OnItemImage implements View.OnClickListener {
        private int position;

        public OnItemImage(int position) {
            this.position = position;
        }

        @Override
        public void onClick(View view) {
            Intent intent = new Intent(m_context, ViewPagerActivity.class);

            List<TopicImages> images = new ArrayList<TopicImages>();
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
     * Holds a topic id and forwards it to the adapter's intentClickListener on tap. The listener
     * is read at click time, so one set after binding still takes effect.
     */
    class IntentClickListener implements OnClickListener {
        private String tid;

        public IntentClickListener(String tid) {
            this.tid = tid;
        }

        @Override
        public void onClick(View v) {
            if (intentClickListener != null)
                intentClickListener.onIntentStart(tid);
        }
    }

}
