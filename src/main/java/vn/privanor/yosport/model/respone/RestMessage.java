package vn.privanor.yosport.model.respone;

import java.io.Serializable;

/**
 * Plain answer of the subscription request (3g/sub). No field is read.
 */
public class RestMessage implements Serializable {

	private static final long serialVersionUID = 1L;
}
