/*
 * Shows the signed-in user's notifications in a pull-to-refresh list that loads pages of 20 from
 * the server. The activity only hosts PlaceholderFragment and creates the shared progress dialog.
 * The fragment posts the uid and page number, appends the parsed Notify items to the list behind
 * NotifyAdapter, and keeps the next page number in pagNum. Tapping a notification marks it read on
 * the server when its status is "1" and opens ExchangeDetailActivity. A RESULT_OK return from that
 * screen reloads page 1 and lowers the unread badge in MainActivity by one.
 */
package com.dormerex.licaiapp;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.dormerex.licaiapp.adapter.NotifyAdapter;
import com.dormerex.licaiapp.app.App;
import com.dormerex.licaiapp.listener.OnIntentClickListener;
import com.dormerex.licaiapp.model.Notify;
import com.dormerex.licaiapp.ui.PullUpDownListView;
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

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class MyNotifyActivity extends FragmentActivity {
    /**
     * Static so the fragment's request callbacks can show and dismiss it; it is reassigned in each
     * onCreate, so it belongs to the newest activity instance.
     */
    public static ProgressDialog dialog=null;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_notify);
        // Created before the fragment is added, because the fragment's first requestData call
        // shows this dialog.
        dialog=new ProgressDialog(this);
        // Only on a fresh start; after recreation the fragment manager restores the existing
        // fragment, and adding another would stack a second copy.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.container, new PlaceholderFragment())
                    .commit();
        }
    }


    /**
     * Owns the list state and every network call. The list and the adapter report pull-down,
     * pull-up and item clicks to it through the listener interfaces it implements.
     */
    public static class PlaceholderFragment extends Fragment implements View.OnClickListener,
            PullUpDownListView.OnRefreshListener, PullUpDownListView.OnPullUpRefreshListener, OnIntentClickListener {
        @ViewInject(R.id.back)
        private ImageView back;

        @ViewInject(R.id.user_talk_detail)
        private PullUpDownListView mPudLvTalks;
        @ViewInject(R.id.linear_empty)
        private LinearLayout linear_empty;
        /**
         * The adapter and notifyInfo share one list object, so the screen is updated by changing
         * notifyInfo and then calling notifyDataSetChanged.
         */
        private NotifyAdapter mAdapterTalks;
        private List<Notify> notifyInfo;
        /**
         * True when the latest user action was a pull-down refresh; the callbacks use it to decide
         * which indicator to finish.
         */
        private boolean isRefresh = true;
        /**
         * Cleared when a response carries no notifications; after that, pull-up fails without
         * sending a request.
         */
        private boolean canRequest = true;
        /**
         * Next page to request. It starts at 1 and is incremented after each response that
         * contains a data object, so after page 1 succeeds a pull-up asks for page 2.
         */
        protected int pagNum = 1;


        public PlaceholderFragment() {


        }


        /**
         * Injects the annotated views, wires the listeners, and hides the empty placeholder until
         * a response shows the list is empty. It then starts loading page 1.
         */
        public View onCreateView(LayoutInflater inflater, ViewGroup container,
                Bundle savedInstanceState) {
            View rootView = inflater.inflate(R.layout.fragment_my_notify, container, false);

            ViewUtils.inject(this,rootView);
            initView();
            linear_empty.setVisibility(View.GONE);
            requestData("1");
            return rootView;
        }

        /**
         * Must run after ViewUtils.inject, because it uses the injected views.
         */
        private void initView(){
            back.setOnClickListener(PlaceholderFragment.this);

            notifyInfo=new ArrayList<Notify>();

            mAdapterTalks = new NotifyAdapter(getActivity(), notifyInfo);
            mAdapterTalks.setOnIntentClickListener(PlaceholderFragment.this);
            mPudLvTalks.setAdapter(mAdapterTalks);
            mPudLvTalks.setOnRefreshListener(PlaceholderFragment.this);
            // The same 20 that requestData sends as page_size.
            mPudLvTalks.setLoadNumber("20");
            mPudLvTalks.setOnPullUpRefreshListener(PlaceholderFragment.this);

        }
        /**
         * pagNumString is sent as page_no; the value "1" also tells onSuccess to replace the list
         * instead of appending to it.
         */
        private void requestData(String pagNumString){
            dialog.setMessage("正在请求数据中...");
            SharedPreferencesUtil spUtil = new SharedPreferencesUtil(
                    getActivity().getApplicationContext());
            Map<String, String> map = new HashMap<String, String>();
            map.put("uid", spUtil.getUid());
            map.put("page_no",pagNumString);
            map.put("page_size","20");
            // All parameters travel as one JSON string in the form field jsonstr, an object with
            // the uid, page_no and page_size keys.
            final JSONObject json = new JSONObject(map);
            LogUtils.e(json.toString());
            RequestParams params = new RequestParams();
            params.addBodyParameter("jsonstr", json.toString());
            // Client with a 5000 ms timeout.
            HttpUtils httpUtils = new HttpUtils(5000);

            httpUtils.send(HttpRequest.HttpMethod.POST,
                    "http://api.licai.example/interface.php?action=get_user_notifications", params, new RequestCallBack<String>() {

                        @Override
                        public void onStart() {
                            super.onStart();
                            dialog.show();

                        }
                        @Override
                        public void onSuccess(ResponseInfo<String> responseInfo) {
                            dialog.dismiss();
                            String jsonStr =responseInfo.result;

                            Log.i("mynitifyactivity", jsonStr);

                            String jsonString="";
                            try {
                                JSONObject source = new JSONObject(jsonStr);
                                // The state field is checked first, so a banned account is sent to
                                // the login screen before any data is parsed.
                                int errorCode = source.getInt("state");
                                // state 9: the account has been banned
                                if (errorCode == 9) {
                                    App.Logout();
                                    Toast.makeText(getActivity().getApplicationContext(),
                                            R.string.has_banned, Toast.LENGTH_SHORT).show();
                                    startActivity(new Intent(getActivity(),
                                            LoginActivity.class));
                                    getActivity().finish();
                                    return;
                                }
                                // A missing data object or notifications array makes this block
                                // throw; the catch below then leaves jsonString empty.
                                JSONObject threadInfoJsonObject =new JSONObject(jsonStr).getJSONObject("data");

                                // Incremented before the notifications are read, so the counter
                                // advances even when the array turns out to be missing.
                                pagNum++;
                                Log.i("threadInfoJsonObject",threadInfoJsonObject.toString());
                                Log.i("pagnum","pagnum="+pagNumString);


                                jsonString = threadInfoJsonObject.optJSONArray("notifications").toString();
                                Log.i("mynitifyactivity",jsonString);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                            // An empty array ends paging: the counter is reset, further pull-ups
                            // are blocked, and both indicators are closed.
                            if(jsonString=="[]"){
                                pagNum = 1;
                                canRequest = false;
                                mPudLvTalks.onRefreshComplete();
                                mPudLvTalks.notHaveMore();
                                mPudLvTalks.onPullUpRefreshFail();
                            }
                            else {
                                Gson gson = new Gson();
                                List<Notify> data = gson.fromJson(jsonString,
                                        new TypeToken<ArrayList<Notify>>() {
                                        }.getType());
                                // The first page replaces whatever is listed; later pages are
                                // appended.
                                if(pagNumString.equals("1")){
                                    notifyInfo.clear();
                                    mAdapterTalks.notifyDataSetChanged();

                                }

                                // A null parse result is handled the same way as the end of the
                                // data.
                                if(data==null){
                                    pagNum = 1;
                                    canRequest = false;
                                    mPudLvTalks.onRefreshComplete();
                                    mPudLvTalks.notHaveMore();
                                    mPudLvTalks.onPullUpRefreshFail();
                                }
                                else {
                                    // A page with fewer than 10 items is taken as the last one;
                                    // for example, 7 items marks the list as having no more.
                                    if (10 > data.size()) {
                                        mPudLvTalks.notHaveMore();

                                    }




                                    // Finishes the indicator of the gesture that started this
                                    // request. A short pull-up page reports failure so the footer
                                    // stops loading.
                                    if (isRefresh) {
                                        mPudLvTalks.onRefreshComplete();
                                    } else {
                                        if (10 > data.size()) {
                                            mPudLvTalks.onPullUpRefreshFail();
                                        } else {
                                            mPudLvTalks.onPullUpRefreshComplete();
                                        }
                                    }
                                    notifyInfo.addAll(data);
                                    // Chooses between the list and the empty placeholder by the
                                    // total item count, not by the size of this page.
                                    if(notifyInfo.size()>0){
                                        linear_empty.setVisibility(View.GONE);
                                        mPudLvTalks.setVisibility(View.VISIBLE);
                                        mAdapterTalks.notifyDataSetChanged();
                                    }
                                    else {
                                        linear_empty.setVisibility(View.VISIBLE);
                                        mPudLvTalks.setVisibility(View.GONE);
                                    }
                                }
                            }
                        }

                        @Override
                        public void onFailure(HttpException httpException, String msg) {
                            dialog.dismiss();
                            if (isRefresh) {
                                mPudLvTalks.onRefreshFail();
                            } else {
                                mPudLvTalks.onPullUpRefreshFail();
                            }
                        }
                    });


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


        /**
         * Requests page pagNum only if paging is still allowed and at least 10 items are shown.
         * With 7 items the pull-up fails at once, because the first page already signalled there
         * are no more.
         */
        @Override
        public void onPullUpRefresh() {
            isRefresh = false;
            if (!canRequest) {
                mPudLvTalks.onPullUpRefreshFail();
            } else {
                if (10<= notifyInfo.size()) {
                    requestData(String.valueOf(pagNum));
                } else {
                    mPudLvTalks.onPullUpRefreshFail();
                }
            }
        }

        /**
         * Pull-down empties the list at once and fetches page 1 from scratch.
         */
        @Override
        public void onRefresh() {
            isRefresh = true;
            notifyInfo.clear();
            mAdapterTalks.notifyDataSetChanged();
            pagNum=1;
            requestData("1");


        }

        /**
         * Starts the read-status update and the detail screen together. The detail screen gets the
         * tid as "circle" plus the fromnotify flag.
         */
        @Override
        public void onIntentStart(String type,String nid,String tid,String status) {
            // status "1": notification not yet marked as read on the server
            if(status.equals("1")){
                markNotificationRead(type, nid);
            }
            Intent intent=new Intent(getActivity(),ExchangeDetailActivity.class);
            intent.putExtra("circle",tid);
            intent.putExtra("fromnotify", true);
            startActivityForResult(intent,REQUEST_CODE_DETAIL);
        }
        /**
         * Request code shared with onActivityResult to recognise the detail screen's return.
         */
        private static final int REQUEST_CODE_DETAIL =1;

        /**
         * Sends the uid, notification type and nid to the status endpoint. The reply is only shown
         * as a toast and does not change the list.
         */
        private void markNotificationRead(String type,String nid){
            SharedPreferencesUtil sharedPreferencesUtil =new SharedPreferencesUtil(getActivity());
            Map<String, String> map = new HashMap<String, String>();
            map.put("uid", sharedPreferencesUtil.getUid());
            map.put("type", type);
            map.put("nid", nid);
            JSONObject json = new JSONObject(map);
            RequestParams params = new RequestParams();
            params.addBodyParameter("jsonstr", json.toString());
            HttpUtils httpUtils = new HttpUtils(5000);
            httpUtils.send(HttpRequest.HttpMethod.POST, "http://api.licai.example/interface.php?action=update_notification_status",
                    params, new RequestCallBack<String>() {

                        @Override
                        public void onStart() {
                            super.onStart();

                        }

                        @Override
                        public void onSuccess(ResponseInfo<String> responseInfo) {
                            String jsonstr = responseInfo.result;
                            try {
                                JSONObject obj = new JSONObject(jsonstr);
                                // The server's msg text is shown to the user; a non-JSON reply or
                                // one without msg is only printed.
                                String msg = (String) obj.get("msg");

                                Toast.makeText(getActivity(), msg, Toast.LENGTH_SHORT).show();


                            } catch (JSONException e) {
                                e.printStackTrace();
                            }


                        }

                        @Override
                        public void onFailure(HttpException httpException, String msg) {
                            Toast.makeText(getActivity(),"操作失败",Toast.LENGTH_SHORT).show();
                        }
                    });

        }

        @Override
        public void onActivityResult(int requestCode, int resultCode, Intent data) {
            super.onActivityResult(requestCode, resultCode, data);
            // Runs only when the detail screen returns RESULT_OK. The list is then reloaded so the
            // new read state shows, and the unread badge is lowered.
            if(resultCode==Activity.RESULT_OK&&requestCode==REQUEST_CODE_DETAIL){
                onRefresh();
                // The badge text is parsed as an integer and lowered by one; for example, "3"
                // becomes "2".
                String s=(String)MainActivity.notifyNmberTextView.getText();
                if(s!=""&&s!=null){
                int num=Integer.parseInt(s);
                    num--;
                    MainActivity.notifyNmberTextView.setText(""+num);
                }

            }
        }


        /**
         * The single-argument variant of OnIntentClickListener is not used by this screen and does
         * nothing.
         */
        @Override
        public void onIntentStart(String userId) {

        }
    }

}
