/*
 * Shows a tabbed screen whose single pull-to-refresh list is filled from a news-list endpoint for
 * tabs 0 to 2 and from an ETF holdings endpoint for tab 3, while tab 4 only reveals textView5.
 * onViewCreated finds the views and wires the tab listeners and the metal popup, then
 * onActivityCreated builds the lists and adapters and opens the tab named by the "viewtype"
 * argument through textItemClick. The fields position and etf_type record the current news tab and
 * which adapter is live, and refresh, pull-up and item taps branch on them. Each news tab's items
 * are cached in its own list and copied into the shared list behind the adapter, so returning to a
 * loaded tab sends no request. Requests go through the static HttpUtil, whose parameters are
 * cleared and set before each call, and answers are handled in HttpInterface.postResult.
 */
package com.dormerex.licaiapp.fragment;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.dormerex.licaiapp.MainActivity;
import com.dormerex.licaiapp.NewsDetailsActivity;
import com.dormerex.licaiapp.R;
import com.dormerex.licaiapp.adapter.DataAdapter;
import com.dormerex.licaiapp.adapter.ETFAdapter;
import com.dormerex.licaiapp.model.Data;
import com.dormerex.licaiapp.model.DataInfo;
import com.dormerex.licaiapp.model.ETF;
import com.dormerex.licaiapp.model.ETFInfo;
import com.dormerex.licaiapp.ui.PullUpDownListView;
import com.dormerex.licaiapp.utils.HttpInterface;
import com.dormerex.licaiapp.utils.HttpUtil;
import com.dormerex.licaiapp.utils.JsonUtil;
import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.util.LogUtils;
import com.umeng.analytics.MobclickAgent;

import im.yixin.sdk.util.StringUtil;

import java.util.ArrayList;

public class FragmentEtfCalendar extends Fragment implements View.OnClickListener{
	
	/**
	 * The one list view for all tabs; textItemClick swaps its adapter between adapter and
	 * etfAdapter.
	 */
	private PullUpDownListView listView;
	private View view;
	private TextView etfTextView;
	private TextView titleTextView;
	private TextView etfTextView2;
	private TextView textView5;
	private PopupWindow popupWindow;
	private MainActivity act;
	private ImageView leftImageButton;
	private Data data;
	private Button rightImageButton;
	private LinearLayout linearLayout;
	
	/**
	 * list backs adapter; djList, cjList and fxList cache the items loaded for tabs 0, 1 and 2,
	 * and one of them is copied into list on each tab switch or load.
	 */
	private ArrayList<DataInfo> list,djList,cjList,fxList;
	private DataAdapter adapter;
	/**
	 * Tab index from the "viewtype" argument, opened once at the end of onActivityCreated.
	 */
	private int viewType;
	
	/**
	 * Sent as "catid" and indexed by position; textItemClick only ever sets position to 0, 1 or 2.
	 */
	private String[] catids = null;
	/**
	 * Current news tab; choosing tab 3 or 4 leaves it at the last news tab.
	 */
	private int position = 0;
	
	//etf数据
	private ETFInfo etfInfo;
	/**
	 * Backing list of etfAdapter: applyETF replaces its contents, applyMoreETF appends to them.
	 */
	private ArrayList<ETF> arrayList;
	private ETFAdapter etfAdapter;
	
	private int etf_type = NULLETF;//1为资讯数据，2为ETF
	
	/**
	 * The "type" value sent to the ETF endpoint, one of etfs; onActivityCreated sets it to etfs[0]
	 * and the popup entries change it.
	 */
	private String etf = null;
	private String[] etfs = null;
	/**
	 * Being static, these are set before the instance initializer of etf_type reads NULLETF.
	 */
	private static final int NULLETF = 1;
	private static final int ETF = 2;
	
