/*
 * Tells DiffUtil how an old and a new list of Notify records and Footer items compare, so a
 * RecyclerView update touches only the rows that changed. A null list counts as empty, with size
 * 0.
 */
package com.dormerex.licaiapp.adapter;

import android.support.v7.util.DiffUtil;

import com.dormerex.licaiapp.model.Notify;

import java.util.List;

public class NotifyDiffCallback extends DiffUtil.Callback {

    private List<Object> mOldDatas, mNewDatas;

    public NotifyDiffCallback(List<Object> mOldDatas, List<Object> mNewDatas) {
        this.mOldDatas = mOldDatas;
        this.mNewDatas = mNewDatas;
    }

    @Override
    public int getOldListSize() {
        return mOldDatas != null ? mOldDatas.size() : 0;
    }

    @Override
    public int getNewListSize() {
        return mNewDatas != null ? mNewDatas.size() : 0;
    }

    /**
     * Two Notify entries are the same item when their posts have an equal uid. Any two Footers are
     * always the same item, and a Notify paired with a Footer never is.
     */
    @Override
    public boolean areItemsTheSame(int oldItemPosition, int newItemPosition) {
        boolean isSame = false;
        if ((mOldDatas.get(oldItemPosition) instanceof Notify) && mNewDatas.get(newItemPosition) instanceof Notify) {
            // 如果有唯一标识ID的话此处可以判断ID是否相等
            Notify oldData = (Notify) mOldDatas.get(oldItemPosition);
            Notify newData = (Notify) mNewDatas.get(newItemPosition);
            isSame = oldData.getPost().getUid().equals(newData.getPost().getUid());


        } else if ((mOldDatas.get(oldItemPosition) instanceof Footer) && mNewDatas.get(newItemPosition) instanceof Footer) {
            isSame = true;
        }
        return isSame;
    }

    /**
     * DiffUtil asks this only for pairs already judged to be the same item. Notify pairs keep
     * their content when the thread tid and the status both match, so a status change from "1" to
     * "2" on the same uid triggers a rebind. Every other pair, such as two Footers, reports no
     * change.
     */
    @Override
    public boolean areContentsTheSame(int oldItemPosition, int newItemPosition) {

        boolean isSame = false;
        if ((mOldDatas.get(oldItemPosition) instanceof Notify) && (mNewDatas.get(newItemPosition) instanceof Notify)) {
            Notify oldData = (Notify) mOldDatas.get(oldItemPosition);
            Notify newData = (Notify) mNewDatas.get(newItemPosition);
            isSame = oldData.getThread().getTid().equals(newData.getThread().getTid())
                    && oldData.getStatus().equals(newData.getStatus());

        }else {
            //就界面数据的内容没办法知道改变，新的已经是新的总之就是完全替代让其加载刷新对应position
            isSame = true;
        }

        return isSame;

    }


}
