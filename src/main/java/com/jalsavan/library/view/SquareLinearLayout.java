package com.jalsavan.library.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.jalsavan.library.R;
import com.jalsavan.library.listener.MeasuredListener;

/**
 * Linear layout measured so height over width equals sizeRatio; a negative ratio leaves
 * LinearLayout's measuring unchanged.
 */
public class SquareLinearLayout extends LinearLayout {
	
	protected MeasuredListener measuredListener;
	protected float sizeRatio;

	public SquareLinearLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context, attrs);
	}

	public SquareLinearLayout(Context context, AttributeSet attrs) {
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
			if (ratio.length != 2){
				// The TypedArray is returned even on a bad value; the text must split into exactly
				// two parts around ":".
				array.recycle();
				throw new IllegalArgumentException("\"sizeRatio\" parameter must be formated as [integer:integer], eg. customView:sizeRatio=\"4:3\"");
			}
			// "16:9" gives 9 / 16 = 0.5625, so a 320px width gets a 180px height.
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
		
		if (this.getLayoutParams().width == LayoutParams.MATCH_PARENT && this.getLayoutParams().height != LayoutParams.MATCH_PARENT){
			myWidth = measureWidth;
			myHeight = (int) (sizeRatio * measureWidth);
		}
		else if (getLayoutParams().height == LayoutParams.MATCH_PARENT && this.getLayoutParams().width != LayoutParams.MATCH_PARENT){
			// Height fills the parent and width follows: 180 high at 0.5625 gives 320 wide.
			myHeight = measureHeight;
			myWidth = (int) (measureHeight / sizeRatio);
		}
		else{
			//calculate max possible size that fit with this view
			myWidth = Math.min(measureWidth, (int) (measureHeight/sizeRatio));
			// When neither side alone is MATCH_PARENT, fit inside both bounds, e.g. 400x200 at
			// 0.75 gives 266x200.
			myHeight = Math.min(measureHeight, (int) (measureWidth*sizeRatio));
		}

		//force setting existing width and height
		//we still need to call parent's onMeasure
		int newWidthSpec = MeasureSpec.makeMeasureSpec(myWidth, MeasureSpec.EXACTLY);
		int newHeightSpec = MeasureSpec.makeMeasureSpec(myHeight, MeasureSpec.EXACTLY);
		// Children are measured with the final exact size, so match_parent children fill the ratio
		// box.
		super.onMeasure(newWidthSpec, newHeightSpec);
		
		//set view dimension
		setMeasuredDimension(myWidth, myHeight);
		
		ViewGroup.LayoutParams lp = this.getLayoutParams();
		// Later passes read this pixel height instead of a declared WRAP_CONTENT; MATCH_PARENT is
		// kept, so later passes take the same branch.
		if (lp.height != ViewGroup.LayoutParams.MATCH_PARENT) {
			lp.height = this.getMeasuredHeight();
		}

		if (this.measuredListener != null){
			this.measuredListener.onMeasureFinished(myWidth, myHeight);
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
