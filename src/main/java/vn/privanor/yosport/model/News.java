package vn.privanor.yosport.model;

import java.io.Serializable;
import java.sql.Timestamp;

/**
 * A news item. content is HTML; type is the news category used by the list headers.
 */
public class News implements Serializable
{

  private static final long serialVersionUID = 1L;

  private Long id;

  private int type;

  private String title;

  private String description;

  private String content;

  private String thumbnail;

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

  public String getDescription()
  {
    return description;
  }

  public String getContent()
  {
    return content;
  }

  public String getThumbnail()
  {
    return thumbnail;
  }

  public Timestamp getCreatedTime()
  {
    return createdTime;
  }
}
