/*
 * Feeds a RecyclerView from one mixed list: Criticism entries become post rows, String entries
 * become footer rows, and any other entry is treated as a List<AdvImg> and shown as an image
 * banner. A post row shows the avatar, shortened text, the first picture, a like button and up to
 * four reply lines, and its clicks open the author page or login, the post detail or the picture
 * viewer. A banner row fills a ViewPager with one page and one indicator dot per image, and a
 * Timer started on the first banner bind moves it on every 4 seconds. A like click goes from the
 * row holder to the internal onZanListener gate and then to the listener given to
 * setOnZanListener, so that must be set before a like click can pass the gate.
 */
package com.dormerex.licaiapp.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.support.v4.view.ViewPager;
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
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dormerex.licaiapp.AdvActivity;
import com.dormerex.licaiapp.LoginActivity;
import com.dormerex.licaiapp.NoteDetailActivity;
import com.dormerex.licaiapp.R;
import com.dormerex.licaiapp.UserHomePageActivity;
import com.dormerex.licaiapp.ViewPagerActivity;
import com.dormerex.licaiapp.model.AdvImg;
import com.dormerex.licaiapp.model.CircleReply;
import com.dormerex.licaiapp.model.Criticism;
import com.dormerex.licaiapp.model.CriticismDetail;
import com.dormerex.licaiapp.model.TopicImages;
import com.dormerex.licaiapp.ui.smart.HeadMpaDeal;
import com.dormerex.licaiapp.utils.SharedPreferencesUtil;
import com.dormerex.licaiapp.utils.UtilDate;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.bitmap.BitmapDisplayConfig;
import com.lidroid.xutils.bitmap.callback.BitmapLoadCallBack;
import com.lidroid.xutils.bitmap.callback.BitmapLoadFrom;

