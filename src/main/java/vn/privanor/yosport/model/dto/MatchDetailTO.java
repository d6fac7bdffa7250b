/*
 * Serializable bundle of a Match with its live link, like, vote, a table of vote statistics and a
 * voteable flag. The only derived value is a total summed from the statistics table.
 */
package vn.privanor.yosport.model.dto;

import java.io.Serializable;

import vn.privanor.yosport.model.LikeMatch;
import vn.privanor.yosport.model.Match;
import vn.privanor.yosport.model.MatchVote;

public class MatchDetailTO implements Serializable {

	private static final long serialVersionUID = 1L;

	private Match match;
	
	private String liveLink;
	
	private LikeMatch likeMatch;
	
	private MatchVote matchVote;
	private int[][] matchVoteStatistics;
	private boolean matchVoteable;
	
	public Match getMatch() {
		return match;
	}

	public void setMatch(Match match) {
		this.match = match;
	}

	public String getLiveLink() {
		return liveLink;
	}

	public void setLiveLink(String liveLink) {
		this.liveLink = liveLink;
	}

	public LikeMatch getLikeMatch() {
		return likeMatch;
	}

	public void setLikeMatch(LikeMatch likeMatch) {
		this.likeMatch = likeMatch;
	}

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
	 * Adds element 1 of each row in matchVoteStatistics. A null table gives 0, and rows that are
	 * null or shorter than two entries are skipped. For example, {{7, 3}, {9, 5}, {4}} gives 3 + 5
	 * = 8.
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
