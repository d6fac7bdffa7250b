package vn.privanor.yosport.model.dto;

import java.io.Serializable;

/**
 * A social network account linked to a customer; snId 1 is Facebook.
 */
public class SocialCustomerTO implements Serializable {

	private static final long serialVersionUID = 1L;

	private Long id;

	private int snId;

	private String socialId;

	private String socialUsername;

	public Long getId() {
		return id;
	}

	public int getSnId() {
		return snId;
	}

	public String getSocialId() {
		return socialId;
	}

	public String getSocialUsername() {
		return socialUsername;
	}
}
