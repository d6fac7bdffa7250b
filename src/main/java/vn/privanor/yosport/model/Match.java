/*
 * Holds one match as the server sends it. That covers league and season labels, both teams with
 * ids, names, logos and scores, the play status as an int, the play time, and like and view
 * counts. The nested enum gives names to the play status ints. The class has only getters and
 * nothing in it sets its fields.
 */
package vn.privanor.yosport.model;

import java.io.Serializable;
import java.sql.Timestamp;

/**
 * A match. homeTeam and awayTeam are team ids, compared with the team id of a vote.
 */
public class Match implements Serializable
{

  private static final long serialVersionUID = 1L;

  /**
   * Play status of a match as the server sends it (the int of value()).
   */
  public enum PlayStatus
  {

    /**
     * The server's ints are 0, 1 and 2, set explicitly for each constant. Compare getPlayStatus()
     * with value(), which does not depend on declaration order.
     */
    CHUA_DIEN_RA( 0 ), DANG_DIEN_RA( 1 ), DA_KET_THUC( 2 );

    private final int value;

    PlayStatus( int value )
    {
      this.value = value;
    }

    public int value()
    {
      return this.value;
    }
  }

  /**
   * Boxed, so it can be null when the server omits it.
   */
  private Long id;

  /**
   * Named by MatchVote.PRO_LEAGUE_ID (match.leagueId).
   */
  private long leagueId;

  private String leagueName;

  private long seasonId;

  private String seasonName;

  private String seasonLogo;

  /**
   * Team ids; a vote's team id is matched against these two values.
   */
  private long homeTeam;

  private String homeTeamName;

  private String homeTeamLogo;

  private int homeTeamScore;

  private long awayTeam;

  private String awayTeamName;

  private String awayTeamLogo;

  private int awayTeamScore;

  /**
   * One of PlayStatus's values.
   */
  private int playStatus;

  private Timestamp playTime;

  private long likeCount;

  private long viewCount;

  public Long getId()
  {
    return id;
  }

  public String getLeagueName()
  {
    return leagueName;
  }

  public long getSeasonId()
  {
    return seasonId;
  }

  public String getSeasonName()
  {
    return seasonName;
  }

  public String getSeasonLogo()
  {
    return seasonLogo;
  }

  public long getHomeTeam()
  {
    return homeTeam;
  }

  public String getHomeTeamName()
  {
    return homeTeamName;
  }

  public String getHomeTeamLogo()
  {
    return homeTeamLogo;
  }

  public int getHomeTeamScore()
  {
    return homeTeamScore;
  }

  public long getAwayTeam()
  {
    return awayTeam;
  }

  public String getAwayTeamName()
  {
    return awayTeamName;
  }

  public String getAwayTeamLogo()
  {
    return awayTeamLogo;
  }

  public int getAwayTeamScore()
  {
    return awayTeamScore;
  }

  public int getPlayStatus()
  {
    return playStatus;
  }

  public Timestamp getPlayTime()
  {
    return playTime;
  }

  public long getLikeCount()
  {
    return likeCount;
  }

  public long getViewCount()
  {
    return viewCount;
  }
}
