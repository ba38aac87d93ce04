/*
 * Holds one process-wide set of mutable public fields shared across the SDK: server endpoints,
 * local file names, app identity, login and user state, payment settings and the current game
 * role. Other classes read and assign these fields directly; AsyncHttpConnection, for one, reads
 * ahost, SDKAppID and agent_id.
 */
package com.aldedex.data;

import android.os.Handler;

import com.aldedex.network.AsynImageLoader;

import java.util.ArrayList;
import java.util.List;

/**
 * SDK 设置与会话数据(单例)
 */
public class WFData {

	private static WFData instance;

	public static synchronized WFData getInstance() {
		if (instance == null) {
			instance = new WFData();
		}
		return instance;
	}

	private WFData() {
	}

	/************ 服务器地址 ************/
	public String ahost = "http://hwapi.gamevendor.example/v2";
	public String ahostv3 = "http://hwapi.gamevendor.example/v3";
	public String ohost = "http://hwapi.gamevendor.example/open";
	/**
	 * The endpoint URLs below are concatenated from ahost or ahostv3 once, when the singleton is
	 * built, so reassigning a host afterwards does not update them.
	 */
	public String NewGuestURL = ahostv3 + "/users/guest";// 游客注册
	public String bindPhone_url = ahost + "/users/mobile/confirm";// 绑定手机
	/**
	 * URLs ending in "=" or "/" are prefixes; callers append the id, serial or order value.
	 */
	public String twitter_url = ahost + "/oauth/twitter?client_id=";
	public String facebook_url = ahost + "/oauth/facebook?client_id=";
	public String Paypal_url = ahost + "/paypal?serial=";
	public String google_VUrl = ahost + "/google/verify/";// Google 订单验证
	public String UploadDownLoadData = ahost + "/stats/download";// 渠道激活上报
	public String UploadUserData = ahost + "/stats/role";// 用户数据上报
	public String UploadUserLoginData = ahost + "/stats/login";// 进入游戏上报

	/************ 本地保存 ************/
	public String MainFolderName = "AldeDex";
	public String FolderName = "AldeDexPay";
	public String UserInfoFileName = "userinfo.txt";// 账号列表文件

	/************ 应用/SDK ************/
	public String SDKAppID = "";// client_id
	/**
	 * When non-empty, Bget and Bpost add it to the request params as agent_id.
	 */
	public String agent_id = "";// 栏目ID
	public String GameVersion = "";
	public String game_version = "";
	public int versionCode = 0;
	public int SDKVersion = 1;
	public String StrSDKVersion = "V1.0";
	public String PackageName = "";
	public String APPFlyKey = "";
	public String XmwIMEI = "";
	public String android_id = "";
	public String gps_adid = "";
	public String sessionID = "";
	public boolean isLandScape = false;
	public boolean isSimpleSDK = false;// true 时不弹公告
	public boolean isonekey = true;// 显示一键注册

	/************ 登录状态 ************/
	public boolean isLogin = false;
	public boolean isLoginShow = false;
	/**
	 * Login and registration states are strings, "0" by default.
	 */
	public String isLoginState = "0";
	public String isRegisterState = "0";
	public String source_id = "";
	public String three_source_id = "";
	public String account = "";
	public String UserNumber = "";
	public String UserPassWord = "";
	public String UserID = "";
	public String access_token = "";
	public String access_token_new = "";
	public int loginDays = 0;

	/************ 用户信息 ************/
	public boolean IS_GUEST = false;
	/**
	 * String twin of IS_GUEST. The two are separate fields, and nothing here keeps them in step.
	 */
	public String IS_Guest = "0";
	public String is_valid_mobile = "0";
	public String is_valid_email = "0";
	public int is_show_valid_mobile = 0;
	public String mobile = "";
	public String email = "";
	public String nickname = "";
	public String avatar = "";
	public String coin = "";
	public String has_set_pay_password = "0";
	public String required_pay_password = "0";
	/**
	 * Numeric text: compare it only after parsing, since as strings "100" sorts before "20".
	 */
	public String small_amount = "100";

	/************ 客服/配置 ************/
	public String kf_email = "";
	public String KFQQ = "";
	public String bbslink = "";
	public String exitImg = "";
	public String exitUrl = "";
	public String base64EncodedPublicKey = "";
	/**
	 * Starts as an empty list and stays non-null unless reassigned.
	 */
	public List<String> countryList = new ArrayList<String>();

	/************ 支付 ************/
	public int paysort = 1;
	public String productid = "";
	public String purchaseNum = "1";
	public String wallet_icon = "";
	public String wallet_name = "";
	public String wallet_downlink = "";
	public String wallet_desc = "";
	public String wallet_packagename = "";
	public String adjust_app_token = "";
	public String PaySuccess_token = "";
	/**
	 * Defaults that stay in effect until reassigned.
	 */
	public String currency = "USD";
	public String environment = "production";

	/************ 角色 ************/
	public String serverID = "";
	public String serverName = "";
	public String roleID = "";
	public String roleName = "";
	public String GameUID = "";

	/**
	 * Null until assigned, as is imageLoader below, so callers must check before using either.
	 */
	public Handler handler;// 支付画面的 Handler
	public AsynImageLoader imageLoader;
}
