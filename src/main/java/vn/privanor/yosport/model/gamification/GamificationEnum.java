/*
 * Four gamification action kinds, each tied to a fixed lowercase string that value() returns; for
 * example, CHECK_IN gives "check_in".
 */
package vn.privanor.yosport.model.gamification;

public enum GamificationEnum {
	SHARE_CODE("share_code"),
	SHARE_FB("share_fb"), 
	SHARE_FB_CLICK("share_fb_click"),
	CHECK_IN("check_in");
	
	private final String value;
	
	private GamificationEnum(String v) {
		this.value = v;
	}
	
	public String value(){
		return this.value;
	}
	
}
