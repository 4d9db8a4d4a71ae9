/*
 * A ListView adapter whose first row is an auto-advancing banner of top images and whose other
 * rows are news items. getCount adds one row for the banner, so the news row at position p shows
 * list[p-1]. The banner's ViewPager, dot indicators and caption are built when that row is first
 * inflated, and GuidePageChangeListener reads the same fields to move the highlighted dot and the
 * caption. A Timer started once per adapter advances the banner every 10 seconds on the UI thread
 * and cancels itself when the Activity is finishing. Clicking a banner image opens
 * NewsDetailsActivity; the context must be an Activity because it is cast to one.
 */
package com.dormerex.licaiapp.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dormerex.licaiapp.NewsDetailsActivity;
import com.dormerex.licaiapp.R;
import com.dormerex.licaiapp.model.News;
import com.dormerex.licaiapp.model.TopImage;
import com.dormerex.licaiapp.utils.WindowSize;
import com.lidroid.xutils.BitmapUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class TopicAdapter extends BaseAdapter {

	/**
	 * View type codes, used as indexes into the recycled-view pool, so they must stay within 0 to
	 * getViewTypeCount()-1.
	 */
	private final int FIRST = 0;
	private final int TEXT = 1;


	private LayoutInflater mInflater;
	private List<News> list;
	private List<TopImage> topImageList;
	private Context context;
	private BitmapUtils bitmapUtils;
	/**
	 * Caption under the banner, rewritten on every page change.
	 */
	private TextView imageText;
	private TextView address;
	/**
	 * When this is "0", news rows show their category name in the comment view; any other value
	 * hides that view.
	 */
	private String catId;
	
	/**
	 * Set while the banner row is inflated and later read by the timer task and the page listener.
	 */
	private ViewPager advPager=null;
	private ImageView[] imageViews=null;
	private Timer timer;
	private TimerTask timerTask;
	/**
	 * Stops a second Timer from being created if the banner row is inflated again.
	 */
	private boolean isFirst=true;
	
	public TopicAdapter(Context context,List<News> list,List<TopImage> imageTopicList,String catId){
		this.list=list;
		this.topImageList=imageTopicList;
		this.context=context;
		this.catId=catId;
		bitmapUtils=new BitmapUtils(context);
		mInflater = LayoutInflater.from(context);
	}
	@Override
	public int getCount() {
		// One extra row for the banner: 5 news items give 6 rows, and an empty list still gives
		// the banner row.
		return list.size()+1;
	}

	@Override
	public Object getItem(int position) {
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	
	@Override
	public int getItemViewType(int position) {
		return position==0?FIRST:TEXT;
	}

	@Override
	public int getViewTypeCount() {
		return 2;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		int type=getItemViewType(position);
		TopicView myView=null;
		// New views are inflated per type; a recycled view brings back its holder through the tag.
		if (convertView == null) {
			myView=new TopicView();
			switch (type) {
			case FIRST:
				convertView = mInflater.inflate(R.layout.list_first_viewpager, null);
				advPager = (ViewPager) convertView.findViewById(R.id.adv_pager);
				imageText=(TextView)convertView.findViewById(R.id.image_name);
				// The pager is sized from the WindowSize helper, with index 0 used as width and
				// index 1 as height.
				int[] imageSize=WindowSize.getImageHWSize((Activity)context, 1.5f);
				RelativeLayout.LayoutParams layoutParams=new RelativeLayout.LayoutParams(imageSize[0], imageSize[1]);
				advPager.setLayoutParams(layoutParams);
				List<View> advPics = new ArrayList<View>();
				for (int i=0;i<topImageList.size();i++) {
					final TopImage imageTopic=topImageList.get(i);
					ImageView imageView = new ImageView(context);
					imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
					bitmapUtils.display(imageView, imageTopic.getImage_url());
					// Each image gets its own listener carrying that image's id and URL.
					imageView.setOnClickListener(new TopImageViewClick(imageTopic.getId(),imageTopic.getImage_url()));
					advPics.add(imageView);
				}
				
				int count =topImageList.size();
				
				LinearLayout group = (LinearLayout)convertView.findViewById(R.id.viewGroup);
				
				// Dots are shown only when there is more than one image, each 8x8 px with a 6 px
				// left gap.
				if(count>1){
					imageViews = new ImageView[count];
					for(int i=0;i<count;i++){
						LinearLayout.LayoutParams params=new LinearLayout.LayoutParams(8, 8);
						params.leftMargin=6;
						ImageView imageView = new ImageView(context);
						imageView.setLayoutParams(params);
						imageView.setImageResource(R.drawable.botton_5);
						imageViews[i] = imageView;
						group.addView(imageViews[i]);
					}
				 
					// 默认选中第一张图片
					imageViews[0].setImageResource(R.drawable.botton_3);
				}
				
				// With no images the pager gets no adapter and no timer is started.
				if(count>0){
					imageText.setText(topImageList.get(0).getTitle());
					advPager.setAdapter(new AdvAdapter(advPics));
					advPager.setOnPageChangeListener(new GuidePageChangeListener());
					if(isFirst){
						timerTask=new TimerTask() {
							
							@Override
							public void run() {
								// The timer ends with the screen that shows the banner.
								if(((Activity)context).isFinishing()){
									timer.cancel();
									return;
								}
								((Activity)context).runOnUiThread(new Runnable() {
									
									@Override
									public void run() {
										// Moves to the next page and wraps from the last to the
										// first: with 3 images, item 2 goes to 0 and item 1 goes
										// to 2.
										advPager.setCurrentItem(advPager.getCurrentItem()==topImageList.size()-1?0:advPager.getCurrentItem()+1);
										
									}
								});
							}
						};
						timer=new Timer();
						// First advance after 10 s, then every 10 s.
						timer.scheduleAtFixedRate(timerTask, 10*1000, 10*1000);
						isFirst=false;
					}
					
				}
				break;
			case TEXT:
				convertView = mInflater.inflate(R.layout.list_item_news, null);
				myView.title=(TextView)convertView.findViewById(R.id.new_title);
				myView.info=(TextView)convertView.findViewById(R.id.new_summary);
				myView.imageView=(ImageView)convertView.findViewById(R.id.image_topic);
				myView.comment=(TextView)convertView.findViewById(R.id.new_comment);
				break;
			default:
				break;
			}
			// The banner row also stores a holder with empty fields, so the reuse path can read a
			// tag for either type.
			convertView.setTag(myView);
		}else{
			myView=(TopicView)convertView.getTag();
		}
		
		switch (type) {
		case TEXT:
			// Row 0 is the banner, so position 1 shows list[0].
			if (list.size()>0) {
				News news = list.get(position - 1);
				myView.title.setText(news.getTitle());
				if("0".equals(catId)){
					myView.comment.setVisibility(View.VISIBLE);
					myView.comment.setText(news.getCatname());
				}else{
					myView.comment.setVisibility(View.GONE);
				}
				myView.info.setText(news.getSummary());
				// Image is loaded only when the news item has at least one picture; otherwise the
				// row shows the placeholder.
				if(news.getPic().length>0)
				bitmapUtils.display(myView.imageView, news.getPic()[0]);
				else
				myView.imageView.setImageResource(R.mipmap.pic_zhanwei);
			}
			break;
		default:
			break;
		}
		return convertView;
	
	}
	
	/**
	 * Holds a news row's views so a recycled row is not searched again with findViewById.
	 */
	private class TopicView{
		
		private TextView title;
		private TextView info;
		private ImageView imageView;
		private TextView comment;
		
	}
	
	/**
	 * Opens the news detail screen, passing the image's id as "id" and its URL as "pic".
	 */
	class TopImageViewClick implements View.OnClickListener{
		
		private String id="";
		private String picUrl="";
		public TopImageViewClick(String id,String picUrl){
			this.id=id;
			this.picUrl=picUrl;
		}
		@Override
		public void onClick(View v) {
			Intent intent=new Intent(context,NewsDetailsActivity.class);
			intent.putExtra("id", id);
			intent.putExtra("pic", picUrl);
			context.startActivity(intent);
		}
		
	}
	
	/**
	 * 轮播图页面切换监听
	 */
	private final class GuidePageChangeListener implements ViewPager.OnPageChangeListener {

		@Override
		public void onPageScrollStateChanged(int state) {

		}

		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

		}

		@Override
		public void onPageSelected(int position) {
			// If the selected position equals the dot count, the pager moves one page further
			// using the timer's wrap rule.
			if(position==imageViews.length){
				advPager.setCurrentItem(advPager.getCurrentItem()==topImageList.size()-1?0:advPager.getCurrentItem()+1);
			}
			// Exactly one dot, the one at the selected position, gets the highlighted drawable.
			for (int i = 0; i < imageViews.length; i++) {
				if (position != i) {
					imageViews[i].setImageResource(R.drawable.botton_5);
				} else {
					imageViews[i].setImageResource(R.drawable.botton_3);
				}

			}
			// The caption changes only for positions that exist in topImageList.
			if(topImageList.size()>0&&position<topImageList.size()){
				imageText.setText(topImageList.get(position).getTitle());
			}
			
		}
	}
	
}
