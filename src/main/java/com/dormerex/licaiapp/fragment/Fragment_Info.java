/*
 * Shows a news screen with two lists: a pull-to-refresh news list filtered by category, and a
 * paged list of Sudi items shown only on the last tab. A floating button opens a full-screen
 * category menu whose rows call changeTab, which sets catId; judegeCate turns catId into the tab
 * index 0 to 7 that every switch here keys on. News replies are appended to a per-category cache,
 * and the displayed list and topImages are refilled from that cache, so a revisited tab shows
 * cached items without a request. While the Sudi tab is shown, a Timer may reload its first page
 * every 45 seconds.
 */
package com.dormerex.licaiapp.fragment;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.app.Fragment;
import android.support.v7.widget.Toolbar;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dormerex.licaiapp.MainActivity;
import com.dormerex.licaiapp.NewsDetailsActivity;
import com.dormerex.licaiapp.R;
import com.dormerex.licaiapp.SuDiActivity;
import com.dormerex.licaiapp.adapter.SudiAdapter;
import com.dormerex.licaiapp.adapter.TopicAdapter;
import com.dormerex.licaiapp.model.Cate;
import com.dormerex.licaiapp.model.Info;
import com.dormerex.licaiapp.model.News;
import com.dormerex.licaiapp.model.Sudi;
import com.dormerex.licaiapp.model.TopImage;
import com.dormerex.licaiapp.ui.PullUpDownListView;
import com.dormerex.licaiapp.ui.PullUpDownListViewAndViewPager;
import com.dormerex.licaiapp.utils.HttpInterface;
import com.dormerex.licaiapp.utils.HttpUtil;
import com.dormerex.licaiapp.utils.JsonUtil;
import com.dormerex.licaiapp.utils.NetworkHandle;
import com.dormerex.licaiapp.utils.SharedPreferencesUtil;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.util.LogUtils;
import com.umeng.analytics.MobclickAgent;

import im.yixin.sdk.util.StringUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as its own refresh, pull-up and click listener; the two pull listeners are registered on
 * mListView in initPullListView.
 */
