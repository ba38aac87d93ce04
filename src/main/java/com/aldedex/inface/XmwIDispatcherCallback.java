package com.aldedex.inface;

public interface XmwIDispatcherCallback {
	
	/**
	 * 
	 * @param returnCode		返回码
	 * @param msg		消息
	 */
	void onFinished(int returnCode, String msg);
}
