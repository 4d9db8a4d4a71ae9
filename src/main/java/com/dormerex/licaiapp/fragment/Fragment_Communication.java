/*
 * Shows a community feed in three tabs (hot, latest, strategy) in a pull-to-refresh list, with an
 * image carousel header on the latest tab. onCheckedChanged stores the tab's category code and
 * endpoint in the shared fields cate and url. It then either reloads through requestData or
 * refills the displayed list mListTalks from that tab's cached list. requestData posts the user id
 * and paging cursor, parses the reply into Criticism items, merges them into the cache chosen by
 * cate and tells the list which refresh or load-more state to finish. requestImg fetches carousel
 * entries and hands them to mUIHandler, which builds the header pager and dots and starts a timer
 * that advances slides every ten seconds.
 */
package com.dormerex.licaiapp.fragment;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dormerex.licaiapp.AdvActivity;
import com.dormerex.licaiapp.ExchangeDetailActivity;
import com.dormerex.licaiapp.IssueTalkActivity;
import com.dormerex.licaiapp.LoginActivity;
import com.dormerex.licaiapp.MainActivity;
import com.dormerex.licaiapp.R;
import com.dormerex.licaiapp.adapter.AdvAdapter;
import com.dormerex.licaiapp.adapter.CircleAdapter;
import com.dormerex.licaiapp.adapter.CircleGroupAdapter;
import com.dormerex.licaiapp.app.App;
import com.dormerex.licaiapp.listener.OnIntentClickListener;
import com.dormerex.licaiapp.listener.OnPoorClickListener;
import com.dormerex.licaiapp.listener.OnPriseClickListener;
import com.dormerex.licaiapp.model.AdvImg;
import com.dormerex.licaiapp.model.Criticism;
import com.dormerex.licaiapp.model.Update;
import com.dormerex.licaiapp.newCode.KefuUtil;
import com.dormerex.licaiapp.ui.PullUpDownListView;
import com.dormerex.licaiapp.utils.SharedPreferencesUtil;
import com.dormerex.licaiapp.utils.WindowSize;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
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
import com.lidroid.xutils.view.annotation.event.OnItemClick;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;
import org.simple.eventbus.EventBus;
import org.simple.eventbus.Subscriber;

