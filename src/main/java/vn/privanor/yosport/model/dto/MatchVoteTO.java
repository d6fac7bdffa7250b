/*
 * Serializable vote payload: a MatchVote, a table of vote statistics and a voteable flag, with a
 * total worked out the same way as in MatchDetailTO.
 */
package vn.privanor.yosport.model.dto;

import java.io.Serializable;

import vn.privanor.yosport.model.MatchVote;

public class MatchVoteTO implements Serializable {

	private static final long serialVersionUID = 1L;

	private MatchVote matchVote;
	
	private int[][] matchVoteStatistics;
	private boolean matchVoteable;
	public MatchVote getMatchVote() {
		return matchVote;
	}

	public void setMatchVote(MatchVote matchVote) {
		this.matchVote = matchVote;
	}

	public int[][] getMatchVoteStatistics() {
		return matchVoteStatistics;
	}

	public void setMatchVoteStatistics(int[][] matchVoteStatistics) {
		this.matchVoteStatistics = matchVoteStatistics;
	}

	public boolean isMatchVoteable() {
		return matchVoteable;
	}

	public void setMatchVoteable(boolean matchVoteable) {
		this.matchVoteable = matchVoteable;
	}

	/**
	 * Sums element 1 of every row that is non-null and has at least two entries, and a null table
	 * returns 0. For example, {{1, 4}, null, {2, 6}} gives 4 + 6 = 10.
	 */
	public int getTotalMatchVote(){
		int result = 0;
		if(matchVoteStatistics != null){
			for(int[] mvs : matchVoteStatistics){
				if(mvs != null && mvs.length>=2){
					result += mvs[1];
				}
			}
		}
		return result;
	}
}
