/*
 * A RecyclerView adapter that shows each Trade.InfoBean as a type label and an info text. The info
 * text is hidden while bound, and a posted task then reads its line count after layout. Text of
 * two or more lines is centered only vertically, and a single line is centered both ways; the text
 * is then shown again. This avoids a visible jump in alignment.
 */
package com.dormerex.licaiapp.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dormerex.licaiapp.R;
import com.dormerex.licaiapp.model.Trade;

import java.util.ArrayList;
import java.util.List;

public class TradeRecyclerViewAdapter extends RecyclerView.Adapter<TradeRecyclerViewAdapter.TradeViewHolder> {

    private LayoutInflater inflater;
    private List<Trade.InfoBean> list=new ArrayList<Trade.InfoBean>();
    private Context context;
    public TradeRecyclerViewAdapter(List<Trade.InfoBean> list,Context context) {
        this.list=list;
        this.context=context;
        inflater= LayoutInflater.from(context);
    }

    @Override
    public TradeViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View view=inflater.inflate(R.layout.trade_item,parent,false);
        return new TradeViewHolder(view);
    }

    public class TradeViewHolder extends RecyclerView.ViewHolder {
        private TextView tv_type;
        private TextView tv_type_info;
        public TradeViewHolder(View itemView) {
            super(itemView);
             tv_type=(TextView) itemView.findViewById(R.id.tv_type);
             tv_type_info=(TextView) itemView.findViewById(R.id.tv_type_info);
        }
    }

    @Override
    public void onBindViewHolder(final TradeViewHolder holder, int position) {
        holder.tv_type_info.setText(list.get(position).getTypeInfo());
        holder.tv_type.setText(list.get(position).getType());
         // The count logged here may still describe the earlier text, since the new text has not
         // been laid out yet.
         Log.e("line",""+holder.tv_type_info.getLineCount());
            // INVISIBLE, not GONE, so the view still takes part in layout and gets a real line
            // count.
            holder.tv_type_info.setVisibility(View.INVISIBLE);
        // A posted runnable runs after the layout pass, so getLineCount reflects the text just
        // set.
        holder.tv_type_info.post(new Runnable() {
                @Override
                public void run() {
                    if (holder.tv_type_info.getLineCount() >= 2) {
                        Log.e("line1",""+holder.tv_type_info.getLineCount());
                        holder.tv_type_info.setGravity(Gravity.CENTER_VERTICAL);
                    }else {
                        holder.tv_type_info.setGravity(Gravity.CENTER_HORIZONTAL|Gravity.CENTER_VERTICAL);
                        Log.e("line1",""+holder.tv_type_info.getLineCount());
                    }
                    holder.tv_type_info.setVisibility(View.VISIBLE);
                }
            });
    }

    @Override
    public int getItemCount() {
        return list.size();
    }


}
