package vn.privanor.yosport.model.dto;

import java.io.Serializable;
import java.sql.Timestamp;

/**
 * The subscriber's service package. status is one of ACTIVE, CANCELED, BLOCK, INACTIVE, SUSPEND.
 */
public class SubscriberVasPackageTO implements Serializable {

	private static final long serialVersionUID = 1L;

	private String vasPackageCode;

	private String status;

	private Timestamp startDate;

	private Timestamp endDate;

	public String getVasPackageCode() {
		return vasPackageCode;
	}

	public String getStatus() {
		return status;
	}

	public Timestamp getStartDate() {
		return startDate;
	}

	public Timestamp getEndDate() {
		return endDate;
	}
}
