/*
 * Serializable record of one vote for a team in a match, holding the voter's msisdn, an optional
 * deviceToken, verification and points fields, timestamps, and the Match itself. The no-argument
 * constructor leaves every field empty, while the three-argument one fills only the team, match
 * and msisdn. The static strings name sortable or filterable properties, two of them as dotted
 * paths into the nested match. No field is derived from another; all are set independently.
 */
package vn.privanor.yosport.model;

import java.io.Serializable;
import java.sql.Timestamp;

public class MatchVote implements Serializable
{

  public static final String PRO_CREATED_TIME = "createdTime";

  /**
   * The dotted form reaches through the match field, so it names seasonId and leagueId on the
   * Match rather than on this object.
   */
  public static final String PRO_SEASON_ID = "match.seasonId";

  public static final String PRO_LEAGUE_ID = "match.leagueId";

  private Long id;

  private Long teamId;

  private Timestamp createdTime;

  private Timestamp modifiedTime;

  private String deviceToken;

  private String msisdn;

  /**
   * Defaults to false and changes only through setVoteVerified.
   */
  private boolean voteVerified;

  /**
   * Defaults to 0 and is set directly by setPoints, never computed here.
   */
  private int points;

  private Match match;


  public MatchVote()
  {
  }

  /**
   * Leaves id, both timestamps and deviceToken null, voteVerified false and points 0.
   */
  public MatchVote( Long teamId, Match match, String msisdn )
  {
    this.teamId = teamId;
    this.match = match;
    this.msisdn = msisdn;
  }

  public Long getId()
  {
    return id;
  }

  public void setId( Long id )
  {
    this.id = id;
  }

  public Long getTeamId()
  {
    return teamId;
  }

  public void setTeamId( Long teamId )
  {
    this.teamId = teamId;
  }

  public Timestamp getCreatedTime()
  {
    return createdTime;
  }

  public void setCreatedTime( Timestamp time )
  {
    createdTime = time;
  }

  public String getDeviceToken()
  {
    return deviceToken;
  }

  public void setDeviceToken( String deviceToken )
  {
    this.deviceToken = deviceToken;
  }

  public String getMsisdn()
  {
    return msisdn;
  }

  public void setMsisdn( String msisdn )
  {
    this.msisdn = msisdn;
  }

  public Timestamp getModifiedTime()
  {
    return this.modifiedTime;
  }

  public void setModifiedTime( Timestamp modifiedTime )
  {
    this.modifiedTime = modifiedTime;
  }

  public boolean isVoteVerified()
  {
    return this.voteVerified;
  }

  public void setVoteVerified( boolean voteVerified )
  {
    this.voteVerified = voteVerified;
  }

  public int getPoints()
  {
    return points;
  }

  public void setPoints( int points )
  {
    this.points = points;
  }

  public Match getMatch()
  {
    return match;
  }

  public void setMatch( Match match )
  {
    this.match = match;
  }

  /**
   * Prints every field except match, so a nested Match never expands into this text.
   */
  @Override
  public String toString()
  {
    return "MatchVote [id=" + id + ", teamId=" + teamId + ", createdTime="
      + createdTime + ", modifiedTime=" + modifiedTime + ", deviceToken="
      + deviceToken + ", msisdn=" + msisdn + ", voteVerified="
      + voteVerified + ", points=" + points +
      "]";
  }

}
