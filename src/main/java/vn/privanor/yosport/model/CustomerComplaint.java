package vn.privanor.yosport.model;

import java.io.Serializable;

/**
 * The complaint stored by devices/complaint. Callers only look at the answer's status, so no field
 * is read here.
 */
public class CustomerComplaint implements Serializable
{

  private static final long serialVersionUID = 1L;
}
