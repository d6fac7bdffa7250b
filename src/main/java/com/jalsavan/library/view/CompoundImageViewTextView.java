/*
 * Builds a clickable composite of an image and a text label. It inflates a merge layout into this
 * square-capable linear layout and configures the inflated children from the customView styleable
 * attributes. Both constructors run init once, after the superclass constructor, so the child
 * references are set before any public method is called. The accessors expose or replace those
 * references. setSelected pushes the selected state down to the container, the image and the text
 * together.
 */
package com.jalsavan.library.view;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.text.InputFilter;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalsavan.library.R;
import com.jalsavan.library.util.Utils;

/**
 * 复合控件 ImageView and TextView
 */
public class CompoundImageViewTextView extends SquareLinearLayout {

    /**
     * Child references found by id in init; the setters below replace these references without
     * moving any view in the hierarchy.
     */
    protected ImageView imageView;
    protected TextView textView;
    private LinearLayout layoutContainer;

    // ImageView.ScaleType values indexed by the scaleType attribute
    private static final ImageView.ScaleType[] sScaleTypeArray = {ImageView.ScaleType.MATRIX,
            ImageView.ScaleType.FIT_XY, ImageView.ScaleType.FIT_START, ImageView.ScaleType.FIT_CENTER,
            ImageView.ScaleType.FIT_END, ImageView.ScaleType.CENTER, ImageView.ScaleType.CENTER_CROP,
            ImageView.ScaleType.CENTER_INSIDE};

    public CompoundImageViewTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public CompoundImageViewTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context, attrs);
    }

    /**
     * Reads every attribute from one TypedArray and recycles it on the last line, so no attribute
     * may be read from the array after that point.
     */
    private void init(Context c, AttributeSet attrs) {
        setClickable(true);
        LayoutInflater inflater = (LayoutInflater) c.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Attaching to this view (true) places the merge children directly under this layout,
        // which is why findViewById below finds them on this view.
        inflater.inflate(R.layout.merge_imageview_textview, this, true);
        TypedArray array = c.obtainStyledAttributes(attrs, R.styleable.customView, 0, 0); //TypedArray是一个数组容器

        layoutContainer = (LinearLayout) findViewById(R.id.merge_imageview_textview_rl_container);
        imageView = (ImageView) findViewById(R.id.merge_imageview_textview_imageview);
        textView = (TextView) findViewById(R.id.merge_imageview_textview_textview);

        //parse attributes
        int indexGravity = array.getInt(R.styleable.customView_android_gravity, -1);
        // -1 means the gravity attribute is absent, leaving the text view's own gravity.
        if (indexGravity >= 0) {
            textView.setGravity(indexGravity);
        }

        // The default is 0, so an absent orientation still passes the check and sets the container
        // to LinearLayout.HORIZONTAL (0); a value of 1 gives VERTICAL.
        int indexOrientation = array.getInt(R.styleable.customView_android_orientation, 0);
        if (indexOrientation >= 0) {
            layoutContainer.setOrientation(indexOrientation);
        }

        // The cast requires the image view's parent in the merge layout to be a LinearLayout,
        // otherwise it throws ClassCastException; the right and bottom margins then space the
        // image from the text.
        LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) imageView.getLayoutParams();
        int hSpacing = array.getDimensionPixelOffset(R.styleable.customView_android_horizontalSpacing, 0);
        int vSpacing = array.getDimensionPixelOffset(R.styleable.customView_android_verticalSpacing, 0);
        lp.setMargins(0, 0, hSpacing, vSpacing);
        imageView.setLayoutParams(lp);

        //parse attributes of image
        Drawable d = array.getDrawable(R.styleable.customView_android_src);
        // A missing src leaves whatever drawable the inflated layout already set.
        if(d != null){
            imageView.setImageDrawable(d);
        }

        //设置图片的缩放方式
        int index = array.getInt(R.styleable.customView_android_scaleType, -1);
        // The attribute value indexes sScaleTypeArray, so it must lie in 0 to 7; for example 6
        // selects CENTER_CROP.
        if (index >= 0) {
            imageView.setScaleType(sScaleTypeArray[index]);
        }

        //设置图片透明度
        int alpha = array.getInt(R.styleable.customView_android_drawableAlpha, 255);
        // Only a value other than the fully opaque default of 255 is applied, through
        // ImageView.setAlpha(int) on its 0 to 255 scale.
        if (alpha != 255) {
            imageView.setAlpha(alpha);
        }

        //parse atrributes of text
        ColorStateList textColor = array.getColorStateList(R.styleable.customView_android_textColor);
        // Without a textColor attribute the text is forced to black rather than keeping the theme
        // color.
        textView.setTextColor(textColor == null ? ColorStateList.valueOf(Color.BLACK) : textColor);

        int textSize = -1;
        textSize = array.getDimensionPixelSize(R.styleable.customView_android_textSize, textSize);
        // getDimensionPixelSize has already converted the size to pixels, hence the PX unit; an
        // absent or zero size falls back to 15sp.
        if (textSize > 0) {
            textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
        } else {
            textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        }

        int maxlength = array.getInt(R.styleable.customView_android_maxLength, -1);
        if (maxlength >= 0) {
            // The new array replaces any existing input filters, so the length filter becomes the
            // only one.
            textView.setFilters(new InputFilter[]{new InputFilter.LengthFilter(maxlength)});
        }

        CharSequence text = array.getText(R.styleable.customView_android_text);
        // Set unconditionally, so an absent text attribute clears any text from the inflated
        // layout.
        textView.setText(text);
        CharSequence hint = array.getText(R.styleable.customView_android_hint);
        if (hint != null) {
            textView.setHint(hint);
        }

        int styleIndex = -1;
        styleIndex = array.getInt(R.styleable.customView_android_textStyle, styleIndex);

        // In the layout editor no font file is loaded; only the style index, -1 when absent, is
        // applied to the default typeface.
        if (!isInEditMode()) {
            String fontPath = array.getString(R.styleable.customView_fontPath);
            Typeface typeface = Utils.isEmpty(fontPath) ? null : Typefaces.get(getContext(), fontPath);
            textView.setTypeface(typeface, styleIndex);
        } else {
            textView.setTypeface(null, styleIndex);
        }

        array.recycle(); //处理完之后，调用该方法来释放资源
    }

    public TextView getTextView() {
    	return textView;
    }
    
    /**
     * Only the field changes and the new view is not added to this layout, yet setText,
     * setTextSize and setSelected act on it from then on.
     */
    public void setTextView(TextView textView) {
    	this.textView = textView;
    }
    
    public void setText(CharSequence CharSequence) {
    	textView.setText(CharSequence);
    }

    public ImageView getImageView() {
        return imageView;
    }

    public void setImageView(ImageView imageView) {
        this.imageView = imageView;
    }

    /**
     * The first argument is a TypedValue unit constant and the second a size in that unit, passed
     * straight to TextView.setTextSize.
     */
    public void setTextSize(int complexUnitSp, float convertPixelToSp) {
        textView.setTextSize(complexUnitSp, convertPixelToSp);
    }

    @Override
    public void setSelected(boolean selected) {
        // Propagating the state lets the children's state-list colors and drawables follow this
        // view's selection.
        super.setSelected(selected);
        textView.setSelected(selected);
        imageView.setSelected(selected);
        layoutContainer.setSelected(selected);
    }
}
