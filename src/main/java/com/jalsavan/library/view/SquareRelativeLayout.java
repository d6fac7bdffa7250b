/*
 * RelativeLayout that can force its measured size to a fixed height-to-width ratio. init parses
 * the sizeRatio attribute "a:b" into b divided by a, so "4:3" becomes 0.75 and height = 0.75 ×
 * width; a missing value leaves -1, which turns the ratio off. onMeasure chooses which side drives
 * from the layout params, remeasures the children with exact specs, writes the height back into
 * the layout params and then reports the size to the listener.
 */
package com.jalsavan.library.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.jalsavan.library.R;
import com.jalsavan.library.listener.MeasuredListener;

public class SquareRelativeLayout extends RelativeLayout {
	
	protected MeasuredListener measuredListener;
	/**
	 * Negative means no ratio; setSizeRatio only changes this field, so a new value applies at the
	 * next measure pass.
	 */
	protected float sizeRatio;

	public SquareRelativeLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context, attrs);
	}

	public SquareRelativeLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context, attrs);
	}

	private void init(Context context, AttributeSet attrs) throws IllegalArgumentException {
		//read attribute
		TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.customView, 0, 0);
		//cast ratio to float for fast calculate size
		//remember ratio is calulated as HEIGHT: WIDTH
		sizeRatio = -1f;
		String sizeRatio_s = array.getString(R.styleable.customView_sizeRatio);
		if (TextUtils.isEmpty(sizeRatio_s)){
			sizeRatio = -1f;
		}
		else{
			String[] ratio = sizeRatio_s.split(":");
			// Input like "4" or "4:" splits to one part and "4:3:2" to three, and both are
			// rejected; non-numeric parts make parseFloat throw NumberFormatException instead.
			if (ratio.length != 2){
				// Recycled here because the throw skips the recycle at the end of the method.
				array.recycle();
				throw new IllegalArgumentException("\"sizeRatio\" parameter must be formated as [integer:integer], eg. customView:sizeRatio=\"4:3\"");
			}
			sizeRatio = Float.parseFloat(ratio[1]) / Float.parseFloat(ratio[0]);
		}
		//recycle the TypedArray
		array.recycle();
	}
	
	@Override
	protected void onMeasure (int widthMeasureSpec, int heightMeasureSpec) {
		if (sizeRatio < 0) {
			super.onMeasure(widthMeasureSpec, heightMeasureSpec);
			return;
		}
		
		int measureWidth = MeasureSpec.getSize(widthMeasureSpec);
		int measureHeight = MeasureSpec.getSize(heightMeasureSpec);
		
		int myWidth;
		int myHeight;
		
		if (getLayoutParams().width == LayoutParams.MATCH_PARENT && getLayoutParams().height != LayoutParams.MATCH_PARENT){
			myWidth = measureWidth;
			myHeight = (int) (sizeRatio * measureWidth);
		}
		else if (getLayoutParams().height == LayoutParams.MATCH_PARENT && getLayoutParams().width != LayoutParams.MATCH_PARENT){
			myHeight = measureHeight;
			myWidth = (int) (measureHeight / sizeRatio);
		}
		else{
			//calculate max possible size that fit with this view
			myWidth = Math.min(measureWidth, (int) (measureHeight/sizeRatio));
			// Both or neither side is MATCH_PARENT: take the largest ratio box inside the offer,
			// e.g. 400×600 at 0.75 gives min(400, 800)=400 wide and min(600, 300)=300 high.
			myHeight = Math.min(measureHeight, (int) (measureWidth*sizeRatio));
		}

		//force setting existing width and height
		//we still need to call parent's onMeasure
		int newWidthSpec = MeasureSpec.makeMeasureSpec(myWidth, MeasureSpec.EXACTLY);
		int newHeightSpec = MeasureSpec.makeMeasureSpec(myHeight, MeasureSpec.EXACTLY);
		super.onMeasure(newWidthSpec, newHeightSpec);
		
		//set view dimension
		setMeasuredDimension(myWidth, myHeight);
		
		ViewGroup.LayoutParams lp = getLayoutParams();
		// Layout params hold a pixel height unless the height fills the parent, which is kept.
		if (lp.height != LayoutParams.MATCH_PARENT) {
			lp.height = getMeasuredHeight();
		}

		if (measuredListener != null){
			measuredListener.onMeasureFinished(myWidth, myHeight);
		}
	}

	public float getSizeRatio() {
		return sizeRatio;
	}

	public MeasuredListener getMeasuredListener() {
		return measuredListener;
	}

	public void setMeasuredListener(MeasuredListener measuredListener) {
		this.measuredListener = measuredListener;
	}

	public void setSizeRatio(float sizeRatio) {
		this.sizeRatio = sizeRatio;
	}


}
