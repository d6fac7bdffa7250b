package com.jalsavan.library.listener;

/**
 * wait for the call back of Layout's measure phase
 */
public interface MeasuredListener {
    /**
     * Gets the width and height produced by the finished measure pass.
     */
    public void onMeasureFinished(int width,int height);
}
