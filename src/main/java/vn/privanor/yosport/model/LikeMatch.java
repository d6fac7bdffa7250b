/*
 * Plain holder for a like or unlike on a match, keyed by matchId and msisdn, with an integer like
 * flag and a creation timestamp. Its nested Action enum turns the flag into LIKE, UN_LIKE or
 * UNKNOW by its sign alone. Nothing is validated; every field is set through its setter.
 */
package vn.privanor.yosport.model;

import android.support.annotation.NonNull;

import java.sql.Timestamp;

public class LikeMatch
{

  /**
   * Strings equal to the msisdn and createdTime field names, for callers that refer to these
   * properties by name.
   */
  public static final String PRO_AUTHOR = "msisdn";

  public static final String PRO_CREATED_TIME = "createdTime";

  public enum Action
  {

    UNKNOW( 0 ), LIKE( 1 ), UN_LIKE( -1 );

    private final int value;

    Action( int value )
    {
      this.value = value;
    }

    public int value()
    {
      return this.value;
    }

    /**
     * Round-trips with value(): valueOf(LIKE.value()) is LIKE, and valueOf(-1) is UN_LIKE; any
     * magnitude works, so valueOf(-7) is also UN_LIKE.
     */
    @NonNull
    public static Action valueOf( int like )
    {
      return like > 0 ? LIKE : like < 0 ? UN_LIKE : UNKNOW;
    }
  }

  private Long id;

  private Long matchId;

  private String msisdn;

  /**
   * Stays 0 until set, which valueOf maps to UNKNOW.
   */
  private int like;

  private Timestamp createdTime;

  public Long getId()
  {
    return id;
  }

  public void setId( Long id )
  {
    this.id = id;
  }

  public Long getMatchId()
  {
    return matchId;
  }

  public void setMatchId( Long matchId )
  {
    this.matchId = matchId;
  }

  public String getMsisdn()
  {
    return msisdn;
  }

  public void setMsisdn( String msisdn )
  {
    this.msisdn = msisdn;
  }

  public int getLike()
  {
    return like;
  }

  public void setLike( int like )
  {
    this.like = like;
  }

  public Timestamp getCreatedTime()
  {
    return createdTime;
  }

  public void setCreatedTime( Timestamp createdTime )
  {
    this.createdTime = createdTime;
  }

  @Override
  @NonNull
  public String toString()
  {
    return "LikeMatch [id=" + id + ", matchId=" + matchId + ", msisdn=" + msisdn + ", like=" + this.like + ", createdTime="
      + createdTime + "]";
  }
}
