/*
 * Backs a RecyclerView of price quotes, where each row shows a name, a price and the percent
 * change from the last close. Rows are red when the price is at or above that close and green
 * below it, on alternating stripes. A full bind redraws everything and plays a shrinking overlay
 * over a copy of the price. A payload bind, fed with Bundles from QuotationDiffCallback, redraws
 * from the Variety in the payload. updateList only replaces the list reference and sends no change
 * notification, and the click listeners are copied into each holder on every bind.
 */
package com.dormerex.licaiapp.adapter;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dormerex.licaiapp.R;
import com.dormerex.licaiapp.model.Variety;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

public class QuotationRecyclerViewAdapter extends RecyclerView.Adapter<QuotationRecyclerViewAdapter.QuotationViewHolder> {

    private OnQuotationClick quotationClick;
    private OnLongClickListener longClickListener;
    /**
     * The constructor replaces this with the caller's list, so the adapter reads the caller's list
     * object directly.
     */
    private List<Variety> list = new ArrayList<>();
    private Context context;
    private LayoutInflater inflater;


    public QuotationRecyclerViewAdapter(List<Variety> list, Context context) {
        this.list = list;
        this.context = context;
        inflater = LayoutInflater.from(context);
    }

    public void setOnClickListener(OnQuotationClick quotationClick) {
        this.quotationClick = quotationClick;
    }

    public void setOnLongClickListener(OnLongClickListener onLongClickListener) {
        this.longClickListener = onLongClickListener;
    }

    /**
     * Only swaps the reference; rows change on screen only after a notify call or a dispatched
     * DiffUtil result.
     */
    public void updateList(List<Variety> list) {
        this.list = list;
    }

