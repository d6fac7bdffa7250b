/*
 * Wraps a single page of score-history entries with paging totals across the whole history:
 * totalElements counts every entry, totalPages counts the pages, and last is true only on the
 * final page.
 */
package vn.privanor.yosport.model.gamification.dto;

import java.io.Serializable;
import java.util.ArrayList;

import vn.privanor.yosport.model.gamification.CustomerScores;

/**
 * One page of score history entries with the paging numbers.
 */
public class CustomerScoresPageTO implements Serializable {

	private static final long serialVersionUID = 1L;

	private ArrayList<CustomerScores> content;

	private long totalElements;

	private int totalPages;

	private boolean last;

	public ArrayList<CustomerScores> getContent() {
		return content;
	}

	public long getTotalElements() {
		return totalElements;
	}

	public int getTotalPages() {
		return totalPages;
	}

	public boolean isLast() {
		return last;
	}
}
