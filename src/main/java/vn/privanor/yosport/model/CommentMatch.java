/*
 * Holds one comment on a match: its id, the author text to display, the body and the time it was
 * posted. The class has only getters and nothing in it sets its fields.
 */
package vn.privanor.yosport.model;

import java.io.Serializable;
import java.sql.Timestamp;

/**
 * A comment posted on a match.
 */
public class CommentMatch implements Serializable
{

  private static final long serialVersionUID = 1L;

  private Long id;

  private String authorDisplay;

  private String content;

  private Timestamp createdTime;

  public Long getId()
  {
    return id;
  }

  public String getAuthorDisplay()
  {
    return authorDisplay;
  }

  public String getContent()
  {
    return content;
  }

  public Timestamp getCreatedTime()
  {
    return createdTime;
  }
}
