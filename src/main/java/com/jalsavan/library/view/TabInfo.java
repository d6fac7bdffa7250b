/*
 * Holds a tab's tag and its title and icon resource ids; the class and bundle arguments are
 * accepted but never stored.
 */
package com.jalsavan.library.view;

import android.os.Bundle;

public class TabInfo {
	public String tag;
	public int titleResId, iconResId;

	public TabInfo(String tag, Class<?> clss, Bundle args){
		this.tag = tag;
	}

	public TabInfo(String tag, Class<?> clss, Bundle args, int titleResId, int iconResId){
		this.tag = tag;
		this.titleResId = titleResId;
		this.iconResId = iconResId;
	}
}
