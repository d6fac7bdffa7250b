/*
 * Fragment form of the swipe-refresh helper: stores a SwipeRefreshLayout, posts spinner shows at
 * once and delays hides by mHideDelay. mHideDelay starts at 1000 and is replaced in onCreate by
 * the swipe_refresh_hide_delay resource. The 1000 default is used only if setRefreshing(false)
 * runs before onCreate. mHideRunnable lets a show remove the hide still waiting. onStop clears the
 * spinner without queueing.
 */
package com.jalsavan.library.app;

import android.content.res.Resources;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;

import com.jalsavan.library.R;
import com.jalsavan.library.listener.DoNothingRefreshListener;
import com.jalsavan.library.listener.SwipeRefreshLayoutListener;

/**
 * <pre>
 * SwipeRefresh Fragment that offers functionalities to support SwipeRefreshLayout
 * </pre>
 */
public class SwipeRefreshFragment extends BackPressedFragment implements SwipeRefreshLayoutListener {
    // SwipeRefreshLayout
    protected SwipeRefreshLayout swipeRefreshLayout;

    // Swipe Refresh Hide Delay
    private int mHideDelay = 1000;

    // Pending delayed hide, removed when a new show is requested
    private Runnable mHideRunnable;

    /**
     * The hide delay is loaded here, so it is known before the view and layout are usually set.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Resources res = getResources();
        // Replaces the 1000 default; any hide queued after this uses the resource value.
        mHideDelay = res.getInteger(R.integer.swipe_refresh_hide_delay);
    }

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
            // Installed only for a non-null layout; setting null leaves just the field cleared.
            this.swipeRefreshLayout.setOnRefreshListener(new DoNothingRefreshListener(this.swipeRefreshLayout));
        }
    }

    @Override
    public void setRefreshing(boolean refreshing) {
        if (swipeRefreshLayout != null) {
            if (refreshing) {
                // Removes the stored pending hide. Example: hide at t=0 with mHideDelay 1000, then
                // show at t=400; that hide never fires.
                swipeRefreshLayout.removeCallbacks(mHideRunnable);
                // Posted to the layout's queue so it runs after earlier posted changes, on the UI
                // thread.
                swipeRefreshLayout.post(new Runnable() {
                    @Override
                    public void run() {
                        swipeRefreshLayout.setRefreshing(refreshing);
                    }
                });
            } else {
                // Hiding waits mHideDelay milliseconds so a quick load does not flash the spinner.
                // A show requested within that delay removes the pending hide.
                mHideRunnable = new Runnable() {
                    @Override
                    public void run() {
                        swipeRefreshLayout.setRefreshing(refreshing);
                    }
                };
                // The hide runs mHideDelay milliseconds later unless a show removes mHideRunnable
                // first.
                swipeRefreshLayout.postDelayed(mHideRunnable, mHideDelay);
            }
        }
    }

    //---------------------------------------------------------------------------------------------
    @Override
    public void onStop() {
        // Calls super first, then forces the spinner off directly rather than through a posted
        // runnable.
        super.onStop();
        if (swipeRefreshLayout != null) {
            // Stop Refreshing
            swipeRefreshLayout.setRefreshing(false);
        }
    }

}
