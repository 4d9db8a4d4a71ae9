/*
 * Sets the shared title bar and back handling, then fills in the version line.
 */
package com.dormerex.licaiapp;

import android.os.Bundle;
import android.widget.TextView;

/**
 * "关于我们" from the settings screen: the app name and its version.
 */
public class AboutActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setChildContentView(R.layout.activity_about);
        setTopTitle("关于我们");
        setOnBackClickListener(this);
        TextView version = (TextView) findViewById(R.id.tv_version);
        // The text is the app name, then " V", then the build's version name, with nothing else
        // between them.
        version.setText(getString(R.string.app_name) + " V" + BuildConfig.VERSION_NAME);
    }
}
