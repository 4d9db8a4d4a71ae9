/*
 * Shows the comments of one article, whose id arrives as the "aid" intent extra, and lets a
 * logged-in user post a new comment. Loading uses two AsyncTasks that post a "jsonstr" JSON body
 * to the comments action. CommentAsyncTask sends cid 0 and replaces the list; it runs on the
 * initial load, on pull-down and after a successful post. ReqMoreInfoTask sends the last loaded
 * comment's cid and appends the next page on pull-up. Posting goes through BaseActivity's HTTP
 * helpers, and onSuccessResult handles the reply. The list, count and adapter are updated in
 * onPostExecute and onSuccessResult.
 */
package com.dormerex.licaiapp;

import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.dormerex.licaiapp.model.Comment;
import com.dormerex.licaiapp.ui.PullUpDownListView;
import com.dormerex.licaiapp.utils.JsonUtil;
import com.dormerex.licaiapp.utils.NetworkHandle;
import com.dormerex.licaiapp.utils.SharedPreferencesUtil;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.util.LogUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.umeng.analytics.MobclickAgent;

import im.yixin.sdk.util.StringUtil;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

/**
 * 评论列表（含发送评论）
 */
public class CommentDetailsActivity extends BaseActivity
{
    @ViewInject(R.id.news_comment_add)
    private EditText commentEditText;
    @ViewInject(R.id.udlistView)
    private PullUpDownListView listView;

    private CommentAdapter adapter;
//  评论数据
    private List<Comment> list;
//   图片加载器
    private BitmapUtils bitmapUils;
    private String id;
    private String uid;
    private String userName;
    private int count = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // Order matters: super.onCreate builds the frame, setChildContentView adds the layout
        // holding these views, and only then can ViewUtils.inject find the @ViewInject fields.
        // Injecting earlier would leave listView and commentEditText null.
        setChildContentView(R.layout.activity_news_details);
        setTopTitle("评论");
        setOnBackClickListener(this);
        ViewUtils.inject(this);
       bitmapUils=new BitmapUtils(this);
        id = getIntent().getStringExtra("aid");
        list = new ArrayList<Comment>();
        adapter = new CommentAdapter();
        listView.setAdapter(adapter);
//    下拉
        listView.setOnRefreshListener(new PullUpDownListView.OnRefreshListener()
        {

            @Override
            public void onRefresh()
            {
                // Pull-down reloads from the first page with isFirst false, so the progress bar
                // stays hidden and the list is replaced, not extended.
                new CommentAsyncTask(false).execute();

            }
        });
//  上拉
        listView.setOnPullUpRefreshListener(new PullUpDownListView.OnPullUpRefreshListener()
        {

            @Override
            public void onPullUpRefresh()
            {

                // count 为最后一条评论的位置，没有评论时为 -1，没有可接着加载的
                if (count >= 0 && list.size() > count)
                {
                    // count is kept at list.size() - 1, so this passes whenever at least one
                    // comment is loaded. Example: 16 comments give count 15, and 16 > 15, so the
                    // next page is requested.
                    new ReqMoreInfoTask().execute();
                } else
                {
                    // Reached when nothing is loaded: count is -1 after an empty result, or still
                    // 0 with an empty list before the first load finishes (0 > 0 fails).
                    listView.onPullUpRefreshFail();
                }
            }

        });
//  加载数据
        new CommentAsyncTask(true).execute();
    }
