package com.jalsavan.library.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.jalsavan.library.R;
import com.jalsavan.library.listener.MeasuredListener;

/**
 * Frame layout sized so height over width equals sizeRatio; a negative ratio keeps plain
 * FrameLayout measuring.
 */
public class SquareFrameLayout extends FrameLayout {
	
	protected MeasuredListener measuredListener;
	protected float sizeRatio;

	public SquareFrameLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context, attrs);
	}

	public SquareFrameLayout(Context context, AttributeSet attrs) {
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
				array.recycle();
				// Recycled before throwing so the TypedArray is still returned. "4:3" splits into
				// two parts; "4" or "4:3:2" do not.
				throw new IllegalArgumentException("\"sizeRatio\" parameter must be formated as [integer:integer], eg. customView:sizeRatio=\"4:3\"");
			}
			// Height over width: "4:3" gives 3 / 4 = 0.75. Non-numeric parts throw
			// NumberFormatException.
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
			myHeight = measureHeight;
			myWidth = (int) (measureHeight / sizeRatio);
		}
		else{
			//calculate max possible size that fit with this view
			myWidth = Math.min(measureWidth, (int) (measureHeight/sizeRatio));
			// Fits inside both bounds: 400x200 at 0.75 gives width min(400, 266) = 266 and height
			// min(200, 300) = 200.
			myHeight = Math.min(measureHeight, (int) (measureWidth*sizeRatio));
		}

		//force setting existing width and height
		//we still need to call parent's onMeasure
		int newWidthSpec = MeasureSpec.makeMeasureSpec(myWidth, MeasureSpec.EXACTLY);
		int newHeightSpec = MeasureSpec.makeMeasureSpec(myHeight, MeasureSpec.EXACTLY);
		// EXACTLY specs make the children measure against the ratio size, not the parent's offer.
		super.onMeasure(newWidthSpec, newHeightSpec);
		
		//set view dimension
		setMeasuredDimension(myWidth, myHeight);
		
		ViewGroup.LayoutParams lp = this.getLayoutParams();
		// Writes the pixel height back into the layout params unless it is MATCH_PARENT, so
		// later passes still see MATCH_PARENT and take the same branch above.
		if (lp.height != LayoutParams.MATCH_PARENT) {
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
