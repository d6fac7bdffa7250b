package com.jalsavan.library.view;

import android.content.res.TypedArray;

/**
 * Base View helper class
 */
public abstract class AbstractViewHelper {
    /**
     * Initialize helper
     * @param typedArray styleable attributes
     */
    public abstract void init(TypedArray typedArray);
}
