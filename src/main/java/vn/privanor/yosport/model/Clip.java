package vn.privanor.yosport.model;

import java.io.Serializable;
import java.sql.Timestamp;

/**
 * A video clip of the clip lists. Type 1 is shown with its own item icon.
 */
public class Clip implements Serializable
{

  private static final long serialVersionUID = 1L;

  private Long id;

  private int type;

  private String title;

  private String thumbnail;

  /**
   * Stream address played by the detail screen.
   */
  private String link;

  private long likeCount;

  private long viewCount;

  private Timestamp createdTime;

  public Long getId()
  {
    return id;
  }

  public int getType()
  {
    return type;
  }

  public String getTitle()
  {
    return title;
  }

  public String getThumbnail()
  {
    return thumbnail;
  }

  public String getLink()
  {
    return link;
  }

  public long getLikeCount()
  {
    return likeCount;
  }

  public long getViewCount()
  {
    return viewCount;
  }

  public Timestamp getCreatedTime()
  {
    return createdTime;
  }
}
