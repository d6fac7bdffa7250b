package com.jalsavan.library.view;

import android.widget.AbsListView;

/**
 * The indicator is itself a scroll listener. setOnScrollListener takes a separate listener for
 * scroll events.
 */
public interface ListViewIndicator extends AbsListView.OnScrollListener {
	   /**
     * Notify changes have occurred in the ListView
     */
    public void notifyDataSetChanged();
    /**
     * Set the current visible item in the ListView
     * @param item is the number of the current visible item
     */
    public void setCurrentItem(int item);
   /**
    * Ties a HorizontalListView to the indicator.
    * @param HorizontalList
    */
	public void setHorizontalListView(HorizontalListView HorizontalList);
	/**
	 * Ties a HorizontalListView to the indicator.
	 * @param HorizontalListView
	 * @param mElements is the number of visible items
	 */
	public void setHorizontalListView(HorizontalListView HorizontalListView, int mElements);
	
	 /**
     * Set the listener that receives scroll events.
     */
    public void setOnScrollListener(AbsListView.OnScrollListener listener);
}