public class Fragment_Communication extends Fragment implements
		View.OnClickListener, PullUpDownListView.OnRefreshListener,
		PullUpDownListView.OnPullUpRefreshListener,
		OnPriseClickListener, OnPoorClickListener,
		OnIntentClickListener, RadioGroup.OnCheckedChangeListener {

	/**
	 * Category codes kept in cate; they choose the cache and paging rules in requestData,
	 * onPullUpRefresh and onRefresh, and are never sent to the server.
	 */
	private static final int GROUP = 103;
	private static final int HOT = 101;
	private static final int LAST = 100;
	private static final int STRATEGY = 102;

	private static final String TAG = Fragment_Communication.class
			.getSimpleName();

	@ViewInject(R.id.pudlv_ex_talk)
	private PullUpDownListView mPudLvTalks;

	private CircleAdapter mAdapterTalks;

	/**
	 * Items currently on screen; the adapter is built over this same list, so it is only cleared
	 * and refilled in place and then notifyDataSetChanged is called.
	 */
	private List<Criticism> mListTalks;

	@ViewInject(R.id.iv_ex_talk)
	private ImageView mTalk;


	@ViewInject(R.id.iv_ex_talk_bg)
	private ImageView mTalkBack;
	/**
	 * True while a top pull-to-refresh is pending; requestData uses it to pick the refresh or the
	 * load-more completion call and sets it false after the response, and it starts true so the
	 * first load ends the refresh state.
	 */
	private boolean isRefresh = true;

	public static final int REQUEST_CODE_ISSUE = 1;

	public static final int REQUEST_CODE_DETAIL = 2;

	private HashMap<Object, Object> paramMap;

	private JSONObject jsonObject;
	private SharedPreferencesUtil spUtil;

	@ViewInject(R.id.rg)
	private RadioGroup mRadioGroup;
	@ViewInject(R.id.rb_tab_1)
	private RadioButton mRadioButton1;
	@ViewInject(R.id.rb_tab_2)
	private RadioButton mRadioButton2;
	@ViewInject(R.id.rb_tab_3)
	private RadioButton mRadioButton3;
	/**
	 * The same button as mRadioButton3, looked up directly; update clicks it to switch to the
	 * strategy tab.
	 */
	private RadioButton radioButton;
	
	@ViewInject(R.id.listView_group)
	private ListView groupListView;
	private CircleGroupAdapter groupAdapter;

	private BitmapUtils bitmapUtils;
	private ViewPager advPager;
	private List<AdvImg> topImageList;
	private TextView imageText;
	/**
	 * Stays true until the carousel header is first built, so onResume restarts the slide timer
	 * only after that.
	 */
	private boolean isFirst = true;
	private Timer timer;
	private TimerTask timerTask;
	/**
	 * Header with the carousel pager, caption and dots; inflated once in initView, then removed
	 * and re-added as the tab and carousel data change.
	 */
	private RelativeLayout lastHeadview;
	private List<Criticism> lastList;// 最新
	private List<Criticism> hotList;// 最热
	private List<Criticism> strategyList;// 攻略
	private List<Criticism> groupList;// 小组
	private ArrayList<RadioButton> radioButtons;
	@ViewInject(R.id.fab)
	private FloatingActionButton fab;
	/**
	 * One dot per carousel image, created only when there are at least two images.
	 */
	private ImageView[] imageViews = null;
	private int cate = -1;// 默认获取最新的（100=最新，101=最热，102=攻略，103=小组）
	/**
	 * Endpoint used by requestData, always set together with cate on a tab change.
	 */
	private String url = "";

	public Button menuBtn;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fm_exchange_circle, null);

		// The support button is found by id rather than injected; a tap reaches the menuBtn case
		// in onClick.
		menuBtn = (Button) view.findViewById(R.id.menuBtn);
		menuBtn.setText("客服");
		menuBtn.setOnClickListener(this);

		radioButton = (RadioButton) view.findViewById(R.id.rb_tab_3);

		// Fills the @ViewInject fields and binds onItemClick, so it must run before initView,
		// which uses those views.
		ViewUtils.inject(this, view);
		initView();

		// Initial load for the latest tab: the carousel plus the first page, where "0" means start
		// from the top.
		url = "http://api.example/interface.php?action=topiclist";
		cate = LAST;
		requestImg();
		requestData("0");

		// Registered here and unregistered in onDestroy, so update receives Update events for the
		// fragment's lifetime.
		EventBus.getDefault().register(this);

		return view;

	}

	@Override
	public void onDestroy() {
		EventBus.getDefault().unregister(this);
		super.onDestroy();
	}

	@Subscriber
	private void update(Update update) {

		// An Update holding "2" switches to the strategy tab by clicking it, which runs
		// onCheckedChanged just like a user tap.
		if(update.getUpdate().equals("2")){
			radioButton.performClick();
		}

	}

	@Override
	public void onResume() {
		super.onResume();
		// Skipped until the carousel exists, because the handler starts the first timer; after
		// that this restarts the timer that onStop cancelled.
		if (!isFirst) {
			starViewPagerChangeAuto();
		}
	}

	private void starViewPagerChangeAuto() {
		// The timer runs on its own thread, so the page change is posted to the UI thread; it
		// wraps from the last slide to the first, e.g. with 3 images item 2 goes to 0.
		timerTask = new TimerTask() {
			@Override
			public void run() {
				getActivity().runOnUiThread(new Runnable() {
					@Override
					public void run() {
						advPager.setCurrentItem((advPager.getCurrentItem() == topImageList
								.size() - 1) ? 0
								: advPager.getCurrentItem() + 1);
					}
				});
			}
		};
		// Cancelling the previous timer keeps only one auto-advance running when this is called
		// again.
		if (timer != null) {
			timer.cancel();
		}
		timer = new Timer();
		timer.scheduleAtFixedRate(timerTask, 10000, 10000);// 每10秒钟执行一次

	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(getActivity());

	}

	@Override
	public void onStop() {
		super.onStop();
		// Stops auto-advance while hidden; a cancelled Timer can't be scheduled again, which is
		// why onResume makes a new one.
		if (timer != null) {
			timer.cancel();
			timer.purge();
		}
	}

	private void initView() {
		mTalk.setOnClickListener(this);
		mTalkBack.setOnClickListener(this);
		mListTalks = new ArrayList<Criticism>();

		fab.setOnClickListener(this);

		topImageList = new ArrayList<AdvImg>();
		lastList = new ArrayList<Criticism>();
		hotList = new ArrayList<Criticism>();
		strategyList = new ArrayList<Criticism>();
		groupList = new ArrayList<Criticism>();

		
		
		// names and images are field initializers, so they are already set here even though they
		// are declared further down.
		groupListView.setDivider(null);
		/**
		 * 小组适配器
		 */
		groupAdapter = new CircleGroupAdapter(getActivity(), images, names);
		groupListView.setAdapter(groupAdapter);
		
		// The three listeners set next route praise, against and title taps from list rows back
		// into this fragment.
		mAdapterTalks = new CircleAdapter(getActivity(), mListTalks);

		mAdapterTalks.setOnPoorClickListener(this);
		mAdapterTalks.setOnPriseClickListener(this);
		mAdapterTalks.setOnIntentClickListener(this);

		mPudLvTalks.setAdapter(mAdapterTalks);
		mPudLvTalks.setDivider(null);
		mPudLvTalks.setOnRefreshListener(this);
		mPudLvTalks.setOnPullUpRefreshListener(this);
		// Kept for onPoorClick and onPriseClick, which read the user id from it.
		spUtil = new SharedPreferencesUtil(getActivity()
				.getApplicationContext());

		// The order matches the index passed to changeTabBG: 0 hot, 1 latest, 2 strategy.
		radioButtons = new ArrayList<RadioButton>();
		radioButtons.add(mRadioButton1);
		radioButtons.add(mRadioButton2);
		radioButtons.add(mRadioButton3);

		lastHeadview = (RelativeLayout) LayoutInflater.from(getActivity())
				.inflate(R.layout.list_first_viewpager, null);
		RelativeLayout bottomLy = (RelativeLayout) lastHeadview
				.findViewById(R.id.bottom_ly);
		bottomLy.setBackgroundColor(Color.TRANSPARENT);
		// The listener is set before changeTabBG(1), so clicking the latest tab runs
		// onCheckedChanged if that tab was not already checked.
		mRadioGroup.setOnCheckedChangeListener(this);
		changeTabBG(1);
	}

	
	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		switch (checkedId) {
		case R.id.rb_tab_1:
			// The carousel header belongs to the latest tab only, so it is taken off for this tab.
			mPudLvTalks.removeHeaderView(lastHeadview);
			mPudLvTalks.setVisibility(View.VISIBLE);
			groupListView.setVisibility(View.GONE);
			changeTabBG(0);
			cate = HOT;// 最热
			url = "http://api.example/interface.php?action=hot";
			// An empty cache triggers a first-page fetch; otherwise the cached items are shown at
			// once without a request.
			if (hotList.size() == 0) {
				requestData("0");
			} else {
				mListTalks.clear();
				mListTalks.addAll(hotList);
				mPudLvTalks.setAdapter(mAdapterTalks);
				mAdapterTalks.notifyDataSetChanged();
			}
			break;
		case R.id.rb_tab_2:
			// The latest tab always refetches the carousel, and the header is added back through
			// mUIHandler when the reply arrives.
			requestImg();
			mPudLvTalks.setVisibility(View.VISIBLE);
			groupListView.setVisibility(View.GONE);
			changeTabBG(1);
			cate = LAST;// 最新
			url = "http://api.example/interface.php?action=topiclist";
			if (lastList.size() == 0) {
				requestData("0");
			}else{
				mListTalks.clear();
				mListTalks.addAll(lastList);
				mPudLvTalks.setAdapter(mAdapterTalks);
				mAdapterTalks.notifyDataSetChanged();
			}

			break;
		case R.id.rb_tab_3:
			mPudLvTalks.removeHeaderView(lastHeadview);
			mPudLvTalks.setVisibility(View.VISIBLE);
			groupListView.setVisibility(View.GONE);
			changeTabBG(2);
			cate = STRATEGY;// 攻略
			url = "http://api.example/interface.php?action=strategy";
			if (strategyList.size() == 0) {
				requestData("0");
			} else {
				mListTalks.clear();
				mListTalks.addAll(strategyList);
				mPudLvTalks.setAdapter(mAdapterTalks);
				mAdapterTalks.notifyDataSetChanged();
			}

			break;

		default:
			break;
		}
	}

	/**
	 * Colours the button at index i and whites out the rest; performClick checks that button, so
	 * the call from initView switches tab, while calls from onCheckedChanged hit an already
	 * checked RadioButton, which doesn't fire the listener again.
	 */
	protected void changeTabBG(int i) {
		for (int j = 0; j < radioButtons.size(); j++) {
			if (i == j) {
				radioButtons.get(j).setTextColor(
						getActivity().getResources().getColor(
								R.color.toolbar_color));
				radioButtons.get(j).performClick();
			} else {
				radioButtons.get(j).setTextColor(
						getActivity().getResources().getColor(R.color.white));
			}
		}

	}

	/**
	 * 请求轮播图片
	 */
	private void requestImg() {
		RequestParams params = new RequestParams();
		// Uses a 5000 ms timeout for this request.
		HttpUtils util = new HttpUtils(5000);
		util.send(HttpRequest.HttpMethod.POST,
				"http://api.example/interface.php?action=get_carousels", params,
				new RequestCallBack<String>() {
					@Override
					public void onFailure(HttpException error, String msg) {
					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						String jsonStr = responseInfo.result;
						Log.i("ADV", jsonStr + "========");
						try {
							JSONObject jsonObject = new JSONObject(jsonStr);
							// The reply is an object with state, msg and data; only state 1 counts
							// as success, and otherwise msg is shown as a toast.
							int state = jsonObject.getInt("state");
							String msg = jsonObject.getString("msg");
							if (state == 1) {
								// 请求成功
								String data = jsonObject
										.getString("data");
								Gson gson = new Gson();
								List<AdvImg> images = gson.fromJson(data,
										new TypeToken<ArrayList<AdvImg>>() {
										}.getType());
								// The header is dropped before any rebuild; if the reply holds no
								// images, it stays off the list.
								mPudLvTalks.removeHeaderView(lastHeadview);
								if(images.size() != 0){
									topImageList.clear();
									topImageList.addAll(images);
									
									// The header is built in mUIHandler rather than here; 1 is the
									// only message it handles.
									Message message = new Message();
									message.what = 1;
									mUIHandler.sendMessage(message);
									
								}
								
							} else {
								// 请求失败
								Toast.makeText(
										getActivity().getApplicationContext(),
										msg, Toast.LENGTH_SHORT).show();
							}
						} catch (JSONException e) {
							// Malformed JSON is only logged, and topImageList is left as it was.
							e.printStackTrace();
						}
					}
				});

	}

	/**
	 * Handles message 1 by building the carousel header from topImageList.
	 */
	private Handler mUIHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			
			case 1:
				if (lastHeadview != null) {
					bitmapUtils = new BitmapUtils(getActivity());
					advPager = (ViewPager) lastHeadview
							.findViewById(R.id.adv_pager);
					imageText = (TextView) lastHeadview
							.findViewById(R.id.image_name);

					// The pager is size[0] wide and a third of that high, e.g. 1080 gives 1080 by
					// 360.
					int[] size = WindowSize.getImageHWSize(getActivity(), 1.5f);
					advPager.setLayoutParams(new RelativeLayout.LayoutParams(
							size[0], size[0] / 3));

					List<View> advPics = new ArrayList<View>();
					for (int i = 0; i < topImageList.size(); i++) {
						AdvImg image = topImageList.get(i);
						ImageView img = new ImageView(getActivity());
						img.setScaleType(ImageView.ScaleType.CENTER_CROP);
						// Each slide's image is loaded from its URL, and tapping it opens that
						// slide's link.
						bitmapUtils.display(img, image.getImg());
						img.setOnClickListener(new TopImageViewClick(image
								.getRurl(), image.getTitle()));
						advPics.add(img);
					}

					int count = topImageList.size();
					LinearLayout initViewGroup = (LinearLayout) lastHeadview
							.findViewById(R.id.viewGroup);
					// Old dots are cleared first so that a rebuild doesn't add a second row.
					initViewGroup.removeAllViews();
					// A single image gets no dots, and imageViews keeps its previous value.
					if (count > 1) {// 添加原点
						// imageViews是一个ImageView数组
						imageViews = new ImageView[count];// 每张图片对应的原点
						for (int j = 0; j < count; j++) {
							// 设置原点参数
							LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
									8, 8);
							params.leftMargin = 6;

							ImageView imageView1 = new ImageView(getActivity());
							imageView1.setLayoutParams(params);
							imageView1.setImageResource(R.drawable.botton_5);
							imageViews[j] = imageView1;
							initViewGroup.addView(imageViews[j]);
						}
						// The first dot starts highlighted to match page 0.
						imageViews[0].setImageResource(R.drawable.botton_3);
					}

					if (count > 0) {
						imageText.setText("");
						advPager.setAdapter(new AdvAdapter(advPics));
						advPager
								.setOnPageChangeListener(new GuidePageChangeListener());
						// Only the first build starts the timer; later rebuilds rely on onResume.
						if (isFirst) {
							starViewPagerChangeAuto();
							isFirst = false;
						}
					}
					// The header is added and the adapter set again so that the list shows the
					// header above the items.
					mPudLvTalks.addHeaderView(lastHeadview);
					mPudLvTalks.setAdapter(mAdapterTalks);

				}
				break;
			default:
				break;
			}
		}
	};

	private final class GuidePageChangeListener implements ViewPager.OnPageChangeListener {

		@Override
		public void onPageScrollStateChanged(int state) {

		}

		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

		}

		@Override
		public void onPageSelected(int position) {

			if (position == imageViews.length) {
				advPager.setCurrentItem((advPager.getCurrentItem() == topImageList
						.size() - 1) ? 0 : advPager.getCurrentItem() + 1);
			}
			// Highlights the dot whose index matches the selected page and resets all others.
			for (int i = 0; i < imageViews.length; i++) {
				if (position != i) {
					imageViews[i]
							.setImageResource(R.drawable.botton_5);
				} else {
					imageViews[i]
							.setImageResource(R.drawable.botton_3);

				}

			}

		}
	}

	/**
	 * Loads one page for the current cate from url; lastId "0" asks for the first page, and any
	 * other value is the tid of the last shown item, used as a cursor.
	 */
	private void requestData(final String lastId) {
		SharedPreferencesUtil spUtil = new SharedPreferencesUtil(getActivity()
				.getApplicationContext());

		Map<String, String> map = new HashMap<String, String>();
		map.put("uid", spUtil.getUid());
		map.put("fid", "37");
		// Only latest and strategy send kind and the tid cursor; the hot request carries just uid
		// and fid.
		if (cate == LAST || cate == STRATEGY) {
			map.put("kind", "0");
			map.put("tid", lastId);
		}
		JSONObject json = new JSONObject(map);
		LogUtils.e(json.toString());

		RequestParams params = new RequestParams();
		// The whole request travels as one JSON string in the jsonstr form field.
		params.addBodyParameter("jsonstr", json.toString());

		HttpUtils httpUtils = new HttpUtils(5000);
		httpUtils.send(HttpRequest.HttpMethod.POST, url, params,
				new RequestCallBack<String>() {

					@Override
					public void onStart() {
						super.onStart();
					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						String jsonStr = responseInfo.result;
						Log.i("url", jsonStr);
						Gson gson = new Gson();
						List<Criticism> data = null;
						try {
							// The reply must be a bare JSON array of items; a syntax error leaves
							// data null, which is reported as a failed load.
							data = gson.fromJson(jsonStr,
									new TypeToken<ArrayList<Criticism>>() {
									}.getType());
						} catch (JsonSyntaxException e) {
							e.printStackTrace();
						}
						// A first-page reply empties the shown list before merging.
						if (lastId.equals("0")) {
							mListTalks.clear();
						}
						if (data == null) {
							if (isRefresh) {
								mPudLvTalks.onRefreshFail();
								isRefresh = false;
							} else {
								mPudLvTalks.onPullUpRefreshFail();
							}
						} else {
							Log.i("datanumber", data.size() + "");
							// Pages hold up to 20 items, so a shorter page, e.g. 15, tells the
							// list there is nothing more to load.
							if (20 > data.size()) {
								mPudLvTalks.notHaveMore();
							}
							if (isRefresh) {
								mPudLvTalks.onRefreshComplete();
								isRefresh = false;

							} else {
								mPudLvTalks.onPullUpRefreshComplete();
							}

							// Latest, strategy and group append to their cache, so paging grows
							// them, e.g. 20 cached plus 15 new shows 35; hot replaces its cache
							// with each reply.
							switch (cate) {
							case LAST:// 最新
								lastList.addAll(data);
								mListTalks.clear();
								mListTalks.addAll(lastList);
								break;
							case HOT:// 最热
								hotList.clear();
								mListTalks.clear();
								hotList.addAll(data);
								mListTalks.addAll(hotList);
								break;
							case STRATEGY:// 攻略
								mListTalks.clear();
								strategyList.addAll(data);
								mListTalks.addAll(strategyList);
								break;
							case GROUP:// 小组
								groupList.addAll(data);
								mListTalks.clear();
								mListTalks.addAll(groupList);
								break;
							}
							mAdapterTalks.notifyDataSetChanged();
						}
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						// A network failure ends whichever list state was pending and leaves the
						// items untouched.
						if (isRefresh) {
							mPudLvTalks.onRefreshFail();
							isRefresh = false;
						} else {
							mPudLvTalks.onPullUpRefreshFail();
						}
					}
				});
	}

	/**
	 * Latest and strategy ask for the page after the last shown item, e.g. a last tid of 1234
	 * sends "1234"; hot has no paging and is closed off at once.
	 */
	@Override
	public void onPullUpRefresh() {
		Log.i("cate", cate + "");
		switch (cate) {
		case LAST:// 最新
			requestData(mListTalks.size() == 0 ? "0" : mListTalks.get(
					mListTalks.size() - 1).getTid()
					+ "");
			break;
		case HOT:// 最热
			mPudLvTalks.onPullUpRefreshComplete();
			mPudLvTalks.notHaveMore();
			break;
		case STRATEGY:// 攻略
			requestData(mListTalks.size() == 0 ? "0" : mListTalks.get(
					mListTalks.size() - 1).getTid()
					+ "");
			break;
		
		}

	}

	/**
	 * Clears only the current tab's cache and the shown list, then reloads from the first page
	 * with isRefresh set so that the refresh state is ended.
	 */
	@Override
	public void onRefresh() {
		try {
			isRefresh = true;
			switch (cate) {
			case LAST:// 最新
				lastList.clear();
				break;
			case HOT:// 最热
				hotList.clear();
				break;
			case STRATEGY:// 攻略
				strategyList.clear();
				break;
			case GROUP:// 小组
				groupList.clear();
				break;

			}
			mListTalks.clear();
			requestData("0");
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.menuBtn:
			KefuUtil.gotoQQ(getActivity());
			break;
			
		case R.id.iv_ex_talk_bg:
		case R.id.fab:
			// The compose screen opens from both the background image and the floating button,
			// with kind 0.
			Intent intent = new Intent(getActivity(), IssueTalkActivity.class);
			intent.putExtra("kind", 0);
			startActivityForResult(intent, REQUEST_CODE_ISSUE);
			break;

		}
	}

	@OnItemClick(R.id.pudlv_ex_talk)
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		Intent intent = new Intent(getActivity(), ExchangeDetailActivity.class);
		// List positions count header views, so those are subtracted; with the carousel header,
		// tap position 1 is item 0.
		position = position - mPudLvTalks.getHeaderViewsCount();
		Criticism criticism = mListTalks.get(position);
		// The detail screen gets the tid as a string extra under "circle", the same as in
		// onIntentStart.
		intent.putExtra("circle", criticism.getTid() + "");
		startActivityForResult(intent, REQUEST_CODE_DETAIL);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {

		super.onActivityResult(requestCode, resultCode, data);

		switch (requestCode) {
	
		case REQUEST_CODE_ISSUE:

			break;
		}

	}

	/**
	 * Posts an against vote for tid and updates the item at position, which is an index into
	 * mListTalks.
	 */
	@Override
	public void onPoorClick(Object tid, final int position) {

		final ProgressDialog dialog = new ProgressDialog(
				getActivity());
		dialog.setMessage("正在提交数据中...");
		// 将请求参数放入到paramMap中
		paramMap = new HashMap<Object, Object>();
		// Uses the same shape as requestData, with uid and tid inside jsonstr; paramMap and
		// jsonObject are fields overwritten on every call.
		paramMap.put("uid", spUtil.getUid());
		paramMap.put("tid", tid);
		jsonObject = new JSONObject(paramMap);
		RequestParams params = new RequestParams();
		params.addBodyParameter("jsonstr", jsonObject.toString());
		LogUtils.i(jsonObject.toString());
		HttpUtils httpUtils = new HttpUtils();

		httpUtils.send(HttpRequest.HttpMethod.POST,
				"http://api.example/interface.php?action=against",
				params, new RequestCallBack<String>() {

					@Override
					public void onStart() {
						super.onStart();
						// The dialog shows when the request starts and is dismissed on both
						// failure and success.
						dialog.show();
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						dialog.dismiss();
					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						dialog.dismiss();
						LogUtils.e(responseInfo.result);
						try {
							JSONObject object = new JSONObject(
									responseInfo.result);
							int state = object.optInt("state");
							String msg = object.optString("msg");
							// State 1 adds one to against and sets opinion to -1; any other state
							// subtracts one and sets opinion to 0.
							if (state == 1) {
								mListTalks.get(position).setAgainst(
										mListTalks.get(position).getAgainst() + 1);
								mListTalks.get(position).setOpinion(-1);
								mAdapterTalks.notifyDataSetChanged();
							} else {
								mListTalks.get(position).setAgainst(
										mListTalks.get(position).getAgainst() - 1);
								mListTalks.get(position).setOpinion(0);
								mAdapterTalks.notifyDataSetChanged();
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}

					}

				});

	}

	/**
	 * Follows the same request flow as onPoorClick but posts to the praise action.
	 */
	@Override
	public void onPriseClick(Object tid, final int position) {
		final ProgressDialog dialog = new ProgressDialog(
				getActivity());
		dialog.setMessage("正在提交数据中...");
		// 将请求参数放入到paramMap中
		paramMap = new HashMap<Object, Object>();
		paramMap.put("uid", spUtil.getUid());
		paramMap.put("tid", tid);
		jsonObject = new JSONObject(paramMap);
		RequestParams params = new RequestParams();
		params.addBodyParameter("jsonstr", jsonObject.toString());
		LogUtils.i(jsonObject.toString());
		HttpUtils httpUtils = new HttpUtils();

		httpUtils.send(HttpRequest.HttpMethod.POST,
				"http://api.example/interface.php?action=praise",
				params, new RequestCallBack<String>() {

					@Override
					public void onStart() {
						super.onStart();
						dialog.show();
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						dialog.dismiss();
					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						dialog.dismiss();
						LogUtils.e(responseInfo.result);
						try {
							JSONObject object = new JSONObject(
									responseInfo.result);
							int state = object.optInt("state");
							String msg = object.optString("msg");
							// State 1 adds a praise and sets opinion to 1, state 2 removes one and
							// sets opinion to 0, and other states leave the item unchanged.
							if (state == 1) {
								mListTalks.get(position).setPraise(
										mListTalks.get(position).getPraise() + 1);
								mListTalks.get(position).setOpinion(1);
								mAdapterTalks.notifyDataSetChanged();
							} else if (state == 2) {
								mListTalks.get(position).setPraise(
										mListTalks.get(position).getPraise() - 1);
								mListTalks.get(position).setOpinion(0);
								mAdapterTalks.notifyDataSetChanged();
							}

							// 账号被封禁
							if (state == 9) {

								// 清空用户
								App.Logout();
								// After logout the main screen's badge is hidden, a message is
								// shown and the login screen opens; the return skips the rest of
								// the handler.
								MainActivity.notifyNmberTextView
										.setVisibility(View.GONE);
								Toast.makeText(getActivity()
														.getApplicationContext(),
														R.string.has_banned,
														Toast.LENGTH_SHORT)
										.show();
								// 跳转到登录页面
								Intent intent = new Intent(getActivity(),
										LoginActivity.class);
								startActivity(intent);
								return;
							}
							
						} catch (JSONException e) {
							e.printStackTrace();
						}

					}

				});
	}
	
    @Override
	public void onIntentStart(String tid) {
		Intent intent = new Intent(getActivity(), ExchangeDetailActivity.class);
		Log.i("fg_comunication", "tid = =====" + tid);
		intent.putExtra("circle", tid);
		startActivityForResult(intent, REQUEST_CODE_DETAIL);

	}

	/**
	 * Click handler for one carousel slide; it holds that slide's link and title and passes them
	 * to AdvActivity.
	 */
	class TopImageViewClick implements View.OnClickListener {

		private String advUrl, title;
		

		public TopImageViewClick(String advtUrl, String advTitle) {			
			advUrl = advtUrl;
			title = advTitle;
		}
		@Override
		public void onClick(View v) {
			Intent intent = new Intent(getActivity(), AdvActivity.class);
			intent.putExtra("url", advUrl);
			intent.putExtra("title", title);
			startActivity(intent);
		}

	}
	
	/**
	 * 小组名称与图标
	 */
	private String[] names = { "金银", "股市","理财", "闲话"};
	/**
	 * Four groups; names and images are passed side by side to CircleGroupAdapter and have the
	 * same length.
	 */
	private int[] images = { R.drawable.icon_one,R.drawable.icon_two,
			R.drawable.icon_three, R.drawable.icon_four};

	@Override
	public void onIntentStart(String type, String nid, String tid,
			String status) {
		
	}

}
