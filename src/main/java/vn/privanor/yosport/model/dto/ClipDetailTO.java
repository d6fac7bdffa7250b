/*
 * Serializable holder that pairs a Clip with a LikeClip so both travel together as one object; the
 * accessors only store and return the references they are given.
 */
package vn.privanor.yosport.model.dto;

import java.io.Serializable;

import vn.privanor.yosport.model.Clip;
import vn.privanor.yosport.model.LikeClip;

public class ClipDetailTO implements Serializable {

	private static final long serialVersionUID = 1L;

	private Clip clip;
	
	private LikeClip likeClip;

	public Clip getClip() {
		return clip;
	}

	public void setClip(Clip clip) {
		this.clip = clip;
	}

	public LikeClip getLikeClip() {
		return likeClip;
	}

	public void setLikeClip(LikeClip likeClip) {
		this.likeClip = likeClip;
	}
	
	
}
