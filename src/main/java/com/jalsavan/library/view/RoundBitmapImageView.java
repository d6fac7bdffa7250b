/*
 * SquareImageView whose drawing is clipped to a rectangle with rounded corners. The corner radius
 * comes from the customView_trimRadius attribute in pixels, default 0, and onDraw builds a clip
 * path over the full view bounds before letting the superclass draw.
 */
package com.jalsavan.library.view;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;

import com.jalsavan.library.R;

public class RoundBitmapImageView extends SquareImageView {
	private int trimRadius;

	public RoundBitmapImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context, attrs);
	}

	public RoundBitmapImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context, attrs);
	}

	@TargetApi(android.os.Build.VERSION_CODES.HONEYCOMB)
	private void init(Context context, AttributeSet attrs) throws IllegalArgumentException {
		// From API 11 on the view draws into a software layer, so the path clip in onDraw is
		// applied on a software canvas.
		if (Build.VERSION.SDK_INT >= 11) {
			setLayerType(View.LAYER_TYPE_SOFTWARE, null);
		}
		TypedArray arr = context.obtainStyledAttributes(attrs, R.styleable.customView, 0, 0);
		this.trimRadius = arr.getDimensionPixelSize(R.styleable.customView_trimRadius, 0);
		arr.recycle();
	}

	@SuppressLint("DrawAllocation")
	@Override
	protected void onDraw(Canvas canvas) {
		// Clip the drawing to rounded corners
		Path clipPath = new Path();
		RectF rect = new RectF(0, 0, this.getWidth(), this.getHeight());
		// Radius 0 gives square corners; on a 200×200 view a radius of 100 gives a circle.
		clipPath.addRoundRect(rect, trimRadius, trimRadius, Path.Direction.CW);
		canvas.clipPath(clipPath);

		super.onDraw(canvas);
	}

	/***
	 * Properties
	 ***/
	public int getTrimRadius() {
		return trimRadius;
	}

	public void setTrimRadius(int trimRadius) {
		// Takes effect at the next draw; this setter does not invalidate.
		this.trimRadius = trimRadius;
	}
}
