/*
 * MediaController that stays visible: hide() is overridden to do nothing, so every hide request,
 * including those the framework makes itself, is ignored, and only forceHide() reaches the real
 * hide.
 */
package com.jalsavan.library.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.MediaController;

public class UnhideMediaController extends MediaController {

	public UnhideMediaController(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public UnhideMediaController(Context context, boolean useFastForward) {
		super(context, useFastForward);
	}

	public UnhideMediaController(Context context) {
		super(context);
	}

	//keeps the controller visible, use forceHide() to hide it
	@Override
	public void hide() {return;}
	
	public void forceHide(){
		super.hide();
	}
	
}
