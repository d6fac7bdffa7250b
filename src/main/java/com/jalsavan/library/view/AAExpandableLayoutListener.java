package com.jalsavan.library.view;

/**
 * Callbacks of an AAExpandableLayout while it opens or closes.
 */
public interface AAExpandableLayoutListener {
	void onAnimationStart();

	void onAnimationEnd();

	/**
	 * Before the layout starts to open.
	 */
	void onPreOpen();

	/**
	 * Before the layout starts to close.
	 */
	void onPreClose();

	void onOpened();

	void onClosed();
}
