package com.dormerex.licaiapp.ui.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.view.Gravity;
import android.view.ViewGroup;
import android.view.Window;

import com.dormerex.licaiapp.R;

/**
 * Bottom dialog for picking an avatar source, with the buttons R.id.btn_photo_take,
 * R.id.btn_photo_select and R.id.btn_cancel; the host sets their listeners.
 */
public class IconSelectDialog extends Dialog {

	public IconSelectDialog(Activity activity) {
		super(activity, R.style.dialog);
		setContentView(R.layout.dialog_icon_select);
		setCanceledOnTouchOutside(true);
		// The window is set after setContentView, so the dialog sits full width at the bottom of
		// the screen and is as high as its content.
		Window window = getWindow();
		window.setGravity(Gravity.BOTTOM);
		window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
	}
}
