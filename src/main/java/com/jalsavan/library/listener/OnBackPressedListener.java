package com.jalsavan.library.listener;

/**
 * called when the user click the back button
 */
public interface OnBackPressedListener {
    /**
     * The boolean result tells the caller whether the press was handled.
     */
    public boolean onBackPressed();
}
