/*
 * ToggleButton with the same custom font and sizeRatio attributes as CustomFontTextView, read once
 * in init. CustomFontHelper supplies the typeface; a "w:h" sizeRatio string becomes height divided
 * by width, and onMeasure uses it to fix both sides exactly, telling an optional MeasuredListener
 * the size first. Unlike the text view there is no fit-inside case: one side drives the other.
 */
package com.jalsavan.library.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.ToggleButton;

import com.jalsavan.library.R;
import com.jalsavan.library.listener.MeasuredListener;

public class CustomFontToggleButton extends ToggleButton {
	private CustomFontHelper	mCustomFontHelper;
	private float				sizeRatio;
	private MeasuredListener	measuredListener;

	public CustomFontToggleButton(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context, attrs);
	}

	public CustomFontToggleButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context, attrs);
	}

	private void init(Context context, AttributeSet attrs) {
		mCustomFontHelper = new CustomFontHelper(this.getContext());

		TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.customView, 0, 0);

		mCustomFontHelper.init(ta);

		// In the layout editor the default typeface is used instead of loading the font.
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
				// "16:9" gives 0.5625; a malformed string is swallowed and leaves -1, which turns
				// the ratio off in onMeasure.
				sizeRatio = Float.parseFloat(arr[1]) / Float.parseFloat(arr[0]);
			} catch (Exception e) {
			}
		}

		ta.recycle();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Any negative ratio, including the default -1, means plain ToggleButton measuring.
		if (sizeRatio < 0) {
			super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		} else {
			int		width = MeasureSpec.getSize(widthMeasureSpec);
			int		height = MeasureSpec.getSize(heightMeasureSpec);
			int		newWidth;
			int		newHeight;

			// Needs layout params attached. Height drives only when height alone is MATCH_PARENT:
			// 300 high at ratio 0.5 gives 600 wide. Every other case, both or neither MATCH_PARENT
			// included, takes the offered width: 400 wide gives 200 high.
			if (getLayoutParams().width != ViewGroup.LayoutParams.MATCH_PARENT
					&& getLayoutParams().height == ViewGroup.LayoutParams.MATCH_PARENT) {
				newHeight = height;
				newWidth = (int) (newHeight / sizeRatio);
			} else {
				newWidth = width;
				newHeight = (int) (sizeRatio * newWidth);
			}

			if (measuredListener != null) {
				measuredListener.onMeasureFinished(newWidth, newHeight);
			}

			super.onMeasure(MeasureSpec.makeMeasureSpec(newWidth, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(newHeight, MeasureSpec.EXACTLY));
			// Replaces whatever super.onMeasure chose with the computed size.
			setMeasuredDimension(newWidth, newHeight);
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
