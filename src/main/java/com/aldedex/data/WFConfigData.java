/*
 * Process-wide holder of server-set display and payment switches, created lazily by a synchronized
 * getInstance.
 */
package com.aldedex.data;

/**
 * 服务器配置策略(单例)
 */
public class WFConfigData {

	private static WFConfigData instance;

	public static synchronized WFConfigData getInstance() {
		if (instance == null) {
			instance = new WFConfigData();
		}
		return instance;
	}

	private WFConfigData() {
	}

	public String account = "";// 当前登录账号
	/**
	 * Flags are kept as "0"/"1" strings, not booleans.
	 */
	public String buoy = "0";// 1_显示浮球
	public String changeUser = "1";// 1_切换账号yes
	public String deny_xmbpay = "0";// 是否屏蔽富币支付
	public String real_name_auth = "";
	public String force_real_name_auth = "";
	public String coinname = "富币";
	/**
	 * Colour string in #RRGGBB form.
	 */
	public String light = "#FFFFFF";// 公告背景色
	public boolean isXmwPay = false;// true_启动SDK支付画面
}
