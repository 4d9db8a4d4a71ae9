/*
 * Lists news briefs in a RecyclerView from a mixed list. Sudi elements become item_sudi rows
 * showing the title and time, and String elements become a footer row. Tapping a row opens
 * SuDiActivity with the brief's tid as the "id" extra.
 */
package com.dormerex.licaiapp.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dormerex.licaiapp.R;
import com.dormerex.licaiapp.SuDiActivity;
import com.dormerex.licaiapp.model.Sudi;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * 速递
 */

public class Sudi1Adapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Elements are Sudi objects or Strings; getItemViewType picks each row's type from the
     * element's runtime class.
     */
    private List<Object> list = new ArrayList<>();
    private int TYPE_OBJECT = 1;
    private int TYPE_Foot = 0;
    private Context context;
    private LayoutInflater layoutInflater;

    public Sudi1Adapter(Context context, List<Object> list) {
        this.context = context;
        this.list = list;
        this.layoutInflater = LayoutInflater.from(context);
    }

    @Override
    public int getItemViewType(int position) {
        if (list.get(position) instanceof Sudi) {
            return TYPE_OBJECT;
        } else if (list.get(position) instanceof String) {
            return TYPE_Foot;
        }
        return super.getItemViewType(position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder = null;
        View view = null;
        if (viewType == TYPE_OBJECT) {
            view = layoutInflater.inflate(R.layout.item_sudi, parent, false);
            holder = new SudiViewHolder(view);
        } else if (viewType == TYPE_Foot) {
            view = layoutInflater.inflate(R.layout.recycler_footer, parent, false);
            holder = new Footer(view);
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int pos) {
        // Footer rows need no binding, so only Sudi rows are filled.
        if (getItemViewType(pos) == TYPE_OBJECT) {
            SudiViewHolder sudiHolder = (SudiViewHolder) holder;
            final Sudi sudi = (Sudi) list.get(pos);
            sudiHolder.content.setText(sudi.getTitle());
            sudiHolder.date.setText(formatDate(sudi.getTime()));
            // The click listener is set again on each bind so it captures the Sudi now at this
            // position.
            sudiHolder.linear.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(context, SuDiActivity.class);
                    intent.putExtra("id", sudi.getTid());
                    context.startActivity(intent);
                }
            });
        }

    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    /**
     * Holds the inflated recycler_footer view, which onBindViewHolder leaves untouched.
     */
    public class Footer extends RecyclerView.ViewHolder {
        public Footer(View itemView) {
            super(itemView);
        }
    }

    public class SudiViewHolder extends RecyclerView.ViewHolder {

        private RelativeLayout linear;
        private TextView content, date;

        public SudiViewHolder(View itemView) {
            super(itemView);
            linear = (RelativeLayout) itemView.findViewById(R.id.linear);
            content = (TextView) itemView.findViewById(R.id.content);
            date = (TextView) itemView.findViewById(R.id.date);
        }
    }

    /**
     * Parses a "yyyy-MM-dd HH:mm:ss" string and returns only its hour and minute, so a time part
     * of 09:30:15 gives "09:30". If parsing fails, the exception is printed and the current time
     * is formatted instead.
     */
    public String formatDate(String string) {
        Date date = new Date();
        try {
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            date = simpleDateFormat.parse(string);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        SimpleDateFormat smp1 = new SimpleDateFormat("MM-dd");
        smp1.format(date);
        SimpleDateFormat smp2 = new SimpleDateFormat("HH:mm");
        return smp2.format(date);
    }

}
