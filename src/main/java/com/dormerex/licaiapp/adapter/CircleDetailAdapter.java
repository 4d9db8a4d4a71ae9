/*
 * Binds each UserCenterCircleReply into an item_circle_detail row: an avatar loaded by
 * HeadImageLoader, the nickname or author name, the reply text with the target's name highlighted,
 * and a relative time. Rows are recycled through a ViewHolder kept as the view's tag. Tapping
 * another user's avatar opens that user's home page.
 */
package com.dormerex.licaiapp.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.dormerex.licaiapp.R;
import com.dormerex.licaiapp.UserHomePageActivity;
import com.dormerex.licaiapp.model.UserCenterCircleReply;
import com.dormerex.licaiapp.utils.HeadImageLoader;
import com.dormerex.licaiapp.utils.SharedPreferencesUtil;
import com.dormerex.licaiapp.utils.UtilDate;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.List;

public class CircleDetailAdapter extends BaseListAdapter<UserCenterCircleReply> {
    private BitmapUtils bitmapUtils = new BitmapUtils(m_context);
    private SharedPreferencesUtil sp;

    public CircleDetailAdapter(Context context, List<UserCenterCircleReply> items) {
        super(context, items);
        sp = new SharedPreferencesUtil(context);
    }


    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        UserCenterCircleReply reply = m_items.get(position);
        if (convertView == null) {
            convertView = m_inflater.inflate(R.layout.item_circle_detail, null);
            holder = new ViewHolder();
            ViewUtils.inject(holder, convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // A new loader is started with the avatar URL on every bind, recycled rows included.
        new HeadImageLoader(holder.mSivPhoto).execute(reply.getAvatar());
        // An empty or null nickname falls back to the author name.
        if (!TextUtils.isEmpty(reply.getNickname())) {
            holder.mTvName.setText(reply.getNickname());
        } else {
            holder.mTvName.setText(reply.getAuthor());
        }

        holder.mSivPhoto.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The viewer's own avatar does nothing. The author id must be a decimal integer
                // string, because Integer.parseInt throws NumberFormatException otherwise; the
                // item is read by position at click time.
                if (!m_items.get(position).getAuthorid().equals(sp.getUid())) {
                    Intent intent = new Intent(m_context, UserHomePageActivity.class);
                    intent.putExtra("authorid", Integer.parseInt(m_items.get(position).getAuthorid()));
                    m_context.startActivity(intent);
                }
            }
        });
        // The reply target is the post author's nickname; with no post author, or an empty
        // nickname, the message is shown plain.
        String replyer = null;
        if (reply.getPost_author() != null) {
            replyer = reply.getPost_author().getNickname();
        }
        String content = reply.getMessage();
        if (!TextUtils.isEmpty(replyer)) {
            String temp = "回复" + replyer + ":" + content;
            SpannableString ss = new SpannableString(temp);


            // The two-character prefix puts the name at index 2, so the span from 2 to
            // replyer.length() + 3 covers the name and the colon. For "Ann" the text is 回复Ann:hi,
            // and indices 2 to 6 hold "Ann:".
            ss.setSpan(new ForegroundColorSpan(Color.rgb(79, 138, 216)), 2, replyer.length() + 3, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            holder.mTvContent.setText(ss);
        } else {
            holder.mTvContent.setText(content);
        }
        holder.mTvTime.setText(UtilDate.getComputeDateAndTime(reply.getDateline()));
        return convertView;
    }

    /**
     * Views are injected by ViewUtils.inject from their ViewInject ids.
     */
    private class ViewHolder {
        @ViewInject(R.id.iv_ex_photo_detail_adapter)
        private ImageView mSivPhoto;
        @ViewInject(R.id.tv_ex_user_detail_adapter)
        private TextView mTvName;
        @ViewInject(R.id.tv_ex_time_detail_adapter)
        private TextView mTvTime;
        @ViewInject(R.id.tv_ex_content_detail_adapter)
        private TextView mTvContent;
    }
}
