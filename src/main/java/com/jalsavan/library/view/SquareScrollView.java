/*
 * ScrollView that can hold its own box to a height-to-width ratio parsed from the sizeRatio
 * attribute, where "4:3" becomes 0.75 and -1 means off. Unlike the other ratio layouts it notifies
 * the listener in both modes: with the ratio off it passes the size from normal measuring, and
 * with it on it passes the computed size before the children are measured. It leaves the layout
 * params untouched.
 */
package com.jalsavan.library.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.ScrollView;

import com.jalsavan.library.R;
import com.jalsavan.library.listener.MeasuredListener;

public class SquareScrollView extends ScrollView {
	
	private MeasuredListener measuredListener;
	/**
	 * Negative disables the ratio; setSizeRatio only stores the value, so it takes effect on the
	 * next measure pass.
	 */
	private float sizeRatio;
	
	/*
	 * constructor
	 * 
	 * */
	public SquareScrollView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context, attrs);
	}

	public SquareScrollView(Context context, AttributeSet attrs) {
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
			// Anything other than exactly one colon-separated pair, such as "16:9:1" or "16", is
			// rejected; non-numeric parts make parseFloat throw.
			if (ratio.length != 2){
				array.recycle();
				throw new IllegalArgumentException("\"sizeRatio\" parameter must be formated as [integer:integer], eg. customView:sizeRatio=\"4:3\"");
			}
			sizeRatio = Float.parseFloat(ratio[1]) / Float.parseFloat(ratio[0]);
		}
		//recycle the TypedArray
		array.recycle();
	}
	
	/*
	 * override
	 * 
	 * */
	@Override
	public void onMeasure (int widthMeasureSpec, int heightMeasureSpec) {
		// Only the sizes are read and the measure modes are ignored, so an UNSPECIFIED spec
		// contributes whatever size it carries.
		int measureWidth = MeasureSpec.getSize(widthMeasureSpec);
		int measureHeight = MeasureSpec.getSize(heightMeasureSpec);
		
		// With the ratio disabled the listener gets the measured size after normal measuring.
		if (sizeRatio < 0) {
			super.onMeasure(widthMeasureSpec, heightMeasureSpec);
			if (this.measuredListener != null){
				this.measuredListener.onMeasureFinished(getMeasuredWidth(), getMeasuredHeight());
			}
			return;
		}
		
		int myWidth;
		int myHeight;
		
		// Width fills the parent and height follows: 360 wide at 0.5 gives 180 high.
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
			// Otherwise fit inside the offered box: 360×100 at 0.5 gives min(360, 200)=200 wide
			// and min(100, 180)=100 high.
			myHeight = Math.min(measureHeight, (int) (measureWidth*sizeRatio));
		}
			
		// The listener runs before super.onMeasure, so it sees the target size while the children
		// and this view's measured dimensions are not yet updated.
		if (this.measuredListener != null){
			this.measuredListener.onMeasureFinished(myWidth, myHeight);
		}
		
		//force setting existing width and height
		//we still need to call parent's onMeasure
		int newWidthSpec = MeasureSpec.makeMeasureSpec(myWidth, MeasureSpec.EXACTLY);
		int newHeightSpec = MeasureSpec.makeMeasureSpec(myHeight, MeasureSpec.EXACTLY);
		super.onMeasure(newWidthSpec, newHeightSpec);
		
		//set view dimension
		setMeasuredDimension(myWidth, myHeight);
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
