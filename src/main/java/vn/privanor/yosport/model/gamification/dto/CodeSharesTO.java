/*
 * Serializable wrapper that pairs a CodeShares object with an int score. The accessors store and
 * return both fields as given, and scores stays 0 until it is set.
 */
package vn.privanor.yosport.model.gamification.dto;

import java.io.Serializable;

import vn.privanor.yosport.model.gamification.CodeShares;

public class CodeSharesTO implements Serializable {

	private CodeShares codeShares;
	
	private int scores;

	public CodeShares getCodeShares() {
		return codeShares;
	}

	public void setCodeShares(CodeShares codeShares) {
		this.codeShares = codeShares;
	}

	public int getScores() {
		return scores;
	}

	public void setScores(int scores) {
		this.scores = scores;
	}
	
	
	
}
