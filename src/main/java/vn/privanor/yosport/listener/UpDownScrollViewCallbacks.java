/*
 * Receives scroll events from the observable scroll view library and toggles a welcome layout on
 * the linked fragment. Only the finger-up or cancel event acts: a DOWN state hides the layout, an
 * UP state shows it. Scroll changes and the initial down touch are ignored. The fragment can be
 * swapped at any time through the setter.
 */
package vn.privanor.yosport.listener;

import com.github.ksoichiro.android.observablescrollview.ObservableScrollViewCallbacks;
import com.github.ksoichiro.android.observablescrollview.ScrollState;

import vn.privanor.yosport.MainAppFragment;

/**
 * Link scroll view to fragment to show/hide some layout
 *
 */
public class UpDownScrollViewCallbacks implements ObservableScrollViewCallbacks
{

  private MainAppFragment mainAppFragment;

  public UpDownScrollViewCallbacks( MainAppFragment pMainAppFragment )
  {
    mainAppFragment = pMainAppFragment;
  }

  /**
   * Intentionally empty: per-pixel scroll changes never change the layout.
   */
  @Override
  public void onScrollChanged( int scrollY, boolean firstScroll, boolean dragging )
  {

  }

  @Override
  public void onDownMotionEvent()
  {

  }

  @Override
  public void onUpOrCancelMotionEvent( ScrollState scrollState )
  {
    // A null fragment silently skips the toggle, so the callback can outlive its fragment.
    if ( mainAppFragment != null )
    {
      // Any state other than DOWN or UP leaves the layout as it is.
      if ( scrollState == ScrollState.DOWN )
      {
        mainAppFragment.hideWelcomeLayout();
      } else if ( scrollState == ScrollState.UP )
      {
        mainAppFragment.showWelcomeLayout();
      }
    }
  }

  public MainAppFragment getMainAppFragment()
  {
    return mainAppFragment;
  }

  public void setMainAppFragment( MainAppFragment pMainAppFragment )
  {
    mainAppFragment = pMainAppFragment;
  }
}
