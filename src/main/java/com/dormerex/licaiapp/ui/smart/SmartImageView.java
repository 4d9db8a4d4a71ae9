package com.dormerex.licaiapp.ui.smart;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * ImageView used as a page of the picture browser; the image is set by whoever loads it.
 */
public class SmartImageView extends ImageView {

	public SmartImageView(Context context) {
		super(context);
	}

	/**
	 * Needed to inflate the view from a layout XML file.
	 */
	public SmartImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

}
