/*
 * Shows a list of price rows fetched from a server, split over six category tabs whose index, kept
 * in currentTable, picks the category string sent with each request. Every path that refreshes the
 * list ends in requestData: onCreateView for tab 0, tab clicks, pull-down refresh, timer ticks, a
 * RESULT_OK return from the detail screen, and an Update event. Each of these requests replaces
 * the contents of mData and notifies the adapter. setUserVisibleHint, onStart and onStop start and
 * stop a repeating five-second poll. A long press moves a row to the top locally and asks the
 * server to store that order.
 */
package com.dormerex.licaiapp.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dormerex.licaiapp.LoginActivity;
import com.dormerex.licaiapp.MainActivity;
import com.dormerex.licaiapp.QuotationDetail;
import com.dormerex.licaiapp.R;
import com.dormerex.licaiapp.adapter.PriceAdapter;
import com.dormerex.licaiapp.app.App;
import com.dormerex.licaiapp.model.Update;
import com.dormerex.licaiapp.model.Variety;
import com.dormerex.licaiapp.newCode.KefuUtil;
import com.dormerex.licaiapp.ui.PullDownListView;
import com.dormerex.licaiapp.utils.NetworkHandle;
import com.dormerex.licaiapp.utils.SharedPreferencesUtil;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.util.LogUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;
import org.simple.eventbus.EventBus;
import org.simple.eventbus.Subscriber;

/**
* @ClassName: Fragment_Quotation
* @Description: 首页行情界面, 拉取行情数据, 刷新列表, 实时更新行情变化
*/
public class Fragment_Quotation extends Fragment implements View.OnClickListener, AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener, PullDownListView.OnRefreshListener {

	private View view;
    private Button menuBtn;

	private static final String TAG = "FragmentQuotation";

	private static final int BACK_FROM_DETAIL = 1;
	
	/**
	 * setUserVisibleHint creates a new Timer only while timerStar is false, and both stop paths
	 * (hiding the tab and onStop) cancel timer and set timerStar back to false, so at most one
	 * poll is scheduled through these fields.
	 */
	public Timer timer;
	public TimerTask timerTask;
	private boolean timerStar = false;

	/**
	 * The range is 0 to 5, the same index used by mTabTexts, imageViews, onClick and the category
	 * switches in requestData and upListOrder.
	 */
	private int currentTable = 0; // 当前选择的tab, 在六个tab间切换进行请求数据
	
	@ViewInject(R.id.quote_list)
	private PullDownListView mSwipeListView; // 行情的ListView
	private PriceAdapter mPriceAdapter; // ListView的适配器
	/**
	 * requestData and onItemLongClick change this list in place rather than assigning a new one,
	 * so the adapter built from it in initListView keeps working on the same object.
	 */
	private List<Variety> mData; // 存放价格数据, 每行一个Variety
	
	@ViewInject(R.id.title_ly)
	private RelativeLayout mTitle; // 标题栏
	private LinearLayout mTableHeadview; // listview 头部
	private ArrayList<TextView> mTabTexts; // listview 头部的tab的选择
	private TextView mTabDefault, mTabInternational, mTabBank, mTabTianjin, mTabShanghai, mTabOther; // listview 头部的tab
	private ArrayList<ImageView> imageViews;
	private ImageView iv1, iv2, iv3, iv4, iv5, iv6; // listview 头部的tab的黄线可见度, 用于tab切换

