package vn.privanor.yosport.model;

import java.io.Serializable;

/**
 * Answer of oauth/check_token; an empty error means the stored token is still valid.
 */
public class CheckToken implements Serializable
{

  private static final long serialVersionUID = 1L;

  private String error;

  public String getError()
  {
    return error;
  }
}
