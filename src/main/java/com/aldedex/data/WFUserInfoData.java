/*
 * Lazy singleton holding two account binding flags as strings, both "0" until assigned.
 */
package com.aldedex.data;

/**
 * 用户第三方绑定信息(单例)
 */
public class WFUserInfoData {

	private static WFUserInfoData instance;

	public static synchronized WFUserInfoData getInstance() {
		if (instance == null) {
			instance = new WFUserInfoData();
		}
		return instance;
	}

	private WFUserInfoData() {
	}

	public String is_bind_facebook = "0";
	public String is_bind_twitter = "0";
}
