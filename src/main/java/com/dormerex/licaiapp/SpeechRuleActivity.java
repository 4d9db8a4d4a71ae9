package com.dormerex.licaiapp;

import android.os.Bundle;

/**
 * The community rules (发言规则) linked from the registration form: a title bar and the rules text.
 */
public class SpeechRuleActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The rules text is all in the layout; nothing is filled in from code.
        setChildContentView(R.layout.activity_speech_rule);
        setTopTitle("发言规则");
        setOnBackClickListener(this);
    }
}