import im.yixin.sdk.util.StringUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class CommunicationRecyclerAdapter  extends RecyclerView.Adapter<RecyclerView.ViewHolder>{
    /**
     * Mixed list whose element class alone decides each row's view type; positions from holders
     * and click listeners index straight into it, and update replaces the whole reference.
     */
    private List<Object> objectList = new ArrayList<Object>();

    private Context context;

    private LayoutInflater inflater;

    private BitmapUtils bitmapUtils;

    /**
     * View type codes returned by getItemViewType: TYPE_list for posts, TYPE_img for banner lists,
     * TYPE_FOOT for footer strings.
     */
    private final int TYPE_list = 0;

    private final int TYPE_img = 1;

    private final int TYPE_FOOT= 2;

    /**
     * Caller-supplied like handler; reached only after the onZanListener gate passes.
     */
    private OnZanListener externalZanListener;

    /**
     * Created once, on the first banner bind, and cancelled by its own task once the hosting
     * Activity is finishing.
     */
    private Timer timer;

    private TimerTask timerTask;

    /**
     * Keeps the caller's list reference. The context is later cast to Activity for the banner
     * timer, so it must be an Activity.
     */
    public CommunicationRecyclerAdapter(List<Object> objectList, Context context) {
        this.objectList = objectList;
        this.context = context;
        inflater = LayoutInflater.from(context);
        bitmapUtils = new BitmapUtils(context);
    }

    @Override
    public int getItemViewType(int position) {
        // Checks run in order: Criticism first, then String, and anything else falls to TYPE_img.
        // Only List<AdvImg> values may therefore sit in the list besides posts and footer strings,
        // because onBindViewHolder casts them to that type.
        if (objectList.get(position) instanceof Criticism) {
            return TYPE_list;
        } else if (objectList.get(position) instanceof String){
            return TYPE_FOOT;
        } else {
            return TYPE_img;
        }
    }

    public void setOnZanListener(OnZanListener onZanListener){
        this.externalZanListener = onZanListener;
    }

    /**
     * Swaps in the new list and rebinds every visible row.
     */
    public void update(List<Object> objectList) {
        this.objectList = objectList;
        notifyDataSetChanged();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        // Each of the three types returned by getItemViewType gets its own layout and holder; any
        // other type would return null.
        RecyclerView.ViewHolder holder = null;
        if(viewType == TYPE_list) {
            View view = inflater.inflate(R.layout.communication_item, viewGroup, false);
            holder = new CommunicationRecyclerAdapter.CtnViewHolder(view);
        } else if (viewType == TYPE_img){
            View view = inflater.inflate(R.layout.communication_view_pager, viewGroup, false);
            holder = new CommunicationRecyclerAdapter.ViewPagerHolder(view);
        } else if (viewType == TYPE_FOOT)  {
            View view = inflater.inflate(R.layout.recycler_footer, viewGroup, false);
            holder = new CommunicationRecyclerAdapter.FootViewHolder(view);
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        // The footer case binds nothing because its layout has no data to show.
        switch (getItemViewType(position)) {
            case TYPE_list:
                Criticism criticism = (Criticism) objectList.get(position);
                CtnViewHolder holder = (CtnViewHolder) viewHolder;
                onBindView(criticism, holder, position);
                // Replies are bound after the main fields, into the same recycled holder.
                onBindReplies(criticism.getReply(),holder);
                break;
            case TYPE_img:
                List<AdvImg> advImgList = (List<AdvImg>) objectList.get(position);
                final ViewPagerHolder viewPagerHolder = (ViewPagerHolder) viewHolder;
                onBindView(advImgList, viewPagerHolder);
                break;
            case TYPE_FOOT:

                break;
        }
    }

    /**
     * Rebuilds the reply area from scratch on every bind. A recycled holder still carries the
     * previous post's reply views, so clearing and hiding them first keeps old replies off a post
     * with none. At most four TextViews are added: with 6 replies, the first 4 are shown and the
     * other two are built but never added.
     */
    private void onBindReplies(List<CircleReply> replies, CtnViewHolder holder) {

        holder.ll_all_talks_circle.setVisibility(View.GONE);

        holder.ll_all_talks_circle.removeAllViews();
        holder.line.setVisibility(View.GONE);
        if (replies != null && replies.size() > 0) {
            holder.ll_all_talks_circle.setVisibility(View.VISIBLE);
            int rps = replies.size();
            holder.line.setVisibility(View.VISIBLE);
            for (int i = 0; i < rps; i++) {
                CircleReply reply = replies.get(i);
                String author = reply.getAuthor();
                String replyer = reply.getLast_author();
                String message = reply.getMessage();
                TextView tv = new TextView(context);
                SpannableStringBuilder ssBuilder = new SpannableStringBuilder();
                if (!TextUtils.isEmpty(replyer)) {// 如果是对回复内容的该表的回复

                    // Builds "author回复了replyer:message" with both names in blue (79, 138, 216),
                    // e.g. "Ann回复了Bob:ok" colours "Ann" and "Bob".
                    SpannableString ss1 = new SpannableString(author);
                    ss1.setSpan(new ForegroundColorSpan(Color.rgb(79, 138,
                            216)), 0, author.length(),
                            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    ssBuilder.append(ss1);
                    ssBuilder.append("回复了");
                    SpannableString ss2 = new SpannableString(replyer);
                    ss2.setSpan(new ForegroundColorSpan(Color.rgb(79, 138,
                            216)), 0, replyer.length(),
                            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    ssBuilder.append(ss2);
                    ssBuilder.append(":" + message);

                } else {// 如果是针对主贴的回复。
                    String temp = author + ":" + message;
                    SpannableString ss = new SpannableString(temp);
                    // The span end of author.length() + 1 also colours the colon: for author "Tom"
                    // it covers index 0 to 4, which is "Tom:".
                    ss.setSpan(new ForegroundColorSpan(Color.rgb(79, 138, 216)), 0, author.length() + 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    ssBuilder.append(ss);
                }
                tv.setText(ssBuilder);
                // Caps the visible replies at four, counted by children already added in this
                // pass.
                if (holder.ll_all_talks_circle.getChildCount() < 4) {
                    holder.ll_all_talks_circle.addView(tv);
                }
            }
        }
    }

    /**
     * Rebuilds the pager pages and dots on every bind, but only starts the timer while isFirst is
     * true, so rebinding never stacks a second timer. The task keeps the holder and list from that
     * first bind and fires after 4000 ms, then every 4000 ms.
     */
    private void onBindView(List<AdvImg> list, final ViewPagerHolder holder) {
        setViewPager(holder.vg, list,holder.viewPager);
        if (isFirst) {
            timerTask = new TimerTask() {
                @Override
                public void run() {
                    // The timer ends with the screen that shows the banner.
                    if (((Activity) context).isFinishing()) {
                        timer.cancel();
                        return;
                    }
                    ((Activity) context).runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // Wraps from the last page back to the first: with 3 images the pages
                            // go 0, 1, 2, 0.
                            holder.viewPager.setCurrentItem(holder.viewPager.getCurrentItem() == list.size() - 1 ? 0 : holder.viewPager.getCurrentItem() + 1);
                        }
                    });
                }
            };
            timer = new Timer();
            timer.scheduleAtFixedRate(timerTask, 4000, 4000);
            isFirst = false;
        }
    }

    /**
     * Guards the one-time timer start in the banner bind.
     */
    private boolean isFirst = true;

    /**
     * Binds a post row. Every field and listener is set again on each call because the holder may
     * have shown another post before.
     */
    private void onBindView(final Criticism criticism, CtnViewHolder holder, int position) {

        String tagString =  criticism.getAvatar();
        // The avatar URL is stored as the view's tag so the load callback can tell whether the
        // view still belongs to this post when the bitmap arrives.
        holder.iv_head.setTag(tagString);
        // A failed load does nothing, leaving whatever the view already showed.
        bitmapUtils.display(holder.iv_head, criticism.getAvatar(),new BitmapLoadCallBack<View>() {

            @Override
            public void onLoadFailed(View view, String uri, Drawable failedDrawable) {
            }

            @Override
            public void onLoadCompleted(View view, String uri, Bitmap bitmap,
                                        BitmapDisplayConfig config, BitmapLoadFrom from) {

                // Only a matching tag gets the rounded bitmap, so a late load for a recycled row
                // can't overwrite the newer avatar.
                if(view instanceof ImageView
                        && view.getTag() != null
                        && view.getTag().equals(tagString)) {
                    ImageView imageView = (ImageView) view;
                    imageView.setImageBitmap(HeadMpaDeal.toRoundBitmap(bitmap));
                }
            }
        });

        holder.tv_username.setText(criticism.getAuthor());
        holder.tv_touxian.setText(criticism.getCustomstatus());

        // Two spaces are appended. If the result is longer than 70 chars, it becomes the first 67
        // chars plus "...": a 100-char message gives 102 chars, cut to 70.
        String contentMessage = criticism.getMessage() + "  ";
        if (contentMessage.length()>70){
            contentMessage = contentMessage.substring(0,67) + "...";
        }
        holder.tv_content.setText(contentMessage);
        holder.btn_zan.setText("" + criticism.getPraise());
        holder.tv_time.setText(UtilDate.getComputeDateAndTime(criticism.getDateline()));

        List<TopicImages> images = criticism.getImage();
        // Only the first picture is shown. It is loaded with fit-width sizing over a placeholder
        // background, and clicking it opens the viewer for this row's position.
        if (images != null && images.size() > 0) {
            holder.iv_image_content.setVisibility(View.VISIBLE);
            loadIntoUseFitWidth(context,images.get(0).getLarge(),holder.iv_image_content);
            holder.iv_image_content.setBackgroundResource(R.mipmap.pic_zw);
            holder.iv_image_content.setOnClickListener(new OnItemImage(position));
        } else {
            holder.iv_image_content.setVisibility(View.GONE);
        }

        Drawable priaseDrawable = context.getResources().getDrawable(R.mipmap.ico_zan_pressed);
        Drawable poorDrawable = context.getResources().getDrawable(R.mipmap.ico_zan_pressed);

        Drawable priaseDrawable_n = context.getResources().getDrawable(R.mipmap.ico_zan_normal);
        Drawable poorDrawable_n = context.getResources().getDrawable(R.mipmap.ico_zan_normal);

        // setCompoundDrawables draws with the bounds it is given, so each drawable needs explicit
        // bounds of its intrinsic size.
        priaseDrawable.setBounds(0, 0, priaseDrawable.getIntrinsicWidth(),priaseDrawable.getIntrinsicHeight());
        priaseDrawable_n.setBounds(0, 0, priaseDrawable_n.getIntrinsicWidth(),priaseDrawable_n.getIntrinsicHeight());

        poorDrawable.setBounds(0, 0, poorDrawable.getIntrinsicWidth(),poorDrawable.getIntrinsicHeight());
        poorDrawable_n.setBounds(0, 0, poorDrawable_n.getIntrinsicWidth(),poorDrawable_n.getIntrinsicHeight());
        // Opinion 0 shows the normal like icon and 1 the pressed one. Any other value, such as -1,
        // leaves the button's icon as it was.
        switch (criticism.getOpinion()) {
            case 0:
                holder.btn_zan.setCompoundDrawables(priaseDrawable_n, null, null, null);
                break;
            case 1:
                holder.btn_zan.setCompoundDrawables(priaseDrawable, null, null, null);
                break;
        }

        final  SharedPreferencesUtil spUtil = new SharedPreferencesUtil(context);
        // The post is stored on the like button's tag. The holder reads it back at click time and
        // passes it to the internal gate set on the next line.
        holder.bindView(criticism);
        holder.setOnZanListener(onZanListener);
        holder.iv_head.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // The login state is read when the avatar is clicked, not when the row is bound.
                if(spUtil.getIsLogin()) {
                    Intent intent = new Intent(context, UserHomePageActivity.class);
                    intent.putExtra("authorid",criticism.getAuthorid());
                    context.startActivity(intent);
                } else {
                    context.startActivity(new Intent(context, LoginActivity.class));
                }
            }
        });

        // A click anywhere on the row opens the post detail, passing the post's tid as a string
        // under the "circle" extra.
        holder.ll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                    Intent intent = new Intent(context,NoteDetailActivity.class);
                Log.i("circleadapter","tid = =====" + criticism.getTid());
                    intent.putExtra("circle", ""+criticism.getTid());//传该的tid
                    context.startActivity(intent);
                }
            });
    }

    /**
     * Loads an image with Glide and, once it is ready, sets the view height so the picture keeps
     * its aspect ratio at the view's current width. For example, a 600 px inner width and a
     * 300x200 image give scale 2 and a height of 400 plus vertical padding. Both callbacks return
     * false so Glide still sets the drawable or error itself.
     */
    public static void loadIntoUseFitWidth(Context context, String imageUrl, final ImageView imageView) {
        Glide.with(context)
                .load(imageUrl)
                .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                .listener(new RequestListener<String, GlideDrawable>() {
                    @Override
                    public boolean onException(Exception e, String model, Target<GlideDrawable> target, boolean isFirstResource) {
                        return false;
                    }

                    @Override
                    public boolean onResourceReady(GlideDrawable resource, String model, Target<GlideDrawable> target, boolean isFromMemoryCache, boolean isFirstResource) {
                        if (imageView != null) {
                            if (imageView.getScaleType() != ImageView.ScaleType.FIT_XY) {
                                imageView.setScaleType(ImageView.ScaleType.FIT_XY);
                            }
                            ViewGroup.LayoutParams params = imageView.getLayoutParams();
                            int vw = imageView.getWidth() - imageView.getPaddingLeft() - imageView.getPaddingRight();
                            float scale = (float) vw / (float) resource.getIntrinsicWidth();
                            int vh = Math.round(resource.getIntrinsicHeight() * scale);
                            params.height = vh + imageView.getPaddingTop() + imageView.getPaddingBottom();
                            imageView.setLayoutParams(params);
                        }
                        return false;
                    }
                })
                .into(imageView);
    }

    /**
     * Keeps the indicator dots in step with the selected banner page.
     */
    class GuidePageChangeListener implements ViewPager.OnPageChangeListener {
        private List<AdvImg> topImages;
        private ViewPager viewPager;
        private ImageView[] imageViews;

        public GuidePageChangeListener(List<AdvImg> topImage,ViewPager viewPager,ImageView[] imageViews) {
            this.topImages = topImage;
            this.viewPager = viewPager;
            this.imageViews = imageViews;
        }

        @Override
        public void onPageScrollStateChanged(int state) {

        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        }

        @Override
        public void onPageSelected(int position) {
            // When the pager reports a position equal to the image count, it moves on one page, or
            // back to 0 if the current item is the last.
            if (position == topImages.size()){
                viewPager.setCurrentItem(viewPager.getCurrentItem() == topImages.size() - 1 ? 0 : viewPager.getCurrentItem() + 1);
            }

            // Exactly one dot, the one at the selected index, gets the selected image, and every
            // other dot gets the normal one.
            for (int i = 0; i < imageViews.length; i++) {
                if (position != i) {
                    imageViews[i].setImageResource(R.mipmap.point_nor);
                } else {
                    imageViews[i].setImageResource(R.mipmap.point_sel);
                }
            }
        }
    }


    /**
     * Fills a banner: one CENTER_CROP page per image that opens its ad on click, one dot per
     * image, and a page-change listener tied to those dots. The dot container is cleared first
     * because a recycled banner holder keeps its old dots.
     */
    public void setViewPager(ViewGroup viewGroup, final List<AdvImg> topImages, ViewPager viewPager) {

        viewGroup.removeAllViews();
        ImageView[] imageViews = new ImageView[topImages.size()];
        List<View> picList = new ArrayList<View>();
        BitmapUtils bitmapUtils = new BitmapUtils(context);
        for (int i = 0; i < topImages.size(); i++) {
            ViewGroup.LayoutParams ltp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            ImageView pageImage = new ImageView(context);
            pageImage.setLayoutParams(ltp);
            pageImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
            bitmapUtils.display(pageImage, topImages.get(i).getImg());
            pageImage.setOnClickListener(new TopImageViewClick(topImages.get(i).getRurl(), topImages.get(i).getTitle()));
            picList.add(pageImage);
        }
        // The listener gets the dot array before it is filled. It keeps the same array object, so
        // the dots exist by the time a page is selected.
        viewPager.setOnPageChangeListener(new GuidePageChangeListener(topImages, viewPager, imageViews));

        for (int i = 0; i < topImages.size(); i++) {
            ImageView imageView = new ImageView(context);
            // Dots are 15x15 px with 5 px side margins. The first starts as selected, set as a
            // background.
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(15, 15);
            params.setMargins(5, 0, 5, 0);
            imageView.setLayoutParams(params);
            imageView.setClickable(false);
            imageViews[i] = imageView;
            if (i == 0) {
                imageViews[i].setBackgroundResource(R.mipmap.point_sel);
            } else {
                imageViews[i].setBackgroundResource(R.mipmap.point_nor);
            }
            viewGroup.addView(imageViews[i]);
        }

        ChangableViewPager changableViewPager = new ChangableViewPager(picList);
        viewPager.setAdapter(changableViewPager);
    }

    /**
     * Opens AdvActivity with the banner's target URL and title as the "url" and "title" extras.
     */
    class TopImageViewClick implements View.OnClickListener {
        private String advUrl;
        private String title;

        public TopImageViewClick(String advtUrl, String advTitle) {
            advUrl = advtUrl;
            title = advTitle;
        }

        public void onClick(View v) {
            Intent intent = new Intent(context, AdvActivity.class);
            intent.putExtra("url", advUrl);
            intent.putExtra("title", title);
            context.startActivity(intent);
        }
    }

    @Override
    public int getItemCount() {
        // The count includes footer and banner entries, since every list element is one row.
        return objectList.size();
    }

    /**
     * Holds a post row's views and takes the like button's clicks itself, forwarding them with the
     * row position and the tagged post.
     */
    class CtnViewHolder extends RecyclerView.ViewHolder  implements  View.OnClickListener{
        private TextView tv_touxian;
        private ImageView iv_head;
        private Button btn_zan;
        private ImageView iv_detail;
        private TextView tv_username;
        private TextView tv_content;
        private ImageView iv_image_content;
        private TextView tv_time;
        private OnZanListener onZanListener;
        private LinearLayout ll;
        private LinearLayout ll_all_talks_circle;
        private View line;

        public CtnViewHolder(View itemView) {
            super(itemView);
            tv_touxian    = (TextView) itemView.findViewById(R.id.tv_touxian);
            iv_head       = (ImageView) itemView.findViewById(R.id.iv_ex_photo_detail_circle);
            btn_zan       = (Button) itemView.findViewById(R.id.btn_prise);
            iv_detail     = (ImageView) itemView.findViewById(R.id.iv_detail);
            tv_username   = (TextView) itemView.findViewById(R.id.tv_username);
            tv_content    = (TextView)itemView. findViewById(R.id.tv_conntent);
            iv_image_content = (ImageView) itemView.findViewById(R.id.iv_image_content);
            ll_all_talks_circle = (LinearLayout) itemView.findViewById(R.id.ll_all_talks_circle);
            tv_time       = (TextView)itemView. findViewById(R.id.tv_time);
            // The row root itself is used as the click area for opening the detail, so the item
            // layout's root must be a LinearLayout.
            ll =(LinearLayout)  itemView;
            line = itemView.findViewById(R.id.line);
            // Registered once per holder. The post is read from the button tag at click time, so
            // rebinding only needs a new tag.
            btn_zan.setOnClickListener(this);


        }
        public void bindView(Criticism criticism){
            btn_zan.setTag(criticism);
        }

        @Override
        public void onClick(View v) {
            switch (v.getId()){
                case R.id.btn_prise:
                    // getLayoutPosition indexes objectList. The listener is set on every bind, so
                    // it is in place before the row can be clicked.
                    onZanListener.onZanClick(getLayoutPosition(),(Criticism) btn_zan.getTag());
                    break;
            }
        }
        public void setOnZanListener(OnZanListener onZanListener){
            this.onZanListener = onZanListener;
        }
    }
    /**
     * Banner row: vg receives the indicator dots built in setViewPager.
     */
    class ViewPagerHolder extends RecyclerView.ViewHolder {
        private ViewPager viewPager;
        private LinearLayout vg;

        public ViewPagerHolder(View itemView) {
            super(itemView);
            viewPager = (ViewPager) itemView.findViewById(R.id.viewpager);
            vg = (LinearLayout) itemView.findViewById(R.id.viewGroup);
        }

    }

    /**
     * Footer row with nothing bound to it.
     */
    class FootViewHolder extends RecyclerView.ViewHolder {
        private LinearLayout ll;
        public FootViewHolder(View itemView) {
            super(itemView);
            ll = (LinearLayout)itemView;
        }
    }

    /**
     * Receives the adapter position and the post of a like click.
     */
    public interface OnZanListener{
        void onZanClick(int position,Criticism criticism);
    }
    /**
     * Gate in front of the external like listener. Users without a uid are sent to login. A post
     * whose opinion is -1 (already disliked) cannot be liked. externalZanListener must have been
     * set through setOnZanListener.
     */
    OnZanListener onZanListener = new OnZanListener() {
        @Override
        public void onZanClick(int position, Criticism criticism) {
            SharedPreferencesUtil sharedPreferencesUtil = new SharedPreferencesUtil(context);
            if (StringUtil.isBlank(sharedPreferencesUtil.getUid())) {
                context.startActivity(new Intent(context, LoginActivity.class));
            } else {
                // The opinion is read from the list entry at position, not from the criticism
                // argument.
                if (((Criticism) objectList.get(position)).getOpinion() == -1){
                    Toast.makeText(context,"您已踩过，不能点赞",Toast.LENGTH_SHORT).show();
                   return;
                }
                externalZanListener.onZanClick(position,criticism);
            }
        }
    };

    /**
     * Opens the picture viewer for the post at the position captured at bind time. It reads the
     * post from objectList on click and passes its images inside a new CriticismDetail under the
     * "circle" extra.
     */
    private class OnItemImage implements View.OnClickListener {

        private int  position;

        public OnItemImage(int position) {
            this.position = position;
        }

        @Override
        public void onClick(View v) {
            Intent intent = new Intent(context, ViewPagerActivity.class);
            Criticism criticism = (Criticism) objectList.get(position);
            CriticismDetail criticismDetail =  new CriticismDetail();
            criticismDetail.setImage(criticism.getImage());
            intent.putExtra("circle", criticismDetail);
            context.startActivity(intent);
        }

    }
}
