package com.jalsavan.library.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.AdapterView;
import android.widget.ListAdapter;

/**
 * A horizontal AdapterView, named by ListViewIndicator as a parameter type only; nothing in the
 * project lays one out.
 */
public abstract class HorizontalListView extends AdapterView<ListAdapter> {
	public HorizontalListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
