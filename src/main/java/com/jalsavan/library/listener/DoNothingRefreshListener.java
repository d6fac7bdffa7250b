/*
 * Answers a swipe-to-refresh gesture by doing no reload work, only turning off the layout's
 * refreshing indicator 500 ms later when it is showing.
 */
package com.jalsavan.library.listener;

import android.support.v4.widget.SwipeRefreshLayout;

/**
 * Do literal nothing,
 * except for set refreshing=false
 */
public class DoNothingRefreshListener implements SwipeRefreshLayout.OnRefreshListener {
    private SwipeRefreshLayout swipeRefreshLayout;

    public DoNothingRefreshListener(SwipeRefreshLayout swipeRefreshLayout) {
        this.swipeRefreshLayout = swipeRefreshLayout;
    }

    @Override
    public void onRefresh() {
        // The reset is posted to the layout with a 500 ms delay; if the layout is not refreshing
        // at that moment, nothing is scheduled at all.
        if(swipeRefreshLayout.isRefreshing())swipeRefreshLayout.postDelayed(new Runnable() {
            @Override
            public void run() {
                swipeRefreshLayout.setRefreshing(false);
            }
        },500);
    }
}
