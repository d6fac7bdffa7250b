/*
 * Stand-in (stubs/): the easyandroidanimations library is not served by any Maven repository.
 * Only the members the app calls are kept.
 */
package com.easyandroidanimations.library;

/**
 * Told when an animation has run to its end.
 */
public interface AnimationListener {

    void onAnimationEnd(Animation animation);
}
