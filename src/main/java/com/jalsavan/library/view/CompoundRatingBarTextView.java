/*
 * Builds a vertically centered composite of a RatingBar and a FitTextSizeTextView inside an inner
 * SquareLinearLayout, inflated from a merge layout and configured from the customView styleable
 * attributes. init first sets this view's defaults. It then applies the layout size, background,
 * gravity, orientation and a ratio parsed from sizeRatio, followed by the rating settings and the
 * text settings, and recycles the attribute array last. Click listeners and the selected state are
 * forwarded to the inner container so that it behaves as part of this view. The remaining setters
 * forward straight to the rating bar or the text view.
 */
package com.jalsavan.library.view;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.Typeface;
import android.text.InputFilter;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;

import com.jalsavan.library.R;
import com.jalsavan.library.util.Utils;

/**
 * 复合控件 RatingBar and TextView
 */
@TargetApi(14)
public class CompoundRatingBarTextView extends LinearLayout {

    protected FitTextSizeTextView textView;
    protected RatingBar ratingBar;
    /**
     * Inner container that receives the background, the aspect ratio and the click listener.
     */
    private SquareLinearLayout layoutContainer;
    /**
     * Second part divided by first part of sizeRatio, or -1 when the attribute is absent; "4:3"
     * gives 0.75.
     */
    private float sizeRatio;

    // ImageView.ScaleType values indexed by the scaleType attribute
    private static final ImageView.ScaleType[] sScaleTypeArray = {ImageView.ScaleType.MATRIX,
            ImageView.ScaleType.FIT_XY, ImageView.ScaleType.FIT_START, ImageView.ScaleType.FIT_CENTER,
            ImageView.ScaleType.FIT_END, ImageView.ScaleType.CENTER, ImageView.ScaleType.CENTER_CROP,
            ImageView.ScaleType.CENTER_INSIDE};
    /**
     * Star count treated as the default; init calls setNumStars only when the attribute differs
     * from it.
     */
    private int mNumStars; 

    private boolean isIndicator;

