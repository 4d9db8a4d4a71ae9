package com.dormerex.licaiapp.ui.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dormerex.licaiapp.R;

import java.util.List;

/**
 * Builds list dialogs that slide in at the bottom of the screen.
 */
public class DialogFactory {

	/**
	 * One row per item, each row's text in the colour resource at the same index of fontColorRes.
	 * A tap calls the item's onClick(dialog, row) and then dismisses the dialog.
	 */
	public static Dialog createCustomDialog(Activity activity, List<DialogItem> items,
			List<Integer> fontColorRes) {
		final Dialog dialog = new Dialog(activity, R.style.dialog);
		LinearLayout container = new LinearLayout(activity);
		container.setOrientation(LinearLayout.VERTICAL);
		container.setBackgroundColor(0xFFEEEEEE);

		for (int i = 0; i < items.size(); i++) {
			final DialogItem item = items.get(i);
			TextView row = item.createView(activity, container);
			if (fontColorRes != null && i < fontColorRes.size()) {
				row.setTextColor(activity.getResources().getColor(fontColorRes.get(i)));
			}
			row.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					item.onClick(dialog, v);
					dialog.dismiss();
				}
			});
			container.addView(row);
		}

		dialog.setContentView(container);
		Window window = dialog.getWindow();
		window.setGravity(Gravity.BOTTOM);
		window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		return dialog;
	}
}
