package vn.privanor.yosport.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;

import com.github.ksoichiro.android.observablescrollview.ObservableScrollViewCallbacks;
import com.github.ksoichiro.android.observablescrollview.ScrollState;

import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

/**
 * StickyListHeadersListView that reports its scrolling to ObservableScrollViewCallbacks, like
 * ObservableListView: UP while the content moves up, DOWN while it moves down. The scroll offset is
 * estimated from the first visible row's height.
 */
public class ObservableStickyListHeadersListView extends StickyListHeadersListView {
    private ObservableScrollViewCallbacks callbacks;
    private int scrollY;
    private boolean firstScroll;
    private boolean dragging;
    private ScrollState scrollState;

    public ObservableStickyListHeadersListView(Context context) {
        super(context);
        init();
    }

    public ObservableStickyListHeadersListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public ObservableStickyListHeadersListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int state) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                if (callbacks == null || view.getChildCount() == 0) {
                    return;
                }
                View first = view.getChildAt(0);
                int y = firstVisibleItem * first.getHeight() - first.getTop();
                if (y == scrollY) {
                    return;
                }
                scrollState = y > scrollY ? ScrollState.UP : ScrollState.DOWN;
                scrollY = y;
                callbacks.onScrollChanged(scrollY, firstScroll, dragging);
                firstScroll = false;
            }
        });
    }

    public void setScrollViewCallbacks(ObservableScrollViewCallbacks listener) {
        callbacks = listener;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (callbacks != null) {
            switch (ev.getActionMasked()) {
                case MotionEvent.ACTION_DOWN:
                    firstScroll = true;
                    dragging = true;
                    scrollState = ScrollState.STOP;
                    callbacks.onDownMotionEvent();
                    break;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    firstScroll = false;
                    dragging = false;
                    callbacks.onUpOrCancelMotionEvent(scrollState);
                    break;
            }
        }
        return super.dispatchTouchEvent(ev);
    }
}