public class Fragment_Info extends Fragment implements PullUpDownListViewAndViewPager.OnRefreshListener,
		PullUpDownListViewAndViewPager.OnPullUpRefreshListener, View.OnClickListener{
	/**
	 * Host activity, cast once in onViewCreated; onClick hands clicks to its popup window.
	 */
	private MainActivity act;
	private static final int LOAD_REFRESH = 1;
	private static final int LOAD_MORE = 2;

	private View view;
	private Toolbar toolbar;
	Dialog dialog;
	private AppBarLayout appBarLayout;

	private ArrayList<TextView> imageViews;
	private ArrayList<TextView> textViews;
	private ArrayList<TextView> titleTexts;
	private ArrayList<TextView> bottomTexts;
	
	FloatingActionButton floatingActionButton;
	/**
	 * News list for tabs 0 to 6; its rows come from list and topImages through topicAdapter.
	 */
	private PullUpDownListViewAndViewPager mListView;
	
	private TopicAdapter topicAdapter;
	
	private Button leftImageButton;
	private TextView titleTextView;
	private Info info;
	private ArrayList<TopImage> topImages;
	/**
	 * Items currently shown in mListView, refilled after each load or tab switch from the cache of
	 * the current category.
	 */
	private ArrayList<News> list;
	
	/**
	 * Per-category caches in cateIds order: tlist for "0", sdList for "3", dkList for "4", jsList
	 * for "6", zbList for "7", xhList for "8", djList for "29".
	 */
	private ArrayList<News> tlist;
	private ArrayList<News> sdList;
	private ArrayList<News> dkList;
	private ArrayList<News> jsList;
	private ArrayList<News> zbList;
	private ArrayList<News> xhList;
	private ArrayList<News> djList;
	/**
	 * Top-image caches matching the News caches above; they are filled only by requestData, since
	 * requestMoreData copies the stored images rather than the reply's.
	 */
	private ArrayList<TopImage> tImages;
	private ArrayList<TopImage> sdImages;
	private ArrayList<TopImage> dkImages;
	private ArrayList<TopImage> jsImages;
	private ArrayList<TopImage> zbImages;
	private ArrayList<TopImage> xhImages;
	private ArrayList<TopImage> djImages;
	
	/**
	 * All Sudi items loaded so far across pages; sudisData, the list sudiAdapter shows, is rebuilt
	 * from it after each page.
	 */
	private ArrayList<Sudi> sudiList;
	private PullUpDownListView mListView2;
	private SudiAdapter sudiAdapter;
	private ArrayList<Sudi> sudisData;
	private SharedPreferencesUtil spUtil;
	private ArrayList<Cate> arrayList;
	/**
	 * Current category id, one of cateIds; it starts at "0" so tab 0 shows first, and news
	 * callbacks compare against it to drop replies for a tab the user has left.
	 */
	private String catId = "0";
	/**
	 * Timer and task for the 45-second Sudi reload. A cancelled java.util.Timer cannot schedule
	 * again, so every restart builds a new Timer.
	 */
	public Timer timer;  
	public TimerTask timerTask; 
	/**
	 * True only while tab 7, the Sudi list, is selected; setUserVisibleHint uses it to decide
	 * whether to restart the timer.
	 */
	private boolean isSudi = false;
	/**
	 * Set to list.size() - 1 after each news load; onPullUpRefresh loads more only while
	 * list.size() exceeds it and list is not empty.
	 */
	private int count = 0;
	private int loadtype;
	private String [] cateIds = null;
	
	/**
	 * Builds the view and the preferences helper only; all wiring waits for onViewCreated, which
	 * needs the inflated views.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.fragment_info, null);
		spUtil = new SharedPreferencesUtil(getActivity().getApplicationContext());
		return view;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		act = (MainActivity) getActivity();
		mListView = (PullUpDownListViewAndViewPager) view.findViewById(R.id.ListView);
		toolbar = (Toolbar) view.findViewById(R.id.toolbar); 
		appBarLayout = (AppBarLayout) view.findViewById(R.id.appbar);
		((MainActivity) getActivity()).setSupportActionBar(toolbar); 
		// The app bar starts fully transparent; nothing in this class changes its alpha
		// afterwards.
		appBarLayout.setAlpha(0);

		floatingActionButton = (FloatingActionButton)view.findViewById(R.id.fab);
		floatingActionButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				popTitleDialog();
			}
		});
		
		// Second list, for the Sudi tab; it shares sudisData with sudiAdapter, so a refresh means
		// refilling sudisData and notifying.
		mListView2 = (PullUpDownListView) view.findViewById(R.id.listview_2);
		sudisData = new ArrayList<Sudi>();
		sudiList = new ArrayList<Sudi>() ;
		sudiAdapter = new SudiAdapter(getActivity(), sudisData);
		mListView2.setAdapter(sudiAdapter);
		mListView2.setOnRefreshListener(new PullUpDownListView.OnRefreshListener() {
			@Override
			public void onRefresh() {
				// The flags tell the shared requestSudi callbacks which spinner to stop; they are
				// reset after each reply.
				isRefresh = true;
				// Pull-down restarts from page one, so the pages gathered so far are dropped
				// first.
				sudiList.clear();
				requestSudi(1);
			}
		});
		mListView2.setOnPullUpRefreshListener(new PullUpDownListView.OnPullUpRefreshListener() {
			@Override
			public void onPullUpRefresh() {
				isUpRefresh = true;
				// Once a short page has set canrequestMore false, pulling up sends nothing.
				if(canrequestMore)
					requestSudi(nextpage);
			}
		});

		mListView2.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
				Intent intent = new Intent(getActivity(),SuDiActivity.class);
				// Position 1 maps to sudisData index 0; the row at position 0 is not a Sudi item.
				intent.putExtra("id", sudisData.get(position-1).getTid());
				startActivity(intent);
			}
		});
		
		// category ids in tab order; the last one is the Sudi list
		cateIds = new String[]{"0","3","4","6","7","8","29",""};
		
		// Creates the caches and opens tab 0; it must run after mListView2 and cateIds are set,
		// since changeTab hides mListView2 and indexes cateIds.
		initPullListView();
		
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				if (position > 1 && position < mListView.getCount() - 1) {
					Intent intent=new Intent(getActivity(), NewsDetailsActivity.class);
					// The list has a header row at position 0 and one more row at position 1
					// before the first news item, so news index = position - 2; the range check
					// keeps header and footer rows out.
					intent.putExtra("id", list.get(position - 2).getAid());
					intent.putExtra("summary",list.get(position - 2).getSummary());
					// Only the first picture is passed, and only when the array has one.
					if(list.get(position-2).getPic().length > 0) {
						intent.putExtra("pic",list.get(position - 2).getPic()[0]);
						Log.i("pic",list.get(position - 2).getPic()[0]);
					}
					startActivity(intent);
				}
				
			}
		});
	}

	private void initPullListView() {
		list = new  ArrayList<News>();
		tlist = new  ArrayList<News>();
		sdList = new  ArrayList<News>();
		dkList = new  ArrayList<News>();
		jsList = new  ArrayList<News>();
		zbList = new  ArrayList<News>();
		xhList = new  ArrayList<News>();
		djList = new  ArrayList<News>();
		
		topImages = new ArrayList<TopImage>();
		tImages = new  ArrayList<TopImage>();
		sdImages = new  ArrayList<TopImage>();
		dkImages = new  ArrayList<TopImage>();
		jsImages = new  ArrayList<TopImage>();
		zbImages = new  ArrayList<TopImage>();
		xhImages = new  ArrayList<TopImage>();
		djImages = new  ArrayList<TopImage>();
		
		mListView.setOnRefreshListener(this);
		mListView.setOnPullUpRefreshListener(this);
		
		changeTab(0);
		// The first Sudi page is fetched even while tab 0 is shown, so the Sudi list is filled
		// before its tab is chosen.
		requestSudi(1);
	}
	private boolean isRefresh = false;
	private boolean canrequestMore = true;
	private boolean isUpRefresh =false;
	private int nextpage = 2;
	/**
	 * The next page uses the aid of the last shown item as lastdownid. Example: after a load of 20
	 * items count is 19, so 20 > 19 passes and the request goes out; an empty list fails at once.
	 */
	@Override
	public void onPullUpRefresh() {
		if (list.size() > count && list.size() > 0) {
			Log.e("aid", list.get(list.size() - 1).getAid());
			requestMoreData(list.get(list.size() - 1).getAid());
		} else {
			mListView.onPullUpRefreshFail();
		}
	}
	/**
	 * Posts {"pagenum": n, "pagesize": "20"} as the jsonstr body field with a 5000 ms timeout. The
	 * reply is a JSON object with state, msg and data; state 1 means data holds a Sudi array, any
	 * other state shows msg as a toast. pagenum is final so the callback can tell a first page
	 * from later ones.
	 */
	private void requestSudi(final int pagenum){
		Map<String,String> map = new HashMap<String, String>();
		map.put("pagenum",String.valueOf(pagenum));
		map.put("pagesize","20");
		JSONObject json = new JSONObject(map);
		LogUtils.e(json.toString());
		RequestParams requestParams = new RequestParams();
		requestParams.addBodyParameter("jsonstr",json.toString());
		HttpUtils httpUtils = new HttpUtils(5000);
		httpUtils.send(HttpRequest.HttpMethod.POST,"http://api.licai.example/interface.php?action=get_news_list", requestParams, new RequestCallBack<String>() {
			@Override
			public void onFailure(HttpException e, String s) {
				// On failure each spinner that was started is stopped and both flags are reset, so
				// the next pull starts clean.
				if (isRefresh) {
					mListView2.onRefreshComplete();
				}
				if (isUpRefresh) {
					mListView2.onPullUpRefreshComplete();
				}
				isRefresh = false;
				isUpRefresh = false;
				Toast.makeText(getActivity(), "网络连接失败", Toast.LENGTH_SHORT).show();
			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				Log.i("REQUEST_SUDI","SUCCESS!!!");
				// The pull-down spinner stops before parsing, so a JSONException below cannot
				// leave it spinning.
				if(isRefresh){
					mListView2.onRefreshComplete();
				}
				String jsonStr = responseInfo.result;
				try {
					JSONObject jsonObject = new JSONObject(jsonStr);
					int state = jsonObject.getInt("state");
					String msg = jsonObject.getString("msg");
					if(state == 1){
						String dataJson = jsonObject.getString("data");
						Gson gson = new Gson();
						List<Sudi> data = gson.fromJson(dataJson,new TypeToken<ArrayList<Sudi>>() {
						}.getType());
						// A JSON null "data" makes getString return the text "null", which
						// Gson parses to a null list.
						if (data == null) {
							if(isUpRefresh){
								mListView2.onPullUpRefreshComplete();
							}
						}else {
							// The new page is appended to sudiList, then sudisData is rebuilt from
							// it: after page 1 with 20 items and page 2 with 7, both hold 27.
							sudiList.addAll(data);
							sudisData.clear();
							sudisData.addAll(sudiList);
							sudiAdapter.notifyDataSetChanged();
							// A first page resets paging so the next pull-up asks for page 2, and
							// sets the adapter on the list again.
							if (pagenum == 1)  {
								nextpage = 2;
								mListView2.setAdapter(sudiAdapter);
							}
							// Only a pull-up advances nextpage. A page of 20 or more leaves
							// pull-up open; a shorter one, say 7 items, sets canrequestMore false
							// and marks the list as having no more.
							if (isUpRefresh) {
								nextpage++;
								if (data.size() >= 20) {
									canrequestMore = true;
									mListView2.onPullUpRefreshComplete();
								}else {
									canrequestMore = false;
									mListView2.onPullUpRefreshFail();
									mListView2.notHaveMore();
								}
							}

						}
					}else{
						Toast.makeText(getActivity().getApplicationContext(),msg,Toast.LENGTH_SHORT).show();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				isRefresh = false;
				isUpRefresh = false;
			}
		});
	}
	
	/**
	 * Fetches the next news page for catId after the given aid. The reply is appended to the
	 * current category's cache and list is rebuilt from that cache; top images come from the
	 * cache, not the reply.
	 */
	private void requestMoreData(String aid) {
		// cate keeps the category at send time so the callback can compare it with catId.
		final String cate = catId;
		// HttpUtil parameters are set through static calls, so they are cleared first to drop
		// fields left from the previous request.
		HttpUtil.clear();
		HttpUtil.setRequestparams("catid", catId);
		HttpUtil.setRequestparams("lastdownid", aid);

		HttpUtil.httpConnectFromNet(getActivity(), "http://api.licai.example/interface.php"
				+ "?action=newslist", new HttpInterface() {

			@Override
			public void postResult(String result) {
				// A page for a category the user has since left is dropped.
				if (!cate.equals(catId)) {
					mListView.onPullUpRefreshFail();
				} else if (StringUtil.isNotBlank(result)) {
					info = JsonUtil.getGsonInstence().fromJson(result,
							new TypeToken<Info>() {
							}.getType());
					Log.i("new", result);
					ArrayList<News> data = info.getList();
					ArrayList<TopImage> arrayList = info.getTop();
					Log.e("list size ", "" + arrayList.size());
					list.clear();
					topImages.clear();
					// The cache of the current tab grows by the new page; for tab 7 or an unknown
					// id list and topImages stay empty.
					switch (judegeCate(catId)) {
					case 0:
						tlist.addAll(data);
						list.addAll(tlist);
						topImages.addAll(tImages);
						break;
					case 1:
						sdList.addAll(data);
						list.addAll(sdList);
						topImages.addAll(sdImages);
						break;
					case 2:
						dkList.addAll(data);
						list.addAll(dkList);
						topImages.addAll(dkImages);
						break;
					case 3:
						jsList.addAll(data);
						list.addAll(jsList);
						topImages.addAll(jsImages);
						break;
					case 4:
						zbList.addAll(data);
						list.addAll(zbList);
						topImages.addAll(zbImages);
						break;
					case 5:
						xhList.addAll(data);
						list.addAll(xhList);
						topImages.addAll(xhImages);
						break;
					case 6:
						djList.addAll(data);
						list.addAll(djList);
						topImages.addAll(djImages);
						break;
					default:
						break;
					}
					// count becomes one less than the new size, which keeps the next pull-up
					// allowed while list is not empty.
					count = list.size() - 1;
					// An empty page changes nothing on screen, so the adapter is not notified.
					if (data.size() != 0) {
						topicAdapter.notifyDataSetChanged();
					}
					// More than 15 items counts as a full page; 15 or fewer ends the pull-up as
					// failed.
					if (data.size() > 15) {
						mListView.onPullUpRefreshComplete();
					} else {
						mListView.onPullUpRefreshFail();
					}
				}
			}
		});
	}

	/**
	 * Pull-down on the news list drops the current category's caches and reloads from the start
	 * with lastdownid "0".
	 */
	@Override
	public void onRefresh() {
		clearList();
		requestData("0");
	}
	/**
	 * Loads the first news page for catId. Unlike requestMoreData it also stores the reply's top
	 * images in the category's image cache, and it builds a new TopicAdapter from list and
	 * topImages, the only place topicAdapter is created.
	 */
	private void requestData(String lastid) {
		final String cate = catId;
		HttpUtil.clear();
		HttpUtil.setRequestparams("catid", catId);
		HttpUtil.setRequestparams("lastdownid", lastid);
			
		HttpUtil.httpConnectFromNet(getActivity(), "http://api.licai.example/interface.php"
				+ "?action=newslist", new HttpInterface() {

			@Override
			public void postResult(String result) {
				// A reply for a category the user has since left is dropped.
				if (!cate.equals(catId)) {
					mListView.onRefreshFail();
				} else if (StringUtil.isNotBlank(result)) {
					info = JsonUtil.getGsonInstence().fromJson(result,
							new TypeToken<Info>() {
							}.getType());
					ArrayList<News> data = info.getList();
					ArrayList<TopImage> arrayList = info.getTop();
					Log.e("list size ", "" + arrayList.size());
					topImages.clear();
					list.clear();
					switch (judegeCate(catId)) {
					case 0:
						tlist.addAll(data);
						list.addAll(tlist);
						tImages.addAll(arrayList);
						topImages.addAll(tImages);
						break;
					case 1:
						sdList.addAll(data);
						list.addAll(sdList);
						sdImages.addAll(arrayList);
						topImages.addAll(sdImages);
						break;
					case 2:
						dkList.addAll(data);
						list.addAll(dkList);
						dkImages.addAll(arrayList);
						topImages.addAll(dkImages);
						break;
					case 3:
						jsList.addAll(data);
						list.addAll(jsList);
						jsImages.addAll(arrayList);
						topImages.addAll(jsImages);
						break;
					case 4:
						zbList.addAll(data);
						list.addAll(zbList);
						zbImages.addAll(arrayList);
						topImages.addAll(zbImages);
						break;
					case 5:
						xhList.addAll(data);
						list.addAll(xhList);
						xhImages.addAll(arrayList);
						topImages.addAll(xhImages);
						break;
					case 6:
						djList.addAll(data);
						list.addAll(djList);
						djImages.addAll(arrayList);
						topImages.addAll(djImages);
						break;
					default:
						break;
					}
			
					// changeTab calls notifyDataSetChanged on this adapter when restoring a cached
					// tab; a cache is filled only here or in requestMoreData after a first load,
					// so the adapter exists by then.
					topicAdapter = new TopicAdapter(getActivity(),list,topImages, catId);
					mListView.setAdapter(topicAdapter);
					count = list.size() - 1;
					// The same 15-item rule as in requestMoreData decides whether the refresh ends
					// as complete or failed.
					if (data.size() > 15) {
						mListView.onRefreshComplete();
					} else {
						mListView.onRefreshFail();
					}
				}
			}
		});

	}

	/**
	 * Empties only the current category's caches, so other tabs keep their items; for tab 7 or an
	 * unknown id nothing is cleared.
	 */
	protected void clearList(){
		switch (judegeCate(catId)) {
		case 0:
			tImages.clear();
			tlist.clear();
			break;
		case 1:
			sdImages.clear();
			sdList.clear();
			break;
		case 2:
			dkImages.clear();
			dkList.clear();
			break;
		case 3:
			jsImages.clear();
			jsList.clear();
			break;
		case 4:
			zbImages.clear();
			zbList.clear();
			break;
		case 5:
			xhImages.clear();
			xhList.clear();
			break;
		case 6:
			djImages.clear();
			djList.clear();
			break;
		default:
			break;
		}
	}
	
	/**
	 * Maps a category id to its index in cateIds by checking entries in order: "0" gives 0, "29"
	 * gives 6, the empty string gives 7, and any other id gives -1, which falls to the default
	 * branch of every switch.
	 */
	protected int judegeCate(String cateId) {
		if (cateId.equals(cateIds[0])) {
			return 0;
		}else if (cateId.equals(cateIds[1])) {
			return 1;
		}else if (cateId.equals(cateIds[2])) {
			return 2;
		}else if (cateId.equals(cateIds[3])) {
			return 3;
		}else if (cateId.equals(cateIds[4])) {
			return 4;
		}else if (cateId.equals(cateIds[5])) {
			return 5;
		}else if (cateId.equals(cateIds[6])) {
			return 6;
		}else if (cateId.equals(cateIds[7])) {
			return 7;
		}
		return -1;
	}

	/**
	 * Clicks this fragment receives as a listener go to the host activity's showPopupWindow, with
	 * the clicked view passed along.
	 */
	@Override
	public void onClick(View v) {
		act.showPopupWindow(v);
	}

	/**
	 * When the fragment becomes visible on the Sudi tab, with Wi-Fi connected or the saved setting
	 * allowing refresh without it, the reload timer restarts; hiding the fragment stops it. The
	 * old timer and task are cancelled first so only one schedule runs.
	 */
	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		if (isVisibleToUser) {
			Log.i("visible","-------------------");
			if(isSudi && (NetworkHandle.isWifiConnected() || spUtil.getIsRefreshInNoWIFI())) {
				if (timer != null) {
					timer.cancel();
					timer.purge();
				}
				timer = new Timer();
				if (timerTask != null) {
					timerTask.cancel();
				}
				timerTask = new TimerTask() {

					@Override
					public void run() {
						sudiList.clear();
						requestSudi(1);
					}
				};
				// First run after 45 s, then every 45 s; each run empties sudiList and fetches
				// page 1 on the timer's thread.
				timer.schedule(timerTask, 45000L, 45000L);
			}
		}else {
			Log.i("gone","-------------------");
			if (timer != null) {
				timer.cancel();
				timer.purge();
			}
		}
	}

	/**
	 * Switches to tab position 0 to 7 of cateIds and closes the category dialog if one was opened.
	 * News tabs hide the Sudi list, stop the timer, and either restore list and topImages from the
	 * cache without a request or, when the cache is empty, load the first page.
	 */
	public void changeTab(int position) {
		if (dialog != null) {
			dialog.dismiss();
		}
		catId = cateIds[position];
		switch(judegeCate(catId)){
		case 0:
			isSudi = false;
			mListView2.setVisibility(View.GONE);
			mListView.setVisibility(View.VISIBLE);
			if (timer != null) {
				timer.cancel();
				timer.purge();
			}
			// Restoring from the cache reuses topicAdapter, sets it on the list again, and resets
			// count so pull-up works on the restored items.
			if(tlist.size() != 0){
				list.clear();
				list.addAll(tlist);
				topImages.clear();
				topImages.addAll(tImages);
				topicAdapter.notifyDataSetChanged();
				mListView.setAdapter(topicAdapter);
				count = list.size() - 1;
			}else{
				requestData("0");
			}
			break;
		case 1:
			isSudi = false;
			mListView2.setVisibility(View.GONE);
			mListView.setVisibility(View.VISIBLE);
			if (timer != null) {
				timer.cancel();
				timer.purge();
			}
			if(sdList.size() != 0){
				list.clear();
				list.addAll(sdList);
				topImages.clear();
				topImages.addAll(sdImages);
				topicAdapter.notifyDataSetChanged();
				mListView.setAdapter(topicAdapter);
				count = list.size() - 1;
			}else{
				requestData("0");
			}
			break;
		case 2:
			isSudi = false;
			mListView2.setVisibility(View.GONE);
			mListView.setVisibility(View.VISIBLE);
			if (timer != null) {
				timer.cancel();
				timer.purge();
			}
			if(dkList.size() != 0){
				list.clear();
				list.addAll(dkList);
				topImages.clear();
				topImages.addAll(dkImages);
				topicAdapter.notifyDataSetChanged();
				mListView.setAdapter(topicAdapter);
				count = list.size() - 1;
			}else{
				requestData("0");
			}
			break;
		case 3:
			isSudi = false;
			mListView2.setVisibility(View.GONE);
			mListView.setVisibility(View.VISIBLE);
			if (timer != null) {
				timer.cancel();
				timer.purge();
			}
			if(jsList.size() != 0){
				list.clear();
				list.addAll(jsList);
				topImages.clear();
				topImages.addAll(jsImages);
				topicAdapter.notifyDataSetChanged();
				mListView.setAdapter(topicAdapter);
				count = list.size() - 1;
			}else{
				requestData("0");
			}
			break;
		case 4:
			isSudi = false;
			mListView2.setVisibility(View.GONE);
			mListView.setVisibility(View.VISIBLE);
			if (timer != null) {
				timer.cancel();
				timer.purge();
			}
			if(zbList.size() != 0){
				list.clear();
				list.addAll(zbList);
				topImages.clear();
				topImages.addAll(zbImages);
				topicAdapter.notifyDataSetChanged();
				mListView.setAdapter(topicAdapter);
				count = list.size() - 1;
			}else{
				requestData("0");
			}
			break;
		case 5:
			isSudi = false;
			mListView2.setVisibility(View.GONE);
			mListView.setVisibility(View.VISIBLE);
			if (timer != null) {
				timer.cancel();
				timer.purge();
			}
			if(xhList.size() != 0){
				list.clear();
				list.addAll(xhList);
				topImages.clear();
				topImages.addAll(xhImages);
				topicAdapter.notifyDataSetChanged();
				mListView.setAdapter(topicAdapter);
				count = list.size() - 1;
			}else{
				requestData("0");
			}
			break;
		case 6:
			isSudi = false;
			mListView2.setVisibility(View.GONE);
			mListView.setVisibility(View.VISIBLE);
			if (timer != null) {
				timer.cancel();
				timer.purge();
			}
			if(djList.size() != 0){
				list.clear();
				list.addAll(djList);
				topImages.clear();
				topImages.addAll(djImages);
				topicAdapter.notifyDataSetChanged();
				mListView.setAdapter(topicAdapter);
				count = list.size() - 1;
			}else{
				requestData("0");
			}
			break;
		// Sudi tab: the timer starts only on Wi-Fi or when the setting allows, but page 1 is
		// reloaded on every switch regardless.
		case 7:
			isSudi = true;
			mListView2.setVisibility(View.VISIBLE);
			mListView.setVisibility(View.GONE);
			if (NetworkHandle.isWifiConnected() || spUtil.getIsRefreshInNoWIFI()) {
				if (timer != null) {
					timer.cancel();
					timer.purge();
				}
				timer = new Timer();
				if (timerTask != null) {
					timerTask.cancel();
				}
				timerTask = new TimerTask() {

					@Override
					public void run() {
						sudiList.clear();
						requestSudi(1);
					}
				};
				timer.schedule(timerTask, 45000L, 45000L);
			}
			sudiList.clear();
			requestSudi(1);
			break;

		}
	}

	/**
	 * Reports the pause to MobclickAgent for analytics.
	 */
	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(getActivity());
	}

	/**
	 * Stopping the fragment stops the timer; it restarts only through setUserVisibleHint or a
	 * switch to the Sudi tab.
	 */
	@Override
	public void onStop() {
		super.onStop();
		if (timer != null) {
			timer.cancel();
			timer.purge();
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		if (timer != null) {
			timer.cancel();
			timer.purge();
		}
	}

	/*
*弹出主题分类菜单
*/

	private void popTitleDialog(){

		// Builds a new dialog on each call and keeps it in dialog so changeTab can dismiss it; the
		// menu view is sized to the full screen width and height in pixels.
		dialog=new Dialog(getActivity(), R.style.draw_dialog);

		DisplayMetrics dm = new DisplayMetrics();

		getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);

		int screenWidth=dm.widthPixels;

		int screenHeight=dm.heightPixels;

		ViewGroup.LayoutParams layoutParams=new ViewGroup.LayoutParams(screenWidth, screenHeight);

		View view=LayoutInflater.from(getContext()).inflate(R.layout.info_title, null);

		view.setLayoutParams(layoutParams);

		view.setLayoutParams(layoutParams);

		dialog.addContentView(view, layoutParams);
		LinearLayout linear1 = (LinearLayout) view.findViewById(R.id.linear1);
		LinearLayout linear2 = (LinearLayout) view.findViewById(R.id.linear2);
		LinearLayout linear3 = (LinearLayout) view.findViewById(R.id.linear3);
		LinearLayout linear4 = (LinearLayout) view.findViewById(R.id.linear4);
		LinearLayout linear5 = (LinearLayout) view.findViewById(R.id.linear5);
		LinearLayout linear6 = (LinearLayout) view.findViewById(R.id.linear6);
		LinearLayout linear7 = (LinearLayout) view.findViewById(R.id.linear7);
		LinearLayout linear8 = (LinearLayout) view.findViewById(R.id.linear8);

		// Rows map to tabs out of layout order: linear1 to 0, linear8 to 1, linear6 to 2, linear3
		// to 3, linear4 to 4, linear5 to 5, linear7 to 6 and linear2 to 7, the Sudi tab; each
		// number indexes cateIds.
		linear1.setOnClickListener(new TopTitleClickListener(0));
		linear8.setOnClickListener(new TopTitleClickListener(1));
		linear6.setOnClickListener(new TopTitleClickListener(2));
		linear3.setOnClickListener(new TopTitleClickListener(3));
		linear4.setOnClickListener(new TopTitleClickListener(4));
		linear5.setOnClickListener(new TopTitleClickListener(5));
		linear7.setOnClickListener(new TopTitleClickListener(6));
		linear2.setOnClickListener(new TopTitleClickListener(7));
		// A tap on the root view outside any row closes the menu without changing tab.
		view.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});

		dialog.show();

		// Window attributes are read after show() and the dialog window is set to 90 percent
		// opacity.
		WindowManager.LayoutParams winlp = dialog.getWindow().getAttributes();
		winlp.alpha = 0.9f;
		dialog.getWindow().setAttributes(winlp);

		startAnimation(view);

	}

	/**
	 * Four animations are shared by eight rows in pairs: linear1 and linear5 use the first,
	 * linear2 and linear6 the second, linear3 and linear7 the third, linear4 and linear8 the
	 * fourth.
	 */
	private void startAnimation(View view) { //弹出时动画
		Animation anim = AnimationUtils.loadAnimation(getContext(),R.anim.from_bottom_to_top);
		Animation anim1 = AnimationUtils.loadAnimation(getContext(),R.anim.from_bottom_to_top1);
		Animation anim2 = AnimationUtils.loadAnimation(getContext(),R.anim.from_bottom_to_top2);
		Animation anim3 = AnimationUtils.loadAnimation(getContext(),R.anim.from_bottom_to_top3);
		LinearLayout linear1 = (LinearLayout) view.findViewById(R.id.linear1);
		LinearLayout linear2 = (LinearLayout) view.findViewById(R.id.linear2);
		LinearLayout linear3 = (LinearLayout) view.findViewById(R.id.linear3);
		LinearLayout linear4 = (LinearLayout) view.findViewById(R.id.linear4);
		LinearLayout linear5 = (LinearLayout) view.findViewById(R.id.linear5);
		LinearLayout linear6 = (LinearLayout) view.findViewById(R.id.linear6);
		LinearLayout linear7 = (LinearLayout) view.findViewById(R.id.linear7);
		LinearLayout linear8 = (LinearLayout) view.findViewById(R.id.linear8);

		linear1.startAnimation(anim);
		linear2.startAnimation(anim1);
		linear3.startAnimation(anim2);
		linear4.startAnimation(anim3);
		linear5.startAnimation(anim);
		linear6.startAnimation(anim1);
		linear7.startAnimation(anim2);
		linear8.startAnimation(anim3);

	}
	/*
         * 点击主题分类中的标题
         */
	class TopTitleClickListener implements View.OnClickListener {
		/**
		 * Tab index handed to changeTab on click, not the row's place in the layout.
		 */
		int position;

		public TopTitleClickListener(int i) {
			position = i;
		}

		@Override
		public void onClick(View v) {
			changeTab(position);
		}
	}
}
