/*
 * A Button that loads its typeface through CustomFontHelper and can keep a fixed height-to-width
 * ratio parsed from the sizeRatio attribute. When a ratio is set, onMeasure derives one side from
 * the other, reports the pair to an optional MeasuredListener, and then forces exactly that size.
 */
package com.jalsavan.library.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.Button;

import com.jalsavan.library.R;
import com.jalsavan.library.listener.MeasuredListener;

public class CustomFontButton extends Button {
	
	private CustomFontHelper mCustomFontHelper;
	private float sizeRatio;

	private MeasuredListener measuredListener;

	public CustomFontButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context, attrs);
	}

	public CustomFontButton(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context, attrs);
	}

	/**
	 * The helper is initialized from the same TypedArray before getTypeface reads it, and the
	 * array is recycled only after both calls and the ratio read.
	 */
	private void init(Context context, AttributeSet attrs) {
        mCustomFontHelper = new CustomFontHelper(getContext());
		TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.customView, 0, 0);
		
		mCustomFontHelper.init(array);
        
        if (!isInEditMode()) {
        	setTypeface(mCustomFontHelper.getTypeface(array));
		} else {
		    setTypeface(null);
		}
        
        sizeRatio = -1f;
        String strRatio = array.getString(R.styleable.customView_sizeRatio);
        // A malformed value leaves -1, because a single part throws ArrayIndexOutOfBoundsException
        // and a non-number throws NumberFormatException, and both are caught; "4:3" gives 0.75.
        if (!TextUtils.isEmpty(strRatio)) {
        	try {
				String[] arrRatio = strRatio.split(":");
				sizeRatio = Float.parseFloat(arrRatio[1]) / Float.parseFloat(arrRatio[0]);
			} catch (Exception e) {
			}
        }
        
		array.recycle(); //处理完之后，调用该方法来释放资源
		
	}
	
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// A negative ratio means none is set, so normal Button measuring applies.
		if (sizeRatio < 0f) {
			super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		} else {
			int width = MeasureSpec.getSize(widthMeasureSpec);
	        int height = MeasureSpec.getSize(heightMeasureSpec);

            // derive width from height only when height alone fills the parent
            if (getLayoutParams().width != ViewGroup.LayoutParams.MATCH_PARENT && getLayoutParams().height == ViewGroup.LayoutParams.MATCH_PARENT) {
                // Height 300 with ratio 0.75 gives width 400; in every other case height follows
                // width, so width 400 gives height 300. Spec sizes are used whatever their mode,
                // so an UNSPECIFIED spec of size 0 yields 0.
                width = (int) (height / sizeRatio);
            } else {
                height = (int) (width * sizeRatio);
            }

			if (measuredListener != null) {
				measuredListener.onMeasureFinished(width, height);
			}

	        // EXACTLY specs make the Button lay out its content at the computed size, and
	        // setMeasuredDimension then pins that size.
	        super.onMeasure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
	        		MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
	        setMeasuredDimension(width, height);
		}
	}

	public float getSizeRatio() {
		return sizeRatio;
	}

	public String getFontPath() {
		return mCustomFontHelper == null ? null : mCustomFontHelper.getFontPath();
	}
	
	
	
	public void setFontPath(String fontPath) {
		if (mCustomFontHelper != null) {
			mCustomFontHelper.setFontPath(fontPath);
		}
	}

    /**
     * No layout is requested, so a new ratio takes effect on the next measure pass.
     */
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
