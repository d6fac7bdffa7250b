package vn.privanor.yosport.model.gamification;

import java.io.Serializable;

/**
 * The record of a redeemed invite code. Callers only read the scores of CodeSharesTO, so no field
 * is read here.
 */
public class CodeShares implements Serializable {

	private static final long serialVersionUID = 1L;
}
