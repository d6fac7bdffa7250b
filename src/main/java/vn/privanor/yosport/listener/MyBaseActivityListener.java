package vn.privanor.yosport.listener;

import vn.privanor.yosport.app.BaseApplication;
import vn.privanor.yosport.util.DataPersistentHelper;
import vn.privanor.yosport.util.GoogleAnalyticsHelper;

/**
 * Lets activity-scoped code share the persistence, application and analytics helpers without
 * recasting the application. The getters hand back whatever the matching setter stored last.
 */
public interface MyBaseActivityListener
{

  /**
   * Accesses the DataPersistentHelper using this method
   * @return
   */
  DataPersistentHelper getDataPersistentHelper();


  /**
   * Accesses the BaseApplication using this method
   * @return
   */
  BaseApplication getBaseApplication();

  /**
   * Set the DataPersistentHelper used by the activity scope
   * @param pHelper
   */
  void setDataPersistentHelper( DataPersistentHelper pHelper );

  /**
   * Sets the base Application object so that this class can use without
   * needing to recast the application
   * @param pApplication
   */
  void setBaseApplication( BaseApplication pApplication );

  /**
   * Accesses the GoogleAnalyticsHelper using this method
   * @return
   */
  GoogleAnalyticsHelper getGaHelper();

  /**
   * Sets the GoogleAnalyticsHelper using when this class needs it
   */
  void setGaHelper( GoogleAnalyticsHelper ga );
}
