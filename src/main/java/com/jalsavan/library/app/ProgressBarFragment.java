/*
 * Switches between a progress bar and a content view held in two fields, showing one and hiding
 * the other. Both views must be handed in through setProgressBar and setContentView before
 * setRefreshing has any effect. onViewCreated starts in the not-refreshing state.
 */
package com.jalsavan.library.app;

import android.os.Bundle;
import android.view.View;
import android.widget.ProgressBar;

import com.jalsavan.library.listener.ProgressBarLayoutListener;

/**
 * <pre>
 * Support ProgressBar Fragment if there exists only ProgressBar and ContentView
 * </pre>
 */
public class ProgressBarFragment extends BackPressedFragment implements ProgressBarLayoutListener {
    // ProgressBar
    protected ProgressBar progressBar;

    // Content View
    protected View contentView;

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Shows content and hides the bar, but only if both fields were set before this runs, for
        // example by a subclass before calling super.
        setRefreshing(false);
    }

    //---------------------------------------------------------------------------------------------
    // ProgressBar Layout Methods
    //---------------------------------------------------------------------------------------------
    @Override
    public ProgressBar getProgressBar() {
        return progressBar;
    }

    @Override
    public void setProgressBar(ProgressBar progressBar) {
        this.progressBar = progressBar;
    }

    @Override
    public void setRefreshing(boolean refreshing) {
        // If either view is missing, nothing changes, so neither view is left half-switched.
        if (progressBar != null && contentView != null) {
            // GONE rather than INVISIBLE, so the hidden view takes no layout space.
            progressBar.setVisibility(refreshing ? View.VISIBLE : View.GONE);
            contentView.setVisibility(refreshing ? View.GONE : View.VISIBLE);
        }
    }

    //---------------------------------------------------------------------------------------------
    // Content View
    //---------------------------------------------------------------------------------------------
    @Override
    public View getContentView() {
        return contentView;
    }

    @Override
    public void setContentView(View contentView) {
        this.contentView = contentView;
    }
}
