/*
 * Shows one news category in a pull-to-refresh list and opens a detail screen for a tapped row.
 * Pulling down runs ReqInfoTask, which posts a JSON request with catid 2 and lastdownid 0, clears
 * the list and parses the reply. Pulling up runs ReqMoreInfoTask, which asks for items after the
 * aid of the last loaded item. The list view sits in the shared Constant.listViews while its view
 * exists, and Constant.flag is reset to false on start, when the fragment becomes visible and
 * after each refresh.
 */
package com.dormerex.licaiapp.fragment;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ProgressBar;

import com.dormerex.licaiapp.NewsDetailsActivity;
import com.dormerex.licaiapp.R;
import com.dormerex.licaiapp.app.Const;
import com.dormerex.licaiapp.model.Constant;
import com.dormerex.licaiapp.model.News;
import com.dormerex.licaiapp.ui.PullUpDownListViewAndViewPager;
import com.dormerex.licaiapp.utils.NetworkHandle;
import com.baidu.mobstat.StatService;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class A1Fragment extends Fragment {
	private PullUpDownListViewAndViewPager listView;
	private View view;
	private ProgressBar progressBar;
	/**
	 * News items backing the rows. Row positions are offset by two from the indexes here, and the
	 * pull-up request reads the last element.
	 */
	private List<News> list = new ArrayList<News>();

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.fragment_udplistview, null);
		listView = (PullUpDownListViewAndViewPager) view
				.findViewById(R.id.udListView);
		progressBar = (ProgressBar) view.findViewById(R.id.progressBar);
		// Added here and removed in onDestroyView, so the shared collection holds this view only
		// while it exists.
		Constant.listViews.add(listView);
		return view;
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		Constant.listViews.remove(listView);
	}

	@Override
	public void onStart() {
		super.onStart();
		
		Constant.flag = false;
		listView.setOnRefreshListener(new PullUpDownListViewAndViewPager.OnRefreshListener() {

			@Override
			public void onRefresh() {
				new ReqInfoTask(false).execute();

			}
		});
		listView.setOnPullUpRefreshListener(new PullUpDownListViewAndViewPager.OnPullUpRefreshListener() {

			@Override
			public void onPullUpRefresh() {
				// Paging needs more than 18 items, which also keeps the list non-empty when
				// ReqMoreInfoTask reads its last element. With 18 or fewer items, the pull-up is
				// ended as a failure.
				if (list.size() > 18) {
					new ReqMoreInfoTask().execute();
				} else {
					listView.onPullUpRefreshFail();
				}

			}

		});

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View v,
					int position, long id) {
				// Skips the first two positions and the last one. Other positions map to list
				// index position - 2, so position 2 opens list item 0.
				if (1 < position && position < listView.getCount() - 1) {
					if (NetworkHandle.testNetToast(getActivity())) {
						Intent intent = new Intent(getActivity(),
								NewsDetailsActivity.class);
						intent.putExtra("obj", list.get(position - 2));
						intent.putExtra("type", 2);
						startActivity(intent);
					}
				}

			}

		});
	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		if (isVisibleToUser) {
			Constant.flag = false;
		}
	}

	/* 异步获取新信息 */
	private class ReqInfoTask extends AsyncTask<Void, Void, String> {
		private boolean isFirst;

		public ReqInfoTask(boolean isFirst) {
			this.isFirst = isFirst;
		}

		@Override
		protected void onPreExecute() {
			// Only a first load shows the spinner. The refresh listener passes false, so a
			// pull-down refresh leaves it hidden.
			if (isFirst) {
				progressBar.setVisibility(View.VISIBLE);
			}
		}

		@Override
		protected String doInBackground(Void... params) {
			String jsonStr = "{\"catid\":\"2\",\"lastdownid\":\"0\"}";
			List<NameValuePair> list = new ArrayList<NameValuePair>();
			NameValuePair nameValuePair = new BasicNameValuePair("jsonstr",
					jsonStr);
			list.add(nameValuePair);
			return NetworkHandle.requestBypost(list, Const.WEB_URL
					+ "newslist");
		}

		@Override
		protected void onPostExecute(String result) {
			progressBar.setVisibility(View.GONE);
			System.out.println("头条:" + result);
			Constant.flag = false;
			// Any failure in this block is caught, including a reply without braces, where
			// substring throws. onRefreshComplete below then still runs.
			try {
				// 截取花括号之间的JSON内容
				result = result.substring(result.indexOf("{"),
						result.lastIndexOf("}") + 1);
				JSONObject jsonObject = new JSONObject(result);
				JSONArray jsonArray = jsonObject.getJSONArray("list");
				int count = jsonArray.length();
				// Old items are cleared before the reply is read, so a refresh replaces the list
				// instead of appending to it.
				list.clear();
				for (int i = 0; i < count; i++) {
					JSONObject j = jsonArray.getJSONObject(i);

				}
				List<News> zhiding = new ArrayList<News>();
				JSONArray jsonArray_top = jsonObject.getJSONArray("top");

				for (int i = 0; i < jsonArray_top.length(); i++) {
					JSONObject j = jsonArray_top.getJSONObject(i);

				}

				if (list != null || list.size() != 0) {
					view.setBackgroundResource(R.color.white);
				}

			} catch (Exception e) {
				e.printStackTrace();
			}
			listView.onRefreshComplete();
		}
	}

	/* 异步获取上拉新消息 */
	private class ReqMoreInfoTask extends AsyncTask<Void, Void, String> {

		@Override
		protected String doInBackground(Void... params) {
			// This reads the field list, before the local NameValuePair list of the same name is
			// declared below and shadows it.
			String jsonStr = "{\"catid\":\"2\",\"lastdownid\":\""
					+ list.get(list.size() - 1).getAid() + "\"}";
			System.out.println(jsonStr);
			List<NameValuePair> list = new ArrayList<NameValuePair>();
			NameValuePair nameValuePair = new BasicNameValuePair("jsonstr",
					jsonStr);
			list.add(nameValuePair);
			return NetworkHandle.requestBypost(list, Const.WEB_URL
					+ "newslist");
		}

		@Override
		protected void onPostExecute(String result) {
			System.out.println("result:" + result);
			try {
				JSONObject jsonObject = new JSONObject(result);
				JSONArray jsonArray = jsonObject.getJSONArray("list");
				int count = jsonArray.length();
				for (int i = 0; i < count; i++) {
					JSONObject j = jsonArray.getJSONObject(i);

				}
				// A reply with fewer than 10 items marks the pull-up as failed. For example, 7
				// items calls onPullUpRefreshFail, while 10 or more calls onPullUpRefreshComplete.
				if (count < 10) {
					listView.onPullUpRefreshFail();
				} else {
					listView.onPullUpRefreshComplete();
				}
			} catch (JSONException e) {
				e.printStackTrace();
				listView.onPullUpRefreshComplete();
			}
		}

	}

	@Override
	public void onResume() {
		super.onResume();
		// Paired with StatService.onPause below, so the Baidu statistics library can track this
		// fragment's visible period.
		StatService.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		StatService.onPause(this);
	}
}
