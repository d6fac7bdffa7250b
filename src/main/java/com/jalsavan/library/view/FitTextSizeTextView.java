/*
 * Custom-font text view that sizes its text to a share of its own width or height. fitType and
 * fitRatio come from customView attributes: type 1 searches for the largest text size whose
 * rendered width fits the ratio of the view width, type 2 sets the text size straight to the ratio
 * of the height. Refitting runs on measure, text change and size change, each time copying the
 * current paint into a scratch Paint so the real paint changes only through setTextSize.
 */
package com.jalsavan.library.view;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Paint;
import android.os.Build;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

import com.jalsavan.library.R;
import com.jalsavan.library.util.Utils;

public class FitTextSizeTextView extends CustomFontTextView {
	private Paint	mTestPaint;
	private int		fitType;
	private float	fitRatio;

	public FitTextSizeTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context, attrs);
	}

	public FitTextSizeTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context, attrs);
	}

	@TargetApi(android.os.Build.VERSION_CODES.HONEYCOMB)
	private void init(Context context, AttributeSet attrs) {
		if (Build.VERSION.SDK_INT > 11) {
			setLayerType(View.LAYER_TYPE_SOFTWARE, null);
		}

		mTestPaint = new Paint();
		mTestPaint.set(this.getPaint());
		// -1 for either value keeps fitting off until an attribute or setter gives a non-negative
		// one.
		fitType = -1;
		fitRatio = -1;

		TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.customView, 0, 0);
		fitType = ta.getInt(R.styleable.customView_fitType, fitType);
		fitRatio = ta.getFloat(R.styleable.customView_fitRatio, fitRatio);
		ta.recycle();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int parentWidth = MeasureSpec.getSize(widthMeasureSpec);
		int parentHeight = MeasureSpec.getSize(heightMeasureSpec);
		if (parentWidth <= 0) {
			super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		} else {
			// Refitting before super.onMeasure lets the measurement use the new text size.
			refitText(getText(), parentWidth, parentHeight);
			super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		}
	}

	@Override
	protected void onTextChanged(final CharSequence text, final int start, final int before, final int after) {
		// Before the first layout getWidth() is 0, so refitText returns without touching
		// mTestPaint.
		refitText(text, this.getWidth(), this.getHeight());
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		if (w != oldw || h != oldh) {
			refitText(getText(), w, h);
		}
	}

	/**
	 * Resize the text to fit the given width (fit type 1) or height (fit type 2)
	 */
	private void refitText(CharSequence text, int parentWidth, int parentHeight) {
		// A negative type or ratio, zero width or empty text leaves the current size.
		if (fitType < 0 || fitRatio < 0 || parentWidth <= 0 || Utils.isEmpty(text)) {
			return;
		}

		float mDefaultTextSize = getTextSize();
		mTestPaint.set(this.getPaint());
		if (fitType == 1) {
			// Width 500 at ratio 0.8 with 20px padding on each side gives 400 - 40 = 360px.
			int targetWidth = (int) (parentWidth * fitRatio) - getPaddingLeft() - getPaddingRight();
			if (targetWidth > 2) {
				// binary search for the largest size whose text stays narrower than the target
				float hi = Math.max(mDefaultTextSize, targetWidth);
				float lo = 2;

				while ((hi - lo) > 0.5f) {
					float mid = (hi + lo) / 2;
					mTestPaint.setTextSize(mid);
					if (mTestPaint.measureText(text.toString()) >= targetWidth) {
						hi = mid;
					} else {
						lo = mid;
					}
				}
				// Pixel units match measureText, which the search compared against.
				setTextSize(TypedValue.COMPLEX_UNIT_PX, lo);
			}
		} else if (fitType == 2) {
			int targetHeight = (int) (parentHeight * fitRatio) - getPaddingTop() - getPaddingBottom();
			// A target of 2px or less leaves the size alone; otherwise the text size equals the
			// target, e.g. 100px high at ratio 0.5 with no padding gives 50px.
			if (targetHeight > 2)
				setTextSize(TypedValue.COMPLEX_UNIT_PX, targetHeight);
		}
	}

	/***
	 * Properties
	 ***/
	public int getFitType() {
		return fitType;
	}

	public void setFitType(int fitType) {
		this.fitType = fitType;
	}

	public float getFitRatio() {
		return fitRatio;
	}

	public void setFitRatio(float fitRatio) {
		this.fitRatio = fitRatio;
	}

}
