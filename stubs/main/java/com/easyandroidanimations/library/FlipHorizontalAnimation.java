/*
 * Stand-in (stubs/): the easyandroidanimations library is not served by any Maven repository.
 * A small working flip with only the members the app calls.
 */
package com.easyandroidanimations.library;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.view.View;

/**
 * Turns the view once around its vertical axis, then tells the listener.
 */
public class FlipHorizontalAnimation extends Animation {

    private long duration = 500;

    private AnimationListener listener;

    public FlipHorizontalAnimation(View view) {
        this.view = view;
    }

    public FlipHorizontalAnimation setDuration(long duration) {
        this.duration = duration;
        return this;
    }

    public FlipHorizontalAnimation setListener(AnimationListener listener) {
        this.listener = listener;
        return this;
    }

    @Override
    public void animate() {
        ObjectAnimator flip = ObjectAnimator.ofFloat(view, View.ROTATION_Y, 0f, 360f);
        flip.setDuration(duration);
        flip.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                view.setRotationY(0f);
                if (listener != null) {
                    listener.onAnimationEnd(FlipHorizontalAnimation.this);
                }
            }
        });
        flip.start();
    }
}
