package com.jalsavan.library.listener;

/**
 * indicating tag symbol
 */
public interface Tagable {
    /**
     * return the custom tag
     */
    public String getTag();
}
