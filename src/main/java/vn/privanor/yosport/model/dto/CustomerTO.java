/*
 * Serializable customer record with identity, contact, last-login and package data, plus lists of
 * accounts and social logins. Beyond plain accessors, it builds a zero-prefixed phone string from
 * msisdn and picks the first type-0 entry from the accounts list. A static helper turns an
 * account's status code into a text label, and it also accepts the null that the account lookup
 * returns when nothing matches.
 */
package vn.privanor.yosport.model.dto;

import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.jalsavan.library.util.Utils;

import java.io.Serializable;
import java.sql.Timestamp;
import java.util.Iterator;
import java.util.List;

import vn.privanor.yosport.model.CustomerAccount;

public class CustomerTO implements Serializable {
	private static final long serialVersionUID = 1L;

	private Long id;

	private String username;

	private String msisdn;

	/**
	 * Defaults to 1 when never set; setType overwrites it without any range check.
	 */
	private int type = 1;

	private int status;

	private Timestamp lastLoggedTime;

	private int lastChannel;

	private String lastAppCode;

	private String shareCode;
	
	// used for affiliate
	private String lastAffiliateId;
	
	private SubscriberVasPackageTO subscriberVasPackage;

	private String deviceId;

	private String displayName;

	private String bod;
	
	//normally, this is a customer's email
	private String email;
	
	//normally, this is the phone number associated with this customer
	private String mobile;

	//flag to tell if this account has provided a username yet
	private int hasUsername = 0;
	
	/**
	 * getUniqueCashCustomerAccount reads this list directly, so it must be set before that method
	 * is called.
	 */
	private List<CustomerAccount> accounts;
	
	private List<SocialCustomerTO> socialCustomers;

	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public String getMsisdn() {
		return msisdn;
	}
	
	public void setMsisdn(String msisdn) {
		this.msisdn = msisdn;
	}

	/**
	 * Returns "" when msisdn is null or empty, so callers never get null. Otherwise it puts "0" in
	 * front of whatever Utils.normalizeMsisdn returns, so the exact result depends on that
	 * helper's output.
	 */
	@NonNull
	public String getMsisdnWithZero() {
		return TextUtils.isEmpty(msisdn) ? "" : "0" + Utils.normalizeMsisdn(msisdn);
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public Timestamp getLastLoggedTime() {
		return lastLoggedTime;
	}

	public void setLastLoggedTime(Timestamp lastLoggedTime) {
		this.lastLoggedTime = lastLoggedTime;
	}

	public int getLastChannel() {
		return lastChannel;
	}

	public void setLastChannel(int lastChannel) {
		this.lastChannel = lastChannel;
	}

	public String getLastAppCode() {
		return lastAppCode;
	}

	public void setLastAppCode(String lastAppCode) {
		this.lastAppCode = lastAppCode;
	}

	public String getLastAffiliateId() {
		return lastAffiliateId;
	}
	
	public void setLastAffiliateId(String lastAffiliateId) {
		this.lastAffiliateId = lastAffiliateId;
	}
	
	public SubscriberVasPackageTO getSubscriberVasPackage() {
		return subscriberVasPackage;
	}

	public void setSubscriberVasPackage(
			SubscriberVasPackageTO subscriberVasPackageTO) {
		this.subscriberVasPackage = subscriberVasPackageTO;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public List<CustomerAccount> getAccounts() {
		return accounts;
	}

	public void setAccounts(List<CustomerAccount> accounts) {
		this.accounts = accounts;
	}

	public String getDeviceId() {
		return deviceId;
	}

	public void setDeviceId(String deviceId) {
		this.deviceId = deviceId;
	}

	public String getShareCode() {
		return shareCode;
	}

	public void setShareCode(String shareCode) {
		this.shareCode = shareCode;
	}

	public String getDisplayName() {
		return displayName;
	}

	public void setDisplayName(String displayName) {
		this.displayName = displayName;
	}

	public String getBod() {
		return bod;
	}

	public void setBod(String bod) {
		this.bod = bod;
	}

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public String getMobile() {
		return mobile;
	}

	public void setMobile(String mobile) {
		this.mobile = mobile;
	}

	public List<SocialCustomerTO> getSocialCustomers() {
		return socialCustomers;
	}

	public void setSocialCustomers(List<SocialCustomerTO> socialCustomers) {
		this.socialCustomers = socialCustomers;
	}

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public int getHasUsername() {
		return hasUsername;
	}

	public void setHasUsername(int hasUsername) {
		this.hasUsername = hasUsername;
	}

	/**
	 * Walks the accounts in list order and returns the first one with account type 0, so any later
	 * type-0 entries are ignored. Returns null when the list is empty or nothing matches. If
	 * accounts is null, calling iterator() throws NullPointerException.
	 */
	public CustomerAccount getUniqueCashCustomerAccount(){
		CustomerAccount ca = null;
		Iterator<CustomerAccount> iterator = getAccounts().iterator();
		while(iterator.hasNext()){
			CustomerAccount customerAccount = iterator.next();
			// account type 0 is the cash account
			if(customerAccount.getAccountType() == 0){
				ca = customerAccount;
				break;
			}
		}
		return ca;
	}
	
	/**
	 * Static so it can label any account, including a null result from
	 * getUniqueCashCustomerAccount. Null gives "N/A", status 1 gives "ACTIVE" and status 0 gives
	 * "INACTIVE". Any other code, for example 2, falls through and also gives "N/A".
	 */
	public static String getCustomerAccountStatusLabel(CustomerAccount ca){
		String status = "N/A";
		// This branch is empty: a null account keeps the default "N/A" and never reaches the
		// getStatus calls below.
		if(ca == null){
			
		}else if(ca.getStatus() == 1){
			status = "ACTIVE";
		}else if(ca.getStatus() == 0){
			status = "INACTIVE";
		}
		return status;
	}
	
}
