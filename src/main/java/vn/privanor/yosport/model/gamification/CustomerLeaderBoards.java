/*
 * Holds one customer's row on a leaderboard as read-only data: the row id, the customer it belongs
 * to and that customer's score, exposed through getters only.
 */
package vn.privanor.yosport.model.gamification;

import java.io.Serializable;

import vn.privanor.yosport.model.dto.CustomerTO;

/**
 * A customer's row of a leaderboard.
 */
public class CustomerLeaderBoards implements Serializable {

	private static final long serialVersionUID = 1L;

	private Long id;

	private CustomerTO customer;

	private int scores;

	public Long getId() {
		return id;
	}

	public CustomerTO getCustomer() {
		return customer;
	}

	public int getScores() {
		return scores;
	}
}
