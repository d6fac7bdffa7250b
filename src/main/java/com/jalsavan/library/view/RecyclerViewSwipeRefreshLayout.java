package com.jalsavan.library.view;

import android.content.Context;
import android.os.Build;
import android.support.v4.view.ViewCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.View;

/**
 * Decides whether a pull may start a refresh from the RecyclerView given by setRecyclerView, not
 * from the layout's own child.
 */
public class RecyclerViewSwipeRefreshLayout extends SwipeRefreshLayout {
	protected RecyclerView recyclerView;

	public RecyclerViewSwipeRefreshLayout(Context context, AttributeSet attrs, int defStyle) {
		// defStyle is not passed on.
		super(context, attrs);
	}

	public RecyclerViewSwipeRefreshLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	private static final String TAG = RecyclerViewSwipeRefreshLayout.class.getSimpleName();

	@Override
	public boolean canChildScrollUp() {
		// With no list, or one that is not visible, it reports that nothing can scroll up, so the
		// pull gesture is always allowed.
		if (getRecyclerView() == null || getRecyclerView().getVisibility() != View.VISIBLE) {
			return false;
		}
		return canListViewScrollUp(getRecyclerView());
	}

	/**
	 * This will check to see if the {@link RecyclerView} can scroll up
	 * 
	 * @param mRecyclerView
	 *            the {@link RecyclerView} to check
	 * @return true if the list can scroll up
	 */
	private boolean canListViewScrollUp(RecyclerView mRecyclerView) {
		// A negative direction asks about scrolling up.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
			// For ICS and above we can call canScrollVertically() to determine
			// this
			return ViewCompat.canScrollVertically(mRecyclerView, -1);
		} else {
			// Pre-ICS we need to manually check the first item is in view, and
			// if the top of the first view is positioned below the top of the
			// RecyclerView
			boolean canScrollUp = false;
			RecyclerView.LayoutManager layoutManager = mRecyclerView.getLayoutManager();

			// true when the first visible position is past the first item
			boolean hasFirstItem = false;
			// With any other layout manager, hasFirstItem stays false and only the first child's
			// top is checked.
			if (layoutManager instanceof LinearLayoutManager) {
				hasFirstItem = ((LinearLayoutManager) layoutManager).findFirstVisibleItemPosition() > 0;
			} else if (layoutManager instanceof GridLayoutManager) {
				hasFirstItem = ((GridLayoutManager) layoutManager).findFirstVisibleItemPosition() > 0;
			}

			if (mRecyclerView.getChildCount() <= 0) {
				// No children, nothing to scroll
				canScrollUp = false;
			} else if (!hasFirstItem) {
				// Get the first child
				View firstChild = mRecyclerView.getChildAt(0);
				// Get the top of the first child
				int firstItemTop = firstChild.getTop();
				// Compared with the top padding, so a list resting at its padding counts as at the
				// top.
				if (firstItemTop >= mRecyclerView.getPaddingTop()) {
					// We're at the top!
					canScrollUp = false;
				} else {
					// There is a first item, but it's not at the top
					canScrollUp = true;
				}
			} else {
				// The first child is not at the first position, so there is content above
				canScrollUp = true;
			}
			return canScrollUp;
		}
	}

	public RecyclerView getRecyclerView() {
		return recyclerView;
	}

	public void setRecyclerView(RecyclerView recyclerView) {
		this.recyclerView = recyclerView;
	}

}
