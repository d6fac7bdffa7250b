/*
 * Serializable pair of a team id and that team's vote count, set and read through plain accessors
 * without checks.
 */
package vn.privanor.yosport.model.dto;

import java.io.Serializable;

public class MatchVoteStatisticTO implements Serializable {

	private long teamId;
	private int voteCount;
	
	public long getTeamId() {
		return teamId;
	}
	public void setTeamId(long teamId) {
		this.teamId = teamId;
	}
	public int getVoteCount() {
		return voteCount;
	}
	public void setVoteCount(int voteCount) {
		this.voteCount = voteCount;
	}
	
}
