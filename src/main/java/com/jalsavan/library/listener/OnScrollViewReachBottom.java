/*
 * Single no-argument callback, onReachBottom, for an implementer to handle.
 */
package com.jalsavan.library.listener;

public interface OnScrollViewReachBottom {
    void onReachBottom();
}
