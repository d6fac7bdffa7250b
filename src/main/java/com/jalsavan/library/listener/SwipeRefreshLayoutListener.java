/*
 * Contract for holding a SwipeRefreshLayout, with accessors and a method setting its refreshing
 * state.
 */
package com.jalsavan.library.listener;

import android.support.v4.widget.SwipeRefreshLayout;

public interface SwipeRefreshLayoutListener {
    SwipeRefreshLayout getSwipeRefreshLayout();
    void setSwipeRefreshLayout(SwipeRefreshLayout swipeRefreshLayout);
    void setRefreshing(boolean refreshing);

}
