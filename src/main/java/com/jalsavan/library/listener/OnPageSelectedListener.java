/*
 * Single callback told whether a page is now selected or not.
 */
package com.jalsavan.library.listener;

public interface OnPageSelectedListener {

    void onPageSelected(boolean isSelected);
}
