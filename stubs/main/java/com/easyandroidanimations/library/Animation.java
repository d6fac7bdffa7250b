/*
 * Stand-in (stubs/): the easyandroidanimations library is not served by any Maven repository.
 * Only the members the app calls are kept.
 */
package com.easyandroidanimations.library;

import android.view.View;

/**
 * An animation of one view, started with animate().
 */
public abstract class Animation {

    protected View view;

    public abstract void animate();
}