    public CompoundRatingBarTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public CompoundRatingBarTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context, attrs);
    }
    /**
     * Order matters: the gravity, orientation and layout params set first are defaults that the
     * attributes read below may override.
     */
    private void init(Context c, AttributeSet attrs) {
        setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER);
        setClickable(true);
        LayoutInflater inflater = (LayoutInflater) c.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.merge_ratingbar_textview, this, true);
        TypedArray array = c.obtainStyledAttributes(attrs, R.styleable.customView, 0, 0); //TypedArray是一个数组容器

        layoutContainer = (SquareLinearLayout) findViewById(R.id.merge_ratingbar_textview_layout_container);
        ratingBar = (RatingBar) findViewById(R.id.merge_ratingbar_textview_rb_rate);
        textView = (FitTextSizeTextView) findViewById(R.id.merge_ratingbar_textview_tv_text);

        // Absent layout_width and layout_height fall back to MATCH_PARENT and WRAP_CONTENT, and
        // these params replace the WRAP_CONTENT pair set at the top of init.
        int widthLayoutParam = array.getLayoutDimension(R.styleable.customView_android_layout_width, LayoutParams.MATCH_PARENT);
        int heightLayoutParam = array.getLayoutDimension(R.styleable.customView_android_layout_height, LayoutParams.WRAP_CONTENT);
        setLayoutParams(new LayoutParams(widthLayoutParam, heightLayoutParam));

        //parse background
        int bgdResId = array.getResourceId(R.styleable.customView_android_background, -1);
        // With a default of -1 and the > 0 check, only a background given as a resource reference
        // reaches the inner container.
        if(bgdResId > 0){
            layoutContainer.setBackgroundResource(bgdResId);
        }

        //parse gravity
        int indexGravity = array.getInt(R.styleable.customView_android_gravity, -1);
        // Gravity goes to this view, the container and the text so that all three align the same
        // way; -1 means the attribute is absent.
        if (indexGravity >= 0) {
            setGravity(indexGravity);
            layoutContainer.setGravity(indexGravity);
            textView.setGravity(indexGravity);
            requestLayout();
        }

        //parse orientation
        int indexOrientation = array.getInt(R.styleable.customView_android_orientation, -1);
        // Orientation defaults to -1 here, so the VERTICAL setting from the top of init remains
        // when the attribute is absent.
        if (indexOrientation >= 0) {
            setOrientation(indexOrientation);
            layoutContainer.setOrientation(indexOrientation);
            requestLayout();
        }

        //parse sizeRatio
        sizeRatio = -1f;
        String strRatio = array.getString(R.styleable.customView_sizeRatio);
        if (TextUtils.isEmpty(strRatio)) {
            sizeRatio = -1f;
        } else {
            // The value must split into exactly two parts on the colon; the second is divided by
            // the first, so "4:3" gives 3 / 4 = 0.75 and "1:1" gives 1.
            String[] arrRatio = strRatio.split(":");
            if (arrRatio.length != 2) {
                // The array is recycled before throwing because init exits at this point.
                array.recycle();
                throw new IllegalArgumentException("\"sizeRatio\" parameter must be formated as [integer:integer], eg. customView:sizeRatio=\"4:3\"");
            }
            // A non-numeric part makes Float.parseFloat throw NumberFormatException; a zero first
            // part gives Infinity, or NaN for "0:0".
            sizeRatio = Float.parseFloat(arrRatio[1]) / Float.parseFloat(arrRatio[0]);
        }
        // -1 is passed on when no ratio is set, and both the container and this view are asked to
        // lay out again with the new value.
        layoutContainer.setSizeRatio(sizeRatio);
        layoutContainer.requestLayout();
        requestLayout();

        // The cast requires the rating bar's parent in the merge layout to be a LinearLayout; the
        // right and bottom margins space it from the text.
        LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) ratingBar.getLayoutParams();
        int hSpacing = array.getDimensionPixelOffset(R.styleable.customView_android_horizontalSpacing, 0);
        int vSpacing = array.getDimensionPixelOffset(R.styleable.customView_android_verticalSpacing, 0);
        lp.setMargins(0, 0, hSpacing, vSpacing);
        ratingBar.setLayoutParams(lp);

        //parse attributes of rating
        mNumStars = 5;
        isIndicator = true;
        int numStars = array.getInt(R.styleable.customView_android_numStars, mNumStars);
        // isIndicator is true, so the default passed is false, and an absent android:isIndicator
        // leaves the bar interactive.
        ratingBar.setIsIndicator(array.getBoolean(R.styleable.customView_android_isIndicator, !isIndicator));
        float rating = array.getFloat(R.styleable.customView_android_rating, -1);
        float stepSize=array.getFloat(R.styleable.customView_android_stepSize,-1);

        // A count of 5 is not set here, so in that case the inflated bar keeps its own star count.
        if(numStars > 0 && numStars != mNumStars){
            ratingBar.setNumStars(numStars);
        }
        // An absent stepSize (-1) selects half-star steps of 0.5.
        if(stepSize >= 0f){
            ratingBar.setStepSize(stepSize);
        }else{
            ratingBar.setStepSize(0.5f);
        }
        // The rating is applied after numStars and stepSize, so the bar already has its final star
        // count and step when it receives the value.
        if(rating >= 0f){
            ratingBar.setRating(rating);
        }

        //设置RatingBar透明度 (0-255)
        int alpha = array.getInt(R.styleable.customView_android_drawableAlpha, 255);
        // View alpha is a float from 0 to 1, so the 0 to 255 value is scaled down; 128 becomes
        // about 0.502.
        if (alpha != 255) {
            ratingBar.setAlpha(alpha / 255f);
        }

        //parse atrributes of text
        ColorStateList textColor = array.getColorStateList(R.styleable.customView_android_textColor);
        textView.setTextColor(textColor == null ? ColorStateList.valueOf(Color.BLACK) : textColor);

        int textSize = -1;
        textSize = array.getDimensionPixelSize(R.styleable.customView_android_textSize, textSize);
        // Pixel sizes from getDimensionPixelSize use the PX unit; an absent or zero size falls
        // back to 15sp.
        if (textSize > 0) {
            textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
        } else {
            textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        }

        boolean allCaps = array.getBoolean(R.styleable.customView_android_textAllCaps, false);
        // Only true is applied, so a false value does not turn off all-caps that the inflated text
        // view already has.
        if(allCaps){
            textView.setAllCaps(allCaps);
        }

        int maxlength = array.getInt(R.styleable.customView_android_maxLength, -1);
        if (maxlength >= 0) {
            // The length filter replaces every existing input filter.
            textView.setFilters(new InputFilter[]{new InputFilter.LengthFilter(maxlength)});
        }

        CharSequence text = array.getText(R.styleable.customView_android_text);
        // Set even when null, which clears any text from the inflated layout.
        textView.setText(text);
        CharSequence hint = array.getText(R.styleable.customView_android_hint);
        if (hint != null) {
            textView.setHint(hint);
        }

        int styleIndex = -1;
        styleIndex = array.getInt(R.styleable.customView_android_textStyle, styleIndex);

        // In the layout editor no font file is loaded; only the style index, -1 when absent, is
        // applied.
        if (!isInEditMode()) {
            String fontPath = array.getString(R.styleable.customView_fontPath);
            Typeface typeface = Utils.isEmpty(fontPath) ? null : Typefaces.get(getContext(), fontPath);
            textView.setTypeface(typeface, styleIndex);
        } else {
            textView.setTypeface(null, styleIndex);
        }

        // Both values are passed on even when absent, so in that case the text view receives -1
        // for each.
        int fitType = array.getInt(R.styleable.customView_fitType, -1);
        float fitRatio = array.getFloat(R.styleable.customView_fitRatio, -1f);
        textView.setFitType(fitType);
        textView.setFitRatio(fitRatio);

        array.recycle(); //处理完之后，调用该方法来释放资源
    }

    @Override
    public void setOnClickListener(OnClickListener l) {
        super.setOnClickListener(l);
        // layoutContainer is assigned only in init, which runs after the superclass constructor,
        // so the null check covers a call made before that. Setting the same listener on the
        // container lets clicks that the container handles still reach it.
        if (layoutContainer != null) {
            layoutContainer.setOnClickListener(l);
        }
    }

    public FitTextSizeTextView getTextView() {
    	return textView;
    }
    
    public void setTextView(FitTextSizeTextView textView) {
    	this.textView = textView;
    }
    
    public void setText(CharSequence CharSequence) {
    	textView.setText(CharSequence);
    }

    public RatingBar getRatingBar() {
        return ratingBar;
    }

    public void setRatingBar(RatingBar ratingBar) {
        this.ratingBar = ratingBar;
    }

    public void setTextSize(int complexUnitSp, float convertPixelToSp) {
        textView.setTextSize(complexUnitSp, convertPixelToSp);
    }

    @Override
    public void setSelected(boolean selected) {
        // Propagating the state lets the children's state lists follow this view's selection.
        super.setSelected(selected);
        textView.setSelected(selected);
        ratingBar.setSelected(selected);
        layoutContainer.setSelected(selected);
    }

    /**
     * These forward straight to the rating bar without the defaults or checks that init applies.
     */
    public void setNumStars(int numStars){
        ratingBar.setNumStars(numStars);
    }

    public void setStepSize(float stepSize){
        ratingBar.setStepSize(stepSize);
    }

    public void setRating(float rating){
        ratingBar.setRating(rating);
    }
}
