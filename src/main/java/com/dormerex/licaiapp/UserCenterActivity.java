/*
 * Shows one user's home page: the activity takes the author id from its launching intent and hosts
 * a fragment that posts JSON requests to the server, fills a profile header from the first page
 * and appends the user's posts to a pull-to-refresh list. Paging state lives in pagNum, maxPagNum
 * and canRequest, while isRefresh and isPullingUp tell the shared response callbacks which list
 * completion to signal. Pull-down reloads from page 1, pull-up fetches the next page, and a praise
 * tap changes one post's count in place. A response state of 9 logs the user out and opens the
 * login screen.
 */
package com.dormerex.licaiapp;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dormerex.licaiapp.adapter.UserCenterAdapter;
import com.dormerex.licaiapp.app.App;
import com.dormerex.licaiapp.listener.OnIntentClickListener;
import com.dormerex.licaiapp.listener.OnPriseClickListener;
import com.dormerex.licaiapp.model.UserCenterInfo;
import com.dormerex.licaiapp.ui.PullUpDownListView;
import com.dormerex.licaiapp.utils.HeadImageLoader;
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
import com.lidroid.xutils.view.annotation.event.OnItemClick;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The fragment reads authorId by casting getActivity() to this class, so it must be hosted by this
 * activity.
 */
public class UserCenterActivity extends FragmentActivity {

