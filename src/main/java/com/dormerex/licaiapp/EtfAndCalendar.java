/*
 * Hosts a single FragmentEtfCalendar and forwards the viewtype extra, 0 by default, to it as a
 * fragment argument.
 */
package com.dormerex.licaiapp;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import com.dormerex.licaiapp.fragment.FragmentEtfCalendar;

/**
 * 集合了ETF和日历的界面
 */
public class EtfAndCalendar extends FragmentActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_etf_and_calendar);
		
		int type = getIntent().getIntExtra("viewtype", 0);
		
		FragmentEtfCalendar fragmentEtfCalendar = new FragmentEtfCalendar();
		Bundle b = new Bundle();
		b.putInt("viewtype", type);
		fragmentEtfCalendar.setArguments(b);
		
		// On recreation the framework restores the earlier fragment, so a new one is added only on
		// first creation to avoid stacking two.
		if (savedInstanceState == null) {
			getSupportFragmentManager().beginTransaction()
					.add(R.id.container, fragmentEtfCalendar).commit();
		}
	}

	
}
