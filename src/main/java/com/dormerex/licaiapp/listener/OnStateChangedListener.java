package com.dormerex.licaiapp.listener;

import android.view.View;

/**
 * User taps on a SwitchView; the host then calls toggleSwitch to move it.
 */
public interface OnStateChangedListener {
	/**
	 * The switch does not move by itself. The host must call toggleSwitch.
	 */
	void toggleToOn(View view);

	void toggleToOff(View view);
}
