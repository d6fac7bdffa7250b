/*
 * GridView that can grow to show every row instead of scrolling. With forceExpand on, from the
 * customView_forceExpand attribute or the setter, onMeasure measures against a near-unlimited
 * height and stores the result in the layout params; either way it then reports a size to an
 * optional MeasuredListener. It also keeps vertical spacing, column count and a requested child
 * height that subclasses such as RowCountGridView read and update.
 */
package com.jalsavan.library.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.GridView;

import com.jalsavan.library.R;
import com.jalsavan.library.listener.MeasuredListener;

public class ExpandableHeightGridView extends GridView {
	protected boolean		forceExpand			= false;
	protected int			myRequestednumColumns;
	protected int			myRequestedVerticalSpacing;
	protected int			myRequestedChildHeight;

	protected MeasuredListener	measuredListener;

	public ExpandableHeightGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context, attrs);
	}

	public ExpandableHeightGridView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context, attrs);
	}

	private void init(Context context, AttributeSet attrs) throws IllegalArgumentException {
		TypedArray arr = context.obtainStyledAttributes(attrs, R.styleable.customView, 0, 0);
		forceExpand = false;
		forceExpand = arr.getBoolean(R.styleable.customView_forceExpand, forceExpand);

		// Kept for subclasses that compute row heights on platforms without getVerticalSpacing.
		myRequestedVerticalSpacing = arr.getDimensionPixelOffset(R.styleable.customView_android_verticalSpacing, 0);		
		myRequestednumColumns = arr.getInt(R.styleable.customView_android_numColumns, -1);
		// -1 means no child height has been requested yet.
		myRequestedChildHeight=-1;
			
		arr.recycle();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = MeasureSpec.getSize(widthMeasureSpec);
		int height = MeasureSpec.getSize(heightMeasureSpec);
		
		if (isForceExpand()) {
			// Calculate entire height by providing a very large height hint.
			// But do not use the highest 2 bits of this integer; those are
			// reserved for the MeasureSpec mode.
			int expandSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
			super.onMeasure(widthMeasureSpec, expandSpec);

			ViewGroup.LayoutParams params = getLayoutParams();
			// Writing the measured height into the layout params makes later layout passes keep
			// the full height; the params must already be attached.
			params.height = getMeasuredHeight();
			height = getMeasuredHeight();
		} else {
			super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		}
		
		// Reports the spec width with the full measured height when expanded, otherwise the spec
		// height rather than the measured one.
		if(this.measuredListener!=null){
			this.measuredListener.onMeasureFinished(width, height);
		}
	}
	
	/***
	 * Properties
	 ***/
	public boolean isForceExpand() {
		return forceExpand;
	}

	public void setForceExpand(boolean forceExpandable) {
		this.forceExpand = forceExpandable;
	}
	public int getMyRequestedChildHeight() {
		return myRequestedChildHeight;
	}
	public void setMyRequestedChildHeight(int myRequestedChildHeight) {
		if(this.myRequestedChildHeight!=myRequestedChildHeight){
			this.myRequestedChildHeight = myRequestedChildHeight;
			// Only a real change redraws the item views, so repeated calls with the same value do
			// nothing.
			invalidateViews();
		}
	}
}
