/*
 * Defines the contract for a layout that expands and collapses: callers configure duration,
 * interpolator and listener, then change state with setExpanded, toggle, expand or collapse;
 * defaults and orientation codes are constants.
 */
package com.jalsavan.library.view;

import android.animation.TimeInterpolator;
import android.support.annotation.NonNull;

/**
 * Interface for ExpandableLayout implementations
 */
public interface AAExpandableLayout {
	static final int DEFAULT_DURATION = 300;
	static final boolean DEFAULT_EXPANDED = false;
	static final int HORIZONTAL = 0;
	static final int VERTICAL = 1;

	void setDuration(int duration);

	void setExpanded(boolean expanded);

	void toggle();

	void expand();

	void collapse();

	void setInterpolator(@NonNull TimeInterpolator interpolator);

	void setListener(@NonNull AAExpandableLayoutListener listener);

	@Deprecated
	void setDefaultVisibility(boolean expanded);

}
