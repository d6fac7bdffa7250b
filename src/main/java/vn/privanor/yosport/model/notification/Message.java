package vn.privanor.yosport.model.notification;

import java.io.Serializable;

/**
 * A notification message of the messages endpoints. No field is read yet.
 */
public class Message implements Serializable {

	private static final long serialVersionUID = 1L;
}
