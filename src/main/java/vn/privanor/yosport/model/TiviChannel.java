package vn.privanor.yosport.model;

import java.io.Serializable;

/**
 * A TV channel of the TV tab.
 */
public class TiviChannel implements Serializable
{

  private static final long serialVersionUID = 1L;

  private Long id;

  private String fullName;

  private String description;

  private String logoNormal;

  /**
   * Stream address played by the detail screen.
   */
  private String link;

  public Long getId()
  {
    return id;
  }

  public String getFullName()
  {
    return fullName;
  }

  public String getDescription()
  {
    return description;
  }

  public String getLogoNormal()
  {
    return logoNormal;
  }

  public String getLink()
  {
    return link;
  }
}
