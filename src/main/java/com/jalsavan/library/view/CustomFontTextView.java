/*
 * TextView that applies a custom font and can hold a fixed width-to-height proportion. Both come
 * from customView attributes read once in init: the font path goes through CustomFontHelper, and a
 * "w:h" sizeRatio string becomes height divided by width. onMeasure derives one side from the
 * other, reports the size to an optional MeasuredListener, then measures with exact specs.
 */
package com.jalsavan.library.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.TextView;

import com.jalsavan.library.R;
import com.jalsavan.library.listener.MeasuredListener;

public class CustomFontTextView extends TextView {
	private CustomFontHelper mCustomFontHelper;
	private float            sizeRatio;
	private MeasuredListener measuredListener;

	/**
	 * No helper is created here, so getFontPath returns null and setFontPath does nothing for
	 * views built this way.
	 */
	public CustomFontTextView(Context context) {
		super(context);
		// no ratio unless one is set
		sizeRatio = -1;
	}

	public CustomFontTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context, attrs);
	}

	public CustomFontTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context, attrs);
	}

	private void init(Context context, AttributeSet attrs) {
		mCustomFontHelper = new CustomFontHelper(this.getContext());

		TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.customView, 0, 0);

		mCustomFontHelper.init(ta);

		// The layout editor gets the default typeface, so no font file is loaded in edit mode.
		if (!isInEditMode()) {
			setTypeface(mCustomFontHelper.getTypeface(ta));
		} else {
			setTypeface(null);
		}

		sizeRatio = -1;
		String str = ta.getString(R.styleable.customView_sizeRatio);
		if (!TextUtils.isEmpty(str)) {
			try {
				String[] arr = str.split(":");
				// "4:3" gives 3/4 = 0.75, so height is 0.75 times width; a string without a colon
				// or with a non-number is swallowed and leaves -1, meaning no ratio.
				sizeRatio = Float.parseFloat(arr[1]) / Float.parseFloat(arr[0]);
			} catch (Exception e) {
			}
		}
		// Must come after the last read from ta.
		ta.recycle();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		if (sizeRatio < 0) {
			super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		} else {
			int width = MeasureSpec.getSize(widthMeasureSpec);
			int height = MeasureSpec.getSize(heightMeasureSpec);
			int newWidth;
			int newHeight;

			// Needs layout params attached. Width MATCH_PARENT alone: 400 wide at ratio 0.75 gives
			// 300 high; height MATCH_PARENT alone derives width as height / ratio.
			if (getLayoutParams().width == ViewGroup.LayoutParams.MATCH_PARENT && getLayoutParams().height != ViewGroup.LayoutParams.MATCH_PARENT) {
				newWidth = width;
				newHeight = (int) (sizeRatio * newWidth);
			} else if (getLayoutParams().height == ViewGroup.LayoutParams.MATCH_PARENT && getLayoutParams().width != ViewGroup.LayoutParams.MATCH_PARENT) {
				newHeight = height;
				newWidth = (int) (newHeight / sizeRatio);
			} else {
				// Both or neither MATCH_PARENT: fit inside the offered box, so 400×600 at 0.75
				// gives min(400, 800) = 400 wide and min(600, 300) = 300 high.
				newWidth = Math.min(width, (int) (height / sizeRatio));
				newHeight = Math.min(height, (int) (sizeRatio * width));
			}

			// The listener hears the size before super.onMeasure runs.
			if (measuredListener != null) {
				measuredListener.onMeasureFinished(newWidth, newHeight);
			}

			super.onMeasure(MeasureSpec.makeMeasureSpec(newWidth, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(newHeight, MeasureSpec.EXACTLY));
			// Pins the computed size whatever super.onMeasure settled on.
			setMeasuredDimension(newWidth, newHeight);
			setText(getText());
		}
	}

	public float getSizeRatio() {
		return sizeRatio;
	}

	public String getFontPath() {
		return mCustomFontHelper == null ? null : mCustomFontHelper.getFontPath();
	}

	public void setFontPath(String path) {
		if (mCustomFontHelper != null)
			mCustomFontHelper.setFontPath(path);
	}

	public void setSizeRatio(float sizeRatio) {
		this.sizeRatio = sizeRatio;
	}

	public MeasuredListener getMeasuredListener() {
		return measuredListener;
	}

	public void setMeasuredListener(MeasuredListener measuredListener) {
		this.measuredListener = measuredListener;
	}

}