//    友盟统计
    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onPageStart("CommentDetailsActivity");
        MobclickAgent.onResume(this);
    }
    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("CommentDetailsActivity");
        MobclickAgent.onPause(this);
    }
    @OnClick(value = {R.id.news_comment_send})
    public void sendMessage(View view)
    {
        sendMessage();


    }
    /**
     * 发送评论
     *
     */
    private void sendMessage()
    {
        Log.e("keycode", "22222222");
        // Trimming makes input made only of spaces count as blank, which gives the "please write a
        // comment" toast.
        String messge = commentEditText.getText().toString().trim();
        if (StringUtil.isBlank(messge))
        {
            Toast.makeText(this, "请填写评论", Toast.LENGTH_SHORT).show();
        } else
        {
            SharedPreferencesUtil preferencesUtil = new SharedPreferencesUtil(this);
            // A stored uid is the only sign of login here. Without one, nothing is sent. With one,
            // the username falls back to "游客" when none is stored.
            if (StringUtil.isNotBlank(preferencesUtil.getUid()))
            {

                uid = preferencesUtil.getUid();
//                提交的用户名
                if (StringUtil.isNotBlank(preferencesUtil.getUsername()))
                {
                    userName = preferencesUtil.getUsername();
                } else
                {
                    userName = "游客";
                }
                // initHttp comes first so the four parameters are the only ones sent. The true
                // flag shows a dialog, and the reply arrives in onSuccessResult below.
                initHttp();
                setHttpParams("aid", id);
                setHttpParams("uid", uid);
                setHttpParams("username", userName);
                setHttpParams("message", messge);
                httpConnecttion(this, "http://licai.example/interface.php?action=addcomment", true);
            } else
            {
                Toast.makeText(getApplicationContext(), "请登录后评论", Toast.LENGTH_SHORT).show();
            }
        }

    }

    /**
     * 　返回后信息处理
      * @param json
     */
    @Override
    public void onSuccessResult(String json)
    {
        super.onSuccessResult(json);
        LogUtils.e(json);
        if (StringUtil.isBlank(json))
        {

        } else
        {
            // The reply is read as a JSON object. optBoolean gives false when "result" is missing.
            // On false, the toast text comes from "comment_comment_notallowed" if that is
            // non-blank, otherwise from "comment_comment_noexist".
            JSONObject obj = JsonUtil.getJSONObject(json);
            boolean result = obj.optBoolean("result");
            String fail_1 = obj.optString("comment_comment_notallowed");
            String fail_2 = obj.optString("comment_comment_noexist");

            if (result)
            {
                Toast.makeText(this, "提交评论成功", Toast.LENGTH_SHORT).show();
                commentEditText.setText("");
                // After a successful post, the whole list is reloaded from cid 0 without the
                // progress bar, so the new comment appears in the refreshed data.
                new CommentAsyncTask(false).execute();
            } else
            {
                String message=null;
                if (StringUtil.isNotBlank(fail_1))
                {
                    message=fail_1;
                }else if (StringUtil.isNotBlank(fail_2))
                {
                    message=fail_2;
                }
                Toast.makeText(this,message, Toast.LENGTH_SHORT).show();
            }
        }

    }

    /**
     * 异步加载评论列表
     * isFirst 为 true 时显示加载进度
     */

    class CommentAsyncTask extends AsyncTask<String, Void, String>
    {
        private boolean isFirst;

        public CommentAsyncTask(boolean isFirst)
        {
            this.isFirst = isFirst;
        }

        @Override
        protected void onPreExecute()
        {
            // Only the initial load shows the progress bar, but onPostExecute hides it after every
            // load.
            if (isFirst)
            {
                findViewById(R.id.progressBar_com).setVisibility(View.VISIBLE);
            }
        }

        /**
         * cid 0 asks for the first page. For an aid of "12", the single form field "jsonstr"
         * carries {"aid":"12","cid":"0"}.
         */
        @Override
        protected String doInBackground(String... params)
        {
            //获取评论列表
            String string = "{\"aid\":\"" + id + "\",\"cid\":\"" + 0 + "\"}";
            ArrayList<NameValuePair> pairs = new ArrayList<NameValuePair>();
            NameValuePair nameValuePair = new BasicNameValuePair("jsonstr", string);
            pairs.add(nameValuePair);
            return NetworkHandle.requestBypost(pairs, "http://licai.example/interface.php?action=comments");
        }

        @Override
        protected void onPostExecute(String result)
        {
            super.onPostExecute(result);
            //获取评论列表
            findViewById(R.id.progressBar_com).setVisibility(View.GONE);
            System.out.println("评论:" + result);
            Gson gson = JsonUtil.getGsonInstence();
            ArrayList<Comment> data = gson.fromJson(result, new TypeToken<ArrayList<Comment>>()
            {
            }.getType());
            // 请求失败时 result 为空串，data 为 null
            if (data == null)
            {
                listView.onRefreshFail();
                return;
            }
            // More than 15 comments calls onRefreshComplete, 15 or fewer calls onRefreshFail.
            // Example: 20 results complete the refresh, 10 fail it. The data is applied either
            // way.
            if (data.size() > 15)
            {
                listView.onRefreshComplete();
            } else
            {
                listView.onRefreshFail();
            }
            // The first page replaces everything loaded so far, and count is reset to the new last
            // index.
            list.clear();
            list.addAll(data);
            count = list.size() - 1;
            Log.e("onPostExecute", "list.size()" + list.size());
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * 请求加载更多评论信息
     */
    class ReqMoreInfoTask extends AsyncTask<String, Void, String>
    {
        @Override
        protected String doInBackground(String... params)
        {
            // The cid of the last loaded comment is the paging cursor. With 20 comments loaded
            // whose last cid is "88", the body becomes {"aid":id,"cid":"88"}. The server is
            // expected to return the comments after it.
            String string = "{\"aid\":\"" + id + "\",\"cid\":\"" + list.get(list.size() - 1).getCid() + "\"}";
            ArrayList<NameValuePair> pairs = new ArrayList<NameValuePair>();
            NameValuePair nameValuePair = new BasicNameValuePair("jsonstr", string);
            pairs.add(nameValuePair);
            return NetworkHandle.requestBypost(pairs, "http://licai.example/interface.php?action=comments");
        }
        @Override
        protected void onPostExecute(String result)
        {
            System.out.println("result:" + result);
            Gson gson = JsonUtil.getGsonInstence();
            ArrayList<Comment> data = gson.fromJson(result, new TypeToken<ArrayList<Comment>>()
            {
            }.getType());
            if (data == null)
            {
                listView.onPullUpRefreshFail();
                return;
            }

            // New comments are appended behind those already shown, and count moves to the new
            // last index.
            list.addAll(data);
            int myCount = data.size();
            count = list.size()-1;
            adapter.notifyDataSetChanged();
            if (myCount != 0)
            {
                adapter.notifyDataSetChanged();
            }
            // A page of fewer than 18 comments calls onPullUpRefreshFail, 18 or more calls
            // onPullUpRefreshComplete. Example: 7 new comments are still appended, then the
            // pull-up is marked failed.
            if (myCount < 18)
            {
                listView.onPullUpRefreshFail();
            } else
            {
                listView.onPullUpRefreshComplete();
            }
        }
    }

    /**
     * 评论适配器
     */

    class CommentAdapter extends BaseAdapter
    {

        @Override
        public int getCount()
        {
            // Both branches return list.size(). getView reads rows straight from list, not through
            // getItem.
            return list.size() == 0 ? 0 : list.size();
        }

        @Override
        public Object getItem(int position)
        {
            return null;
        }

        @Override
        public long getItemId(int position)
        {
            return 0;
        }
        @Override
        public View getView(int position, View convertView, ViewGroup parent)
        {
            Holder holder = null;
            // Rows are recycled. A new row is inflated once and its child views are cached in a
            // Holder tag, so reused rows skip findViewById.
            if (convertView == null)
            {
                convertView = LayoutInflater.from(CommentDetailsActivity.this).inflate(R.layout.list_comment_item, null);
                holder = new Holder();
                holder.author_image = (ImageView) convertView.findViewById(R.id.author_image);
                holder.author_name = (TextView) convertView.findViewById(R.id.author_name);
                holder.author_time = (TextView) convertView.findViewById(R.id.author_time);
                holder.content = (TextView) convertView.findViewById(R.id.content);
                convertView.setTag(holder);
            } else
            {
                holder = (Holder) convertView.getTag();
            }
            Comment object = list.get(position);
            holder.author_name.setText(object.getAuthor());
            holder.author_time.setText(object.getDate());

            holder.content.setText(object.getMessage());
            // BitmapUtils loads the avatar from the string returned by getAvatar into the row's
            // image view.
            bitmapUils.display(holder.author_image,object.getAvatar());
//            设置图片
            return convertView;
        }
    }
    // 评论布局
    class Holder
    {
        /**
         * Holds the child views of one row so that getView looks them up only when the row is
         * first inflated.
         */
        TextView author_name;
        TextView author_time;
        ImageView author_image;
        TextView content;

    }
}
