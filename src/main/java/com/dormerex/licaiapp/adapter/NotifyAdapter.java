/*
 * Builds list rows for Notify records, each showing the post author's name, time, avatar and read
 * state plus a summary of the related thread. Likes (type "2") get a separate layout from other
 * notifications. Views are reused through a ViewHolder stored as the row's tag, and every tappable
 * part of a row forwards the same type, nid, tid and status to the OnIntentClickListener
 * registered from outside. The list, context and inflater come from BaseListAdapter through
 * m_items, m_context and m_inflater.
 */
package com.dormerex.licaiapp.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dormerex.licaiapp.R;
import com.dormerex.licaiapp.listener.OnIntentClickListener;
import com.dormerex.licaiapp.model.Notify;
import com.dormerex.licaiapp.utils.HeadImageLoader;
import com.dormerex.licaiapp.utils.SharedPreferencesUtil;
import com.lidroid.xutils.BitmapUtils;

import java.util.List;

public class NotifyAdapter extends BaseListAdapter<Notify> {

    /**
     * Field initializers run after the superclass constructor, so m_context here already holds
     * whatever BaseListAdapter assigned from the constructor argument.
     */
    private BitmapUtils bitmapUtils = new BitmapUtils(m_context);
    private SharedPreferencesUtil spUtil;

    public NotifyAdapter(Context context, List<Notify> items) {
        super(context, items);
        spUtil=new SharedPreferencesUtil(context);
    }

    private OnIntentClickListener intentClickListener;

    public void setOnIntentClickListener(OnIntentClickListener intentClickListener) {
        this.intentClickListener = intentClickListener;
    }

