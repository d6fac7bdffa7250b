package vn.privanor.yosport.model.dto;

import java.io.Serializable;

/**
 * The SMS to send to pay for one content: msgContent goes to toNumber. The second word of
 * msgContent is the token checked afterwards.
 */
public class ViettelParticularContentSmsSyntaxTO implements Serializable {

	private static final long serialVersionUID = 1L;

	private String msgContent;

	private String toNumber;

	public String getMsgContent() {
		return msgContent;
	}

	public String getToNumber() {
		return toNumber;
	}
}
