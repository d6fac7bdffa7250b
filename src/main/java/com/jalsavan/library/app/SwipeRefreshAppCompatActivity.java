/*
 * Keeps a SwipeRefreshLayout and drives its spinner through runnables queued on that layout. Show
 * requests are posted at once; hide requests wait a resource-defined delay. pendingHide holds the
 * one queued hide, so a later show or hide can remove it first. onStop turns the spinner off
 * without queueing.
 */
package com.jalsavan.library.app;

import android.support.v4.widget.SwipeRefreshLayout;

import com.jalsavan.library.R;
import com.jalsavan.library.listener.DoNothingRefreshListener;
import com.jalsavan.library.listener.SwipeRefreshLayoutListener;

/**
 * <pre>
 * SwipeRefresh AppCompatActivity that offers functionalities to support SwipeRefreshLayout
 * </pre>
 */
public class SwipeRefreshAppCompatActivity extends BaseAppCompatActivity implements SwipeRefreshLayoutListener {
    // SwipeRefreshLayout
    protected SwipeRefreshLayout swipeRefreshLayout;
    // Delayed hide still waiting to run, if any
    private Runnable pendingHide;

    //---------------------------------------------------------------------------------------------
    // SwipeRefreshLayout Methods
    //---------------------------------------------------------------------------------------------
    @Override
    public SwipeRefreshLayout getSwipeRefreshLayout() {
        return swipeRefreshLayout;
    }

    @Override
    public void setSwipeRefreshLayout(SwipeRefreshLayout swipeRefreshLayout) {
        this.swipeRefreshLayout = swipeRefreshLayout;

        if (this.swipeRefreshLayout != null) {
            // Installed on each non-null layout; a null argument only clears the field.
            this.swipeRefreshLayout.setOnRefreshListener(new DoNothingRefreshListener(this.swipeRefreshLayout));
        }
    }

    @Override
    public void setRefreshing(boolean refreshing) {
        if (swipeRefreshLayout != null) {
            if (refreshing) {
                // Cancels a hide still waiting. Example: hide at t=0 with delay d, show at t<d;
                // the spinner stays visible.
                swipeRefreshLayout.removeCallbacks(pendingHide);
                // Posting keeps show and hide changes in the layout's queue order rather than
                // running them on the caller's stack.
                swipeRefreshLayout.post(new Runnable() {
                    @Override
                    public void run() {
                        swipeRefreshLayout.setRefreshing(refreshing);
                    }
                });
            } else {
                // Hiding waits R.integer.swipe_refresh_hide_delay milliseconds so a quick load
                // does not flash the spinner. A show requested within that delay cancels the
                // pending hide.
                swipeRefreshLayout.removeCallbacks(pendingHide);
                // The earlier hide was removed just above, so at most one hide is queued at a
                // time.
                pendingHide = new Runnable() {
                    @Override
                    public void run() {
                        swipeRefreshLayout.setRefreshing(refreshing);
                    }
                };
                // Read from resources on every call instead of being cached.
                swipeRefreshLayout.postDelayed(pendingHide, getResources().getInteger(R.integer.swipe_refresh_hide_delay));
            }
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Cleared directly, so the spinner is off once the activity is stopped.
        if (swipeRefreshLayout != null) {
            // Stop Refreshing
            swipeRefreshLayout.setRefreshing(false);
        }
    }
}
