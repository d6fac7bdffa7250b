package vn.privanor.yosport.model.dto;

import java.io.Serializable;

/**
 * A released or developing app build listed in the app config. versionCode is compared as a
 * string; updateType 1 forces the update.
 */
public class MobileAppVersionDTO implements Serializable {

	private static final long serialVersionUID = 1L;

	private String packageName;

	private String versionCode;

	/**
	 * Store or download address of this build.
	 */
	private String link;

	private int updateType;

	public String getPackageName() {
		return packageName;
	}

	public String getVersionCode() {
		return versionCode;
	}

	public String getLink() {
		return link;
	}

	public int getUpdateType() {
		return updateType;
	}
}
