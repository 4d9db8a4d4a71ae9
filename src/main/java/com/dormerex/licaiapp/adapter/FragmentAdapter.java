/*
 * Supplies a pager with one HangqingFragment per entry in titles, creating a new fragment whenever
 * a page is requested and giving it its page index as the "type" argument. Page count and tab
 * labels both come from the titles array.
 */
package com.dormerex.licaiapp.adapter;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.dormerex.licaiapp.fragment.HangqingFragment;

public class FragmentAdapter extends FragmentStatePagerAdapter {

    public final int COUNT = 5;
    private String[] titles = new String[]{"全部", "国际", "银行", "天交所", "上交所", "其他"};
    private Context context;

    public FragmentAdapter(FragmentManager fm, Context context) {
        super(fm);
        this.context = context;
    }

    @Override
    public Fragment getItem(int position) {
        HangqingFragment hangqingFragment = new HangqingFragment();
        Bundle bundle = new Bundle();
        // The fragment's type is the page index, so the third tab (position 2) gets type 2.
        bundle.putInt("type", position);
        hangqingFragment.setArguments(bundle);
        return hangqingFragment;
    }

    @Override
    public int getCount() {
        return titles.length;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return titles[position];
    }
}
