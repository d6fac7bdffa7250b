package vn.privanor.yosport.model;

import java.io.Serializable;

/**
 * Transaction id handed out before an in-app purchase; it becomes the purchase's developer payload.
 */
public class ViettelIapTransactionId implements Serializable
{

  private static final long serialVersionUID = 1L;

  private String trans_id;

  public String getTrans_id()
  {
    return trans_id;
  }
}
