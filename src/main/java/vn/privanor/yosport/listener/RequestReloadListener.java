package vn.privanor.yosport.listener;

/**
 * Listener to request to reload data for fragment or activity.
 */
public interface RequestReloadListener
{

  /**
   * This method used to reload data in this activity
   */
  void onRequestReload();
}
