/*
 * Loads five view animations from animation resources once, in the constructor, and exposes each
 * through a getter and a setter. Callers get the same Animation instances for as long as they hold
 * this helper, and a setter replaces one for every later getter call.
 */
package com.jalsavan.library.util;

import android.content.Context;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import com.jalsavan.library.R;

/**
 * helper class for loading the common animations
 */
public class AnimationHelper {
    /**
     * Kept only for getContext and setContext; changing it does not reload the animations.
     */
    private Context context;
    private Animation slideInTop;
    private Animation slideOutTop;
    private Animation slideInBottom;
    private Animation slideOutBottom;
    private Animation ballonAndNormal;

    /**
     * All five resources are loaded eagerly, so a missing animation resource fails here rather
     * than on first use.
     */
    public AnimationHelper(Context context) {
        this.context = context;
        this.slideInTop = AnimationUtils.loadAnimation(context, R.anim.slide_in_top);
        this.slideOutTop = AnimationUtils.loadAnimation(context, R.anim.slide_out_top);
        this.slideInBottom = AnimationUtils.loadAnimation(context, R.anim.slide_in_bottom);
        this.slideOutBottom = AnimationUtils.loadAnimation(context, R.anim.slide_out_bottom);
        this.ballonAndNormal = AnimationUtils.loadAnimation(context, R.anim.ballon_and_normal);
    }

    /**
     * Returns the instance loaded in the constructor unless a setter has replaced it.
     */
    public Animation getSlideInTop() {
        return slideInTop;
    }

    /**
     * Setters store whatever they are given, including null, which the matching getter then
     * returns.
     */
    public void setSlideInTop(Animation slideInTop) {
        this.slideInTop = slideInTop;
    }

    public Animation getSlideOutTop() {
        return slideOutTop;
    }

    public void setSlideOutTop(Animation slideOutTop) {
        this.slideOutTop = slideOutTop;
    }

    public Animation getSlideInBottom() {
        return slideInBottom;
    }

    public void setSlideInBottom(Animation slideInBottom) {
        this.slideInBottom = slideInBottom;
    }

    public Animation getSlideOutBottom() {
        return slideOutBottom;
    }

    public void setSlideOutBottom(Animation slideOutBottom) {
        this.slideOutBottom = slideOutBottom;
    }

    public Context getContext() {
        return context;
    }

    public void setContext(Context context) {
        this.context = context;
    }

    public Animation getBallonAndNormal() {
        return ballonAndNormal;
    }

    public void setBallonAndNormal(Animation ballonAndNormal) {
        this.ballonAndNormal = ballonAndNormal;
    }
}
