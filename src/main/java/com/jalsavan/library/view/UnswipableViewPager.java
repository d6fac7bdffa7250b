/*
 * ViewPager whose paging can be switched off and that lets one chosen view keep its touches. Both
 * onInterceptTouchEvent and onTouchEvent return false when swiping is off or when the touch lands
 * inside the excluded view, so the pager never starts a drag there; otherwise the normal ViewPager
 * handling runs. The hit test maps the excluded view's hit rect into pager-relative coordinates
 * through the two views' screen positions.
 */
package com.jalsavan.library.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Rect;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.widget.Scroller;

import com.jalsavan.library.R;

import java.lang.reflect.Field;
import java.util.LinkedList;

public class UnswipableViewPager extends ViewPager {
	
	private boolean swipable;
	private View excludingSwipeView;
	
	protected LinkedList<View> listSwipableView;

	public UnswipableViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Default that the swipable attribute falls back to when it is absent.
		swipable = true;
		listSwipableView = new LinkedList<View>();
		init(context, attrs);
	}

	private void init(Context context, AttributeSet attrs){
		TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.customView, 0, 0);
		swipable = array.getBoolean(R.styleable.customView_swipable, swipable);
		array.recycle();
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent event) {
		if (swipable){
			//customize swipeable to exclude excludingSwipeView
			//code here works on matching screen, not on layout we specified
			if (this.excludingSwipeView != null && isExcludingSwipeViewTouchedInside((int) event.getX(), (int) event.getY())){
				return false;
			}
			else {
				return super.onInterceptTouchEvent(event);
			}
		}
		else{
			return false;
		}
	}

	@SuppressLint("ClickableViewAccessibility") @Override
	public boolean onTouchEvent(MotionEvent event) {
		if (swipable){
			//customize swipeable to exclude excludingSwipeView
			//code here works on matching screen, not on layout we specified
			if (this.excludingSwipeView != null && isExcludingSwipeViewTouchedInside((int) event.getX(), (int) event.getY())){
				return false;
			}
			else {
				return super.onTouchEvent(event);
			}
		}
		else
			return false;
	}

	public class OneSecScroller extends Scroller {
	    public OneSecScroller(Context context) {
            super(context, new DecelerateInterpolator());
        }
		
        @Override
		public void startScroll(int startX, int startY, int dx, int dy, int duration) {
			// The requested duration is dropped; every page scroll lasts 500 ms.
			super.startScroll(startX, startY, dx, dy, 500);
		}
	}
	
	private void setMyScroller(){
		try {
		    // Swaps ViewPager's mScroller field by reflection; on any failure the stack trace is
		    // printed and the default scroller stays.
		    Field scroller = ViewPager.class.getDeclaredField("mScroller");
		    scroller.setAccessible(true);
		    scroller.set(this, new OneSecScroller(getContext()));
		} catch (Exception e) {
		    e.printStackTrace();
		}
	}
	
	// getter&setter
	public boolean isSwipable() {
		return swipable;
	}

	public void setSwipable(boolean swipable) {
		this.swipable = swipable;
	}
	
	public void setExcludingSwipeView(View v){
		excludingSwipeView = v;
	}

	public boolean isExcludingSwipeViewTouchedInside(int x, int y){
		Rect bounds = new Rect();
		excludingSwipeView.getHitRect(bounds);
		int[] fv = new int[2];
		int[] pv = new int[2];
		excludingSwipeView.getLocationOnScreen(fv);
		getLocationOnScreen(pv);
		// Moves the rect to the excluded view's screen position minus the pager's: a view at (100,
		// 500) on screen in a pager at (0, 200) lands at (100, 300), matching the pager-relative
		// event coordinates.
		bounds.offsetTo(fv[0] - pv[0], fv[1] - pv[1]);
		return bounds.contains(x, y);
	}
}
