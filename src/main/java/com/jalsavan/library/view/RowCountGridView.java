/*
 * ExpandableHeightGridView that can hold a fixed width-to-height proportion and split its height
 * into a set number of rows. sizeRatio, a "w:h" string, and numRows come from customView
 * attributes; onMeasure uses the ratio to fix both sides exactly, and getMeasuredRowHeight divides
 * the current height among the rows and pushes the result into the inherited requested child
 * height. The measured listener is the inherited field, so the parent's onMeasure reports to it
 * too.
 */
package com.jalsavan.library.view;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.TypedArray;
import android.os.Build;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.ViewGroup;

import com.jalsavan.library.R;
import com.jalsavan.library.listener.MeasuredListener;

public class RowCountGridView extends ExpandableHeightGridView {

	protected int				numRows;
	protected float				sizeRatio;

	public RowCountGridView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context, attrs);
	}

	public RowCountGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context, attrs);
	}

	private void init(Context context, AttributeSet attrs) {
		TypedArray arr = context.obtainStyledAttributes(attrs, R.styleable.customView, 0, 0);
		numRows = arr.getInt(R.styleable.customView_numRows, -1);
		sizeRatio = -1;

		String str = arr.getString(R.styleable.customView_sizeRatio);
		if (TextUtils.isEmpty(str)) {
			sizeRatio = -1;
		} else {
			// Unlike the text views this parse is strict: anything but exactly two parts throws
			// after recycling the array, and a non-number makes parseFloat throw
			// NumberFormatException, itself an IllegalArgumentException, without the recycle.
			// "4:3" gives 0.75.
			String[] ar = str.split(":");
			if (ar.length != 2) {
				arr.recycle();
				throw new IllegalArgumentException("\"sizeRatio\" parameter must be formated as [integer:integer], eg. customView:sizeRatio=\"4:3\"");
			}
			sizeRatio = Float.parseFloat(ar[1]) / Float.parseFloat(ar[0]);
		}

		arr.recycle();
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

			// Needs layout params. Width MATCH_PARENT alone: 400 wide at 0.75 gives 300 high;
			// height MATCH_PARENT alone gives width as height / ratio; otherwise both are clamped
			// inside the offered size, so 400×600 gives 400×300.
			if (getLayoutParams().width == ViewGroup.LayoutParams.MATCH_PARENT && getLayoutParams().height != ViewGroup.LayoutParams.MATCH_PARENT) {
				newWidth = width;
				newHeight = (int) (sizeRatio * newWidth);
			} else if (getLayoutParams().height == ViewGroup.LayoutParams.MATCH_PARENT && getLayoutParams().width != ViewGroup.LayoutParams.MATCH_PARENT) {
				newHeight = height;
				newWidth = (int) (newHeight / sizeRatio);
			} else {
				newWidth = Math.min(width, (int) (height / sizeRatio));
				newHeight = Math.min(height, (int) (sizeRatio * width));
			}

			// The listener hears the size here and, when it is set, a second time from
			// ExpandableHeightGridView's onMeasure.
			if (measuredListener != null) {
				measuredListener.onMeasureFinished(newWidth, newHeight);
			}

			// With forceExpand on, the parent swaps this exact height for an expanding one, so
			// setMeasuredDimension below restores the computed size.
			super.onMeasure(MeasureSpec.makeMeasureSpec(newWidth, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(newHeight, MeasureSpec.EXACTLY));
			setMeasuredDimension(newWidth, newHeight);
		}
	}

	@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
	public int getMeasuredRowHeight() {
		// -1 tells callers no row height applies.
		if (numRows < 0) {
			/*
			 * Turned off if numRows is not specified.
			 */
			return -1;
		}
		int requestedChildHeight = -1;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
			// Height 600 with 3 rows and spacing 10 gives 600 / 3 - 10 = 190. getVerticalSpacing
			// needs API 16, so older versions use the spacing read from the attribute.
			requestedChildHeight = getHeight() / numRows - getVerticalSpacing();
		} else {
			requestedChildHeight = getHeight() / numRows - myRequestedVerticalSpacing;
		}

		if (requestedChildHeight != myRequestedChildHeight) {
			// Only a changed value reaches the setter, which redraws the item views.
			setMyRequestedChildHeight(requestedChildHeight);
		}
		return myRequestedChildHeight;
	}

	/***
	 * Properties
	 ***/
	public int getNumRows() {
		return numRows;
	}

	public MeasuredListener getMeasuredListener() {
		return measuredListener;
	}

	public void setMeasuredListener(MeasuredListener measuredListener) {
		this.measuredListener = measuredListener;
	}

	public void setNumRows(int numRows) {
		this.numRows = numRows;
	}
}
