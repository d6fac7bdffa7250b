package vn.privanor.yosport.app;

import android.support.v4.widget.SwipeRefreshLayout;

import com.jalsavan.library.listener.DoNothingRefreshListener;
import com.jalsavan.library.listener.SwipeRefreshLayoutListener;

import vn.privanor.yosport.R;

public class MySwipeRefreshActionBarActivity extends MyBaseActionBarActivity implements SwipeRefreshLayoutListener{
	protected SwipeRefreshLayout swipeRefreshLayout;
	private Runnable pendingHide;

	@Override
	public SwipeRefreshLayout getSwipeRefreshLayout() {
		return swipeRefreshLayout;
	}

	@Override
	public void setSwipeRefreshLayout(SwipeRefreshLayout swipeRefreshLayout) {
		this.swipeRefreshLayout = swipeRefreshLayout;
		if(this.swipeRefreshLayout != null) {
			// Only a non-null layout gets a listener. Passing null clears the field but leaves the
			// old layout's listener in place.
			this.swipeRefreshLayout.setOnRefreshListener(new DoNothingRefreshListener(this.swipeRefreshLayout));
		}
	}

	@Override
	public void setRefreshing(final boolean refreshing) {
		if(swipeRefreshLayout != null) {
			if(refreshing) {
				// Showing is posted, so it runs on the UI thread after work already queued on the
				// view. A pending delayed hide is dropped first.
				swipeRefreshLayout.removeCallbacks(pendingHide);
				swipeRefreshLayout.post(new Runnable() {
					
					@Override
					public void run() {
						swipeRefreshLayout.setRefreshing(refreshing);
					}
				});
			} else {
				// Hiding the indicator is delayed so it stays visible briefly
				swipeRefreshLayout.removeCallbacks(pendingHide);
				pendingHide = new Runnable() {
					
					@Override
					public void run() {
						swipeRefreshLayout.setRefreshing(refreshing);
					}
				};
				swipeRefreshLayout.postDelayed(pendingHide, getResources().getInteger(R.integer.swipe_refresh_hide_delay));
			}
		}
	}
	
	@Override
	protected void onStop() {
		super.onStop();
		if(swipeRefreshLayout != null) {
			// Hides at once. A delayed hide posted earlier may still run later.
			swipeRefreshLayout.setRefreshing(false);
		}
	}
	
}
