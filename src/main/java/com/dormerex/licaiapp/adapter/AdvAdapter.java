package com.dormerex.licaiapp.adapter;

import android.view.View;

import java.util.List;

/**
 * The same banner pager adapter as ChangableViewPager, under the name the older banner code uses.
 */
public class AdvAdapter extends ChangableViewPager {

    /**
     * Adds nothing; the views are used in the order given.
     */
    public AdvAdapter(List<View> views) {
        super(views);
    }
}
