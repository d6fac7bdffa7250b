package vn.privanor.yosport.model;

import java.io.Serializable;
import java.sql.Timestamp;

import vn.privanor.yosport.util.Utils;

/**
 * A season of a league, listed in the standings filter.
 */
public class Season implements Serializable
{

  private static final long serialVersionUID = 1L;

  private Long id;

  private Timestamp startTime;

  private Timestamp endTime;

  public Long getId()
  {
    return id;
  }

  public Timestamp getStartTime()
  {
    return startTime;
  }

  public Timestamp getEndTime()
  {
    return endTime;
  }

  /**
   * The filter spinner shows this text, e.g. "2015 - 2016".
   */
  @Override
  public String toString()
  {
    return Utils.formatSeasonTime( this );
  }
}
