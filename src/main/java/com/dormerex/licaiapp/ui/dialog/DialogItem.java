package com.dormerex.licaiapp.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * One row of a DialogFactory list dialog: its text and the layout of the row (a single TextView:
 * custom_dialog_normal, custom_dialog_cancel or custom_dialog_alert). Override onClick(Dialog,
 * View) or onClick() to act on a tap; the dialog is dismissed after the item's onClick returns.
 */
public class DialogItem {

	private String text;
	/**
	 * Read only when text is null; the String constructor leaves it 0.
	 */
	private int textRes;
	private final int itemLayoutRes;
	private Object tag;

	public DialogItem(String text, int itemLayoutRes) {
		this.text = text;
		this.itemLayoutRes = itemLayoutRes;
	}

	public DialogItem(int textRes, int itemLayoutRes) {
		this.textRes = textRes;
		this.itemLayoutRes = itemLayoutRes;
	}

	/** Called on a tap; the default calls onClick(). */
	public void onClick(Dialog dialog, View item) {
		onClick();
	}

	/** Called by the default onClick(Dialog, View); does nothing itself. */
	public void onClick() {
	}

	public void setTag(Object tag) {
		this.tag = tag;
	}

	public Object getTag() {
		return tag;
	}

	/** Inflates the row and sets its text. */
	TextView createView(Context context, ViewGroup parent) {
		// attachToRoot is false, so the caller adds the row itself and the parent only supplies
		// layout params. The layout's root must be a TextView, or the cast fails.
		TextView view = (TextView) LayoutInflater.from(context).inflate(itemLayoutRes, parent, false);
		// Text given as a String wins over textRes.
		if (text != null) {
			view.setText(text);
		} else {
			view.setText(textRes);
		}
		return view;
	}
}
