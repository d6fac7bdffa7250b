package com.jalsavan.library.view;

import android.widget.ImageView;

/**
 * Shared values for the custom views.
 */
public class CustomViewUtils {
	// ImageView.ScaleType values indexed by the scaleType attribute
	public static final ImageView.ScaleType[] sScaleTypeArray = {ImageView.ScaleType.MATRIX,
			ImageView.ScaleType.FIT_XY, ImageView.ScaleType.FIT_START, ImageView.ScaleType.FIT_CENTER,
			ImageView.ScaleType.FIT_END, ImageView.ScaleType.CENTER, ImageView.ScaleType.CENTER_CROP,
			ImageView.ScaleType.CENTER_INSIDE};
}
