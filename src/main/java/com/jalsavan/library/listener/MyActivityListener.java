package com.jalsavan.library.listener;

/**
 * hooks for entering and leaving fullscreen
 */
public interface MyActivityListener {
    /**
     * Called to switch into fullscreen; exitFullscreen switches back.
     */
    public void enterFullscreen();
    public void exitFullscreen();
}
