/*
 * An EditText that takes its typeface from CustomFontHelper and can measure itself to a fixed
 * height-to-width ratio given by the sizeRatio attribute. The one-argument constructor skips
 * attribute handling; the others parse the ratio once in init. onMeasure then applies the ratio on
 * every pass, notifies an optional MeasuredListener with the result, and measures the field at
 * exactly that size.
 */
package com.jalsavan.library.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.EditText;

import com.jalsavan.library.R;
import com.jalsavan.library.listener.MeasuredListener;

public class CustomFontEditText extends EditText {

    private CustomFontHelper mCustomFontHelper;
    private float sizeRatio = -1f;
    private MeasuredListener measuredListener;

    /**
     * With no init here, the helper stays null, so getFontPath returns null, setFontPath does
     * nothing, and no ratio is set.
     */
    public CustomFontEditText(Context context) {
        super(context);
    }

    public CustomFontEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public CustomFontEditText(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context, attrs);
    }

    /**
     * The helper must read the array before getTypeface does, and the array is recycled last.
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
        // An unparsable value such as "4" or "a:b" throws inside the try and leaves -1; "16:9"
        // gives 0.5625.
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
        // Any negative ratio, including the default -1, falls back to EditText's own measuring.
        if (sizeRatio < 0f) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        } else {
            int width = MeasureSpec.getSize(widthMeasureSpec);
            int height = MeasureSpec.getSize(heightMeasureSpec);

            // Only the width fills the parent, so width 400 with ratio 0.75 gives height 300.
            if (getLayoutParams().width == ViewGroup.LayoutParams.MATCH_PARENT && getLayoutParams().height != ViewGroup.LayoutParams.MATCH_PARENT) {
                height = (int) (width * sizeRatio);
            } else if (getLayoutParams().height == ViewGroup.LayoutParams.MATCH_PARENT && getLayoutParams().width != ViewGroup.LayoutParams.MATCH_PARENT) {
                // Only the height fills the parent, so height 300 with ratio 0.75 gives width 400.
                width =(int) (height / sizeRatio);
            } else {
                // When both or neither fill the parent, the ratio is fitted inside both sizes
                // using the original width and height; 400 by 200 at 0.75 gives 266 by 200.
                int newWidth = Math.min(width, (int) (height / sizeRatio));
                height = Math.min(height, (int) (width * sizeRatio));
                width = newWidth;
            }

            if (measuredListener != null) {
                measuredListener.onMeasureFinished(width, height);
            }

            // Exact specs make the EditText lay out its text at the computed size before
            // setMeasuredDimension fixes it.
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
     * No relayout is requested, so the value is used on the next measure.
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