    @Override
    public QuotationViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.quotation_item, parent, false);
        return new QuotationViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final QuotationViewHolder holder, int position) {
        Variety mVariety = list.get(position);
        holder.bindView(mVariety);
        // Listeners are pushed into the holder on every bind, so a listener set later reaches rows
        // as they are rebound.
        holder.setOnClickListener(quotationClick, longClickListener);
        // Odd positions get a light grey fill and even ones white, giving alternating stripes.
        // This depends on position, which is why the diff callback ties identity to parity.
        if (position % 2 == 1) {
            holder.rl_item.setBackgroundColor(0xfff8f8fa);
        } else {
            holder.rl_item.setBackgroundColor(context.getResources().getColor(R.color.white));
        }
        boolean isUp;
        // Both prices are strings parsed as doubles; a value that is not a number makes
        // parseDouble throw.
        double newPrice = Double.parseDouble(mVariety.getNew_price());
        double lastClose = Double.parseDouble(mVariety.getLast_close());
        if (newPrice >= lastClose) {
            isUp = true;
        } else {
            isUp = false;
        }
        // Percent change from the last close: a new price of 102 and a close of 100 give 2.0,
        // shown as "+2.00%". An equal price counts as up and shows "+0.00%".
        double change = (newPrice - lastClose) / lastClose * 100;
        DecimalFormat decimalFormat = new DecimalFormat("0.00");
        String changeStr = decimalFormat.format(change);
        if (isUp) {
            changeStr = "+" + changeStr + "%";
        } else {
            changeStr = changeStr + "%";
        }
        holder.tv_name.setText(mVariety.getName());
        // A price with no decimal point is shown as given; otherwise it is rounded to two places,
        // so "3.14159" shows "3.14". Only this branch writes the shadow overlay and tags it with
        // the label, which the payload bind checks before touching the overlay text.
        if (mVariety.getNew_price().indexOf(".") == -1) {
            holder.tv_price.setText(mVariety.getNew_price());
        } else {
            holder.tv_price.setText(decimalFormat.format(Double.parseDouble(mVariety.getNew_price())));
            holder.tv_price_shadow.setTag(mVariety.getLabel());
            holder.tv_price_shadow.setText(decimalFormat.format(Double.parseDouble(mVariety.getNew_price())));
        }
        if (isUp) {
            holder.tv_price.setTextColor(ContextCompat.getColor(context, R.color.red_text));
            holder.tv_price_shadow.setTextColor(ContextCompat.getColor(context, R.color.red_text));
        } else {
            holder.tv_price.setTextColor(ContextCompat.getColor(context, R.color.green_text));
            holder.tv_price_shadow.setTextColor(ContextCompat.getColor(context, R.color.green_text));
        }
        holder.tv_change.setText(changeStr);
        holder.tv_change_shadow.setText(changeStr);
        if (isUp) {
            holder.rl_change.setBackgroundResource(R.drawable.red_shap);
        } else {
            holder.rl_change.setBackgroundResource(R.drawable.green_shap);
        }
        // The overlay is made visible and the scale_dismiss animation plays over the price; the
        // listener hides the overlay again when the animation ends.
        final Animation anim = AnimationUtils.loadAnimation(context, R.anim.scale_dismiss);
        holder.tv_price_shadow.setVisibility(View.VISIBLE);
        holder.tv_price_shadow.setAnimation(anim);
        anim.start();
        anim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                holder.tv_price_shadow.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
    }

    @Override
    public void onViewDetachedFromWindow(QuotationViewHolder holder) {
        super.onViewDetachedFromWindow(holder);
        holder.tv_price_shadow.clearAnimation();
    }

    @Override
    public void onBindViewHolder(final QuotationViewHolder holder, int position, List<Object> payloads) {
        // The base method calls the full onBindViewHolder(holder, position), so every row is fully
        // rebound first and the payload steps below then run on top of it.
        super.onBindViewHolder(holder, position, payloads);
        if (!payloads.isEmpty()) {
            // Only the first payload is read; it is the Bundle from
            // QuotationDiffCallback.getChangePayload.
            Bundle bundle = (Bundle) payloads.get(0);
            Variety mVariety = (Variety) bundle.getSerializable("needUpdate");
            // getInt yields 0 when "item" is absent, and in that case the stripe colour is set
            // again.
            int changed = bundle.getInt("item");
            if (changed == 0) {
                if (position % 2 == 1) {
                    holder.rl_item.setBackgroundColor(0xfff8f8fa);
                } else {
                    holder.rl_item.setBackgroundColor(context.getResources().getColor(R.color.white));
                }
            }
            // A null Variety means the Bundle carried no price change, so nothing more is redrawn.
            if (mVariety != null) {
                boolean isUp;
                double newPrice = Double.parseDouble(mVariety.getNew_price());
                double lastClose = Double.parseDouble(mVariety.getLast_close());
                if (newPrice >= lastClose) {
                    isUp = true;
                } else {
                    isUp = false;
                }
                double change = (newPrice - lastClose) / lastClose * 100;
                DecimalFormat decimalFormat = new DecimalFormat("0.00");
                String changeStr = decimalFormat.format(change);
                if (isUp) {
                    changeStr = "+" + changeStr + "%";
                } else {
                    changeStr = changeStr + "%";
                }
                holder.tv_name.setText(mVariety.getName());
                if (mVariety.getNew_price().indexOf(".") == -1) {
                    holder.tv_price.setText(mVariety.getNew_price());
                } else {
                    holder.tv_price.setText(decimalFormat.format(Double.parseDouble(mVariety.getNew_price())));
                    // The overlay text is refreshed only when its tag holds this row's label,
                    // which a full bind sets for a decimal price.
                    if (mVariety.getLabel().equals(holder.tv_price_shadow.getTag())) {
                        holder.tv_price_shadow.setText(decimalFormat.format(Double.parseDouble(mVariety.getNew_price())));
                    }

                }
                if (isUp) {
                    holder.tv_price.setTextColor(ContextCompat.getColor(context, R.color.red_text));
                    holder.tv_price_shadow.setTextColor(ContextCompat.getColor(context, R.color.red_text));
                } else {
                    holder.tv_price.setTextColor(ContextCompat.getColor(context, R.color.green_text));
                    holder.tv_price_shadow.setTextColor(ContextCompat.getColor(context, R.color.green_text));
                }
                holder.tv_change.setText(changeStr);
                holder.tv_change_shadow.setText(changeStr);
                if (isUp) {
                    holder.rl_change.setBackgroundResource(R.drawable.red_shap);
                } else {
                    holder.rl_change.setBackgroundResource(R.drawable.green_shap);
                }
                // Unlike the full bind, this path does not make the overlay visible. When the
                // animation ends, the overlay is hidden and its text cleared.
                final Animation anim = AnimationUtils.loadAnimation(context, R.anim.scale_dismiss);
                holder.tv_price_shadow.setAnimation(anim);
                anim.start();
                anim.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {

                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        holder.tv_price_shadow.setVisibility(View.GONE);
                        holder.tv_price_shadow.setText("");
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {

                    }
                });
            }
        }
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    /**
     * Holds the row's views. Clicks and long-clicks on rl_item go to the adapter's listeners,
     * together with the Variety that bindView stored as rl_item's tag.
     */
    public class QuotationViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnLongClickListener {

        private TextView tv_name;
        private TextView tv_price;
        private TextView tv_change;
        private RelativeLayout rl_change;
        private TextView tv_change_shadow;
        private TextView tv_price_shadow;
        private RelativeLayout rl_item;
        private OnQuotationClick quotationClick;
        private OnLongClickListener longClickListener;

        public QuotationViewHolder(View itemView) {
            super(itemView);
            tv_name = (TextView) itemView.findViewById(R.id.tv_name);
            tv_price = (TextView) itemView.findViewById(R.id.tv_price);
            tv_change = (TextView) itemView.findViewById(R.id.tv_change);
            rl_change = (RelativeLayout) itemView.findViewById(R.id.rl_change);
            tv_change_shadow = (TextView) itemView.findViewById(R.id.tv_change_shadow);
            tv_price_shadow = (TextView) itemView.findViewById(R.id.tv_price_shadow);
            rl_item = (RelativeLayout) itemView.findViewById(R.id.rl_item);
            rl_item.setOnClickListener(this);
            rl_item.setOnLongClickListener(this);
        }

        protected void bindView(Variety variety) {
            rl_item.setTag(variety);
        }

        protected void setOnClickListener(OnQuotationClick quotationClick, OnLongClickListener longClickListener) {
            this.quotationClick = quotationClick;
            this.longClickListener = longClickListener;
        }

        @Override
        public void onClick(View v) {
            // getLayoutPosition gives the row's position in the current layout. The Variety comes
            // from the clicked view's tag, which is rl_item, since only it has these listeners.
            quotationClick.onClick(v, (Variety) v.getTag(), getLayoutPosition());
        }

        @Override
        public boolean onLongClick(View v) {
            // The listener's return value decides whether the long click is consumed.
            return longClickListener.onLongClick(v, (Variety) v.getTag(), getLayoutPosition());
        }
    }

    //回调接口
    public interface OnQuotationClick {
        void onClick(View v, Variety variety, int position);
    }

    public interface OnLongClickListener {
        boolean onLongClick(View v, Variety variety, int position);
    }
}
