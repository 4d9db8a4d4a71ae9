package com.dormerex.licaiapp;

import android.os.Bundle;
import android.widget.TextView;

/**
 * Shows one push message that MainActivity was opened with: its title in the title bar, then the
 * message and the extras (keys MainActivity.KEY_TITLE, KEY_MESSAGE, KEY_EXTRAS).
 */
public class JPushMessageActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setChildContentView(R.layout.activity_jpush_message);
        setOnBackClickListener(this);
        // Each missing extra gives null for its view; the keys must match the ones MainActivity
        // puts in.
        setTopTitle(getIntent().getStringExtra(MainActivity.KEY_TITLE));
        ((TextView) findViewById(R.id.tv_message)).setText(getIntent().getStringExtra(MainActivity.KEY_MESSAGE));
        ((TextView) findViewById(R.id.tv_extras)).setText(getIntent().getStringExtra(MainActivity.KEY_EXTRAS));
    }
}
