/*
 * Renders a mixed RecyclerView feed where the runtime type of each list entry picks its row: a
 * String becomes a footer, a News becomes a news row, and anything else is cast to a List of
 * TopImage and shown as an image banner. News rows and banner pages both open NewsDetailsActivity
 * with the item's id and picture. The first banner binding starts a Timer that advances the banner
 * every four seconds on the UI thread and cancels itself once the hosting Activity finishes, so
 * the context must be an Activity.
 */
package com.dormerex.licaiapp.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.support.annotation.Nullable;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dormerex.licaiapp.NewsDetailsActivity;
import com.dormerex.licaiapp.R;
import com.dormerex.licaiapp.model.News;
import com.dormerex.licaiapp.model.TopImage;
import com.bumptech.glide.BitmapRequestBuilder;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.model.GlideUrl;
import com.lidroid.xutils.BitmapUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class InfoAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {


    /**
     * View-type codes returned by getItemViewType and matched in onCreateViewHolder and
     * onBindViewHolder.
     */
    private int TYPE_STRING = 1;
    private int TYPE_OBJECT = 2;
    private int TYPE_IMAGES = 3;
    private List<Object> list;
    private Context context;
    private LayoutInflater layoutInflater;
    private BitmapUtils bitmapUtils;
    /**
     * Lets the banner timer be created only on the first TYPE_IMAGES binding; the task keeps the
     * holder and image list captured at that first binding.
     */
    private boolean isFirst = true;
    private Timer timer;
    /**
     * When true, each news row also shows its category in tv_title; set through setShowCategory.
     */
    private Boolean showCategory = false;
    /**
     * Built once and reused for every news thumbnail: loads as a bitmap, caches on disk with
     * DiskCacheStrategy.ALL, center-crops, and shows pic_zw on error; binding only supplies the
     * URL and target.
     */
    private BitmapRequestBuilder<GlideUrl, Bitmap> requestBuilder;
    private TimerTask timerTask;

    public InfoAdapter(Context context, List<Object> list) {

        this.context = context;
        this.list = list;
        layoutInflater = LayoutInflater.from(context);
        bitmapUtils = new BitmapUtils(context);
        requestBuilder = Glide.with(context).from(GlideUrl.class)
                .asBitmap()
                .error(R.mipmap.pic_zw)
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .centerCrop();
    }

    /**
     * Null is treated as false; notifyDataSetChanged rebinds every row so tv_title visibility
     * updates at once.
     */
    public void setShowCategory(@Nullable Boolean showCategory) {
        if (showCategory == null) {
            this.showCategory = false;
        } else {
            this.showCategory = showCategory;
        }
        notifyDataSetChanged();
    }

    @Override
    public int getItemViewType(int position) {
        // Anything that is neither String nor News falls through to TYPE_IMAGES; for example
        // [bannerList, news1, news2, "more"] yields types 3, 2, 2, 1.
        return (list.get(position) instanceof String ? TYPE_STRING : (list.get(position) instanceof News ? TYPE_OBJECT : TYPE_IMAGES));
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {


        RecyclerView.ViewHolder holder = null;

        if (viewType == TYPE_OBJECT) {
            View view = layoutInflater.inflate(R.layout.list_item_news, parent, false);
            holder = new InfoViewHolder(view);
        } else if (viewType == TYPE_STRING) {
            View view = layoutInflater.inflate(R.layout.recycler_footer, parent, false);
            holder = new FooterViewHolder(view);
        } else if (viewType == TYPE_IMAGES) {
            View view = layoutInflater.inflate(R.layout.view_pager, parent, false);
            holder = new ViewPagerHolder(view);
        }

        return holder;
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
        if (getItemViewType(position) == TYPE_OBJECT) {
            final News news = (News) list.get(position);
            InfoViewHolder viewHolder = (InfoViewHolder) holder;

            // The thumbnail loads from the first picture only when one exists and the category is
            // not 财经日历; otherwise Glide.clear cancels any pending load on the recycled ImageView
            // so it cannot overwrite the placeholder.
            if (news.getPic().length != 0 && !news.getCatname().equals("财经日历")) {
                requestBuilder.load(new GlideUrl(news.getPic()[0])).into(viewHolder.image_topic);
            } else {
                Glide.clear(viewHolder.image_topic);
                viewHolder.image_topic.setImageResource(R.mipmap.pic_zhanwei);
            }

            // Calendar items always end with the calendar placeholder, replacing the generic one
            // set just above.
            if (news.getCatname().equals("财经日历")) {
                viewHolder.image_topic.setImageResource(R.mipmap.pic_calender_zw_blue);
            }
            viewHolder.new_title.setText(news.getTitle());
            viewHolder.new_comment.setText(news.getCatname());
            viewHolder.new_summary.setText(news.getSummary());
            if (showCategory) {
                viewHolder.tv_title.setVisibility(View.VISIBLE);
                viewHolder.tv_title.setText(news.getCatname());
            } else {
                viewHolder.tv_title.setVisibility(View.GONE);
            }

            // The listener is replaced on every bind so a recycled row opens the news it currently
            // shows; pic is only added when the item has at least one picture.
            viewHolder.rela.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(context, NewsDetailsActivity.class);
                    intent.putExtra("id", news.getAid());
                    intent.putExtra("summary", news.getSummary());
                    if (news.getPic().length > 0) {
                        intent.putExtra("pic", news.getPic()[0]);
                    }
                    context.startActivity(intent);
                }
            });

        }

        if (getItemViewType(position) == TYPE_IMAGES) {
            final ViewPagerHolder viewPagerHolder = (ViewPagerHolder) holder;
            // Items of this view type are assumed to be lists of TopImage; the cast is unchecked.
            final List<TopImage> topImages = (List<TopImage>) list.get(position);
            // The banner pages and dots are rebuilt on every bind, even when the timer already
            // exists.
            setViewPager(viewPagerHolder.viewGroup, topImages, viewPagerHolder.viewPager, viewPagerHolder.image_name);

            if (isFirst) {

                // Runs on the Timer's background thread, so the page change is posted to the UI
                // thread.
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
                                // Wraps from the last page back to 0; with three images the pages
                                // go 0, 1, 2, 0.
                                viewPagerHolder.viewPager.setCurrentItem(viewPagerHolder.viewPager.getCurrentItem() == topImages.size() - 1 ? 0 :
                                        viewPagerHolder.viewPager.getCurrentItem() + 1);
                            }
                        });
                    }
                };

                timer = new Timer();
                // First advance after 4000 ms, then every 4000 ms at a fixed rate.
                timer.scheduleAtFixedRate(timerTask, 4000, 4000);
                isFirst = false;
            }
        }
    }


    /**
     * Rebuilds the banner: one center-cropped page per TopImage, loaded by BitmapUtils and opening
     * its details when tapped, plus one indicator dot per image in viewGroup after its old dots
     * are removed.
     */
    public void setViewPager(ViewGroup viewGroup, List<TopImage> topImages, ViewPager viewPager, TextView image_name) {

        viewGroup.removeAllViews();
        ImageView[] imageViews = new ImageView[topImages.size()];
        List<View> picList = new ArrayList<>();
        BitmapUtils bitmapUtils = new BitmapUtils(context);

        for (int i = 0; i < topImages.size(); i++) {
            LinearLayout linear = new LinearLayout(context);
            android.view.ViewGroup.LayoutParams ltp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT);
            ImageView pageImage = new ImageView(context);
            pageImage.setLayoutParams(ltp);
            pageImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
            bitmapUtils.display(pageImage, topImages.get(i).getImage_url());
            pageImage.setOnClickListener(new TopImageViewClick(topImages.get(i).getId(), topImages.get(i).getImage_url()));
            picList.add(pageImage);
        }
        // The listener holds the imageViews array, which the loop below fills, so the dots exist
        // by the time a page is selected.
        viewPager.setOnPageChangeListener(new GuidePageChangeListener(image_name, topImages, viewPager, imageViews));

        for (int i = 0; i < topImages.size(); i++) {
            //ViewPager indicator
            ImageView imageView = new ImageView(context);
            // Dot size and margins are raw pixels (5 by 5, 3 on each side), not density-scaled
            // units.
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(5, 5);
            params.setMargins(3, 0, 3, 0);
            imageView.setLayoutParams(params);
            imageView.setClickable(false);
            imageViews[i] = imageView;
            // The first dot starts as botton_5 to match page 0; onPageSelected restyles the dots
            // afterwards.
            if (i == 0) {
                imageViews[i].setBackgroundResource(R.drawable.botton_5);
            } else {
                imageViews[i].setBackgroundResource(R.drawable.botton_3);
            }

            image_name.setText(topImages.get(i).getTitle());

            viewGroup.addView(imageViews[i]);
        }

        ChangableViewPager changableViewPager = new ChangableViewPager(picList);
        viewPager.setAdapter(changableViewPager);
    }


    @Override
    public int getItemCount() {
        return list.size();
    }


    /**
     * FooterView渲染的holder
     */
    public class FooterViewHolder extends RecyclerView.ViewHolder {

        public FooterViewHolder(View itemView) {
            super(itemView);
        }
    }

    /**
     * Holds the news row's views; new_comment always shows the category, tv_title only when
     * showCategory is set.
     */
    public class InfoViewHolder extends RecyclerView.ViewHolder {
        private ImageView image_topic;
        private TextView new_title;
        private TextView new_comment;
        private LinearLayout rela;
        private TextView tv_title;
        private TextView new_summary;


        public InfoViewHolder(View itemView) {
            super(itemView);
            tv_title = (TextView) itemView.findViewById(R.id.tv_title);
            image_topic = (ImageView) itemView.findViewById(R.id.image_topic);
            new_title = (TextView) itemView.findViewById(R.id.new_title);
            new_comment = (TextView) itemView.findViewById(R.id.new_comment);
            new_summary = (TextView) itemView.findViewById(R.id.new_summary);
            rela = (LinearLayout) itemView.findViewById(R.id.rela);
        }

    }

    /**
     * viewGroup is the container that setViewPager fills with indicator dots.
     */
    public class ViewPagerHolder extends RecyclerView.ViewHolder {
        private ViewPager viewPager;
        private TextView image_name;
        private ViewGroup viewGroup;


        public ViewPagerHolder(View itemView) {
            super(itemView);
            viewPager = (ViewPager) itemView.findViewById(R.id.viewpager);
            image_name = (TextView) itemView.findViewById(R.id.image_name);
            viewGroup = (ViewGroup) itemView.findViewById(R.id.viewGroup);
        }
    }

    /**
     * Keeps the indicator dots and caption in step with the selected banner page.
     */
    class GuidePageChangeListener implements ViewPager.OnPageChangeListener {

        private ImageView[] imageViews;
        private ViewPager viewPager;
        private TextView image_name;
        private List<TopImage> topImages;


        public GuidePageChangeListener(TextView image_name, List<TopImage> topImage, ViewPager viewPager, ImageView[] imageViews) {
            super();
            this.image_name = image_name;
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
            // A position equal to the image count moves the pager on, wrapping to 0 when the
            // current item is the last index.
            if (position == topImages.size()) {
                viewPager.setCurrentItem(viewPager.getCurrentItem() == topImages.size() - 1 ? 0 :
                        viewPager.getCurrentItem() + 1);
            }
            // Dots are styled with setBackgroundResource, as in setViewPager.
            for (int i = 0; i < imageViews.length; i++) {

                // Only the dot at the selected position gets botton_5; every other dot gets
                // botton_3.
                if (position != i) {
                    imageViews[i].setBackgroundResource(R.drawable.botton_3);
                } else {
                    imageViews[i].setBackgroundResource(R.drawable.botton_5);
                }
            }

            // The bounds check leaves the caption unchanged for a position outside the image list,
            // such as the one handled above.
            if (topImages.size() > 0 && position < topImages.size())
                image_name.setText(topImages.get(position).getTitle());
        }
    }

    /**
     * Stores one banner image's id and URL when the page is built and opens NewsDetailsActivity
     * with them; unlike news rows it sends no summary.
     */
    public class TopImageViewClick implements View.OnClickListener {

        private String id;
        private String picUrl;

        public TopImageViewClick(String id, String pictUrl) {
            this.id = id;
            this.picUrl = pictUrl;
        }

        @Override
        public void onClick(View v) {
            Intent intent = new Intent(context, NewsDetailsActivity.class);
            intent.putExtra("id", id);
            intent.putExtra("pic", picUrl);
            context.startActivity(intent);
        }
    }
}
