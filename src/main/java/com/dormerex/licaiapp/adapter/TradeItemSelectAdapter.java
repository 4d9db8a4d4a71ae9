/*
 * A RecyclerView adapter that shows each option as text with an icon on its left, marked selected
 * when the bean's isSelect flag is true. The icon is looked up by name in R.drawable through
 * reflection, with a fixed fallback image. Each holder keeps its bean in the text view's tag and
 * sends a click to the OnTradeItemClick listener, together with that bean and the row position.
 * Call setOnTradeItemClick before rows are bound, because onBindViewHolder copies the listener
 * into each holder at that point.
 */
package com.dormerex.licaiapp.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dormerex.licaiapp.R;
import com.dormerex.licaiapp.model.TradeSelect;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

public class TradeItemSelectAdapter extends RecyclerView.Adapter<TradeItemSelectAdapter.MyViewHolder> {
    private LayoutInflater layoutInflater;
    private List<TradeSelect.NameBean> list=new ArrayList<>();
    private Context context;
    private TradeItemSelectAdapter.OnTradeItemClick onTradeItemClick;

    public void setOnTradeItemClick(OnTradeItemClick onTradeItemClick){
        this.onTradeItemClick=onTradeItemClick;
    }
    /**
     * 构造方法，传入数据
     *
     * @param list
     */
    public TradeItemSelectAdapter(List<TradeSelect.NameBean> list,Context context) {
        this.list=list;
        this.context=context;
        layoutInflater=LayoutInflater.from(context);
    }
    @Override
    public TradeItemSelectAdapter.MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View view=layoutInflater.inflate(R.layout.trade_select_item,parent,false);
        return new TradeItemSelectAdapter.MyViewHolder(view);
    }
    @Override
    public void onBindViewHolder(TradeItemSelectAdapter.MyViewHolder holder, int position) {
        TradeSelect.NameBean nameBean=list.get(position);
        holder.tv_select.setText(list.get(position).getName());
        Drawable drawable = context.getResources().getDrawable(getImageResourceId(nameBean.getImg()));
        // setCompoundDrawables draws only a drawable whose bounds are set, so the bounds are set
        // here from its minimum size.
        drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
        holder.tv_select.setCompoundDrawables(drawable, null, null, null);
        // Gap of 10 px between the icon and the text.
        holder.tv_select.setCompoundDrawablePadding(10);
        // Set in both branches because holders are reused, and a row could otherwise keep an
        // earlier row's selected state.
        if (nameBean.isSelect()){
            holder.tv_select.setSelected(true);
        }else {
            holder.tv_select.setSelected(false);
        }
        // The tag lets onClick pass back this row's bean.
        holder.bindView(nameBean);
        holder.setOnTradeItemClick(onTradeItemClick);
    }

    /**
     * Resolves a drawable resource id from its field name in R.drawable. Any failure, such as an
     * unknown or null name, prints the stack trace and returns the R.mipmap.ico_cjyou fallback.
     * The fields are static, so the instance given to getInt is ignored.
     */
    public int getImageResourceId(String name){

        R.drawable drawable=new R.drawable();
        int id= R.mipmap.ico_cjyou;
        try {
            Field field = R.drawable.class.getField(name);
            id =field.getInt(drawable);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return id;
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    public class MyViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        private TextView tv_select;
        private TradeItemSelectAdapter.OnTradeItemClick onTradeItemClick;
        public MyViewHolder(View itemView) {
            super(itemView);
            tv_select=(TextView) itemView.findViewById(R.id.tv_select);
            tv_select.setOnClickListener(this);
        }

        public void bindView(TradeSelect.NameBean nameBean){
            tv_select.setTag(nameBean);
        }
        public void setOnTradeItemClick(TradeItemSelectAdapter.OnTradeItemClick onTradeItemClick){
            this.onTradeItemClick=onTradeItemClick;
        }
        @Override
        public void onClick(View v) {
            // getLayoutPosition gives the row's current position as laid out, not the one it had
            // at bind time.
            onTradeItemClick.onTradeItemClick(v,(TradeSelect.NameBean)v.getTag(),getLayoutPosition());
        }
    }

    public interface OnTradeItemClick{
        void onTradeItemClick(View v,TradeSelect.NameBean nameBean,int position);
    }
}
