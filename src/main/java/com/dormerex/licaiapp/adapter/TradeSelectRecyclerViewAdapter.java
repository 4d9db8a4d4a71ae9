package com.dormerex.licaiapp.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dormerex.licaiapp.R;
import com.dormerex.licaiapp.model.TradeSelect;

import java.util.ArrayList;
import java.util.List;

/**
 * An outer RecyclerView adapter with one row per TradeSelect group; each row holds an inner
 * RecyclerView. On every bind, the inner list gets a new 3-column vertical staggered grid and a
 * new TradeItemSelectAdapter filled with the group's name beans. The one click listener set here
 * is handed to every inner adapter, so selections from all groups arrive at a single callback.
 * update swaps in a new list and rebinds every row.
 */
public class TradeSelectRecyclerViewAdapter extends RecyclerView.Adapter<TradeSelectRecyclerViewAdapter.MyViewHolder>  {
    private List<TradeSelect> list=new ArrayList<>();
    private LayoutInflater layoutInflater;
    private Context context;
    private TradeItemSelectAdapter.OnTradeItemClick onTradeItemClick;
    public  TradeSelectRecyclerViewAdapter(Context context,List<TradeSelect> list){
        this.context=context;
        this.list=list;
        layoutInflater=LayoutInflater.from(context);
    }
    /**
     * Set this before rows are bound, since it is copied into each inner adapter only at bind
     * time.
     */
    public void setOnTradeItemClick(TradeItemSelectAdapter.OnTradeItemClick onTradeItemClick){
        this.onTradeItemClick=onTradeItemClick;
    }
    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View view=layoutInflater.inflate(R.layout.trade_main_item,parent,false);
        return new MyViewHolder(view);
    }
    public void update(List<TradeSelect> tradeSelects){
        this.list=tradeSelects;
        // A full refresh, because the whole list is replaced and row positions may all change.
        notifyDataSetChanged();
    }
    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {

        // A new layout manager and inner adapter are made on each bind, so a reused row never
        // shows the previous group's items.
        StaggeredGridLayoutManager staggeredGridLayoutManager=
        new StaggeredGridLayoutManager(3,StaggeredGridLayoutManager.VERTICAL);
        holder.recyclerView.setLayoutManager(staggeredGridLayoutManager);
        TradeItemSelectAdapter adapter=new TradeItemSelectAdapter(list.get(position).getName(),context);
        holder.recyclerView.setAdapter(adapter);
        adapter.setOnTradeItemClick(onTradeItemClick);
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    public class MyViewHolder extends RecyclerView.ViewHolder{

        private RecyclerView recyclerView;
        public MyViewHolder(View itemView) {
            super(itemView);
            recyclerView=(RecyclerView)itemView.findViewById(R.id.recyclerView);
        }


    }

}
