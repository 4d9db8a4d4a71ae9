/*
 * Lists the posts that other users praised for the current user in a PullUpDownListView, paging by
 * the id of the last loaded row. Requests go through BaseActivity's initHttp, setHttpParams and
 * httpConnecttion, and the reply arrives in onSuccessResult. That method parses a JSON array of
 * PriaseMe, appends it to list, and reports completion or failure to the list view according to
 * load_type.
 */
package com.dormerex.licaiapp;

import android.os.Bundle;

import com.dormerex.licaiapp.adapter.Priase_MyAdapter;
import com.dormerex.licaiapp.model.PriaseMe;
import com.dormerex.licaiapp.ui.PullUpDownListView;
import com.dormerex.licaiapp.utils.SharedPreferencesUtil;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.util.LogUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

import im.yixin.sdk.util.StringUtil;

import java.util.ArrayList;

public class PriaseMyActivity extends BaseActivity implements
		PullUpDownListView.OnRefreshListener,
		PullUpDownListView.OnPullUpRefreshListener {
	private Priase_MyAdapter adapter;
	private ArrayList<PriaseMe> list;
	private Gson gson;
	@ViewInject(R.id.listView)
	private PullUpDownListView mListView;

	private static final int LOAD = 1;
	private static final int LOAD_MORE = 2;
	/**
	 * Set to LOAD or LOAD_MORE before each request so onSuccessResult knows which of the list
	 * view's completion methods to call.
	 */
	private int load_type = 0;



	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setChildContentView(R.layout.activity_priase_my);
		setTopTitle("赞过我的");
		setOnBackClickListener(this);
		ViewUtils.inject(this);
		gson =new Gson();
		list = new ArrayList<PriaseMe>();
		adapter = new Priase_MyAdapter(this, list);
		mListView.setAdapter(adapter);
		mListView.setOnRefreshListener(this);
		mListView.setOnPullUpRefreshListener(this);
		load_type = LOAD;
		list.clear();
		// An id of "0" requests the first page.
		applyData("0");
	}

	private void applyData(String lastid) {
		initHttp();
		setHttpParams("uid", new SharedPreferencesUtil(this).getUid());
		setHttpParams("id", lastid);
		// The true passed to httpConnecttion is a flag whose effect lives in BaseActivity.
		httpConnecttion(this, "http://api.backend.example/interface.php?action=praisemepostlist", true);
	}

	@Override
	public void onSuccessResult(String json) {
		super.onSuccessResult(json);
		LogUtils.i(json);
		if (StringUtil.isNotBlank(json)) {
			ArrayList<PriaseMe> data = null;
			try {
				data = gson.fromJson(json,new TypeToken<ArrayList<PriaseMe>>() {
						}.getType());
			} catch (JsonSyntaxException e) {
				e.printStackTrace();
			}
			if (data != null) {
				if (load_type == LOAD) {
					// A first load counts as complete only with more than 5 rows; 5 or fewer call
					// onRefreshFail, though the rows are still appended below.
					if (data.size() > 5) {
						mListView.onRefreshComplete();
					} else {
						mListView.onRefreshFail();
					}
				} else if (load_type == LOAD_MORE) {
					if (data.size() > 0) {
						mListView.onPullUpRefreshComplete();
					} else {
						mListView.onPullUpRefreshFail();
					}
				}
				list.addAll(data);
				adapter.notifyDataSetChanged();
			} else if (load_type == LOAD) {
				mListView.onRefreshFail();
			} else {
				mListView.onPullUpRefreshFail();
			}
		}
	}

	@Override
	public void onPullUpRefresh() {
		// Paging starts only once more than 10 rows are shown; with 12 rows, the id of
		// list.get(11) is sent as the last id.
		if (list.size() > 10) {
			load_type = LOAD_MORE;
			applyData(list.get(list.size() - 1).getId());
		} else {
			mListView.onPullUpRefreshFail();
		}
	}

	@Override
	public void onRefresh() {
		load_type = LOAD;
		// Cleared before the request so the response replaces the rows instead of appending to
		// them.
		list.clear();
		adapter.notifyDataSetChanged();
		applyData("0");
	}

}
