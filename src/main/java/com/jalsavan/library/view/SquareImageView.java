package com.jalsavan.library.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.jalsavan.library.R;
import com.jalsavan.library.listener.MeasuredListener;

/**
 * Image view sized so height over width equals sizeRatio; a negative ratio keeps ImageView's own
 * measuring.
 */
public class SquareImageView extends ImageView {

	private float sizeRatio;
	private MeasuredListener measuredListener;

	/*
	 * constructor
	 * 
	 * */
	public SquareImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context, attrs);
	}

	public SquareImageView(Context context, AttributeSet attrs) {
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

		if (!TextUtils.isEmpty(sizeRatio_s)){
			try{
				String[] ratio = sizeRatio_s.split(":");
				// "4:3" gives 0.75. A bad format or a non-number is caught and leaves -1, so the
				// view measures normally.
				sizeRatio = Float.parseFloat(ratio[1]) / Float.parseFloat(ratio[0]);
			} catch (Exception e) {
				//do nothing, the ratio stays disabled
			}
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
		if (sizeRatio < 0) {
			super.onMeasure(widthMeasureSpec, heightMeasureSpec);
			return;
		}

		int measureWidth = MeasureSpec.getSize(widthMeasureSpec);
		int measureHeight = MeasureSpec.getSize(heightMeasureSpec);

		int width;
		int height;

		// Width fills the parent (or is fixed with a wrapped height) and height follows: 400 wide at
		// 0.75 gives 300 high.
		if ((this.getLayoutParams().width == ViewGroup.LayoutParams.MATCH_PARENT || this.getLayoutParams().width >= 0 && this.getLayoutParams().height == ViewGroup.LayoutParams.WRAP_CONTENT) && this.getLayoutParams().height != ViewGroup.LayoutParams.MATCH_PARENT){
			width = measureWidth;
			height = (int) (sizeRatio * measureWidth);
		}
		else if (this.getLayoutParams().width == ViewGroup.LayoutParams.MATCH_PARENT && this.getLayoutParams().height == ViewGroup.LayoutParams.MATCH_PARENT || this.getLayoutParams().width == ViewGroup.LayoutParams.WRAP_CONTENT && this.getLayoutParams().height == ViewGroup.LayoutParams.WRAP_CONTENT){
			//calculate max possible size that fit with this view
			width = Math.min(measureWidth, (int) (measureHeight/sizeRatio));
			// Reached only when both sides are MATCH_PARENT or both WRAP_CONTENT; takes the
			// largest ratio box that fits both bounds.
			height = Math.min(measureHeight, (int) (measureWidth*sizeRatio));
		}
		else{
			// All other combinations, fixed heights included, keep the given height and derive the
			// width.
			height = measureHeight;
			width = (int) (measureHeight / sizeRatio);
		}

		//force setting existing width and height
		int newWidthSpec = MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY);
		int newHeightSpec = MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY);
		//we still need to call parent's onMeasure
		super.onMeasure(newWidthSpec, newHeightSpec);

		//set view dimension
		setMeasuredDimension(width, height);

		ViewGroup.LayoutParams lp = this.getLayoutParams();
		// Stores the pixel height in the layout params unless it is MATCH_PARENT, so later passes
		// no longer see WRAP_CONTENT for height.
		if (lp.height != ViewGroup.LayoutParams.MATCH_PARENT) {
			lp.height = getMeasuredHeight();
		}

		if (this.measuredListener != null){
			this.measuredListener.onMeasureFinished(width, height);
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

}
