/*
 * Builds one page from a Trade passed through its arguments: newInstance stores it, and
 * onCreateView reads it back and gives its info rows to TradeRecyclerViewAdapter. The two buttons
 * only post events on the default EventBus, so the page holds no reference to the pager or its
 * host.
 */
package com.dormerex.licaiapp.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dormerex.licaiapp.R;
import com.dormerex.licaiapp.adapter.TradeRecyclerViewAdapter;
import com.dormerex.licaiapp.model.Trade;
import com.dormerex.licaiapp.model.Update;

import org.simple.eventbus.EventBus;

/**
 * One product page of TradeActivity's pager: the product's rule rows (type and its text) and
 * "上一个"/"下一个" buttons, which ask TradeActivity to turn the page (Update "tradeLast" /
 * "tradeNext").
 */
public class TradeFragment extends Fragment implements View.OnClickListener {

    /**
     * Create pages through this method so the arguments hold the trade; otherwise getArguments()
     * is null in onCreateView.
     */
    public static TradeFragment newInstance(Trade trade) {
        TradeFragment fragment = new TradeFragment();
        Bundle bundle = new Bundle();
        bundle.putSerializable("trade", trade);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_trade, container, false);
        // Read from the arguments rather than a field, so the trade is still there when the
        // framework recreates the fragment.
        Trade trade = (Trade) getArguments().getSerializable("trade");
        RecyclerView recyclerView = (RecyclerView) view.findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        recyclerView.setAdapter(new TradeRecyclerViewAdapter(trade.getInfo(), getActivity()));
        view.findViewById(R.id.btn_last).setOnClickListener(this);
        view.findViewById(R.id.btn_next).setOnClickListener(this);
        return view;
    }

    @Override
    public void onClick(View v) {
        // Only the two button ids post an event; any other view does nothing.
        switch (v.getId()) {
            case R.id.btn_last:
                EventBus.getDefault().post(new Update("tradeLast"));
                break;
            case R.id.btn_next:
                EventBus.getDefault().post(new Update("tradeNext"));
                break;
        }
    }
}
