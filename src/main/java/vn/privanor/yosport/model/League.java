/*
 * Holds a league's id, display name and logo address. The class offers only getters and sets
 * nothing itself.
 */
package vn.privanor.yosport.model;

import java.io.Serializable;

/**
 * A league of the drawer's league list.
 */
public class League implements Serializable
{

  private static final long serialVersionUID = 1L;

  private Long id;

  private String name;

  private String logo;

  public Long getId()
  {
    return id;
  }

  public String getName()
  {
    return name;
  }

  public String getLogo()
  {
    return logo;
  }
}
