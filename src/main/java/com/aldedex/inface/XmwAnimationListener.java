/*
 * Maps animation start and end to a touch flag, false while running and true afterwards, and
 * passes each change to the AnimaCall.
 */
package com.aldedex.inface;

import android.view.animation.Animation;

public class XmwAnimationListener implements Animation.AnimationListener{
	
	public boolean canTouch ;
	public AnimaCall aCall ;
	
	/**
	 * Leaves aCall null, so it must be assigned before any animation starts.
	 */
	public XmwAnimationListener(){}
	
	public XmwAnimationListener(boolean canTouch, AnimaCall aCall) {
		this.canTouch = canTouch;
		this.aCall = aCall;
	}



	@Override
	public void onAnimationStart(Animation animation) {
		canTouch = false;
		aCall.onCall(canTouch);
	}
	
	@Override
	public void onAnimationRepeat(Animation animation) {
		
	}
	
	@Override
	public void onAnimationEnd(Animation animation) {
		canTouch = true;
		aCall.onCall(canTouch);
	}
	
}
