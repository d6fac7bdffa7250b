/*
 * Exposes one permission-name string constant through a nested static permission class.
 */
package vn.privanor.yosport.mobi;

public final class Manifest
{

  public static final class permission
  {

    public static final java.lang.String C2D_MESSAGE =
      "vn.privanor.yosport.mobi.permission.C2D_MESSAGE";
  }
}
