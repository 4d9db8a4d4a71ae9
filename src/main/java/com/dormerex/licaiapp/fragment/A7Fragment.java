/*
 * Lists news items for category 14 in a list widget whose item rows start two positions in,
 * reloading on pull-down and paging on pull-up. Two background tasks do the fetching, each posting
 * a JSON "jsonstr" form field. ReqInfoTask asks from lastdownid 0 and replaces the contents of
 * list; ReqMoreInfoTask passes the last item's aid and appends. The click handler maps tapped rows
 * back into the same list. The list widget is kept in Constant.listViews while the view exists,
 * and resumes and pauses are reported to the statistics service.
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

public class A7Fragment extends Fragment {


    /**
     * Item rows in this widget sit two positions after the start, as the click handler assumes.
     */
    private PullUpDownListViewAndViewPager listView;
    /**
     * Backing items in display order, changed only on the main thread in onPostExecute.
     */
    private List<News> list = new ArrayList<News>();
    private View view;
    private ProgressBar progressBar;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Same layout as the category 6 fragment. The root is kept for the background change after
        // a refresh.
        view = inflater.inflate(R.layout.fragment_udplistview, null);
        listView = (PullUpDownListViewAndViewPager) view.findViewById(R.id.udListView);
        progressBar = (ProgressBar) view.findViewById(R.id.progressBar);

        // Must be balanced by the removal in onDestroyView, which removes this same instance from
        // the static collection.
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
                // Refreshes start with isFirst false, so no progress bar appears.
                new ReqInfoTask(false).execute();
            }
        });

        listView.setOnPullUpRefreshListener(new PullUpDownListViewAndViewPager.OnPullUpRefreshListener() {
            @Override
            public void onPullUpRefresh() {
                // With 18 or fewer items the pull-up fails without a request. This also ensures
                // ReqMoreInfoTask finds a last element to read.
                if (list.size() > 18) {
                    new ReqMoreInfoTask().execute();
                } else {
                    listView.onPullUpRefreshFail();
                }
            }
        });

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                System.out.println("count:" + listView.getCount() + " item:" + position);
                // Header at position 0, the banner at 1 and the footer at the last position are
                // skipped; the network toast check runs only for item rows.
                if (1 < position && position < listView.getCount() - 1 && NetworkHandle.testNetToast(getActivity())) {
                    Intent intent = new Intent(getActivity(), NewsDetailsActivity.class);
                    // Subtracting two maps the first item row to index 0: with 25 rows, positions
                    // 2 to 23 open details for indices 0 to 21.
                    intent.putExtra("obj", list.get(position - 2));
                    // Type 8 marks launches from this fragment.
                    intent.putExtra("type", 8);
                    startActivity(intent);
                }
            }
        });
    }

    private News objectToTopic(JSONObject object) throws JSONException {
        return null;
    }

    /**
     * Statistics reporting starts here and is ended by the matching call in onPause.
     */
    public void onResume() {
        super.onResume();
        StatService.onResume(this);
    }

    public void onPause() {
        super.onPause();
        StatService.onPause(this);
    }


    /**
     * Requests the page following the last loaded item and appends its entries.
     */
    private class ReqMoreInfoTask extends AsyncTask<Void, Void, String> {

        @Override
        protected String doInBackground(Void... voids) {
            // Uses catid 14; the caller only starts this when the list has more than 18 items.
            String string = "{\"catid\":\"14\",\"lastdownid\":\"" + list.get(list.size() - 1).getAid() + "\"}";
            System.out.println(string);
            List<NameValuePair> params = new ArrayList<NameValuePair>();
            NameValuePair nameValuePair = new BasicNameValuePair("jsonstr", string);
            params.add(nameValuePair);
            // Returns the raw body for onPostExecute to parse.
            return NetworkHandle.requestBypost(params, "http://newsfeed.example/interface.php?action=newslist");
        }

        @Override
        protected void onPostExecute(String s) {
            System.out.println("result:" + s);
            try {
                JSONObject object = new JSONObject(s);
                JSONArray array = object.getJSONArray("list");
                int length = array.length();
                for (int i = 0; i < length; i++) {
                    JSONObject jsonObject = array.getJSONObject(i);
                    list.add(objectToTopic(jsonObject));
                }
                // Fewer than Const.PAGE_COUNT entries is taken as the last page and fails the
                // footer. A full page keeps paging possible.
                if (length < Const.PAGE_COUNT) {
                    listView.onPullUpRefreshFail();
                } else {
                    listView.onPullUpRefreshComplete();
                }
            } catch (JSONException e) {
                e.printStackTrace();
                // On a parse error the pull-up is completed, not failed, so another pull can
                // retry.
                listView.onPullUpRefreshComplete();
            }
        }
    }

    private class ReqInfoTask extends AsyncTask<Void, Void, String> {
        /**
         * Controls only whether the progress bar is shown in onPreExecute.
         */
        private boolean isFirst;
        public ReqInfoTask(boolean isFirst) {
            this.isFirst = isFirst;
        }

        @Override
        protected void onPreExecute() {
            if (isFirst) {
                progressBar.setVisibility(View.VISIBLE);
            }
        }

        @Override
        protected String doInBackground(Void... voids) {
            // Uses catid 14, as paging does.
            String string = "{\"catid\":\"14\",\"lastdownid\":\"0\"}";
            List<NameValuePair> params = new ArrayList<NameValuePair>();
            NameValuePair nameValuePair = new BasicNameValuePair("jsonstr", string);
            params.add(nameValuePair);
            return NetworkHandle.requestBypost(params, "http://newsfeed.example/interface.php?action=newslist");
        }

        @Override
        protected void onPostExecute(String s) {
            // Hidden, and the shared flag reset, before parsing, so both happen even if parsing
            // throws.
            progressBar.setVisibility(View.GONE);
            Constant.flag = false;
            System.out.println("专题:" + s);

            try {
                // The whole body is parsed as one object, without the brace trimming the category
                // 13 fragment applies.
                JSONObject object = new JSONObject(s);
                JSONArray array = object.getJSONArray("list");
                int length = array.length();
                // Cleared only after "list" has been found, so a malformed response keeps the old
                // items.
                list.clear();
                for (int i = 0; i < length; i++) {
                    JSONObject jsonObject = array.getJSONObject(i);
                    list.add(objectToTopic(jsonObject));
                }

                List<News> newses = new ArrayList<News>();
                //获取顶部数据
                JSONArray array2 = object.getJSONArray("top");
                for (int i = 0; i < array2.length(); i++) {
                    JSONObject jsonObject = array2.getJSONObject(i);
                }

                if (list != null || list.size() != 0) {
                    view.setBackgroundResource(R.color.white);
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }
            // Reached whenever parsing succeeds or throws JSONException, ending the refresh.
            listView.onRefreshComplete();
        }
    }
}
