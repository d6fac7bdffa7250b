package vn.privanor.yosport.model;

import java.io.Serializable;

/**
 * OAuth token answer of the login, register, payment and token endpoints. Field names are the JSON
 * keys. An empty error means success; expires_in is in seconds.
 */
public class AuthToken implements Serializable
{

  private static final long serialVersionUID = 1L;

  private String access_token;

  private long expires_in;

  private String error;

  private String error_description;

  public String getAccess_token()
  {
    return access_token;
  }

  public long getExpires_in()
  {
    return expires_in;
  }

  public String getError()
  {
    return error;
  }

  public String getError_description()
  {
    return error_description;
  }
}
