package vn.privanor.yosport.model;

import java.io.Serializable;
import java.sql.Timestamp;

/**
 * An account of a customer. Account type 0 is the cash account; status 1 is active, 0 inactive.
 */
public class CustomerAccount implements Serializable
{

  private static final long serialVersionUID = 1L;

  private int accountType;

  private int status;

  private Timestamp openDate;

  /**
   * Null when the account never expires.
   */
  private Timestamp expiredDate;

  public int getAccountType()
  {
    return accountType;
  }

  public int getStatus()
  {
    return status;
  }

  public Timestamp getOpenDate()
  {
    return openDate;
  }

  public Timestamp getExpiredDate()
  {
    return expiredDate;
  }
}
