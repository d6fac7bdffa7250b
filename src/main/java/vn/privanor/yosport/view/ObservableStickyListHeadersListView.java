package vn.privanor.yosport.view;

import android.content.Context;
import android.util.AttributeSet;

import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

/**
 * The StickyListHeadersListView of the match, fixture and point lists; their screens follow its
 * scrolling through the view tree (OnScrollChangedListener) or a scroll listener of their own.
 */
public class ObservableStickyListHeadersListView extends StickyListHeadersListView {
    public ObservableStickyListHeadersListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