	/**
	 * Id of the user whose page is shown; it stays 0 when the intent has no "authorid" extra and
	 * is sent as the target_uid string.
	 */
	public int authorId = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_user_center);
		Intent intent = getIntent();
		authorId = intent.getIntExtra("authorid", 0);
		// On recreation the fragment manager restores the existing fragment itself, so adding one
		// here again would stack a second copy in the container.
		if (savedInstanceState == null) {
			getSupportFragmentManager().beginTransaction()
					.add(R.id.container, new PlaceholderFragment()).commit();
		}
	}

	/**
	 * A placeholder fragment containing a simple view.
	 */
	public static class PlaceholderFragment extends Fragment implements
			View.OnClickListener, PullUpDownListView.OnRefreshListener,
			PullUpDownListView.OnPullUpRefreshListener,
			OnPriseClickListener, OnIntentClickListener {

		/**
		 * Both codes lead to a full reload in onActivityResult when the started screen returns
		 * RESULT_OK.
		 */
		private static final int REQUEST_CODE_REPLY = 1;
		private static final int REQUEST_CODE_DETAIL = 2;
		/**
		 * 列表中的评论
		 */
		private List<UserCenterInfo> mListTalks;
		private UserCenterAdapter mAdapterTalks;
		@ViewInject(R.id.user_talk_detail)
		private PullUpDownListView mPudLvTalks;
		private JSONObject jsonObject;
		private HashMap<Object, Object> paramMap;
		@ViewInject(R.id.back)
		private ImageView backImage;
		@ViewInject(R.id.tv_ex_title)
		private TextView titleTextView;

		/**
		 * Set by onRefresh and onPullUpRefresh before a request and cleared in the callbacks, so
		 * each callback ends the right list animation.
		 */
		private boolean isRefresh = false;
		private boolean isPullingUp = false;

		private RelativeLayout userHeadLayout;
		private SharedPreferencesUtil spUtil;

		private TextView userNameTextView;
		private TextView regDateTextView;
		private ImageView userPhoto;

		private String userName;
		private String regDate;

		/**
		 * pagNum is the next page to ask for and rises after each parsed response; maxPagNum comes
		 * from page 1. With maxPage 3: after page 1 pagNum is 2 and canRequest true; after page 3
		 * pagNum is 4, which exceeds 3, so canRequest turns false.
		 */
		private int pagNum = 1;
		private int maxPagNum;
		private boolean canRequest = true;

		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container,
				Bundle savedInstanceState) {
			View view = inflater.inflate(R.layout.fragment_user_center,
					container, false);
			// Injection must run before initView, since backImage and mPudLvTalks are filled only
			// by the annotations.
			ViewUtils.inject(this, view);
			spUtil = new SharedPreferencesUtil(getActivity()
					.getApplicationContext());
			initView();
			// The first page is requested at once; pagNum stays 1 until that response is parsed.
			requestData("1");
			return view;
		}

		private void initView() {

			backImage.setOnClickListener(this);
			mListTalks = new ArrayList<>();
			mAdapterTalks = new UserCenterAdapter(getActivity(),
					this, mListTalks);
			mAdapterTalks.setOnPriseClickListener(this);
			mAdapterTalks.setOnIntentClickListener(this);
			mPudLvTalks.setAdapter(mAdapterTalks);
			userHeadLayout = (RelativeLayout) LayoutInflater
					.from(getActivity()).inflate(
							R.layout.user_center_headview, null);

			// The empty listener makes the header clickable, so a tap on it is handled here and
			// does nothing.
			userHeadLayout.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
				}
			});

			userNameTextView = (TextView) userHeadLayout
					.findViewById(R.id.user_name);
			regDateTextView = (TextView) userHeadLayout
					.findViewById(R.id.settled_time);
			userPhoto = (ImageView) userHeadLayout.findViewById(R.id.user_photo);
			mPudLvTalks.addHeaderView(userHeadLayout);

			mPudLvTalks.setAdapter(mAdapterTalks);
			mPudLvTalks.setOnRefreshListener(this);
			mPudLvTalks.setOnPullUpRefreshListener(this);

		}

		/**
		 * Sends operator, target user and page number as one JSON string in the "jsonstr" form
		 * field, with a five-second timeout; the same callback serves first load, refresh and
		 * paging.
		 */
		private void requestData(final String pagNumString) {

			final ProgressDialog progressDialog = new ProgressDialog(
					getActivity());
			progressDialog.setMessage("正在请求数据中...");

			SharedPreferencesUtil spUtil = new SharedPreferencesUtil(
					getActivity().getApplicationContext());

			Map<String, String> map = new HashMap<String, String>();
			map.put("operator_uid", spUtil.getUid());
			map.put("target_uid", "" + ((UserCenterActivity) getActivity()).authorId);
			map.put("tpage_no", pagNumString);

			JSONObject jsonObject = new JSONObject(map);
			LogUtils.e(jsonObject.toString());

			RequestParams requestParams = new RequestParams();
			requestParams.addBodyParameter("jsonstr", jsonObject.toString());
			HttpUtils httpUtils = new HttpUtils(5 * 1000);
			httpUtils.send(HttpRequest.HttpMethod.POST,
					"http://api.example/interface.php?action=get_userhome_info",
					requestParams, new RequestCallBack<String>() {

						@Override
						public void onStart() {
							super.onStart();
							progressDialog.show();
						}

						@Override
						public void onSuccess(ResponseInfo<String> responseInfo) {

							progressDialog.dismiss();
							if (isRefresh) {
								mPudLvTalks.onRefreshComplete();
								isRefresh = false;
							}
							String responseText = responseInfo.result;
							String result = "";
							try {
								JSONObject stateObject = new JSONObject(responseText);

								// getInt throws when "state" is missing; the catch below then
								// leaves result empty and nothing is added.
								int resultCode = stateObject.getInt("state");
								if (resultCode == 9) {
									App.Logout();
									MainActivity.notifyNmberTextView
											.setVisibility(View.GONE);
									Toast.makeText(
											getActivity()
													.getApplicationContext(),
											R.string.has_banned,
											Toast.LENGTH_SHORT).show();
									startActivity(new Intent(getActivity(),
											LoginActivity.class));
									getActivity().finish();
									return;
								}
								JSONObject jsonObject = new JSONObject(responseText)
										.getJSONObject("data");
								JSONObject threadinfo = jsonObject
										.getJSONObject("threadsinfo");
								// Only page 1 fills the header and sets maxPagNum, so later pages
								// compare against the value read then.
								if (pagNumString.equals("1")) {
									JSONObject userInfo = jsonObject
											.getJSONObject("userinfo");
									userName = userInfo.getString("nickname");
									regDate = userInfo.getString("regdate");

									userNameTextView.setText(userName);
									regDateTextView.setText(regDate);
									new HeadImageLoader(userPhoto)
											.execute(userInfo
													.getString("avatar"));

									maxPagNum = Integer.parseInt(threadinfo
											.getString("maxPage"));

								}
								// Reached only when parsing got this far; if an exception fires
								// earlier, pagNum does not advance and the same page is asked for
								// next time.
								pagNum++;
								if (pagNum > maxPagNum) {
									canRequest = false;
								} else {
									canRequest = true;
								}

								result = threadinfo.getJSONArray("threads")
										.toString();
							} catch (Exception e) {
								e.printStackTrace();
							}

							Gson gson = new Gson();
							// An empty result string makes Gson return null, which the null check
							// below handles.
							List<UserCenterInfo> talks = gson.fromJson(result,
									new TypeToken<ArrayList<UserCenterInfo>>() {
									}.getType());

							// Page 1 clears the list so a reload replaces the posts instead of
							// appending duplicates.
							if (pagNumString.equals("1"))
								mListTalks.clear();
							if (talks != null) {
								if (isPullingUp) {
									// A page with fewer than 10 posts is treated as the last one,
									// so the footer shows there is no more.
									if (10 > talks.size()) {
										mPudLvTalks.notHaveMore();
										mPudLvTalks.onPullUpRefreshFail();
									} else {
										mPudLvTalks.onPullUpRefreshComplete();
									}
									isPullingUp = false;
								}
								mListTalks.addAll(talks);
								mAdapterTalks.notifyDataSetChanged();
							} else if (isPullingUp) {
								mPudLvTalks.onPullUpRefreshFail();
								isPullingUp = false;
							}

						}

						@Override
						public void onFailure(HttpException error, String msg) {

							// Nothing is appended and pagNum is unchanged, so the next pull-up
							// retries the same page.
							progressDialog.dismiss();
							if (isRefresh) {
								mPudLvTalks.onRefreshFail();
								isRefresh = false;
							}

							if (isPullingUp) {
								mPudLvTalks.onPullUpRefreshFail();
								isPullingUp = false;
							}
						}
					});

		}

		/**
		 * 列表项点击，进入交易点子详情
		 *
		 * @param view
		 * @param position
		 */
		@OnItemClick(R.id.user_talk_detail)
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			Intent intent = new Intent(getActivity(),
					ExchangeDetailActivity.class);
			// 减去列表的两个头部视图
			position = position - 2;
			if (position < mListTalks.size()) {
				UserCenterInfo talk = mListTalks.get(position);
				intent.putExtra("circle", "" + talk.getTid());
				startActivityForResult(intent, REQUEST_CODE_DETAIL);
			}
		}

		/**
		 * This four-argument variant does nothing on this screen.
		 */
		@Override
		public void onIntentStart(String type, String nid, String tid,
				String status) {
		}

		@Override
		public void onIntentStart(String tid) {
			Intent intent = new Intent(getActivity(),
					ExchangeDetailActivity.class);
			// Same "circle" extra key as onItemClick, so the detail screen receives the post id
			// either way.
			intent.putExtra("circle", tid);
			startActivityForResult(intent, REQUEST_CODE_DETAIL);

		}

		/**
		 * Posts the current uid and the post id; the index goes straight into mListTalks, so the
		 * adapter must pass a data index, not a list-view row.
		 */
		@Override
		public void onPriseClick(Object tid, final int position) {

			final ProgressDialog progressDialog = new ProgressDialog(
					getActivity());
			progressDialog.setMessage("正在提交数据中...");
			// paramMap and jsonObject are fields rebuilt on every tap; nothing else in the
			// fragment reads them.
			paramMap = new HashMap<Object, Object>();
			paramMap.put("uid", spUtil.getUid());
			paramMap.put("tid", tid);

			jsonObject = new JSONObject(paramMap);
			RequestParams params = new RequestParams();

			params.addBodyParameter("jsonstr", jsonObject.toString());
			LogUtils.i(jsonObject.toString());

			// Uses the library's default timeout, not the five seconds set in requestData.
			HttpUtils httpUtils = new HttpUtils();
			httpUtils.send(HttpRequest.HttpMethod.POST,
					"http://api.example/interface.php?action=praise", params,
					new RequestCallBack<String>() {

				@Override
				public void onStart() {
					super.onStart();
					progressDialog.show();
				}

				@Override
				public void onFailure(HttpException error, String msg) {
					progressDialog.dismiss();
				}

				@Override
				public void onSuccess(ResponseInfo<String> responseInfo) {
					progressDialog.dismiss();
					LogUtils.e(responseInfo.result);
					try {
						JSONObject jsonObject = new JSONObject(responseInfo.result);
						int state = jsonObject.optInt("state");
						jsonObject.optString("msg");
						if (state == 1) {
							// The praise count is held as a string, so it is parsed, raised and
							// written back, e.g. "4" becomes "5"; state 2 does the reverse and
							// clears the praised flag.
							mListTalks.get(position).setPraise(
									String.valueOf(Integer.parseInt(mListTalks
											.get(position).getPraise()) + 1));
							mListTalks.get(position).setPraised(true);
							mAdapterTalks.notifyDataSetChanged();
						} else if (state == 2) {
							mListTalks.get(position).setPraise(
									String.valueOf(Integer.parseInt(mListTalks
											.get(position).getPraise()) - 1));
							mListTalks.get(position).setPraised(false);
							mAdapterTalks.notifyDataSetChanged();
						}

						// A state of 9 logs the user out, hides the main screen's counter and
						// opens the login screen.
						if (state == 9) {
							App.Logout();
							MainActivity.notifyNmberTextView
									.setVisibility(View.GONE);
							Toast.makeText(getActivity().getApplicationContext(),
									R.string.has_banned, Toast.LENGTH_SHORT)
									.show();

							startActivity(new Intent(getActivity(),
									LoginActivity.class));
						}

					} catch (JSONException e) {
						e.printStackTrace();
					}

				}
			});
		}

		/**
		 * Marks a pull-up in progress, then either asks for page pagNum or closes the footer at
		 * once.
		 */
		@Override
		public void onPullUpRefresh() {
			isPullingUp = true;
			if (!canRequest) {
				mPudLvTalks.onPullUpRefreshFail();
				mPudLvTalks.notHaveMore();
			} else {
				// Fewer than 10 loaded posts means page 1 was already short, so there is no next
				// page to fetch.
				if (10 <= mListTalks.size()) {
					requestData(String.valueOf(pagNum));
				} else {
					mPudLvTalks.onPullUpRefreshFail();
					mPudLvTalks.notHaveMore();
				}
			}
		}

		/**
		 * Resets paging to page 1 and empties the list before the request; the success callback
		 * then calls onRefreshComplete because isRefresh is set.
		 */
		@Override
		public void onRefresh() {
			isRefresh = true;
			pagNum = 1;
			mListTalks.clear();
			mAdapterTalks.notifyDataSetChanged();
			requestData("1");
		}

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.back:
				getActivity().finish();
				break;
			default:
				break;
			}
		}

		@Override
		public void onActivityResult(int requestCode, int resultCode, Intent data) {
			super.onActivityResult(requestCode, resultCode, data);
			if (requestCode == REQUEST_CODE_DETAIL
					&& resultCode == Activity.RESULT_OK) {
				// 详情页返回成功，刷新当前列表
				onRefresh();
			}
			if (requestCode == REQUEST_CODE_REPLY
					&& resultCode == Activity.RESULT_OK) {
				onRefresh();
			}
		}

	}

}
