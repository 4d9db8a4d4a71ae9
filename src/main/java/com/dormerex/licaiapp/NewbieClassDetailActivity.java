package com.dormerex.licaiapp;

import com.dormerex.licaiapp.model.Newbie;

/**
 * One beginner lesson: the lesson's web page under its name. Extra "newbie" is the Serializable
 * Newbie; the page itself is the one AdvActivity shows.
 */
public class NewbieClassDetailActivity extends AdvActivity {

    /**
     * Read afresh on each call; without a "newbie" extra both getters below throw
     * NullPointerException.
     */
    private Newbie getNewbie() {
        return (Newbie) getIntent().getSerializableExtra("newbie");
    }

    @Override
    protected String getPageTitle() {
        return getNewbie().getName();
    }

    @Override
    protected String getPageUrl() {
        return getNewbie().getUrl();
    }
}
