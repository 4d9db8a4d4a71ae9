package com.dormerex.licaiapp;

/**
 * The account-opening (开户) entry the home page, the personal centre and the quote screen open.
 * The code holds no account-opening URL, so it is the native exchange list of KaihuActivity, its
 * predecessor.
 */
public class KaihuWebActivity extends KaihuActivity {
}
