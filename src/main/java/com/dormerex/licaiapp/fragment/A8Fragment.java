/*
 * Shows news items for category 6 that reload on pull-down and page on pull-up. Each time the
 * fragment starts, init wires the refresh, paging and click listeners. ReqAsyn requests from
 * lastdownid 0 and replaces the contents of list; ReqMoreAsyn passes the last item's aid and
 * appends. Requests are built with JSONObject and sent as the "jsonstr" form field. Taps on item
 * rows open a detail screen for the matching list entry, and the list widget stays in
 * Constant.listViews while the view exists.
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
import com.dormerex.licaiapp.model.Constant;
import com.dormerex.licaiapp.model.News;
import com.dormerex.licaiapp.ui.PullUpDownListViewAndViewPager;
import com.dormerex.licaiapp.utils.NetworkHandle;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class A8Fragment extends Fragment {


    /**
     * Item rows start two positions in, as the click handler assumes.
     */
    private PullUpDownListViewAndViewPager listView;
    /**
     * Backing items, filled only in the tasks' onPostExecute.
     */
    private List<News> list = new ArrayList<News>();
    private ProgressBar bar;
    private View view;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_udplistview, null);
        listView = (PullUpDownListViewAndViewPager) view.findViewById(R.id.udListView);
        bar = (ProgressBar) view.findViewById(R.id.progressBar);
        // Added to the static shared collection. onDestroyView removes the same instance.
        Constant.listViews.add(listView);
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        Constant.listViews.remove(listView);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Runs on every start, after onCreateView has assigned listView and bar.
        init();
    }

    private void init() {
        listView.setOnRefreshListener(new PullUpDownListViewAndViewPager.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Passes false, so refreshes never show the progress bar.
                new ReqAsyn(false).execute();
            }
        });

        listView.setOnPullUpRefreshListener(new PullUpDownListViewAndViewPager.OnPullUpRefreshListener() {
            @Override
            public void onPullUpRefresh() {
                // Paging requires more than 18 items, which also guarantees ReqMoreAsyn can read a
                // last element. With 12 items, a pull-up fails immediately.
                if (list.size() > 18) {
                    new ReqMoreAsyn().execute();
                } else {
                    listView.onPullUpRefreshFail();
                }
            }
        });


        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The header at position 0, the banner at 1 and the footer at the last position
                // never open a detail screen.
                if (position > 1 && position < listView.getCount() - 1 && NetworkHandle.testNetToast(getActivity())) {
                    Intent intent = new Intent(getActivity(), NewsDetailsActivity.class);
                    // Position 2 is the first item, index 0. With 20 rows, positions 2 to 18 map
                    // to indices 0 to 16.
                    intent.putExtra("obj", list.get(position - 2));
                    // Type 9 marks launches from this fragment.
                    intent.putExtra("type", 9);
                    startActivity(intent);
                }
            }
        });

    }

    private News objectToTopic(JSONObject object) throws JSONException {
        return null;
    }


    /**
     * Fetches the page after the last loaded item and appends it.
     */
    class ReqMoreAsyn extends AsyncTask<Void, Void, String> {

        @Override
        protected String doInBackground(Void... voids) {

            JSONObject object = new JSONObject();
            try {
                // Values are set through put, so catid is sent as a JSON number rather than the
                // quoted string the other fragments send.
                object.put("catid", 6);
                object.put("lastdownid", list.get(list.size() - 1).getAid());
            } catch (JSONException e) {
                // A failed put is only printed; the request still goes out with whatever fields
                // were set.
                e.printStackTrace();
            }
            List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
            BasicNameValuePair nameValuePair = new BasicNameValuePair("jsonstr", object.toString());
            nameValuePairs.add(nameValuePair);
            // Returns the raw body, which onPostExecute parses.
            return NetworkHandle.requestBypost(nameValuePairs, "http://newsfeed.example/interface.php?action=newslist");
        }


        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            System.out.println("更多评测" + s);
            try {
                // The page response is parsed whole, without the brace trimming the refresh
                // applies.
                JSONObject object = new JSONObject(s);
                JSONArray array = object.getJSONArray("list");
                int length = array.length();

                for (int i = 0; i < length; i++) {
                    JSONObject topicObject = array.getJSONObject(i);
                    list.add(objectToTopic(topicObject));
                }
                // The page size here is the literal 10 rather than Const.PAGE_COUNT. A page of 7
                // entries fails the footer as the last page, while a page of 10 keeps paging open.
                if (length < 10) {
                    listView.onPullUpRefreshFail();
                } else {
                    listView.onPullUpRefreshComplete();
                }
            } catch (JSONException e) {
                e.printStackTrace();
                // A parse error completes the pull-up instead of failing it, leaving paging
                // available.
                listView.onPullUpRefreshComplete();
            }
        }

    }


    class ReqAsyn extends AsyncTask<Void, Void, String> {
        /**
         * Decides only whether onPreExecute shows the progress bar.
         */
        boolean isFirst;

        public ReqAsyn(boolean isFirst) {
            this.isFirst = isFirst;
        }

        @Override
        protected String doInBackground(Void... params) {
            JSONObject object = new JSONObject();
            try {
                // Uses catid 6, as paging does.
                object.put("catid", 6);
                // lastdownid 0 requests the first page.
                object.put("lastdownid", 0);
            } catch (JSONException e) {
                e.printStackTrace();

            }
            List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
            BasicNameValuePair nameValuePair = new BasicNameValuePair("jsonstr", object.toString());
            nameValuePairs.add(nameValuePair);
            return NetworkHandle.requestBypost(nameValuePairs, "http://newsfeed.example/interface.php?action=newslist");
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            // Hidden, and the shared flag reset, before parsing, so both happen whatever the
            // response holds.
            bar.setVisibility(View.GONE);
            System.out.println("评测:" + s);
            Constant.flag = false;
            try {
                // keep only the outermost JSON object of the response
                String json = s.substring(s.indexOf("{"), s.lastIndexOf("}") + 1);
                JSONObject object = new JSONObject(json);
                JSONArray array = object.getJSONArray("list");
                int length = array.length();
                // Cleared only after the trimmed body has yielded its "list" array, so a bad
                // response keeps the old items.
                list.clear();
                for (int i = 0; i < length; i++) {
                    JSONObject topicObject = array.getJSONObject(i);
                    list.add(objectToTopic(topicObject));
                }
                List<News> newses = new ArrayList<News>();
                //获取顶部数据
                JSONArray array2 = object.getJSONArray("top");
                System.out.println("array:" + array2.toString());
                for (int i = 0; i < array2.length(); i++) {
                    JSONObject jsonObject = array2.getJSONObject(i);
                }
                if (list != null || list.size() != 0) {
                    view.setBackgroundResource(R.color.white);
                }
            } catch (Exception e) {
                // Catches every exception, including the out-of-range substring when the body
                // contains no braces.
                e.printStackTrace();

            }
            // Always reached, so the refresh is marked complete after success or failure.
            listView.onRefreshComplete();
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            if (isFirst) {
                bar.setVisibility(View.VISIBLE);
            }
        }
    }
}