	private SharedPreferencesUtil sp; // 存储用户信息的SP
	/**
	 * onRefresh sets this flag, and the success callback in requestData reads and clears it to end
	 * the pull-down animation.
	 */
	private boolean isFresh = false; // 是否下拉刷新行情
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.quotation, null);
        // This fills the @ViewInject fields mSwipeListView and mTitle, so it must run before
        // initHeadView and initListView, which use them.
        ViewUtils.inject(this, view); // 注入view和事件
        menuBtn = (Button) view.findViewById(R.id.menuBtn);
		menuBtn.setText("客服");
		menuBtn.setOnClickListener(this);
		sp = new SharedPreferencesUtil(getActivity().getApplicationContext());
		// Order matters: requestData reads mTableHeadview, set in initHeadView, and its callback
		// writes mData and mPriceAdapter, set in initListView.
		initHeadView(view);
		initListView();
		requestData(0); // 请求默认数据

		return view;
	}
	
	
	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		if (isVisibleToUser == true) {
			// Polling starts only when the tab becomes visible, no poll is running, and the device
			// is on Wi-Fi or the stored setting allows refresh without Wi-Fi.
			if (timerStar == false &&(NetworkHandle.isWifiConnected() || sp.getIsRefreshInNoWIFI())) {
				int dayOfWeek = Calendar.getInstance().get(Calendar.DAY_OF_WEEK);

				// 星期几的参数
				// 1.Calendar.SUNDAY
				// 2.Calendar.MONDAY
				// 3.Calendar.TUESDAY
				// 4.Calendar.WEDNESDAY
				// 5.Calendar.THURSDAY
				// 6.Calendar.FRIDAY
				// 7.Calendar.SATURDAY
				// 星期日只在WIFI环境下定时刷新
				if (dayOfWeek != Calendar.SUNDAY || NetworkHandle.isWifiConnected()) {
					timer = new Timer();
					// The old task is cancelled before its reference is replaced, so it cannot
					// keep running on an earlier timer.
					if (timerTask != null)
						timerTask.cancel();
					timerTask = new TimerTask() {
						@Override
						public void run() {
							// 定时请求当前tab的行情
							requestData(currentTable);
						}
					};
					timerStar = true;
					// The first run comes after 5000 ms and then repeats every 5000 ms. run
					// executes on the Timer's own thread, so requestData is then called off the
					// main thread.
					timer.schedule(timerTask, 5000, 5000);
				}
			}
		}else{
			// The Timer object is kept, but with timerStar false the next show builds a fresh
			// Timer, since a cancelled Timer cannot schedule again.
			if(timer!=null){
				timerStar = false;
				timer.cancel();
				timer.purge();
			}
		}
	}

	//服务器请求数据
	/**
	 * @Description: 从服务器请求报价的json
	 * @param  int value 表示tab位置
	 * @return void
	 */
	private void requestData(int value) {
		// requestData can be called from the timer thread, so the view change is posted to the UI
		// thread rather than made here.
		if(mTableHeadview.getVisibility() == View.VISIBLE ){
			getActivity().runOnUiThread(new Runnable() {
				
				@Override
				public void run() {
					mTableHeadview.setVisibility(View.VISIBLE);
					
				}
			});
		}
		// 存放jsonobject, 尽量避免手工构造json
		Map<String, String> map = new HashMap<String, String>();
			// The uid is sent only for a logged-in user, and the request is made without it
			// otherwise.
			if (sp.getIsLogin()) {
				map.put("uid", sp.getUid());
			}
			String category = null;
			// Example: value 3 sends category "tj". Any value outside 0 to 5 falls back to
			// "default".
			switch (value) {
			case 0:
				category = "default";
				break;
			case 1:
				category = "international";
				break;
			case 2:
				category = "bank";
				break;
			case 3:
				category = "tj";
				break;
			case 4:
				category = "oa";
				break;
			case 5:
				category = "other";
				break;
			default:
				category = "default";
				break;
			}
			map.put("category", category);

		// The map becomes one JSON object sent as the single form field jsonstr.
		JSONObject json = new JSONObject(map);
		LogUtils.e(json.toString());
		RequestParams requestParams = new RequestParams();
		requestParams.addBodyParameter("jsonstr", json.toString());
		// Each call builds its own HttpUtils with a 5000 ms timeout.
		HttpUtils httpUtils = new HttpUtils(5000);
		httpUtils.send(HttpRequest.HttpMethod.POST, "https://quotes.example/interface.php?action=get_price_list", requestParams,
				new RequestCallBack<String>() {

					@Override
					public void onStart() {
						super.onStart();
					}

					@Override
					public void onFailure(HttpException httpException, String msg) {

					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						String jsonStr = responseInfo.result;
						// A null or empty body shows a toast and leaves the current rows on
						// screen.
						if (jsonStr == null || jsonStr.equals("")) {
							Toast.makeText(getActivity().getApplicationContext(), "请求数据失败", Toast.LENGTH_SHORT).show();
							return;
						}

						// 将返回的数据转化成json数据
						String jstr = "";
						try {
							// The response must be an object whose state is 1 and whose data field
							// is an array. Otherwise the method returns here, or jstr stays empty
							// when parsing throws.
							if (new JSONObject(jsonStr).getInt("state") != 1) {
								Log.i(TAG, "state != 1");
								return;
							}
							jstr = new JSONObject(jsonStr).getJSONArray("data").toString();
						} catch (Exception e) {
							// 解析失败时jstr为空, 下面得到的data为null
						}
						Gson gson = new Gson();
						List<Variety> data = gson.fromJson(jstr, new TypeToken<ArrayList<Variety>>() {
						}.getType());

						// This check is what keeps the old rows on screen when the response could
						// not be parsed.
						if (data == null) {
							Log.i(TAG, "data == null");
							return; // data为null则直接返回
						}

						// data不为空, 添加到mDate中
						mData.clear();
						mData.addAll(data);
						remove(mData);
						mPriceAdapter.notifyDataSetChanged();
						// A pull-down refresh ends the refresh animation. A poll-driven update
						// instead sends a message with what 1 to handler, but only while the timer
						// is running.
						if (isFresh) {// 如果是下拉刷新
							Log.i("refresh", "=========onrefresh==========");
							mSwipeListView.onRefreshComplete();
							isFresh = false;
						} else {
							if (timerStar) {
								Message message = new Message();
								message.what = 1;
								handler.sendMessage(message);
							}
						}
					}
				});
	}

	    /**
	     * This handler receives the what-1 message sent after each timer-driven update. Case 1
	     * takes no action before the default handling.
	     */
	    Handler handler = new Handler() {

		@Override
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case 1:
				break;
			}
			super.handleMessage(msg);
		}
	};
	/**
	 * Rows whose name contains the fixed text are dropped. The iterator's own remove is used so
	 * the list can shrink during the loop. A null or empty list is left as is. Each row must have
	 * a non-null name, since contains is called on it.
	 */
	public void remove(List<Variety> mData) {
		if (mData != null && mData.size() > 0) {
			for (Iterator<Variety> it = mData.iterator(); it.hasNext();) {
				Variety variety = it.next();
				if (variety.getName().contains("汽油93号")) {
					it.remove();
				}
			}
		}
	}
	//服务器请求数据
	/**
	 * @Description: //请求服务器排序
	 * @param  int tab位置 String 品种标签
	 * @return void
	 */
	private void upListOrder(int value, String label) {
		// 存放jsonobject, 尽量避免手工构造json
		Map<String, String> map = new HashMap<String, String>();

		// The uid is always sent here. onItemLongClick, the only caller, first checks that the
		// user is logged in.
		map.put("uid", sp.getUid());
		map.put("label", label);

		String category = "";
		// Unlike requestData, there is no default branch, so an index outside 0 to 5 sends an
		// empty category.
		switch (value) {
			case 0:
				category = "default";
				break;
			case 1:
				category = "international";
				break;
			case 2:
				category = "bank";
				break;
			case 3:
				category = "tj";
				break;
			case 4:
				category = "oa";
				break;
			case 5:
				category = "other";
				break;
		}
		map.put("category", category);

		JSONObject json = new JSONObject(map);
		LogUtils.e(json.toString());
		RequestParams requestParams = new RequestParams();
		requestParams.addBodyParameter("jsonstr", json.toString());
		HttpUtils httpUtils = new HttpUtils(5000);
		httpUtils.send(HttpRequest.HttpMethod.POST, "https://quotes.example/interface.php?action=sort_product", requestParams, new RequestCallBack<String>() {

			@Override
			public void onStart() {
				super.onStart();
			}

			@Override
			public void onFailure(HttpException httpException, String msg) {

			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				String jsonStr = responseInfo.result;
				if (jstrIsNull(jsonStr)) {
					return;
				}

				int state;
				String msg;
				try {
					// State 1 shows a success toast. State 9 logs the user out, hides the main
					// badge, shows the banned message and opens the login screen. Any other state
					// shows the server's msg. A missing state or msg field throws, and the
					// exception is swallowed without showing anything.
					state = new JSONObject(jsonStr).getInt("state");
					msg = new JSONObject(jsonStr).getString("msg");
					if (state == 1) {
						Toast.makeText(getActivity().getApplicationContext(), "操作成功", Toast.LENGTH_SHORT).show();
					} else if(state == 9){
						App.Logout();
						MainActivity.notifyNmberTextView.setVisibility(View.GONE);
						Toast.makeText(getActivity().getApplicationContext(), R.string.has_banned, Toast.LENGTH_SHORT).show();
						startActivity(new Intent(getActivity(), LoginActivity.class));
					}else {
						Toast.makeText(getActivity().getApplicationContext(), msg, Toast.LENGTH_SHORT).show();
					}
				} catch (Exception e) {
				}
			}

			// Returns true for a null or empty body, which ends the callback silently apart from a
			// log line.
			private boolean jstrIsNull(String jsonstr) {
				if (jsonstr == null || jsonstr.equals("")) {
					Log.i(TAG, "jsonstr is null, jsonstr = " + jsonstr);
					return true;
				}
				return false;
			}


		});
	}
	
	private void initListView(){
		
		mData = new ArrayList<Variety>();
        mPriceAdapter = new PriceAdapter(getActivity(), mData);
        mSwipeListView.setAdapter(mPriceAdapter);
        // The fragment handles pull-down refresh, item click and item long press for the list.
        mSwipeListView.setOnRefreshListener(this);
        mSwipeListView.setOnItemClickListener(this);
        mSwipeListView.setOnItemLongClickListener(this);
	}

	/**
	 * The six tabs are added in a fixed order, so list index j matches the tab index used by
	 * onClick and requestData. changeBg(0) makes the initial highlight agree with currentTable
	 * starting at 0.
	 */
	private void initHeadView(View view) {
		mTitle.setOnClickListener(this);
		mTableHeadview = (LinearLayout) view.findViewById(R.id.table);
		iv1 = (ImageView) view.findViewById(R.id.imageView1);
		iv2 = (ImageView) view.findViewById(R.id.imageView2);
		iv3 = (ImageView) view.findViewById(R.id.imageView3);
		iv4 = (ImageView) view.findViewById(R.id.imageView4);
		iv5 = (ImageView) view.findViewById(R.id.imageView5);
		iv6 = (ImageView) view.findViewById(R.id.imageView6);
		imageViews = new ArrayList<ImageView>();
		imageViews.add(iv1);
		imageViews.add(iv2);
		imageViews.add(iv3);
		imageViews.add(iv4);
		imageViews.add(iv5);
		imageViews.add(iv6);
		mTabTexts = new ArrayList<TextView>();
		mTabDefault = (TextView) view.findViewById(R.id.mdefult);
		mTabDefault.setOnClickListener(this);
		mTabInternational = (TextView) view.findViewById(R.id.international);
		mTabInternational.setOnClickListener(this);
		mTabBank = (TextView) view.findViewById(R.id.bank);
		mTabBank.setOnClickListener(this);
		mTabTianjin = (TextView) view.findViewById(R.id.tianjin);
		mTabTianjin.setOnClickListener(this);
		mTabShanghai = (TextView) view.findViewById(R.id.shanghai);
		mTabShanghai.setOnClickListener(this);
		mTabOther = (TextView) view.findViewById(R.id.other);
		mTabOther.setOnClickListener(this);
		mTabTexts.add(mTabDefault);
		mTabTexts.add(mTabInternational);
		mTabTexts.add(mTabBank);
		mTabTexts.add(mTabTianjin);
		mTabTexts.add(mTabShanghai);
		mTabTexts.add(mTabOther);
		changeBg(0);
	}

	/**
	 * @Description: 修改tab色彩显示
	 * @param  int location tab的位置
	 * @return void
	 * @throws
	 */
	private void changeBg(int i) {
		// mTabTexts and imageViews must have the same size and order, so that index j names the
		// same tab in both. The selected tab gets the highlight colour and a visible underline.
		// All others are greyed and their underline is hidden.
		for (int j = 0; j < mTabTexts.size(); j++) {
			if (i == j) {
				mTabTexts.get(j).setTextColor(getResources().getColor(R.color.toolbar_color));
				imageViews.get(j).setVisibility(View.VISIBLE);
			} else {
				mTabTexts.get(j).setTextColor(getResources().getColor(R.color._666666));
				imageViews.get(j).setVisibility(View.GONE);
			}
		}
	}

	/**
	 * Function:  各项按钮的监听事件
	 * @Description: 客服按钮点击后, 进入客服页面, 其他tab进行对应的请求数据事件
	 * @return void
	 * @params view
	 * @throws
	 */
	@Override
	public void onClick(View v) {
		// For each tab the highlight, currentTable and the request change together. currentTable
		// must change so that later timer ticks, pull-down refreshes and detail returns fetch the
		// newly chosen tab. A click on mTitle reaches the default branch and does nothing.
		switch (v.getId()) {
			case R.id.menuBtn:
				KefuUtil.gotoQQ(getActivity());
				break;

			case R.id.mdefult:
				changeBg(0);
				currentTable = 0;
				requestData(0);
				break;
			case R.id.international:
				changeBg(1);
				currentTable = 1;
				requestData(1);
				break;
			case R.id.bank:
				changeBg(2);
				currentTable = 2;
				requestData(2);
				break;
			case R.id.tianjin:
				changeBg(3);
				currentTable = 3;
				requestData(3);
				break;
			case R.id.shanghai:
				changeBg(4);
				currentTable = 4;
				requestData(4);
				break;
			case R.id.other:
				changeBg(5);
				currentTable = 5;
				requestData(5);
				break;
			default:
				break;
		}
	}

	/**
	 * Function:  ListView的Item, 一个Item是一行产品
	 * @Description: 点击Item之后, 启动QuotationDetail
	 * @Parameters: mData.get(position - 1).getLabel()
	 * @return void
	 * @params AdapterView, view, int position, long id
	 * @throws
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {

		// The code treats list position 0 as a non-data row, so position - 1 gives the index in
		// mData.
		Intent intent = new Intent(getActivity(), QuotationDetail.class);
		// 传递用户选中的item的label过去
		intent.putExtra("label", mData.get(position - 1).getLabel());
		// 启动QuotationDetail, 请求标志位为BACK_FROM_DETAIL
		getActivity().startActivityForResult(intent, BACK_FROM_DETAIL);
		getActivity().overridePendingTransition(R.anim.anim_set, R.anim.anim_set);

		// Registering lets EventBus deliver Update events to update(). onDestroyView unregisters
		// it.
		EventBus.getDefault().register(this);// 注册eventbus，用于刷新页面。

	}

	@Subscriber
	private void update(Update update) {
		// An Update whose value is "3" acts as a click on the default tab: it highlights tab 0,
		// resets currentTable to 0 and requests that tab's data. getUpdate() must not return null
		// here.
		if(update.getUpdate().equals("3")){
			onClick(view.findViewById(R.id.mdefult));
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only a RESULT_OK return reloads the current tab. Other result codes leave the list as it
		// was.
		if (resultCode == Activity.RESULT_OK) {
			requestData(currentTable);
		}
	}

	@Override
	public void onStart() {
		super.onStart();
		// Coming back to the app restarts the polling that onStop stopped, if this tab is shown.
		if (getUserVisibleHint()) {
			setUserVisibleHint(true);
		}
	}

	/**
	 * Function:  Fragment的生命周期
	 * @Description: onPause方法用于统计, onStop停止计时任务, onDestroyView解除eventbus注册
	 * @return void
	 * @throws
	 */
	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(getActivity());
	}

	@Override
	public void onStop() {
		super.onStop();
		// Stopping the fragment also stops polling. onStart restarts it for the tab shown.
		if(timer!=null){
			timerStar = false;
			timer.cancel();
			timer.purge();
		}
	}
	
	@Override
	public void onDestroyView() {
		super.onDestroyView();
		EventBus.getDefault().unregister(this);// 解除注册eventbus
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
	}


	/**
	 * Function:  长按ListView item的监听操作
	 * @Description: 长按后, 将现有的item放置头部, 请求排序
	 * @Parameters: mData.get(position-1), mData.remove
	 * @return boolean
	 * @params AdapterView<?> parent, View view, int position, long id
	 * @throws
	 */
	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view,
			int position, long id) {
		// A user who is not logged in is sent to the login screen, and the list is not changed.
		if (!sp.getIsLogin()) {
			startActivity(new Intent(getActivity(), LoginActivity.class));
		} else {
			// Example: with rows [A, B, C], a long press at position 3 picks C at index 2, and the
			// list becomes [C, A, B]. The local reorder shows at once, whatever the server
			// answers, and the next requestData replaces it with the server's order.
			Variety tempVariety = mData.get(position - 1);
			upListOrder(currentTable, tempVariety.getLabel());
			mData.remove(position - 1);
			mData.add(0, tempVariety);
			mPriceAdapter.notifyDataSetChanged();
		}

		// Returning true consumes the long press, so the item click and the detail screen do not
		// also fire.
		return true;
	}

	@Override
	public void onRefresh() {
		// The flag is set before the request so that the success callback knows to end the refresh
		// animation.
		isFresh = true;
		requestData(currentTable);
	}

}
