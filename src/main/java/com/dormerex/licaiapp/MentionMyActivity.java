/*
 * Shows a pull-to-refresh list of "mentioned me" items fetched from the server for the stored user
 * id. onCreate ties the list view to an adapter over one shared ArrayList and requests the first
 * page with tid "0". Pull-down repeats that request, and pull-up sends the tid of the last loaded
 * item instead. load_type is set before each request. It tells onSuccessResult whether to replace
 * or append the items and which completion call to make on the list view.
 */
package com.dormerex.licaiapp;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import com.dormerex.licaiapp.adapter.Mention_MyAdapter;
import com.dormerex.licaiapp.model.AtMe;
import com.dormerex.licaiapp.ui.PullUpDownListView;
import com.dormerex.licaiapp.utils.JsonUtil;
import com.dormerex.licaiapp.utils.SharedPreferencesUtil;
import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.util.LogUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.umeng.analytics.MobclickAgent;

import im.yixin.sdk.util.StringUtil;

import java.util.ArrayList;

public class MentionMyActivity extends BaseActivity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setChildContentView(R.layout.activity_mention_my);
		setTopTitle("提到我的");
		setOnBackClickListener(this);

		ViewUtils.inject(this);

		// The list must exist before the adapter takes it, because onSuccessResult changes this
		// same list and then only notifies the adapter.
		list = new ArrayList<>();

		adapter = new Mention_MyAdapter(this, list);
		listView.setAdapter(adapter);

		load_type = LOAD;
		applyData("0");

		listView.setOnRefreshListener(new PullUpDownListView.OnRefreshListener() {

			@Override
			public void onRefresh() {
				load_type = LOAD;
				applyData("0");
			}
		});
		listView.setOnPullUpRefreshListener(new PullUpDownListView.OnPullUpRefreshListener() {

			@Override
			public void onPullUpRefresh() {
				// More pages are asked for only when more than 10 items are loaded. With a first
				// page of 8 items, pull-up just reports failure and sends no request.
				if (list.size() > 10) {
					load_type = LOAD_MORE;
					applyData(list.get(list.size() - 1).getTid());
				} else {
					listView.onPullUpRefreshFail();
				}

			}
		});
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

				// Position 0 opens nothing, and each later position maps to list index position -
				// 1. For example, position 3 opens list.get(2).
				if (position > 0 && position < listView.getCount()) {
					Intent intent = new Intent(MentionMyActivity.this, ExchangeDetailActivity.class);

					intent.putExtra("circle", list.get(position - 1).getTid());

					startActivity(intent);
				}
			}
		});

	}

	private Mention_MyAdapter adapter;
	private ArrayList<AtMe> list;

	/**
	 * LOAD makes onSuccessResult clear the list before adding the items, and LOAD_MORE makes it
	 * append them.
	 */
	private final static int LOAD = 1;
	private final static int LOAD_MORE = 2;
	private int load_type;

	@ViewInject(R.id.listView)
	PullUpDownListView listView;

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("MentionMyActivity");
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("MentionMyActivity");
		MobclickAgent.onPause(this);
	}

	/**
	 * Builds uid and tid parameters and starts the request with this activity as the callback, so
	 * the reply arrives in onSuccessResult.
	 */
	private void applyData(String tid) {
		initHttp();
		setHttpParams("uid", new SharedPreferencesUtil(this).getUid());
		setHttpParams("tid", tid);
		httpConnecttion(this, "http://api.example/interface.php?action=atmetopiclist", true);
	}

	@Override
	public void onSuccessResult(String result) {

		super.onSuccessResult(result);
		LogUtils.e(result);

		if (StringUtil.isNotBlank(result)) {
			// A blank reply is ignored; otherwise the body is read as a JSON array of AtMe.
			ArrayList<AtMe> atMes = JsonUtil.getGsonInstence().fromJson(result, new TypeToken<ArrayList<AtMe>>() {
			}.getType());
			if (atMes != null) {
				if (load_type == LOAD) {

					// A refresh counts as complete only with more than 5 items. With 3 items,
					// onRefreshFail is called, but the list is still cleared and the 3 items are
					// shown.
					if (atMes.size() > 5) {
						listView.onRefreshComplete();
					} else {
						listView.onRefreshFail();
					}

				} else if (load_type == LOAD_MORE) {
					// An empty page reports failure; appending it leaves the list as it was.
					if (atMes.size() > 0) {
						listView.onPullUpRefreshComplete();
					} else {
						listView.onPullUpRefreshFail();
					}
				}
				// 上拉加载时追加到已有列表之后
				if (load_type != LOAD_MORE) {
					list.clear();
				}
				list.addAll(atMes);
				adapter.notifyDataSetChanged();

			}

		}

	}

}
