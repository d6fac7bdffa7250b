/*
 * Serializable result that holds an int total score together with one CustomerScoresPageTO. Both
 * fields are stored and returned unchanged, and totalScores is 0 until it is set.
 */
package vn.privanor.yosport.model.gamification.dto;

import java.io.Serializable;

public class CustomerScoresTO implements Serializable {

	private int totalScores;
	
	private CustomerScoresPageTO customerScoresPage;

	public int getTotalScores() {
		return totalScores;
	}

	public void setTotalScores(int totalScores) {
		this.totalScores = totalScores;
	}

	public CustomerScoresPageTO getCustomerScoresPage() {
		return customerScoresPage;
	}

	public void setCustomerScoresPage(CustomerScoresPageTO customerScoresPage) {
		this.customerScoresPage = customerScoresPage;
	}
	
	
	
}
