/*
 * Receives a touch-allowed flag each time an animation starts or ends.
 */
package com.aldedex.inface;

public interface AnimaCall {
	void onCall(boolean canTouch);
}
