/*
 * A swipe-page adapter that creates one TradeFragment per Trade, with the page count equal to the
 * list size.
 */
package com.dormerex.licaiapp.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.dormerex.licaiapp.fragment.TradeFragment;
import com.dormerex.licaiapp.model.Trade;

import java.util.ArrayList;
import java.util.List;

public class TradeFragmentAdapter extends FragmentStatePagerAdapter{

    private List<Trade> list=new ArrayList<>();
    public TradeFragmentAdapter(FragmentManager fm,List<Trade> list) {
        super(fm);
        this.list=list;
    }

    @Override
    public Fragment getItem(int position) {
        // The fragment is rebuilt from the Trade each time the pager asks, since a state adapter
        // may destroy pages that are off screen.
        return TradeFragment.newInstance(list.get(position));
    }

    @Override
    public int getCount() {
        return list.size();
    }

}
