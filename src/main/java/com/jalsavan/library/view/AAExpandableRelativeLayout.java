/*
 * Animates its own height between zero and the children's full height. expand and collapse start a
 * ValueAnimator whose steps store currentSize and request layout, and onMeasure reports that size
 * in place of the measured one. The expanded and animating flags choose which height onMeasure
 * reports, and a listener hears each start and end.
 */
package com.jalsavan.library.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.TimeInterpolator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.support.annotation.NonNull;
import android.util.AttributeSet;
import android.view.animation.LinearInterpolator;
import android.widget.RelativeLayout;

/**
 * RelativeLayout that opens and closes by animating its height between 0 and the height it
 * measures to (VERTICAL). Starts closed (DEFAULT_EXPANDED).
 */
public class AAExpandableRelativeLayout extends RelativeLayout implements AAExpandableLayout {
	private int duration = DEFAULT_DURATION;
	private TimeInterpolator interpolator = new LinearInterpolator();
	private AAExpandableLayoutListener listener;

	/**
	 * expanded changes only when an animation ends or through setExpanded; while animating is set,
	 * expand and collapse do nothing.
	 */
	private boolean expanded = DEFAULT_EXPANDED;
	private boolean animating = false;
	/**
	 * Size shown while animating.
	 */
	private int currentSize;
	/**
	 * Full size, as last measured while not animating.
	 */
	private int layoutSize;

	public AAExpandableRelativeLayout(Context context) {
		super(context);
	}

	public AAExpandableRelativeLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public AAExpandableRelativeLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		int fullSize = getMeasuredHeight();
		// layoutSize stays fixed while an animation runs, so its end value does not move partway
		// through.
		if (!animating) {
			layoutSize = fullSize;
		}
		// Example: with fullSize 300 and an opening animation at currentSize 120, the view reports
		// 120. When idle it reports 0 collapsed and 300 expanded.
		int size = animating ? currentSize : (expanded ? fullSize : 0);
		setMeasuredDimension(getMeasuredWidth(), size);
	}

	@Override
	public void setDuration(int duration) {
		this.duration = duration;
	}

	/**
	 * Opens or closes at once, without animation or callbacks.
	 */
	@Override
	public void setExpanded(boolean expanded) {
		this.expanded = expanded;
		requestLayout();
	}

	public boolean isExpanded() {
		return expanded;
	}

	@Override
	public void toggle() {
		if (expanded) {
			collapse();
		} else {
			expand();
		}
	}

	@Override
	public void expand() {
		if (animating || expanded) {
			return;
		}
		// Opens from 0 to the last idle full height. Before any measure has run, layoutSize is 0,
		// so the animation runs from 0 to 0.
		animate(0, layoutSize, true);
	}

	@Override
	public void collapse() {
		if (animating || !expanded) {
			return;
		}
		animate(layoutSize, 0, false);
	}

	private void animate(int from, int to, final boolean opening) {
		ValueAnimator animator = ValueAnimator.ofInt(from, to);
		animator.setDuration(duration);
		animator.setInterpolator(interpolator);
		animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				currentSize = (Integer) animation.getAnimatedValue();
				requestLayout();
			}
		});
		animator.addListener(new AnimatorListenerAdapter() {
			@Override
			public void onAnimationStart(Animator animation) {
				if (listener != null) {
					listener.onAnimationStart();
					// onAnimationStart always comes first, then onPreOpen or onPreClose.
					if (opening) {
						listener.onPreOpen();
					} else {
						listener.onPreClose();
					}
				}
			}

			@Override
			public void onAnimationEnd(Animator animation) {
				// animating is cleared before requestLayout, so this layout pass reports the final
				// 0 or full height and not the last animated one. Both flags are set before the
				// listener hears onOpened or onClosed.
				animating = false;
				expanded = opening;
				requestLayout();
				if (listener != null) {
					listener.onAnimationEnd();
					if (opening) {
						listener.onOpened();
					} else {
						listener.onClosed();
					}
				}
			}
		});
		// currentSize is set before start, so a layout before the first update uses the starting
		// height.
		currentSize = from;
		animating = true;
		animator.start();
	}

	@Override
	public void setInterpolator(@NonNull TimeInterpolator interpolator) {
		this.interpolator = interpolator;
	}

	@Override
	public void setListener(@NonNull AAExpandableLayoutListener listener) {
		this.listener = listener;
	}

	/**
	 * Same as setExpanded.
	 */
	@Deprecated
	@Override
	public void setDefaultVisibility(boolean expanded) {
		setExpanded(expanded);
	}
}
