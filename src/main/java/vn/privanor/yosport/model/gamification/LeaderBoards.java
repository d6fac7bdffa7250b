package vn.privanor.yosport.model.gamification;

import java.io.Serializable;

/**
 * A leaderboard, listed in the leaderboard filter.
 */
public class LeaderBoards implements Serializable {

	private static final long serialVersionUID = 1L;

	private Long id;

	/**
	 * Shown as the filter label.
	 */
	private String name;

	public Long getId() {
		return id;
	}

	/**
	 * The filter spinner shows this text.
	 */
	@Override
	public String toString() {
		return name;
	}
}
