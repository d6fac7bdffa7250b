/*
 * Holds one team's standings row: rank, name, matches played, won, drawn and lost, goals scored
 * and conceded, and points. The class only returns the server's values. Nothing here derives
 * totals or checks that the counts agree.
 */
package vn.privanor.yosport.model;

import java.io.Serializable;

/**
 * One team's row of a season's standings table.
 */
public class Standing implements Serializable
{

  private static final long serialVersionUID = 1L;

  /**
   * Boxed, so it can be null when the server omits it.
   */
  private Long id;

  private int rank;

  private String teamName;

  private int matchesPlayed;

  private int matchesWon;

  private int matchesDrawn;

  private int matchesLose;

  private int goalsScored;

  private int goalsAgainst;

  /**
   * Read as sent. It is not computed from wins and draws.
   */
  private int points;

  public Long getId()
  {
    return id;
  }

  public int getRank()
  {
    return rank;
  }

  public String getTeamName()
  {
    return teamName;
  }

  public int getMatchesPlayed()
  {
    return matchesPlayed;
  }

  public int getMatchesWon()
  {
    return matchesWon;
  }

  public int getMatchesDrawn()
  {
    return matchesDrawn;
  }

  public int getMatchesLose()
  {
    return matchesLose;
  }

  public int getGoalsScored()
  {
    return goalsScored;
  }

  public int getGoalsAgainst()
  {
    return goalsAgainst;
  }

  public int getPoints()
  {
    return points;
  }
}
