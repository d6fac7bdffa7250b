/*
 * Holds a font path read from the customView_fontPath attribute and turns it into a Typeface
 * through Typefaces.get; views call init with their styled attributes first, then getTypeface.
 */
package com.jalsavan.library.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;

import com.jalsavan.library.R;
import com.jalsavan.library.util.Utils;

public class CustomFontHelper extends AbstractViewHelper {
	private Context context;
	private String  fontPath;

	/**
	 * constructor with context
	 * @param context
	 */
	public CustomFontHelper(Context context) {
		this.context = context;
	}
	public Typeface getTypeface(TypedArray arr) {
		// Yields null when no path is set, so the view keeps its default typeface; the result
		// depends only on fontPath as left by init or setFontPath.
		return (!Utils.isEmpty(fontPath)) ? Typefaces.get(context, fontPath) : null;
	}
	public String getFontPath() {
		return fontPath;
	}
	public void setFontPath(String fontPath) {
		this.fontPath = fontPath;
	}
	@Override
	public void init(TypedArray arr) {
		fontPath = null;
		// An absent attribute gives null, which getTypeface treats as no custom font.
		fontPath = arr.getString(R.styleable.customView_fontPath);
	}
}
