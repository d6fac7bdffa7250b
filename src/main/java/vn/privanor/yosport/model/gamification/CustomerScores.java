/*
 * Carries one score-history entry as read-only data: its id, a description, the points it counted
 * and when it was created; the class has getters and no setters.
 */
package vn.privanor.yosport.model.gamification;

import java.io.Serializable;
import java.sql.Timestamp;

/**
 * One entry of a customer's score history.
 */
public class CustomerScores implements Serializable {

	private static final long serialVersionUID = 1L;

	private Long id;

	private String description;

	private int score;

	private Timestamp createdTime;

	public Long getId() {
		return id;
	}

	public String getDescription() {
		return description;
	}

	public int getScore() {
		return score;
	}

	public Timestamp getCreatedTime() {
		return createdTime;
	}
}