    /**
     * The record is fetched once and kept final, so the listeners built at the end of this bind
     * capture this row's values.
     */
    @Override
    public View getView(final int position, View convertView, ViewGroup viewGroup) {
        ViewHolder holder;
        final Notify notify = m_items.get(position);


        if (convertView == null) {
            convertView = m_inflater.inflate(R.layout.mypost_item, null);
            holder = new ViewHolder();
            holder = initView(holder, convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // The nickname is shown when present and the raw author otherwise; the like message below
        // uses the same fallback.
        if (notify.getPost().getNickname()!=null){
            holder.postUsername.setText(notify.getPost().getNickname());
        }else {
            holder.postUsername.setText(notify.getPost().getAuthor());
        }

        holder.doTime.setText(notify.getPost().getDateline());
        // Status "1" sets the unread label and "2" the read label. Any other status leaves the
        // label text from the row's previous use, and getStatus() must not return null here.
        if (notify.getStatus().equals("1")) {
            holder.readStatetTextView.setText("未读");
        } else if (notify.getStatus().equals("2")) {
            holder.readStatetTextView.setText("已读");
        }
        // A new HeadImageLoader is created on every bind, aimed at this holder's photo view and
        // given the post's avatar address.
        HeadImageLoader headImageLoader = new HeadImageLoader(holder.postUserPhoto);
        headImageLoader.execute(notify.getPost().getAvatar());
        // Type "2" shows the praise icon and a "liked this post" line built from the poster's
        // name. Every other type hides the icon and shows the post's own message. Both branches
        // then fill in the thread author and a preview of the thread message.
        if (notify.getType().equals("2")){
            holder.mPraiseImage.setVisibility(View.VISIBLE);
            if (notify.getPost().getNickname()!=null){
                holder.postMessage.setText(notify.getPost().getNickname()+"赞了这个帖子");
            }else {
                holder.postMessage.setText(notify.getPost().getAuthor()+"赞了这个帖子");
            }
                // The image layout is hidden when the thread has no image, so a recycled row does
                // not keep showing a previous thread's image.
                if (notify.getThread().getImage()!=null){
                    holder.mThreadImaLayout.setVisibility(View.VISIBLE);
                    bitmapUtils.display(holder.mThreadImage,notify.getThread().getImage().getAttachment());
                }else {
                    holder.mThreadImaLayout.setVisibility(View.GONE);
                }
            holder.mAuthorName.setText(notify.getThread().getNickname());
            // The preview keeps at most 20 characters. A 25-character message becomes its first 20
            // characters plus "...", a 20-character message is shown whole, and a null message
            // leaves the preview empty.
            String preview = "";
            if (notify.getThread().getMessage()!=null){
                if (notify.getThread().getMessage().length() > 20) {
                    preview = notify.getThread().getMessage().substring(0, 20) + "...";
                } else {
                    preview = notify.getThread().getMessage();
                }
            }
            holder.mThreadMeassage.setText(preview);
        }else {
            holder.mPraiseImage.setVisibility(View.GONE);
            holder.postMessage.setText(notify.getPost().getMessage());
            if (notify.getThread().getImage()!=null){
                holder.mThreadImaLayout.setVisibility(View.VISIBLE);
                bitmapUtils.display(holder.mThreadImage,notify.getThread().getImage().getAttachment());
            }else {
                holder.mThreadImaLayout.setVisibility(View.GONE);
            }
            holder.mAuthorName.setText(notify.getThread().getNickname());
            String preview = "";
            if (notify.getThread().getMessage()!=null){
                if (notify.getThread().getMessage().length() > 20) {
                    preview = notify.getThread().getMessage().substring(0, 20) + "...";
                } else {
                    preview = notify.getThread().getMessage();
                }
            }
            holder.mThreadMeassage.setText(preview);
        }
        // Each of the seven clickable views gets its own listener carrying the same four values,
        // so a tap anywhere in the row reports the same notification. The listeners are replaced
        // on every bind, which keeps recycled rows pointing at their current item.
        holder.postMessage.setOnClickListener(new IntentClickListener(notify.getType(),notify.getPost().getNid(),notify.getThread().getTid(),notify.getStatus()));
        holder.mThreadImage.setOnClickListener(new IntentClickListener(notify.getType(),notify.getPost().getNid(),notify.getThread().getTid(),notify.getStatus()));
        holder.mThreadMeassage.setOnClickListener(new IntentClickListener(notify.getType(),notify.getPost().getNid(),notify.getThread().getTid(),notify.getStatus()));
        holder.mAuthorName.setOnClickListener(new IntentClickListener(notify.getType(),notify.getPost().getNid(),notify.getThread().getTid(),notify.getStatus()));
        holder.postMesLayout.setOnClickListener(new IntentClickListener(notify.getType(),notify.getPost().getNid(),notify.getThread().getTid(),notify.getStatus()));
        holder.mPraiseImage.setOnClickListener(new IntentClickListener(notify.getType(),notify.getPost().getNid(),notify.getThread().getTid(),notify.getStatus()));
        holder.holeLayout.setOnClickListener(new IntentClickListener(notify.getType(),notify.getPost().getNid(),notify.getThread().getTid(),notify.getStatus()));
        return convertView;
    }

    /**
     * Looks up every child view once, when the row is first inflated, so later binds of a recycled
     * row skip findViewById.
     */
    private ViewHolder initView(ViewHolder holder, View mview) {
        holder.postMesLayout = (RelativeLayout) mview.findViewById(R.id.post_message_ly);
        holder.postUserPhoto = (ImageView) mview.findViewById(R.id.user_photo);
        holder.postUsername = (TextView) mview.findViewById(R.id.user_name);
        holder.doTime = (TextView) mview.findViewById(R.id.settled_time);
        holder.postMessage = (TextView) mview.findViewById(R.id.post_message);
        holder.mPraiseImage = (ImageView) mview.findViewById(R.id.praise_image);
        holder.mAuthorName = (TextView) mview.findViewById(R.id.author_name);
        holder.mThreadImage = (ImageView) mview.findViewById(R.id.thread_image);
        holder.mThreadMeassage = (TextView) mview.findViewById(R.id.thread_message);
        holder.mThreadImaLayout = (RelativeLayout) mview.findViewById(R.id.ly_thread_image);
        holder.holeLayout = (LinearLayout) mview.findViewById(R.id.mypost_item_ly);
        holder.readStatetTextView = (TextView) mview.findViewById(R.id.read_state);

        return holder;
    }

    private class ViewHolder {
        private RelativeLayout postMesLayout;
        private LinearLayout holeLayout;
        private ImageView postUserPhoto;
        private TextView postUsername;
        private TextView doTime;
        private TextView postMessage;
        private ImageView mPraiseImage;
        private TextView mAuthorName;
        private ImageView mThreadImage;
        private TextView mThreadMeassage;
        private RelativeLayout mThreadImaLayout;
        private TextView readStatetTextView;

    }

    /**
     * Holds the four values captured at bind time and reads intentClickListener only when tapped,
     * so a listener registered after binding still receives taps. With no listener registered, a
     * tap does nothing.
     */
    class IntentClickListener implements View.OnClickListener {
        private String tid;
        private String type;
        private String nid;
        private String status;

        public IntentClickListener(String type, String nid, String tid, String status) {
            this.tid = tid;
            this.type = type;
            this.nid = nid;
            this.status = status;
        }

        @Override
        public void onClick(View view) {
            if (intentClickListener != null) {
                intentClickListener.onIntentStart(type, nid, tid, status);
            }
        }
    }
}
