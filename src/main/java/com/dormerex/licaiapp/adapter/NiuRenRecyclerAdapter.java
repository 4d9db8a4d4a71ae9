/*
 * Binds a list of Criticism entries to timeline rows that alternate a blue and a red marker, show
 * the message and a computed date, and report taps. Each holder gets forwardingItemClick when it
 * is created, and that wrapper reads the adapter's listener only when a tap happens.
 * setOnItemClick may therefore be called after rows exist, but it must come before the first tap.
 * The criticism list is kept by reference.
 */
package com.dormerex.licaiapp.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dormerex.licaiapp.R;
import com.dormerex.licaiapp.model.Criticism;
import com.dormerex.licaiapp.utils.UtilDate;

import java.util.ArrayList;
import java.util.List;

/**
 * Timeline adapter for criticisms; clicks go from the holder through forwardingItemClick to the
 * listener set from outside.
 */
public class NiuRenRecyclerAdapter extends RecyclerView.Adapter<NiuRenRecyclerAdapter.NiuRenViewHolder> {

    private List<Criticism> list = new ArrayList<Criticism>();
    private Context context;
    private LayoutInflater layoutInflater;
    private OnItemClick onItemClick;
    /**
     * Delegates to whatever onItemClick holds at tap time, rather than to the listener that was
     * set when the holders were created.
     */
    OnItemClick forwardingItemClick = new OnItemClick() {
        @Override
        public void onClick(Criticism criticism, int position) {
            onItemClick.onClick(criticism,position);
        }
    };
    public NiuRenRecyclerAdapter(List<Criticism> criticisms, Context context) {
        this.list = criticisms;
        this.context = context;
        layoutInflater = LayoutInflater.from(context);
    }


    @Override
    public NiuRenViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = layoutInflater.inflate(R.layout.niu_ren_item,parent,false);
        return new NiuRenViewHolder(view,forwardingItemClick);
    }

    public void setOnItemClick(OnItemClick onItemClick) {
        this.onItemClick = onItemClick;
    }

    @Override
    public void onBindViewHolder(NiuRenViewHolder holder, int position) {

        // Odd positions get the blue icon and even ones the red, so position 3 is blue and
        // position 4 is red. Both branches set the image, so a recycled holder never keeps its old
        // color.
        if (position % 2 == 1) {
            holder.iv_color.setImageResource(R.mipmap.ico_blue);
        } else {
            holder.iv_color.setImageResource(R.mipmap.ico_red);
        }

        // The line above the marker is hidden on the first row, and the line below is hidden at
        // position 4, which leaves the timeline with open ends there. Every other row shows both
        // lines, which also resets recycled holders.
        if (position == 0) {

            holder.v_line.setVisibility(View.INVISIBLE);

        } else {
            holder.v_line.setVisibility(View.VISIBLE);
        }
        if (position == 4) {

            holder.v_line1.setVisibility(View.INVISIBLE);

        } else {
            holder.v_line1.setVisibility(View.VISIBLE);
        }
        holder.tv_info.setText(list.get(position).getMessage());
        // The dateline is passed through UtilDate.getComputeDateAndTime before display. bindView
        // then tags the clickable layout with this row's Criticism so that onClick can read it
        // back.
        holder.tv_title.setText(UtilDate.getComputeDateAndTime(list.get(position).getDateline()));
        holder.bindView(list.get(position));
    }

    @Override
    public int getItemCount() {
        return list.size();
    }


    public class NiuRenViewHolder extends RecyclerView.ViewHolder implements  View.OnClickListener{
        private View v_line;//直线
        private ImageView iv_color;
        private TextView tv_title;//时间
        private TextView tv_info;
        private View v_line1;
        private LinearLayout ll_niuren;
        private OnItemClick onItemClick;
        public NiuRenViewHolder(View itemView,OnItemClick onItemClick) {
            super(itemView);
            this.onItemClick = onItemClick;
            v_line = itemView.findViewById(R.id.v_line);
            iv_color = (ImageView) itemView.findViewById(R.id.iv_color);
            tv_title = (TextView) itemView.findViewById(R.id.tv_title);
            tv_info = (TextView) itemView.findViewById(R.id.tv_info);
            v_line1 = itemView.findViewById(R.id.v_line1);
            ll_niuren = (LinearLayout) itemView.findViewById(R.id.ll_niuren);
            ll_niuren.setOnClickListener(this);
        }

        public void  bindView(Criticism criticism){
            ll_niuren.setTag(criticism);
        }

        /**
         * The Criticism comes from the tag set in bindView. The position is the holder's current
         * layout position, not the one it had at bind time.
         */
        @Override
        public void onClick(View view) {
            onItemClick.onClick((Criticism) view.getTag(),getLayoutPosition());
        }
    }
    public interface  OnItemClick{
        void onClick(Criticism criticism,int position);
    }

}
