/*
 * Builds on the ratio-sized frame layout and adds an optional shadow strip along one edge. init
 * reads shadowGravity and shadowSize from the customView attributes after the parent constructor
 * has read the ratio. A gravity of 1 to 4 inflates a shadow layout and builds frame layout params
 * that place it at the top, bottom, left or right. The strip is attached in onLayout rather than
 * in init, so it is added after the children inflated from XML and, being last, draws above them.
 */
package com.jalsavan.library.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;

import com.jalsavan.library.R;

public class ShadowDrawFrameLayout extends SquareFrameLayout {
	
	/**
	 * Stays -1 when the attribute is absent; only the values 1 to 4 produce a shadow, and any
	 * other value leaves viewShadow null so onLayout adds nothing.
	 */
	protected int shadowGravity;
	protected int shadowSize;
	private View viewShadow;
	private LayoutParams childLp;


	@Override
	protected void onLayout (boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		//attach the shadow only once
		if (viewShadow != null && viewShadow.getParent() == null) {
			// Once added, getParent() returns this layout, so later layout passes skip the add.
			addView(viewShadow, childLp);
		}
	}

	public ShadowDrawFrameLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context, attrs);
	}

	public ShadowDrawFrameLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context, attrs);
	}

	private void init(Context context, AttributeSet attrs) throws IllegalArgumentException {
		//read attribute
		TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.customView, 0, 0);
		shadowGravity = array.getInt(R.styleable.customView_shadowGravity, -1);
		// Thickness in pixels of the strip, falling back to the common_shadow_height dimension
		// when the attribute is absent.
		shadowSize = array.getDimensionPixelSize(R.styleable.customView_shadowSize, getResources().getDimensionPixelSize(R.dimen.common_shadow_height));
		if (shadowGravity != -1) {
			LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			//shadowGravity: 1 = top, 2 = bottom, 3 = left, 4 = right
			switch (shadowGravity) {
			case 1:
				viewShadow = layoutInflater.inflate(R.layout.vertical_shadow_bottom, this, false);
				// Top and bottom strips span the full width and are shadowSize tall; e.g. gravity
				// 1 with shadowSize 8 gives a full-width strip 8 px high at the top.
				childLp = new LayoutParams(LayoutParams.MATCH_PARENT, shadowSize);
				childLp.gravity = Gravity.TOP;
				break;
			case 2:
				viewShadow = layoutInflater.inflate(R.layout.vertical_shadow_top, this, false);
				childLp = new LayoutParams(LayoutParams.MATCH_PARENT, shadowSize);
				childLp.gravity = Gravity.BOTTOM;
				break;
			case 3:
				viewShadow = layoutInflater.inflate(R.layout.vertical_shadow_right, this, false);
				childLp = new LayoutParams(shadowSize, LayoutParams.MATCH_PARENT);
				childLp.gravity = Gravity.LEFT;
				break;
			case 4:
				viewShadow = layoutInflater.inflate(R.layout.vertical_shadow_left, this, false);
				childLp = new LayoutParams(shadowSize, LayoutParams.MATCH_PARENT);
				childLp.gravity = Gravity.RIGHT;
				break;
			default:
				break;
			}
		}
		//recycle the TypedArray
		array.recycle();
	}

	public int getShadowGravity() {
		return shadowGravity;
	}

	public void setShadowGravity(int shadowGravity) {
		this.shadowGravity = shadowGravity;
	}

	public int getShadowSize() {
		return shadowSize;
	}

	public void setShadowSize(int shadowSize) {
		this.shadowSize = shadowSize;
	}
}
