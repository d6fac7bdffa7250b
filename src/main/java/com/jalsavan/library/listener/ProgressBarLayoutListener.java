/*
 * Contract for an object that holds a ProgressBar and a content view, with getters and setters for
 * both and a setRefreshing toggle.
 */
package com.jalsavan.library.listener;

import android.view.View;
import android.widget.ProgressBar;

/**
 * symbol for progress bar layout
 */
public interface ProgressBarLayoutListener {
    public ProgressBar getProgressBar();
    public View getContentView();
    public void setContentView(View contentView);
    public void setProgressBar(ProgressBar progressBar);
    public void setRefreshing(boolean refreshing);
}
