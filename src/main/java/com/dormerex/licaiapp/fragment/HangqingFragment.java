/*
 * onCreateView builds the list and loads it once. After that, the lifecycle methods and
 * setUserVisibleHint call poll, which starts or stops the refresh runnable on the shared handler.
 * Each response goes to postResult, which replaces list and reports the differences to the
 * adapter. The long-press path sends its own request and reorders list locally, so list, adapter
 * and sp are shared by the load, refresh and pin paths.
 */
package com.dormerex.licaiapp.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v7.util.DiffUtil;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.dormerex.licaiapp.LoginActivity;
import com.dormerex.licaiapp.MainActivity;
import com.dormerex.licaiapp.QuotationDetail;
import com.dormerex.licaiapp.R;
import com.dormerex.licaiapp.adapter.QuotationDiffCallback;
import com.dormerex.licaiapp.adapter.QuotationRecyclerViewAdapter;
import com.dormerex.licaiapp.app.App;
import com.dormerex.licaiapp.model.Variety;
import com.dormerex.licaiapp.utils.HttpInterface;
import com.dormerex.licaiapp.utils.HttpUtil;
import com.dormerex.licaiapp.utils.NetworkHandle;
import com.dormerex.licaiapp.utils.SharedPreferencesUtil;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One category page of the quote pager (FragmentAdapter). Argument "type" 0..5 picks the category
 * default/international/bank/tj/oa/other, as the tabs of Fragment_Quotation do, with the same
 * get_price_list request. While visible it reloads every 5 s (on Wi-Fi, or when refreshing without
 * Wi-Fi is allowed) and applies the changes through QuotationDiffCallback. A tap opens
 * QuotationDetail; a long press pins the row to the top (sort_product).
 */
