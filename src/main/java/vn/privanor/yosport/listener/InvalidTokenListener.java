/*
 * Declares three no-argument callbacks, onClose, onRelogin and onChangePassword, for implementers
 * to handle.
 */
package vn.privanor.yosport.listener;

public interface InvalidTokenListener
{

  void onClose();

  void onRelogin();

  void onChangePassword();

}
