/*
 * Shows a second news category in a pull-to-refresh list and opens a detail screen for a tapped
 * row. A pull-down runs ReqInfoTask, which posts catid 3 with lastdownid 0, clears the list and
 * parses the reply. A pull-up runs ReqMoreInfoTask, which asks for items after the aid of the last
 * loaded item. The list view is kept in the shared Constant.listViews between onCreateView and
 * onDestroyView. Unlike the catid 2 fragment, this one resets Constant.flag only after a refresh
 * reply, not on start or when it becomes visible.
 */
package com.dormerex.licaiapp.fragment;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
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

public class A2Fragment extends Fragment {
	private PullUpDownListViewAndViewPager listView;
	private View view;
	private ProgressBar progressBar;
	/**
	 * Items behind the rows. The row at position p shows index p - 2, and the pull-up request
	 * reads the last element.
	 */
	private ArrayList<News> list = new ArrayList<News>();
	private static String TAG = "A2Fragment";

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.fragment_udplistview, null);
		listView = (PullUpDownListViewAndViewPager) view
				.findViewById(R.id.udListView);
		progressBar = (ProgressBar) view.findViewById(R.id.progressBar);
		// The shared collection gets this view here and loses it in onDestroyView, so it never
		// holds a destroyed view from this fragment.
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
		listView.setOnRefreshListener(new PullUpDownListViewAndViewPager.OnRefreshListener() {
			@Override
			public void onRefresh() {
				new ReqInfoTask(false).execute();
			}
		});

		listView.setOnPullUpRefreshListener(new PullUpDownListViewAndViewPager.OnPullUpRefreshListener() {
			@Override
			public void onPullUpRefresh() {
				// Requires more than 18 items before asking for the next page, which guarantees
				// that list.get(list.size() - 1) in ReqMoreInfoTask has an element. With 18 or
				// fewer items, the pull-up is reported as failed right away.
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
				// Positions 0, 1 and the last one open nothing. For example, with 12 rows in the
				// view, positions 2 to 10 open list items 0 to 8.
				if (1 < position && position < listView.getCount() - 1) {
					if (NetworkHandle.testNetToast(getActivity())) {
						Intent intent = new Intent(getActivity(),
								NewsDetailsActivity.class);
						intent.putExtra("obj", list.get(position - 2));
						// The same number as the catid in this fragment's requests, in the same
						// way that the catid 2 fragment passes type 2.
						intent.putExtra("type", 3);
						startActivity(intent);
					}
				}

			}

		});
	}

	/* 异步获取新信息 */
	private class ReqInfoTask extends AsyncTask<Void, Void, String> {

		private boolean isFirst;

		public ReqInfoTask(boolean isFirst) {
			this.isFirst = isFirst;
		}

		@Override
		protected void onPreExecute() {
			// The refresh listener always passes false, so a pull-down never shows this spinner,
			// while onPostExecute hides it on every reply.
			if (isFirst) {
				progressBar.setVisibility(View.VISIBLE);
			}
		}

		@Override
		protected String doInBackground(Void... params) {
			String jsonStr = "{\"catid\":\"3\",\"lastdownid\":\"0\"}";
			Log.i(TAG, "json:" + jsonStr);
			List<NameValuePair> list = new ArrayList<NameValuePair>();
			NameValuePair nameValuePair = new BasicNameValuePair("jsonstr",
					jsonStr);
			list.add(nameValuePair);
			return NetworkHandle.requestBypost(list, Const.WEB_URL
					+ "newslist");
		}

		@Override
		protected void onPostExecute(String result) {
			System.out.println("观察：" + result);
			Constant.flag = false;
			progressBar.setVisibility(View.GONE);
			// If anything in this block throws, including substring on a reply with no braces, it
			// is caught. onRefreshComplete after the block still ends the pull-down.
			try {
				// Keeps only the text from the first { to the last }.
				result = result.substring(result.indexOf("{"),
						result.lastIndexOf("}") + 1);
				JSONObject jsonObject = new JSONObject(result);
				JSONArray jsonArray = jsonObject.getJSONArray("list");
				int count = jsonArray.length();
				// Cleared before reading the reply, so a refresh replaces earlier items rather
				// than adding to them.
				list.clear();
				for (int i = 0; i < count; i++) {
					JSONObject j = jsonArray.getJSONObject(i);

				}
				List<News> zhiding = new ArrayList<News>();
				JSONArray jsonArray_top = jsonObject.getJSONArray("top");
				System.out.println("array:" + jsonArray_top.toString());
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
			// The field list is read here, before the local NameValuePair list below shadows it
			// for the rest of the method.
			String jsonStr = "{\"catid\":\"3\",\"lastdownid\":\""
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
				// Compares against the page size of 20. A reply of 15 items calls
				// onPullUpRefreshFail, while a reply of 20 calls onPullUpRefreshComplete.
				if (count < Const.PAGE_COUNT) {
					listView.onPullUpRefreshFail();
				} else {
					listView.onPullUpRefreshComplete();
				}
			} catch (JSONException e) {
				e.printStackTrace();
				// A JSON error still ends the pull-up through the complete call, so the list
				// leaves its loading state.
				listView.onPullUpRefreshComplete();
			}
		}

	}

	@Override
	public void onResume() {
		super.onResume();
		// Matched by StatService.onPause below, so the Baidu statistics library sees both ends of
		// this fragment's visible period.
		StatService.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		StatService.onPause(this);
	}
}