	//view
	private ArrayList<TextView> textViews;
	private ArrayList<ImageView> imgViews;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Kept in a field so onActivityCreated can pass it to ViewUtils.inject.
		view = inflater.inflate(R.layout.fragment_data, null);
		return view;
	}
	
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		// getArguments() must not be null; a bundle without "viewtype" gives 0, which opens tab 0.
		viewType = getArguments().getInt("viewtype");
		leftImageButton = (ImageView) view.findViewById(R.id.content_top_left_btn);
		rightImageButton = (Button) view.findViewById(R.id.menuBtn);
		titleTextView = (TextView) view.findViewById(R.id.content_top_name);
		listView = (PullUpDownListView) view.findViewById(R.id.listView);
		linearLayout = (LinearLayout) view.findViewById(R.id.linearLayout);
		etfTextView = (TextView) view.findViewById(R.id.tv_etf_1);
		etfTextView2 = (TextView) view.findViewById(R.id.tv_etf_2);
		textView5 = (TextView) view.findViewById(R.id.textView5);
		
		leftImageButton.setVisibility(View.VISIBLE);
		leftImageButton.setOnClickListener(this);
		etfTextView2.setOnClickListener(this);
		textViews = new ArrayList<TextView>();
		imgViews = new ArrayList<ImageView>();
		
		((TextView)view.findViewById(R.id.textView)).setOnClickListener(new OnTextItemClick(0));
		((TextView)view.findViewById(R.id.textView1)).setOnClickListener(new OnTextItemClick(1));
		((TextView)view.findViewById(R.id.textView2)).setOnClickListener(new OnTextItemClick(2));
		((TextView)view.findViewById(R.id.textView3)).setOnClickListener(new OnTextItemClick(3));
		((TextView)view.findViewById(R.id.textView4)).setOnClickListener(new OnTextItemClick(4));
		
		// textViews and imgViews are filled in the same order as the OnTextItemClick indices, so
		// changeBg(i) highlights the label that was tapped.
		textViews.add((TextView)view.findViewById(R.id.textView));
		textViews.add((TextView)view.findViewById(R.id.textView1));
		textViews.add((TextView)view.findViewById(R.id.textView2));
		textViews.add((TextView)view.findViewById(R.id.textView3));
		textViews.add((TextView)view.findViewById(R.id.textView4));
		
		imgViews.add((ImageView)view.findViewById(R.id.imageView));
		imgViews.add((ImageView)view.findViewById(R.id.imageView1));
		imgViews.add((ImageView)view.findViewById(R.id.imageView2));
		imgViews.add((ImageView)view.findViewById(R.id.imageView3));
		imgViews.add((ImageView)view.findViewById(R.id.imageView4));
		
		initPopup();
	}
	/**
	 * Builds a two-entry drop-down shown under tv_etf_2; each entry sets etf, relabels tv_etf_2
	 * and reloads the first ETF page for that metal.
	 */
	private void initPopup() {
		LinearLayout linearLayout = new LinearLayout(getActivity());
		linearLayout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		linearLayout.setOrientation(LinearLayout.VERTICAL);
		
		TextView textView = new TextView(getActivity());
		
		textView.setBackgroundColor(getResources().getColor(R.color.yellow_light));
		textView.setTextColor(getResources().getColor(R.color.white));
		textView.setPadding(10, 5, 10, 5);
		textView.setTextSize(14f);
		textView.setText("ETF金");
		TextView textView2 = new TextView(getActivity());
		
		textView2.setBackgroundColor(getResources().getColor(R.color.yellow_light));
		textView2.setTextColor(getResources().getColor(R.color.white));
		textView2.setPadding(10, 5, 10, 5);
		textView2.setTextSize(14f);
		textView2.setText("ETF银");
		
		linearLayout.addView(textView);
		linearLayout.addView(textView2);
		
		//初始化弹框PopupWindow
		popupWindow = new PopupWindow(linearLayout,ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT);
		//设置背景颜色为透明
		popupWindow.setBackgroundDrawable(new BitmapDrawable());
		//设置触摸可关闭
		popupWindow.setOutsideTouchable(true);
		//设置获取焦点后才能操作PopupWindows内容
		popupWindow.setFocusable(true);
		
		//设置文本域点击事件
		textView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// etfs is filled in onActivityCreated, before the user can open this popup, so
				// etfs[0] and etfs[1] exist here.
				popupWindow.dismiss();
				//选择黄金ETF
				etf = etfs[0];
				etfTextView2.setText("ETF金");
				applyETF("0");
			}
		});
		
		//设置文本域点击事件
		textView2.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				popupWindow.dismiss();
				//选择白银ETF
				etf = etfs[1];
				etfTextView2.setText("ETF银");
				applyETF("0");
			}
		});
		
	}
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		
		ViewUtils.inject(view,getActivity());
		
		catids = new String[]{"24","23","25","22"};
		etfs = new String[]{"gold","silver"};
		//etf默认类型为黄金
		etf = etfs[0];

		// Pull-down reloads the first page of the active tab: news with lastdownid 0, ETF with id
		// 0.
		listView.setOnRefreshListener(new PullUpDownListView.OnRefreshListener() {
			@Override
			public void onRefresh() {
				//下拉刷新  
				if(etf_type == NULLETF) {
					applyData();
				} else {
					applyETF("0");
				}
			}
		});
		
		// Pull-up asks for the page after the last loaded row, using its aid or id as the cursor.
		// News needs more than 15 rows loaded and ETF at least 20; otherwise the footer is told
		// the load failed. Example: with 20 news rows, the 20th row's aid is sent.
		listView.setOnPullUpRefreshListener(new PullUpDownListView.OnPullUpRefreshListener() {
			@Override
			public void onPullUpRefresh() {
				//上拉刷新
				if(etf_type == NULLETF) {
					if(list.size() > 15) {
						applyMoreData(list.get(list.size()-1).getAid());
					} else {
						listView.onPullUpRefreshFail();
					}
				} else {
					if(arrayList.size() >= 20) {
						applyMoreETF(arrayList.get(arrayList.size()-1).getId());
					} else {
						listView.onPullUpRefreshFail();
					}
				}
			}
		});
		
		// Taps open NewsDetailsActivity only while a news tab is showing; ETF rows do nothing.
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				
				if(etf_type == NULLETF) {
					// The list view has a header row at position 0 and a footer at the last
					// position, so only taps between them are items, and the data index is position
					// - 1. With 3 items the count is 5, and taps at 1..3 map to list indices 0..2.
					if(position > 0 && position < listView.getCount()-1) {
						Intent intent = new Intent(getActivity(), NewsDetailsActivity.class);
						intent.putExtra("id", list.get(position-1).getAid());
						intent.putExtra("summary", list.get(position-1).getSummary());
						// The picture extra is added only when the item has a picture, and only
						// the first one is passed.
						if(list.get(position-1).getPic().length > 0) {
							intent.putExtra("pic", list.get(position-1).getPic()[0]);
						}
						startActivity(intent);
					}
				}
			}
		});
		
		// Lists and both adapters must exist before textItemClick, which reads the caches and may
		// call applyData.
		list = new ArrayList<DataInfo>();
		djList = new ArrayList<DataInfo>();
		cjList = new ArrayList<DataInfo>();
		fxList = new ArrayList<DataInfo>();
		adapter = new DataAdapter(getActivity(), list);
		arrayList = new ArrayList<ETF>();
		etfAdapter = new ETFAdapter(getActivity(), arrayList);
		// The news adapter is set first; textItemClick then sets the adapter of the chosen tab.
		listView.setAdapter(adapter);
		
		
		textItemClick(viewType);
		
	}
	
	/**
	 * Loads the news page after the given aid for the current position, appends it to that tab's
	 * cache and rebuilds list from the cache. A page of 20 or more rows completes the pull-up;
	 * fewer marks no more data and reports a failed pull-up.
	 */
	protected void applyMoreData(String id) {
		HttpUtil.clear();
		HttpUtil.setRequestparams("catid", catids[position]);
		HttpUtil.setRequestparams("lastdownid", id);
		HttpUtil.httpConnectFromNet(getActivity(), "http://licai-api.example/interface.php?action=datanewslist", new HttpInterface() {
			@Override
			public void postResult(String result) {
				LogUtils.e(result);
				if(StringUtil.isNotBlank(result)){
					// A blank answer or one whose list is null leaves the screen as it was.
					data = JsonUtil.getGsonInstence().fromJson(result, new TypeToken<Data>() {
					}.getType());
					if(data.getList() != null) {
						list.clear();
						if(data.getList().size() < 20) {
							listView.notHaveMore();
						}
						if(data.getList().size() >= 20) {
							listView.onPullUpRefreshComplete();
						} else {
							listView.onPullUpRefreshFail();
						}
						
						list.clear();
						switch (position) {
						case 0:
							djList.addAll(data.getList());
							list.addAll(djList);
							break;
						case 1:
							cjList.addAll(data.getList());
							list.addAll(cjList);
							break;
						case 2:
							fxList.addAll(data.getList());
							list.addAll(fxList);
							break;

						default:
							break;
						}
						adapter.notifyDataSetChanged();
					}
				}
			}
		});
		
	}

	/**
	 * Loads the first news page (lastdownid 0) for the current position and replaces that tab's
	 * cache and list with it. More than 10 rows completes the refresh; fewer than 10 also marks no
	 * more data. Example: exactly 10 rows reports a failed refresh without the no-more mark.
	 */
	private void applyData() {
		HttpUtil.clear();
		HttpUtil.setRequestparams("catid", catids[position]);
		HttpUtil.setRequestparams("lastdownid", "0");
		HttpUtil.httpConnectFromNet(getActivity(), "http://licai-api.example/interface.php?action=datanewslist", new HttpInterface() {
			@Override
			public void postResult(String result) {
				LogUtils.e(result);
				if(StringUtil.isNotBlank(result)){
					data = JsonUtil.getGsonInstence().fromJson(result, new TypeToken<Data>() {
					}.getType());
					if(data.getList() != null) {
						if(data.getList().size() < 10) {
							listView.notHaveMore();
						}
						
						if(data.getList().size() > 10) {
							listView.onRefreshComplete();
						} else {
							listView.onRefreshFail();
						}
						
						list.clear();
						switch (position) {
						case 0:
							djList.clear();
							djList.addAll(data.getList());
							list.addAll(djList);
							break;
						case 1:
							cjList.clear();
							cjList.addAll(data.getList());
							list.addAll(cjList);
							break;
						case 2:
							fxList.clear();
							fxList.addAll(data.getList());
							list.addAll(fxList);
							break;

						default:
							break;
						}
						adapter.notifyDataSetChanged();
					}
				}
			}
		});
		
	}
	/**
	 * Handles only the back image and tv_etf_2, whose listeners are set in onViewCreated.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		//左边按钮点击事件
		case R.id.content_top_left_btn:
			// Finishes the whole host activity, not only this fragment.
			getActivity().finish();
			break;
			//ETF类型选择
		case R.id.tv_etf_2:
			popupWindow.showAsDropDown(v);
			break;
			
		default:
			break;
		}
		
	}
	
	/**
	 * 类型选择事件
	 * @param i 类型索引 0-4
	 */
	public void textItemClick(int i){
		// Tabs 0 to 2 set position and the news adapter, then show the cached rows or fetch the
		// first page when that cache is empty. Tab 3 switches to the ETF adapter and fetches only
		// when no ETF rows are loaded. Tab 4 only moves the highlight and shows textView5, leaving
		// etf_type and the adapter unchanged.
		switch (i) {
		case 0:
			textView5.setVisibility(View.GONE);
			//状态更新
			changeBg(0);
			position = 0;
			etf_type = NULLETF;
			// Setting the adapter again brings back news rows after tab 3 showed ETF rows.
			listView.setAdapter(adapter);
			
			if(djList.size() != 0) {
				list.clear();
				list.addAll(djList);
				adapter.notifyDataSetChanged();
			} else {
				applyData();
			}
			
			break;
		case 1:
			textView5.setVisibility(View.GONE);
			//状态更新
			changeBg(1);
			position = 1;
			etf_type = NULLETF;
			// Only tabs 1 and 3 change the title text.
			titleTextView.setText("财经日历");
			listView.setAdapter(adapter);
			if(cjList.size() != 0) {
				list.clear();
				list.addAll(cjList);
				adapter.notifyDataSetChanged();
			} else {
				applyData();
			}
			
			break;
		case 2:
			textView5.setVisibility(View.GONE);
			//状态更新
			changeBg(2);
			position = 2;
			etf_type = NULLETF;
			listView.setAdapter(adapter);
			if(fxList.size() != 0) {
				list.clear();
				list.addAll(fxList);
				adapter.notifyDataSetChanged();
			} else {
				applyData();
			}
			
			break;
		case 3:
			textView5.setVisibility(View.GONE);
			changeBg(3);
			etf_type = ETF;
			titleTextView.setText("ETF持仓");
			listView.setAdapter(etfAdapter);
			// ETF rows are kept across tab switches; pull-down or a popup choice reloads them.
			if(arrayList.size() == 0) {
				applyETF("0");
			}
			break;
		case 4:
			changeBg(4);
			textView5.setVisibility(View.VISIBLE);
			break;

		default:
			break;
		}
		
	}

	/**
	 * Fetches the ETF page for the selected metal after the given id ("0" for the first page),
	 * replaces arrayList with it and shows the reported total holdings in tv_etf_1. At least 20
	 * rows completes the refresh; fewer marks no more data and reports a failed refresh.
	 */
	private void applyETF(String id) {
		HttpUtil.clear();
		HttpUtil.setRequestparams("type", etf);
		HttpUtil.setRequestparams("id", id);
		HttpUtil.httpConnectFromNet(getActivity(), "http://licai-api.example/interface.php?action=etf", new HttpInterface() {
			@Override
			public void postResult(String result) {
				LogUtils.e(result);
				if(StringUtil.isNotBlank(result)){
					etfInfo = JsonUtil.getGsonInstence().fromJson(result, new TypeToken<ETFInfo>() {
					}.getType());
					
					ArrayList<ETF> data = etfInfo.getList();
					if(data.size() < 20) {
						listView.notHaveMore();
					}
					
					if(data.size() >= 20) {
						listView.onRefreshComplete();
					} else {
						listView.onRefreshFail();
					}
					
					arrayList.clear();
					arrayList.addAll(data);
					etfAdapter.notifyDataSetChanged();
					//判断类型
					if(etf.equals(etfs[0])) {
						etfTextView.setText("黄金ETF当前持仓" + etfInfo.getSum() + "吨");
					} else {
						etfTextView.setText("白银ETF当前持仓" + etfInfo.getSum() + "吨");
					}
					
				}
			}
		});
		// Called as soon as httpConnectFromNet returns, apart from the handling in postResult.
		listView.onRefreshComplete();
	}
	
	/**
	 * Appends the ETF page after the given id to arrayList without clearing it and leaves the
	 * holdings label as it is. Twenty or more rows completes the pull-up; fewer marks no more data
	 * and reports a failed pull-up.
	 */
	private void applyMoreETF(String id) {
		HttpUtil.clear();
		HttpUtil.setRequestparams("type", etf);
		HttpUtil.setRequestparams("id", id);
		HttpUtil.httpConnectFromNet(getActivity(), "http://licai-api.example/interface.php?action=etf", new HttpInterface() {
			@Override
			public void postResult(String result) {
				LogUtils.e(result);
				if(StringUtil.isNotBlank(result)){
					etfInfo = JsonUtil.getGsonInstence().fromJson(result, new TypeToken<ETFInfo>() {
					}.getType());
					
					ArrayList<ETF> data = etfInfo.getList();
					if(data.size() < 20) {
						listView.notHaveMore();
					}
					
					if(data.size() >= 20) {
						listView.onPullUpRefreshComplete();
					} else {
						listView.onPullUpRefreshFail();
					}
					
					arrayList.addAll(data);
					etfAdapter.notifyDataSetChanged();
				}
			}
		});
		
	}
	
	
	/**
	 * 类型选择事件状态更新
	 * @param position 选中的类型索引 0-4
	 */
	private void changeBg(int position) {
		// Gives the selected tab the toolbar colour and its indicator image, resets the others to
		// black with the indicator hidden, and shows the ETF header linearLayout only for tab 3.
		for(int i=0;i<textViews.size();i++){
			if(i == position){
				textViews.get(i).setTextColor(getResources().getColor(R.color.toolbar_color));
				imgViews.get(i).setVisibility(View.VISIBLE);
			}else{
				textViews.get(i).setTextColor(getResources().getColor(R.color.black));
				imgViews.get(i).setVisibility(View.GONE);
			}
			if(position == 3) {
				linearLayout.setVisibility(View.VISIBLE);
			} else {
				linearLayout.setVisibility(View.GONE);
			}
		}
	}
	
	/**
	 * Binds a fixed tab index to one label, so a tap calls textItemClick with that index.
	 */
	class OnTextItemClick implements View.OnClickListener{

		private int i;
		public OnTextItemClick(int i) {
			this.i = i;
		}
		
		@Override
		public void onClick(View v) {
			textItemClick(i);
		}
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// Paired with onPause so the analytics agent records the host activity's resume and pause.
		MobclickAgent.onResume(getActivity());
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(getActivity());
	}
	
}
