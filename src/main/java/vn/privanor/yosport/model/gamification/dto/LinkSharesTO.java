package vn.privanor.yosport.model.gamification.dto;

import java.io.Serializable;

/**
 * Answer of a Facebook share; scores is what the share earned (0 for none).
 */
public class LinkSharesTO implements Serializable {

	private static final long serialVersionUID = 1L;

	private int scores;

	public int getScores() {
		return scores;
	}
}
