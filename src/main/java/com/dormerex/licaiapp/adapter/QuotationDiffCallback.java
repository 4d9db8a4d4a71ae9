/*
 * Tells RecyclerView's DiffUtil how an old and a new quote list differ, so only changed rows are
 * rebound. Rows match by label plus position parity, and contents are compared by new price and
 * buy price. A changed pair yields a Bundle payload that the quotation adapter reads back in its
 * partial bind.
 */
package com.dormerex.licaiapp.adapter;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.util.DiffUtil;

import com.dormerex.licaiapp.model.Variety;

import java.util.List;

public class QuotationDiffCallback extends DiffUtil.Callback {

    private List<Variety> oldVariertyList, newVerietyList;

    public QuotationDiffCallback(List<Variety> oldVariertyList, List<Variety> newVerietyList) {
        this.oldVariertyList = oldVariertyList;
        this.newVerietyList = newVerietyList;
    }

    @Override
    public int getOldListSize() {
        return oldVariertyList.size();
    }

    @Override
    public int getNewListSize() {
        return newVerietyList.size();
    }

    /**
     * Parity is part of identity, so a row that shifts by one place counts as removed and
     * reinserted. For example, label X moving from index 2 to 3 gets a full bind, which repaints
     * the alternating stripe.
     */
    @Override
    public boolean areItemsTheSame(int oldItemPosition, int newItemPosition) {
        int oldParity = oldItemPosition % 2;
        int newParity = newItemPosition % 2;
        return oldVariertyList.get(oldItemPosition).getLabel()
                .equals(newVerietyList.get(newItemPosition).getLabel()) && oldParity == newParity;
    }

    @Override
    public boolean areContentsTheSame(int oldItemPosition, int newItemPosition) {
        Variety varietyOld = oldVariertyList.get(oldItemPosition);
        Variety varietyNew = newVerietyList.get(newItemPosition);
        return varietyOld.getNew_price().equals(varietyNew.getNew_price()) &&
                varietyOld.getBuy_price().equals(varietyNew.getBuy_price());
    }

    @Nullable
    @Override
    public Object getChangePayload(int oldItemPosition, int newItemPosition) {
        // The payload carries the new Variety under "needUpdate" and an "item" flag: 1 when the
        // labels differ and 2 when they match. Null means there is no partial update.
        Bundle payload = null;
        if (oldItemPosition <= oldVariertyList.size() - 1
                && newItemPosition <= oldVariertyList.size() - 1) {
            Variety varietyOld = oldVariertyList.get(oldItemPosition);
            Variety varietyNew = newVerietyList.get(newItemPosition);
            payload = new Bundle();
            if (!varietyOld.getNew_price().equals(varietyNew.getNew_price()) || !varietyOld.getBuy_price().equals(varietyNew.getBuy_price())) {
                payload.putSerializable("needUpdate", varietyNew);
            }
            if (payload.size() == 0) {
                payload = null;
            } else if (!varietyOld.getLabel().equals(varietyNew.getLabel())) {
                payload.putInt("item", 1);
            } else {
                payload.putInt("item", 2);
            }
        }
        return payload;
    }
}
