/*
 * Shows the user's favorites in two tabs that share one ListView. The news tab reads CollectNews
 * rows for the stored uid from the local xUtils database, and the posts tab fetches favorite posts
 * from the server. type records which tab was last loaded, and onResume reloads that tab. Each
 * load builds a new adapter over a reused list, and item clicks check which adapter the list holds
 * to pick the data and the detail screen.
 */
package com.dormerex.licaiapp;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.dormerex.licaiapp.adapter.CollectAdapter;
import com.dormerex.licaiapp.adapter.PostAdapter;
import com.dormerex.licaiapp.model.CollectNews;
import com.dormerex.licaiapp.model.Post;
import com.dormerex.licaiapp.utils.JsonUtil;
import com.dormerex.licaiapp.utils.SharedPreferencesUtil;
import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.exception.DbException;
import com.lidroid.xutils.util.LogUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

public class MyCollectActivity extends BaseActivity {
	private CollectAdapter collectAdapter;
	private PostAdapter postAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setChildContentView(R.layout.activity_mycollect);
		setTopTitle("我的收藏");
		setOnBackClickListener(this);

		ViewUtils.inject(this);
		dbUtils = DbUtils.create(this);
		spUitl = new SharedPreferencesUtil(this);
		// Both lists are created once and reused; each load clears and refills one of them under a
		// new adapter.
		posts = new ArrayList<>();
		list = new ArrayList<>();

		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The adapter the list shows chooses which list the clicked position indexes; type
				// may already name the other tab while its reply is on its way.
				if (parent.getAdapter() == collectAdapter) {
					Intent intent = new Intent(MyCollectActivity.this, NewsDetailsActivity.class);
					intent.putExtra("obj", list.get(position));
					startActivity(intent);

				} else if (parent.getAdapter() == postAdapter) {
					Intent intent = new Intent(MyCollectActivity.this, NoteDetailActivity.class);
					intent.putExtra("circle", posts.get(position).getTid());
					startActivity(intent);

				}

			}
		});

		// The news tab is the one loaded first.
		findCollectNewsList();

	}

	@Override
	protected void onResume() {
		super.onResume();
		// Reloads whichever tab was last loaded when the screen comes back to the front.
		if (type == NEWS) {
			findCollectNewsList();

		} else if (type == POST) {
			request();
		}

		MobclickAgent.onPageStart("MyCollectActivity");
		MobclickAgent.onResume(this);
	}

	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("MyCollectActivity");
		MobclickAgent.onPause(this);
	}

	private DbUtils dbUtils;
	private SharedPreferencesUtil spUitl;
	@ViewInject(R.id.ListView)
	ListView mListView;
	private List<CollectNews> list;
	private ArrayList<Post> posts;
	@ViewInject(R.id.tv_1)
	TextView textView1;
	@ViewInject(R.id.tv_1_bg)
	TextView textView1_bg;
	@ViewInject(R.id.tv_2)
	TextView textView2;
	@ViewInject(R.id.tv_2_bg)
	TextView textView2_bg;

	private int type;
	/**
	 * Values of type: NEWS for the database tab, POST for the server tab.
	 */
	private static final int NEWS = 1;
	private static final int POST = 2;
	private static final String TAG = "MyCollectActivity";

	/**
	 * Sets type to NEWS before querying. A DbException then leaves the old list and adapter on
	 * screen, although type already names the news tab.
	 */
	private void findCollectNewsList() {
		type = NEWS;
		try {
			List<CollectNews> news = dbUtils.findAll(Selector.from(CollectNews.class).where("uid", "=",
					spUitl.getUid()));
			// A null query result is treated as no rows and shows an empty list.
			if (news != null) {
				LogUtils.e("data size = " + news.size());
				list.clear();
				list.addAll(news);

				collectAdapter = new CollectAdapter(this, list);

				mListView.setAdapter(collectAdapter);

			} else {
				list.clear();
				collectAdapter = new CollectAdapter(this, list);
				mListView.setAdapter(collectAdapter);

			}

		} catch (DbException e) {
			e.printStackTrace();
		}

	}

	/**
	 * rl_1 restyles the headers for the news tab and reloads it; rl_2 restyles them for the posts
	 * tab and sends the posts request.
	 */
	@OnClick(value = { R.id.rl_1, R.id.rl_2 })
	public void onTextChange(View view) {
		switch (view.getId()) {
		case R.id.rl_1:
			textView1.setTextColor(getResources().getColor(R.color.toolbar_color));
			textView1_bg.setBackgroundColor(getResources().getColor(R.color.toolbar_color));
			textView2.setTextColor(getResources().getColor(R.color.black));
			textView2_bg.setVisibility(View.GONE);
			textView1_bg.setVisibility(View.VISIBLE);

			findCollectNewsList();
			break;
		case R.id.rl_2:
			textView2_bg.setVisibility(View.VISIBLE);

			textView1_bg.setVisibility(View.GONE);
			textView2.setTextColor(getResources().getColor(R.color.toolbar_color));
			textView2_bg.setBackgroundColor(getResources().getColor(R.color.toolbar_color));
			textView1.setTextColor(getResources().getColor(R.color.black));

			request();

			break;

		default:
			break;
		}

	}

	private void request() {
		// type is set before the request; a reply that comes back after the user switches to the
		// news tab is dropped.
		type = POST;
		initHttp();
		// The server is asked for favorites by the uid stored on the device.
		setHttpParams("uid", new SharedPreferencesUtil(this).getUid());
		httpConnecttion(this, "http://api.example/interface.php?action=favoritetopiclist", true);
	}

	@Override
	public void onSuccessResult(String result) {
		super.onSuccessResult(result);
		LogUtils.e(result);

		// Gson returns null for an empty body, and the check below then ignores the reply.
		ArrayList<Post> post = JsonUtil.getGsonInstence().fromJson(result, new TypeToken<ArrayList<Post>>() {
		}.getType());

		// A reply that arrives while type is NEWS leaves the posts and the shown adapter
		// unchanged.
		if (post != null && type == POST) {
			posts.clear();
			posts.addAll(post);
			// A new adapter is set on each reply, which also replaces the news adapter so clicks
			// index into posts.
			postAdapter = new PostAdapter(this, posts);
			mListView.setAdapter(postAdapter);

		}

	}

}