public class HangqingFragment extends Fragment implements HttpInterface,
        QuotationRecyclerViewAdapter.OnQuotationClick, QuotationRecyclerViewAdapter.OnLongClickListener {

    /**
     * Indexed by the type argument: for example, type 3 sends category "tj". A type outside 0 to 5
     * throws an index error.
     */
    private static final String[] CATEGORIES = {"default", "international", "bank", "tj", "oa", "other"};

    private int type;
    /**
     * The rows the adapter shows. postResult swaps in a new list, and onLongClick reorders this
     * one in place.
     */
    private List<Variety> list = new ArrayList<>();
    private QuotationRecyclerViewAdapter adapter;
    private SharedPreferencesUtil sp;
    private Handler handler = new Handler();
    /**
     * Loads, then reschedules itself 5 s later, so it keeps running until poll removes it. The
     * network condition is checked only when poll starts it.
     */
    private Runnable refresh = new Runnable() {
        @Override
        public void run() {
            requestData();
            handler.postDelayed(this, 5000);
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_hangqing, container, false);
        // Whoever creates the fragment must set the type argument, or getArguments() is null here.
        type = getArguments().getInt("type");
        sp = new SharedPreferencesUtil(getActivity().getApplicationContext());
        RecyclerView recyclerView = (RecyclerView) view.findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        adapter = new QuotationRecyclerViewAdapter(list, getActivity());
        adapter.setOnClickListener(this);
        adapter.setOnLongClickListener(this);
        recyclerView.setAdapter(adapter);
        // The first load happens at once, whatever the network setting; polling only adds the
        // later reloads.
        requestData();
        return view;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // The pager may call this before the view exists, while sp is still unset. In that case
        // onResume starts polling instead.
        if (isResumed()) {
            poll(isVisibleToUser);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Polls only if the pager marks this page as visible.
        poll(getUserVisibleHint());
    }

    @Override
    public void onPause() {
        super.onPause();
        // Stops refreshing while paused; onResume starts it again.
        poll(false);
    }

    private void poll(boolean start) {
        // Removing first keeps at most one refresh pending, however often poll is called.
        handler.removeCallbacks(refresh);
        // For example, on mobile data with no-Wi-Fi refresh turned off, start is ignored and the
        // page keeps its last load.
        if (start && (NetworkHandle.isWifiConnected() || sp.getIsRefreshInNoWIFI())) {
            handler.postDelayed(refresh, 5000);
        }
    }

    private void requestData() {
        // HttpUtil takes its parameters through static calls, so each request clears them before
        // setting its own. uid is sent only when the user is logged in.
        HttpUtil.clear();
        if (sp.getIsLogin()) {
            HttpUtil.setRequestparams("uid", sp.getUid());
        }
        HttpUtil.setRequestparams("category", CATEGORIES[type]);
        HttpUtil.httpConnectFromNetNoDialog(getActivity(), "https://quotes.example/interface.php?action=get_price_list", this);
    }

    @Override
    public void postResult(String result) {
        List<Variety> data;
        try {
            JSONObject object = new JSONObject(result);
            // Any state other than 1, or a body that is not the expected JSON, leaves the current
            // rows unchanged.
            if (object.getInt("state") != 1) {
                return;
            }
            data = new Gson().fromJson(object.getJSONArray("data").toString(), new TypeToken<ArrayList<Variety>>() {
            }.getType());
        } catch (JSONException e) {
            return;
        }
        // The same row Fragment_Quotation leaves out.
        for (Iterator<Variety> it = data.iterator(); it.hasNext(); ) {
            // Rows are removed through the iterator, so the loop can drop rows while walking the
            // list.
            if (it.next().getName().contains("汽油93号")) {
                it.remove();
            }
        }
        // The diff compares the old and new lists before list is replaced. The adapter gets the
        // new list before the updates are dispatched, so the notifications match the data it
        // holds.
        DiffUtil.DiffResult diffResult = DiffUtil.calculateDiff(new QuotationDiffCallback(list, data));
        list = data;
        adapter.updateList(list);
        diffResult.dispatchUpdatesTo(adapter);
    }

    @Override
    public void onClick(View v, Variety variety, int position) {
        Intent intent = new Intent(getActivity(), QuotationDetail.class);
        // The detail screen receives only the row's label.
        intent.putExtra("label", variety.getLabel());
        startActivity(intent);
    }

    @Override
    public boolean onLongClick(View v, Variety variety, int position) {
        // Pinning sends a uid, so a logged-out user is taken to login and no request is made.
        if (!sp.getIsLogin()) {
            startActivity(new Intent(getActivity(), LoginActivity.class));
            return true;
        }
        HttpUtil.clear();
        HttpUtil.setRequestparams("uid", sp.getUid());
        HttpUtil.setRequestparams("label", variety.getLabel());
        HttpUtil.setRequestparams("category", CATEGORIES[type]);
        HttpUtil.httpConnectFromNetNoDialog(getActivity(), "https://quotes.example/interface.php?action=sort_product", new HttpInterface() {
            @Override
            public void postResult(String result) {
                JSONObject object;
                try {
                    object = new JSONObject(result);
                } catch (JSONException e) {
                    return;
                }
                // optInt gives 0 when state is missing, which falls through to the message branch.
                int state = object.optInt("state");
                // State 9 logs the user out, hides MainActivity's notification count and sends the
                // user to log in again.
                if (state == 9) {
                    App.Logout();
                    MainActivity.notifyNmberTextView.setVisibility(View.GONE);
                    Toast.makeText(getActivity().getApplicationContext(), R.string.has_banned, Toast.LENGTH_SHORT).show();
                    startActivity(new Intent(getActivity(), LoginActivity.class));
                } else {
                    Toast.makeText(getActivity().getApplicationContext(), state == 1 ? "操作成功" : object.optString("msg"), Toast.LENGTH_SHORT).show();
                }
            }
        });
        // The row moves to the top at once; the next load brings the server's order.
        list.remove(position);
        // For example, a long press at position 4 puts that row at index 0 and shifts rows 0 to 3
        // down by one. This happens before the server answers, whatever its answer.
        list.add(0, variety);
        adapter.notifyDataSetChanged();
        return true;
    }
}
