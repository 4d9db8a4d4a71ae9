/*
 * Shows a list of news items for category 13 that reloads on pull-down and pages on pull-up,
 * fetching each batch by posting a JSON string as the "jsonstr" form field. A refresh runs
 * ReqInfoTask, which asks from lastdownid 0 and replaces the contents of list. A pull-up runs
 * ReqMoreInfoTask, which passes the aid of the last item and appends. The click handler reads the
 * same list to open a detail screen for the tapped row. While the view exists its list widget is
 * held in the shared Constant.listViews collection, and the statistics service is told of each
 * resume and pause.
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
import com.dormerex.licaiapp.ui.PullUpDownListView;
import com.dormerex.licaiapp.utils.NetworkHandle;
import com.baidu.mobstat.StatService;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class A6Fragment extends Fragment {

    private PullUpDownListView listView;
    private View view;
    /**
     * Backing items in display order. They are written only in the tasks' onPostExecute on the
     * main thread, and read by the click handler and by the paging request.
     */
    private List<News> list = new ArrayList<News>();
    private ProgressBar progressBar;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflated without a parent container. The root view is kept so a finished refresh can
        // change its background.
        view = inflater.inflate(R.layout.fragment_udlistview, null);
        progressBar = (ProgressBar) view.findViewById(R.id.progressBar);
        listView = (PullUpDownListView) view.findViewById(R.id.udListView);
        // Adds the widget to a static shared collection. onDestroyView removes the same instance;
        // skipping that removal would keep destroyed views reachable from the collection.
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
        // Listeners are attached in onStart, which runs after onCreateView has assigned listView.
        listView.setOnRefreshListener(new PullUpDownListView.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Refreshes pass false, so the progress bar is never shown for them.
                new ReqInfoTask(false).execute();
            }
        });

        listView.setOnPullUpRefreshListener(new PullUpDownListView.OnPullUpRefreshListener() {
            @Override
            public void onPullUpRefresh() {
                // Paging needs more than 18 loaded items, so after a refresh that returned 15, a
                // pull-up fails at once with no request. The check also keeps the list non-empty
                // when ReqMoreInfoTask reads its last element.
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
                // Position 0 and the last position never open details: with 22 rows, positions 1
                // to 20 qualify, mapping to indices 0 to 19. The network check is evaluated last,
                // so its toast appears only for those rows.
                if (1 <= position && position < listView.getCount() - 1 && NetworkHandle.testNetToast(getActivity())) {
                    Intent intent = new Intent(getActivity(), NewsDetailsActivity.class);
                    // The offset of one maps a list view position back to the data list index.
                    intent.putExtra("obj", list.get(position - 1));
                    // Each fragment tags its launches with its own type: 7 here, 8 and 9 in the
                    // sibling fragments.
                    intent.putExtra("type", 7);
                    startActivity(intent);
                }
            }
        });
    }

    private News objectToTopic(JSONObject object) throws JSONException {
        return null;
    }

    /**
     * Statistics reporting starts here and is paired with the call in onPause.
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
     * Fetches the page after the last loaded item and appends it. The request is built off the
     * main thread and the result is handled on it.
     */
    private class ReqMoreInfoTask extends AsyncTask<Void, Void, String> {

        @Override
        protected String doInBackground(Void... voids) {
            // Uses catid 13 and the aid of the last item; the caller only starts this when the list
            // holds more than 18 items, so the list is not empty here.
            String string = "{\"catid\":\"13\",\"lastdownid\":\"" + list.get(list.size()-1).getAid() + "\"}";
            System.out.println(string);
            List<NameValuePair> params = new ArrayList<NameValuePair>();
            NameValuePair nameValuePair = new BasicNameValuePair("jsonstr", string);
            params.add(nameValuePair);
            // Returns the raw response body, which onPostExecute parses.
            return NetworkHandle.requestBypost(params, "http://newsfeed.example/interface.php?action=newslist");
        }

        @Override
        protected void onPostExecute(String s) {
            System.out.println("A6FragmentResult:" + s);
            try {
                // Unlike the refresh, the page response is parsed whole, with no trimming to the
                // outer braces.
                JSONObject object = new JSONObject(s);
                JSONArray array = object.getJSONArray("list");
                int length = array.length();
                for (int i = 0; i < length; i++) {
                    JSONObject jsonObject = array.getJSONObject(i);
                    list.add(objectToTopic(jsonObject));
                }
                // A page shorter than Const.PAGE_COUNT is treated as the last one and puts the
                // footer in its failed state. A full page leaves paging open.
                if (length < Const.PAGE_COUNT) {
                    listView.onPullUpRefreshFail();
                } else {
                    listView.onPullUpRefreshComplete();
                }
            } catch (JSONException e) {
                e.printStackTrace();
                // A parse error completes the pull-up rather than failing it, so the user can pull
                // again.
                listView.onPullUpRefreshComplete();
            }
        }
    }

    private class ReqInfoTask extends AsyncTask<Void, Void, String> {
        /**
         * Only decides whether the progress bar is shown before the request starts.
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
            // Uses catid 13, as paging does.
            String string = "{\"catid\":\"13\",\"lastdownid\":\"0\"}";
            List<NameValuePair> params = new ArrayList<NameValuePair>();
            NameValuePair nameValuePair = new BasicNameValuePair("jsonstr", string);
            params.add(nameValuePair);
            return NetworkHandle.requestBypost(params, "http://newsfeed.example/interface.php?action=newslist");
        }

        @Override
        protected void onPostExecute(String s) {
            // The bar is hidden and the shared flag reset on every completion, whether or not
            // parsing succeeds.
            progressBar.setVisibility(View.GONE);
            Constant.flag = false;
            System.out.println("result at A6Fragment:" + s);

            try {
                // keep only the outermost JSON object of the response
                String json = s.substring(s.indexOf("{"), s.lastIndexOf("}") + 1);
                JSONObject object = new JSONObject(json);
                JSONArray array = object.getJSONArray("list");
                int length = array.length();
                // Cleared only after the body has been trimmed and its "list" array found, so a
                // malformed response leaves the previous items on screen.
                list.clear();
                for (int i = 0; i < length; i++) {
                    JSONObject jsonObject = array.getJSONObject(i);
                    list.add(objectToTopic(jsonObject));
                }


                List<News> newses = new ArrayList<News>();
                //获取顶部数据
                JSONArray array2 = object.getJSONArray("top");
                System.out.println("array:" + array2.toString());
                for (int i = 0; i < array2.length(); i++) {
                    JSONObject jsonObject = array2.getJSONObject(i);
                }

                if (list == null && list.size() == 0) {

                } else {
                    view.setBackgroundResource(R.color.white);
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
            // Runs after the try block in all cases, so the refresh is always marked complete.
            listView.onRefreshComplete();
        }
    }
}
