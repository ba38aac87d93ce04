/*
 * Serves as the game-facing side of an SDK: start-up, login, payment, logout, exit, the floating
 * button, analytics, and a self-update download. InitXmw copies manifest metadata, device identity
 * and the installed version into the WFData singleton. It then fires asynchronous requests for
 * activation, update checking, SDK status and server configuration, and the results of those
 * requests fill WFData and WFConfigData. All dialogs are driven through the main-thread handler
 * mHandler; HTTP callbacks, helper methods and the download thread post numeric message codes to
 * it. Payment asks the server which channel to use, creates an order, and then launches the
 * matching payment activity. InitXmw has to run first, because mContext, logger and the loaded
 * configuration are read by most of the later calls.
 */
package com.aldedex.control;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;

import com.facebook.appevents.AppEventsLogger;
import com.google.GooglePayActivity;
import com.tencent.bugly.crashreport.CrashReport;
import com.aldedex.app.lib.WoR;
import com.aldedex.appsflyer.AppsFlyerSDK;
import com.aldedex.asynchttp.AsyncHttpConnection;
import com.aldedex.asynchttp.StringResponseHandler;
import com.aldedex.asynchttp.support.ParamsWrapper;
import com.aldedex.data.WFConfigData;
import com.aldedex.data.WFData;
import com.aldedex.dialog.ConAlertDialog;
import com.aldedex.dialog.FloatDialog;
import com.aldedex.dialog.NoticeDialog;
import com.aldedex.dialog.XmwInstallTipDialog;
import com.aldedex.dialog.XmwProgressDialog;
import com.aldedex.dialog.XmwTipDialog;
import com.aldedex.inface.XmwIDispatcherCallback;
import com.aldedex.model.GameRoleInfo;
import com.aldedex.model.PayInfo;
import com.aldedex.model.UpdateData;
import com.aldedex.util.AppTool;
import com.aldedex.util.DeviceUtil;
import com.aldedex.util.ToolUtil;
import com.aldedex.util.WFLog;
import com.aldedex.util.WKDevice;
import com.aldedex.webpay.WFWebPayActivity;
import com.aldedex.wonder.PayActivity;
import com.aldedex.wonder.PayPalActivity;
import com.aldedex.wonder.WFLoginActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Keeps the per-session state shared between calls: the callbacks registered by login, pay and
 * exit, the current Context, and the last PayInfo. Most configuration lives in the WFData and
 * WFConfigData singletons instead of here.
 */
public abstract class WFMatrix_all {
	/**
	 * Overwritten by both invokeLogin and payMethod, so whichever of them ran last receives the
	 * results delivered by handler message 3.
	 */
	public XmwIDispatcherCallback curCallBack;
	/**
	 * A separate copy of the login callback, so checkByXMWServer still answers the login caller
	 * even after a later payment has replaced curCallBack.
	 */
	private XmwIDispatcherCallback LoginCallback;
	/**
	 * Set only by exitMethod and read by the two exit-dialog buttons, so exitXMW must be called
	 * before that dialog can report anything.
	 */
	private XmwIDispatcherCallback exitCallBack;
	/**
	 * Stored by setChangeUserCallBack; no code here invokes it.
	 */
	public XmwIDispatcherCallback changeUserCallback;
	/**
	 * Replaced by InitXmw and by onCreate with a non-null context. Handler message 10 casts it to
	 * Activity, so it must be an Activity whenever the exit dialog is requested.
	 */
	public Context mContext;
	/**
	 * Holds the PayInfo passed to the latest payMethod call.
	 */
	public PayInfo payInfo;

	/**
	 * Created in InitXmw. The tutorial, login-day, VIP and level events all dereference it, so
	 * those calls need InitXmw to have run first.
	 */
	private AppEventsLogger logger;
	/**
	 * Created lazily by FloatDialogInit or showXMWFloating. onDestroy resets it to null only if it
	 * was showing at that moment.
	 */
	private FloatDialog floatDialog;

	private final String TAG = "WFMatrix";
	/**
	 * requestConfig appends to this list on each successful response and never clears it, so
	 * repeated config calls accumulate entries in the shared list.
	 */
	private List<String> countryList = new ArrayList<>();
	/**
	 * Starts at "1". PayPal rewrites it only for the "paypal" and "payssion" payments; any other
	 * value leaves the previous setting in place.
	 */
	private String pay_type = "1";

	/**
	 * Bound to the main looper, so dialogs, toasts and progress updates run on the UI thread even
	 * when the message comes from an HTTP callback or the download thread. Message codes: 2 and 12
	 * show and hide the loading dialog; 4, 35 and 36 drive the update; 5 and 6 handle notices; 10
	 * is the exit dialog; 40 and 41 show and hide the float; 42 and 43 show error messages.
	 */
	private Handler mHandler = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			// Posted by checkByXMWServer before its login request is sent.
			case 2:// 显示进度条
				progress();
				break;
			case 3:// 接口返回数据
				// Hands msg.obj to the most recently registered callback as a success with code 0.
				String jsonStr = (String) msg.obj;
				curCallBack.onFinished(0, jsonStr);
				break;
			case 4:// 版本更新提示
				// Posted by UpdataVersion when the server reports a newer game or SDK version.
				initAlert("更新提示", (UpdateData) msg.obj);
				break;
			case 5:// 显示游戏公告
				// Posted by UpdataVersion when no update is needed or the JSON fails to parse, so
				// the notice is checked only after the version check has a 200 response.
				xmwNotice();
				break;
			case 6:// 游戏公告
				String optUrl = (String) msg.obj;
				// In simple-SDK mode the notice URL is fetched but no dialog is shown.
				if (!WFData.getInstance().isSimpleSDK) {
					new NoticeDialog(mContext, optUrl).show();
				}
				break;
			case 10:// 显示退出窗口
				if (mContext != null) {
					// The cast needs mContext to be an Activity. The dialog is kept in exitDialog
					// so that onPause and onDestroy can dismiss it.
					exitDialog = new ConAlertDialog((Activity) mContext) {
						@Override
						protected String content() {
							return mContext.getResources().getString(
									WoR.string.xmw_isok_exit_game);
						}
					};
					exitDialog.setYesClickButtonListener(mContext
							.getResources().getString(
									WoR.string.xmw_exit_game),
							new ConAlertDialog.ClickButtonListener() {
								@Override
								public void onClickButton(Button button) {
									// Login state is cleared and the float is hidden before the
									// game hears code 0, so the game's exit handling already sees
									// a logged-out SDK.
									closeXmw(mContext);
									exitCallBack.onFinished(0, "Exit");
									exitDialog.dismiss();
								}
							});
					exitDialog.setNoClickButtonListener(mContext
							.getResources()
							.getString(WoR.string.xmw_later_on),
							new ConAlertDialog.ClickButtonListener() {
								@Override
								public void onClickButton(Button button) {
									// Code 2 tells the game that the player cancelled the exit;
									// the game keeps running.
									exitCallBack.onFinished(2, "取消退出");
									exitDialog.dismiss();
								}
							});
					exitDialog.show();
				}
				break;
			case 12:// makeProgressDismiss
				disprogress();
				break;
			case 35:
				// progress is written by the download thread and read here on the UI thread. It is
				// scaled to 0..1000, which matches setMax(1000) in showDownloadDialog.
				UpdateDialog.setProgress(progress);
				break;
			case 36:
				// The install intent is started before the progress dialog closes. The download
				// thread also dismisses the dialog when it finishes.
				installApk();
				if (mContext != null && UpdateDialog != null) {
					UpdateDialog.dismiss();
				}
				break;
			case 40:// show浮球
				Log.e(TAG, "show");
				// Shown only when the float exists, is not already visible, and the user is logged
				// in; otherwise message 40 does nothing.
				if (floatDialog != null && !floatDialog.isShowing()) {
					if (WFData.getInstance().isLogin) {
						if (mContext != null) {
							floatDialog.show();
						}
					}
				}
				break;
			case 41:// dismiss浮球
				Log.e(TAG, "dismiss");
				if (floatDialog.isShowing()) {
					if (mContext != null) {
						floatDialog.dismiss();
					}
				}
				break;
			case 42:// google支付错误提示
				String err_msg = (String) msg.obj;
				Log.e("WFMatrix", "Google err_msg :" + err_msg);
				XmwTipDialog TipsDialog = new XmwTipDialog(mContext);
				TipsDialog.setTitle("提示");
				TipsDialog.setSure("确定");
				if (!ToolUtil.isNullString(err_msg)) {
					// Replaces the billing-unavailable text with a prompt to install Google Play
					// services. An empty message builds the dialog but never shows it.
					if (err_msg
							.contains("Billing service unavailable on device")) {
						err_msg = "请先安装Google Play服务";
					}
					TipsDialog.setContent(err_msg);
					TipsDialog.getSureView().setOnClickListener(
							new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									TipsDialog.cancel();
								}
							});
					TipsDialog.show();
				}
				break;
			case 43:
				String errMsg = (String) msg.obj;
				// Reached through showMessage. Empty strings produce no toast.
				if (!ToolUtil.isNullString(errMsg)) {
					ToolUtil.toast(mContext,errMsg);
				}
				break;
			}
		}
	};

	/**
	 * Static, so the download progress dialog is shared by every instance of this class and
	 * outlives any one of them.
	 */
	private static ProgressDialog UpdateDialog;
	/**
	 * Download progress on a 0..1000 scale, written by downloadApkThread.
	 */
	private int progress;
	/**
	 * Set by the download thread and read by installApk, so installApk only makes sense after a
	 * download has started.
	 */
	private String mSavePath;

	/**
	 * progress and disprogress use this dialog. showProgress and disprogress2 use the second,
	 * non-cancelable one, and the two never interfere.
	 */
	private XmwProgressDialog progressDialog = null;
	private XmwProgressDialog progressDialog2 = null;
	/**
	 * Built from ahost when the instance is constructed, so a later change to ahost does not reach
	 * the version check.
	 */
	private String versionUrl = WFData.getInstance().ahost + "/versions/latest";// versions

	private ConAlertDialog exitDialog;

	/**
	 * The download loop ends early once this becomes true.
	 */
	private boolean cancelUpdate = false;
	/**
	 * Filled from the update data when the player accepts the upgrade; the download thread reads
	 * it.
	 */
	private String updateUrl = "";
	/**
	 * Replaced by getApkName(updateUrl) before each download; installApk then uses the replaced
	 * name.
	 */
	private String apkName = "xmw_updateApk.apk";

	/***
	 * WF---初始化SDK
	 * @param con
	 * @param initCallBack
	 * @param isLandScape
	 */
	public void InitXmw(Context con, final XmwIDispatcherCallback initCallBack, boolean isLandScape,String NewImei) {
		// Orientation and context are stored before anything else, so that resource lookups
		// through WoR.conR work for every step below.
		WFData.getInstance().isLandScape = isLandScape;
		WoR.conR = con;
		mContext = con;

		// The Facebook event logger is tied to the context given here.
		logger = AppEventsLogger.newLogger(con);
		WKDevice wkDevice = new WKDevice(mContext);//新的IMEI

		WFData.getInstance().PackageName = con.getPackageName();
		PackageManager manager = con.getPackageManager();
		try {
			ApplicationInfo appInfo = con.getPackageManager()
					.getApplicationInfo(con.getPackageName(),
							PackageManager.GET_META_DATA);
			// If the manifest has no meta-data block, metaData is null and this line throws
			// NullPointerException. The catch below turns that into init result code 1.
			WFData.getInstance().SDKAppID = appInfo.metaData.getString("WFSDKAPPID");
			WFData.getInstance().GameVersion = appInfo.metaData.getString("WFSDKVERSION");
			// A fixed agent id. requestConfig, getOrder, UpdataVersion and getSdkType all send it.
			WFData.getInstance().agent_id =  "1001";// 栏目ID

			WFData.getInstance().sessionID = DeviceUtil.getInstance().getSessionID(mContext);

			PackageInfo info = manager.getPackageInfo(con.getPackageName(), 0);
			int versionCode = info.versionCode;
			// The installed versionCode is kept for later use and is also passed to UpdataVersion
			// below for comparison.
			WFData.getInstance().versionCode = info.versionCode;
			
			//设置IMEI
			if(TextUtils.isEmpty(NewImei)){
				WFData.getInstance().XmwIMEI = DeviceUtil.getInstance().IMEI(con);
			}else{
				WFData.getInstance().XmwIMEI = NewImei;
			}
			// Identity precedence is the caller's NewImei, then the DeviceUtil IMEI, then the
			// WKDevice UUID if both are empty.
			if(TextUtils.isEmpty(WFData.getInstance().XmwIMEI)){
                WFData.getInstance().XmwIMEI = wkDevice.getDeviceUuid();
			}
			// Each request here is asynchronous, and InitXmw returns without waiting for any of
			// them.
			sendActive(WFData.getInstance().SDKAppID, 
					WFData.getInstance().XmwIMEI,
					WFData.getInstance().agent_id);// 统计联网
			
			UpdataVersion(WFData.getInstance().SDKAppID,WFData.getInstance().agent_id, versionCode);// 版本更新
			getSdkType(con);
			// The game is told the SDK is ready before requestConfig is sent. WFConfigData values
			// such as buoy therefore still hold their defaults when the game first reacts. Config,
			// float and app-start tracking run only when a callback was given.
			if (initCallBack != null) {
				initCallBack.onFinished(0, "SDK初始化完成！");
				requestConfig();
				FloatDialogInit(mContext); // 初始化浮球按钮
				SendAppStart();
			}
		} catch (NullPointerException e) {
			// Only the null-metadata case and a missing package reach this point, and both report
			// code 1.
			if (initCallBack != null) {
				initCallBack.onFinished(1, "SDK初始化异常！");
			}
			e.printStackTrace();
		} catch (PackageManager.NameNotFoundException e) {
			if (initCallBack != null) {
				initCallBack.onFinished(1, "SDK初始化异常！");
			}
			e.printStackTrace();
		}
	}
	/**
	 * 初始化悬浮
	 * @param mContext
	 */
	private void FloatDialogInit(Context mContext) {
		// Builds the float once; later calls keep the existing dialog and its original context.
		if (floatDialog == null) {
			floatDialog = new FloatDialog(mContext);
		}
	}
	private void SendAppStart(){
		// Reports the app-start event to AppsFlyer.
		AppsFlyerSDK.getInstance().StartAPPEventTract();
	}

	public void setChangeUserCallBack(XmwIDispatcherCallback call) {
		// Stores the callback for a user switch; nothing in this class calls it.
		this.changeUserCallback = call;

	}
	/**
	 * 第一个参数是初始化应用， 第二个参数是应用唯一标识， 第三个参数是是否开启debug模式， debug模式会输出bugly相关日志， 
	 */
	public void BuglyInit(Context context,String appID,boolean isDebug){
		// Uses the application context so Bugly does not hold on to the calling Activity.
		CrashReport.initCrashReport(context.getApplicationContext(), appID, isDebug);
	}

	/**
	 * 获取 服务器配置策略
	 */
	private void requestConfig() {
		// Loads server-side switches (real-name checks, Google Play key, mobile validation, float,
		// account switching, wallet blocking), payment countries, and the support email.
		AsyncHttpConnection http = AsyncHttpConnection.getInstance();
		ParamsWrapper params = new ParamsWrapper();
		params.put("client_id", WFData.getInstance().SDKAppID);
		params.put("agent_id", WFData.getInstance().agent_id);
		http.Bpost(WFData.getInstance().ahost + "/config", params,
				new StringResponseHandler() {
					@Override
					protected void onResponse(final String content,
							final URL url, final int code) {
						Log.e("all_content", content);
						try {
							// Only a 200 response is parsed; any other code leaves every config
							// value as it was.
							if (code == 200) {
								final JSONObject jsonObject = new JSONObject(
										content);

								WFConfigData.getInstance().real_name_auth = jsonObject
										.optString("real_name_auth", "");
								WFConfigData.getInstance().force_real_name_auth = jsonObject
										.optString("force_real_name_auth", "");
								WFData.getInstance().base64EncodedPublicKey = jsonObject
										.optString("google_pay_key", "");
								WFData.getInstance().is_show_valid_mobile = jsonObject
										.optInt("is_valid_mobile", 0);
								// showXMWFloating acts on "1" (show) and "0" (hide) and ignores
								// other values.
								WFConfigData.getInstance().buoy = jsonObject
										.optString("buoy", "0");// 1_显示浮球
								// Defaults to "1" when the key is absent.
								WFConfigData.getInstance().changeUser = jsonObject
										.optString("changeuser", "1");// 1_切换账号yes
								// Defaults to "0" when the key is absent.
								WFConfigData.getInstance().deny_xmbpay = jsonObject
										.optString("deny_xmbpay", "0");//是否屏蔽富币支付
								// The country list arrives as a JSON array encoded inside a
								// string. An empty or missing array falls back to three default
								// countries.
								final JSONArray jsonArray = new JSONArray(
										jsonObject.optString("codapay_country", "[]"));
								if (jsonArray.length() == 0) {
									countryList.add("Singapore");
									countryList.add("Malaysia");
									countryList.add("Taiwan");
									WFData.getInstance().countryList = countryList;
								}
								else {
									for (int i = 0; i < jsonArray.length(); i++) {
										countryList.add(jsonArray.get(i).toString());
									}
									WFData.getInstance().countryList = countryList;
								}


								// A missing "contact" key gives "", so new JSONObject("") throws.
								// The catch swallows it, kf_email stays unchanged, and every field
								// set above is kept.
								final JSONObject contact = new JSONObject(jsonObject
										.optString("contact", ""));

								WFData.getInstance().kf_email = contact
										.optString("email", "");
								Log.e("kf-email", contact.optString("email", ""));
							}
						} catch (final Exception e) {
							e.printStackTrace();
						}
					}
				});
	}

	/**
	 * Returns null both for an absent key and for a JSON null, instead of optString's "" or
	 * "null". For example, {"a":null} with key "a" gives null, and {"a":5} gives "5".
	 */
	public static String optString(JSONObject json, String key) {
		return !json.isNull(key) ? json.optString(key, null) : null;
	}
	
	/***
	 * 调用登录，登录成功后通过回调返回授权码authorization_code
	 * @param con
	 * @param callback
	 */
	public void invokeLogin(Context con, XmwIDispatcherCallback callback) {
		// Records the SDK-load event, then registers the callback in both fields.
		SendLoadSDK();
		this.curCallBack = callback;
		LoginCallback = callback;
		// isLoginShow stops a second login screen from opening; closeXmw sets it back to false.
		if (WFData.getInstance().isLoginShow == false) {
			Log.i(TAG, "invokeLogin" + "--启动Login画面");
			Intent intent = new Intent(con, WFLoginActivity.class);
			con.startActivity(intent);
		}
	}

	/**
	 * 调用支付
	 */
	public void invokePay(Context con, XmwIDispatcherCallback callback,PayInfo payinfo) {
		// Delegates to payMethod directly.
		payMethod(con,callback,payinfo);
	}

	/***
	 * 支付方法
	 * @param con
	 * @param callback
	 * @param payinfo
	 */
	private void payMethod(Context con, XmwIDispatcherCallback callback,PayInfo payinfo){
		// WoR.conR is switched to the paying context so resource lookups during payment use it.
		this.curCallBack = callback;
		this.payInfo = payinfo;
		WoR.conR = con;
		Log.i(TAG, "invokePay" + "----启动Pay画面");
		// Runs asynchronously. Its purchaseNum reaches getOrder only if this response arrives
		// before the order request is built.
		GetPayNum(payinfo);
		// When the isXmwPay switch is set, the SDK's own pay screen opens with paysort 1 and the
		// server channel lookup is skipped.
		if(WFConfigData.getInstance().isXmwPay){
			XmwPay(con,1);
		}else{
			SetPayType(con,callback,payinfo);
		}
	}
	/**
	 * 短代购买数量
	 * @param payinfo
	 */
	private void GetPayNum(PayInfo payinfo){
		// Fetches how many items the purchase serial covers; getOrder sends the result as
		// purchaseNum.
		AsyncHttpConnection http = AsyncHttpConnection.getInstance();
		ParamsWrapper params = new ParamsWrapper();
		params.put("serial",payinfo.getPurchase_serial());
		params.put("clientid",WFData.getInstance().SDKAppID);
		http.Bget(WFData.getInstance().ahost + "/purchases/getPurchase", params, new StringResponseHandler() {
			@Override
			public void onResponse(String content, URL url, int code) {
				// A 200 response without the key stores "" because optString has no default here.
				// Non-200 responses and bad JSON store "1".
				if(code  == 200){
					try {
						JSONObject json = new JSONObject(content);
						WFData.getInstance().purchaseNum = json.optString("purchaseSubjectNum");
					} catch (JSONException e) {
						WFData.getInstance().purchaseNum = "1";
					}
				}else{
					WFData.getInstance().purchaseNum = "1";
				}
			}
		});
	}

	/***
	 * WF---获取支付接口分组
	 */
	private void SetPayType(final Context con, final XmwIDispatcherCallback callback,final PayInfo payInfo){
		// Asks the server which payment route to use and refreshes the wallet app's display data
		// before routing.
		AsyncHttpConnection http = AsyncHttpConnection.getInstance();
		ParamsWrapper params = new ParamsWrapper();
		params.put("clientid",WFData.getInstance().SDKAppID);
		params.put("account",WFData.getInstance().account);
		// Uses a fixed endpoint instead of ahost.
		http.Bget("http://hwapi.gamevendor.example/v2/getpaysortnew", params,
				new StringResponseHandler() {
					@Override
					protected void onResponse(final String content,
											  final URL url, final int code) {
						Log.e("payType_content:",content);
						if(code == 200){
							try {
								JSONObject jsonObject = new JSONObject(content);
								// paysort defaults to 1. Each wallet field keeps its previous
								// value when the key is absent.
								WFData.getInstance().paysort = jsonObject.optInt("paysort",1);
								WFData.getInstance().wallet_icon = jsonObject.optString("wallet_icon",WFData.getInstance().wallet_icon);
								WFData.getInstance().wallet_name = jsonObject.optString("wallet_name",WFData.getInstance().wallet_name);
								WFData.getInstance().wallet_downlink = jsonObject.optString("wallet_downlink",WFData.getInstance().wallet_downlink);
								WFData.getInstance().wallet_desc = jsonObject.optString("wallet_desc",WFData.getInstance().wallet_desc);
								WFData.getInstance().wallet_packagename = jsonObject.optString("wallet_packagename",WFData.getInstance().wallet_packagename);
								// paysort 1 routes to a Google Play order. Any other value, and
								// any non-200 response, opens web payment; bad JSON only reports
								// PayInGame(4, "0").
								if(WFData.getInstance().paysort == 1){
									payInfo.setPayment("google");
									getOrder(con,callback,payInfo);
								}else{
									WebPay(con);
								}
							} catch (JSONException e) {
								PayInGame(4, "0");
								e.printStackTrace();
							}
						}else{
							WebPay(con);
						}
					}
				});
	}


	/***
	 * 启动SDK支付
	 * @param con
	 * @param paySort
	 */
	private void XmwPay(Context con, int paySort){
		// The pay screen receives its mode through the "paysort" extra.
		Intent intent = new Intent(con, PayActivity.class);
		Bundle bundle = new Bundle();
		bundle.putInt("paysort",paySort);
		intent.putExtras(bundle);
		con.startActivity(intent);
	}

	/***
	 * 启动网页支付
	 * @param con
	 */
	private void WebPay(Context con){
		// The web pay screen gets no extras; it reads whatever it needs elsewhere.
		Intent intent = new Intent(con, WFWebPayActivity.class);
		con.startActivity(intent);
	}


	/***
	 * WF—获取支付订单号
	 * @param con
	 * @param callback
	 * @param payInfo
	 */
	private void getOrder(final Context con,XmwIDispatcherCallback callback,final PayInfo payInfo) {
        // Refreshes the Android ID in WFData before the order is built.
        WFData.getInstance().android_id = DeviceUtil.getInstance().ANDROIDID(con);
        // The same timestamp is passed to signorder and sent as "timestamp", so the signature and
        // the request always agree on time.
        String time = ToolUtil.GetTimeNew();
		String AppsFlyerTime = ToolUtil.GetAppsFlyerTime();
		// The signature has to be computed before sign is put into params below.
		payInfo.setSign(ToolUtil.signorder(payInfo, false, time));
		AsyncHttpConnection http = AsyncHttpConnection.getInstance();
		ParamsWrapper params = new ParamsWrapper();
		// agent_id is sent only when it is non-null and non-empty.
		if (WFData.getInstance().agent_id != null&& WFData.getInstance().agent_id.equalsIgnoreCase("") == false) {
			params.put("agent_id",WFData.getInstance().agent_id);
		}
		/************AppsFlyer参数开始***************/
		JSONObject js_AppsFlyer = new JSONObject();
		// Builds the AppsFlyer purchase event that is sent with the order. eventValue is nested as
		// a JSON string, not as an object. If any put fails, the appsflyers parameter is left out
		// but the order is still posted.
		JSONObject js_AppsFlyer_eventValue = new JSONObject();
		try {
			js_AppsFlyer.put("appsflyer_id", AppsFlyerSDK.getInstance().getAppsFlyerUID());
			js_AppsFlyer.put("customer_user_id", WFData.getInstance().account);
			js_AppsFlyer.put("eventTime", AppsFlyerTime);
			js_AppsFlyer.put("eventName", "af_purchase");
			js_AppsFlyer_eventValue.put("af_revenue", payInfo.getAmount());
			js_AppsFlyer_eventValue.put("af_content_type", payInfo.payment);
			js_AppsFlyer_eventValue.put("af_content_id", payInfo.getPurchase_serial());
			js_AppsFlyer_eventValue.put("af_quantity", "1");
			// Revenue, content type and id come from payInfo as it stands before the server
			// assigns an order serial.
			js_AppsFlyer.put("eventValue", js_AppsFlyer_eventValue.toString());
			js_AppsFlyer.put("eventCurrency", "USD");
			js_AppsFlyer.put("ip", DeviceUtil.getIp());
			js_AppsFlyer.put("af_events_api", "true");
			params.put("appsflyers", js_AppsFlyer.toString());
			Log.e("AppsFlyer_object", js_AppsFlyer.toString());
		} catch (JSONException e) {
			e.printStackTrace();
		}
		/************AppsFlyer参数结束***************/
		params.put("account",WFData.getInstance().account);
		params.put("client_id",WFData.getInstance().SDKAppID);
		params.put("amount", payInfo.getAmount());
		params.put("payment", payInfo.payment);
		params.put("timestamp", time);
		params.put("purchase_serial", payInfo.getPurchase_serial());
		params.put("sign", payInfo.getSign());
		params.put("package_id", "1");
		params.put("payType_id", payInfo.getApp_ext2());
		params.put("purchaseNum",WFData.getInstance().purchaseNum);
		params.put("packageName",WFData.getInstance().PackageName);
		params.put("appdevToken",WFData.getInstance().APPFlyKey);
		// The response is handled as follows: codes 1001 and 1002 show timeout or connection
		// messages; otherwise the JSON must carry a non-empty serial, and that serial becomes
		// payInfo.purchase_serial before the payment screen matching payInfo.payment is launched.
		http.Bpost(WFData.getInstance().ahost + "/orders", params,
				new StringResponseHandler() {
					@Override
					public void onResponse(String content, URL url, int code) {
						// Hides the loading dialog first, whatever the outcome.
						WFMatrix.getInstance().disprogress();
						Log.e("content eee:", content);
						try {
							if (code == 1001) {
								showMessage(con.getResources().getString(
										WoR.string.xmw_request_timed_out));
							} else if (code == 1002) {
								showMessage(con.getResources().getString(
										WoR.string.xmw_network_connection_failed));
							} else {
								JSONObject jsonObject = new JSONObject(content);
								// An empty serial means the server refused the order, and its
								// error_description is appended to the shown message.
								String order_serial_tem = jsonObject.optString("serial", "");
								String amount = jsonObject.optString("amount");
								// Defaults to "1001" when the server sends no productid; GooglePay
								// and WalletPay receive it as the sku.
								WFData.getInstance().productid = jsonObject.optString("productid","1001");
								payInfo.purchase_serial = order_serial_tem;
								// Reached only after purchase_serial has already been overwritten
								// with the empty value.
								if ("".equalsIgnoreCase(order_serial_tem)) {
									String error_description = jsonObject.optString("error_description", "");
									showMessage(con.getResources().getString(
											WoR.string.xmw_pay_except)
											+ error_description);
									PayInGame(4,"0");
									return;
								}
								// Reports order creation with the new serial before any payment
								// screen opens.
								PayInGame(5,order_serial_tem);
								// payssion and paypal share PayPal; any other payment value
								// creates the order but launches nothing.
								switch (payInfo.payment){
									case "google":
										GooglePay(con,amount,order_serial_tem,WFData.getInstance().productid);
										break;
									case "walletpay":
										WalletPay(con,amount,order_serial_tem,WFData.getInstance().productid);
										break;
									case "payssion":
										PayPal(con,payInfo);
										break;
									case "paypal":
										PayPal(con,payInfo);
										break;
								}
							}
						} catch (Exception e) {
							PayInGame(4,"0");
							showMessage(con.getResources().getString(
									WoR.string.xmw_server_failed));
							e.printStackTrace();
						}
					}
				});
	}

	/***
	 * 启动Google支付
	 * @param con
	 */
	private void GooglePay(Context con,String amount,String payload,String sku){
		// The payload carries the order serial, so the purchase can be matched to the server order
		// later.
		Intent intent = new Intent(con, GooglePayActivity.class);
		intent.putExtra("isComeGame","1");
		intent.putExtra("amount",amount);
		intent.putExtra("payload",payload);
		intent.putExtra("sku",sku);
		con.startActivity(intent);
	}

	/***
	 * WF- PayPal/PayPal跳转
	 * @param con
	 * @param payInfo
	 */
	private void PayPal(Context con,PayInfo payInfo) {
		//pay_type:1paypal，0payssion

		if (payInfo.payment.equals("paypal")) {
			// payment "paypal" maps to "1" and "payssion" maps to "0".
			pay_type = "1";
		} else if (payInfo.payment.equals("payssion")) {
			pay_type = "0";
		}
		// purchase_serial here is the server order serial set in getOrder's response handler.
		Intent PayPal_intent = new Intent(con, PayPalActivity.class);
		PayPal_intent.putExtra("paypal_url", WFData.getInstance().Paypal_url);
		PayPal_intent.putExtra("order_serial", payInfo.purchase_serial);
		PayPal_intent.putExtra("amount", payInfo.amount);
		PayPal_intent.putExtra("pay_type", pay_type);
		con.startActivity(PayPal_intent);
	}

	/***
	 * 富币支付
	 * @param con
	 * @param amount
	 * @param payload
	 * @param sku
     */
	private void WalletPay(Context con,String amount,String payload,String sku){
		// When the wallet app is missing, an install-tip dialog is prepared whose button opens the
		// store listing. When the app is present, it is started directly.
		if(!AppTool.hasApplication(con, WFData.getInstance().wallet_packagename)) {
			XmwInstallTipDialog tipDialog = new XmwInstallTipDialog(mContext);
			String appName = WFData.getInstance().wallet_name;
			if (appName != null && !appName.equals("")) {
				tipDialog.setAppName(appName);
			}
			tipDialog.setAppIcon(WFData.getInstance().wallet_icon);
			tipDialog.setMessage(WFData.getInstance().wallet_desc);
			tipDialog.setPositiveButton(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					tipDialog.dismiss();
					launchAppDetail(con,WFData.getInstance().wallet_packagename);
				}
			});
		}else {
			Intent i = new Intent();
			// Targets the activity named by the package plus ".MainActivity", so the wallet app
			// has to expose that exact class.
			ComponentName cn = new ComponentName(WFData.getInstance().wallet_packagename,WFData.getInstance().wallet_packagename + ".MainActivity");
			i.putExtra("payload",payload);
			i.putExtra("amount",amount);
			i.putExtra("sku",sku);
			i.putExtra("isComeGame","1");
			i.setComponent(cn);
			mContext.startActivity(i);
		}
	}
	/**
	 * 启动市场引导应用安装app
	 */
	private void launchAppDetail(Context context,String appPkg) {
		try {
			if (!TextUtils.isEmpty(appPkg)) {
				// Empty package names are skipped without any message.
				Uri uri = Uri.parse("market://details?id=" + appPkg);
				Intent intent = new Intent(Intent.ACTION_VIEW, uri);
				// Restricting the intent to the Play Store package means a device without it
				// throws, which shows "Jump Fail".
				intent.setPackage("com.android.vending");
				// NEW_TASK lets a non-Activity context start the store screen.
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				context.startActivity(intent);
			}
		} catch (Exception e) {
			showMessage("Jump Fail");
		}
	}

	/**
	 * 关闭登录画面
	 *
	 * @param con
	 */
	public void closeXmw(Context con) {
		// A null context leaves login state untouched.
		if (con != null) {
			WFData.getInstance().access_token = "";
			WFData.getInstance().isLoginShow = false;
			WFData.getInstance().isLogin = false;
			dismissXMWFloating();
		}
	}

	/**
	 * 游戏退出
	 */
	private void exitMethod(Activity con, XmwIDispatcherCallback exitCallback) {
		// Only records the call; the dialog itself is built on the handler thread via message 10.
		Log.e("WFMatrix_all", "调用退出");
		// A null Activity stores no callback and shows nothing, so the game gets no reply.
		if (con != null) {
			exitCallBack = exitCallback;
			mHandler.sendEmptyMessage(10);
		}
	}

	/**
	 * 退出游戏
	 *
	 * @param con
	 * @param exitCallback
	 */
	public void exitXMW(Activity con, XmwIDispatcherCallback exitCallback) {
		exitMethod(con, exitCallback);
	}

	/**
	 * 调用登出
	 *
	 * @param con
	 * @param call
	 */
	public void logoutXMW(Activity con, XmwIDispatcherCallback call) {
		try {
			// Marks an account switch and saves the current user number and password in the "xmw"
			// preferences.
			SharedPreferences sp = con.getSharedPreferences("xmw",
					Context.MODE_PRIVATE);
			// Each put is committed with its own apply, so the three values are written one by
			// one.
			sp.edit().putString("isqiehuan", "1").apply();
			sp.edit().putString("userNumber", WFData.getInstance().UserNumber)
					.apply();
			sp.edit().putString("pwd", WFData.getInstance().UserPassWord)
					.apply();

			// Clears the token here as well as in closeXmw, and before the callback fires.
			WFData.getInstance().access_token = "";
			closeXmw(con);
			call.onFinished(0, "登出");
		} catch (Exception e) {
			call.onFinished(1, "登出异常!");
		}
	}

	/**
	 * 调用登出
	 *
	 * @param con
	 * @param call
	 */
	public void logoutXMW(Context con, XmwIDispatcherCallback call) {
		// A context that is not an Activity throws ClassCastException here, outside the try in the
		// other overload, so no callback is sent.
		logoutXMW((Activity) con, call);
	}

	/**
	 * 显示浮球
	 */
	public void showXMWFloating() {
		// Creates the float on first use even if InitXmw skipped FloatDialogInit.
		if (floatDialog == null) {
			floatDialog = new FloatDialog(mContext);
		}
		// "1" shows the float, "0" hides it, and any other buoy value changes nothing.
		if (WFConfigData.getInstance().buoy.equals("1")) {
			mHandler.sendEmptyMessage(40);
		} else if (WFConfigData.getInstance().buoy.equals("0")) {
			mHandler.sendEmptyMessage(41);
		}
	}

	/**
	 * 隐藏浮球
	 */
	public void dismissXMWFloating() {
		// With no float created yet, no hide message is sent.
		if (floatDialog != null) {
			mHandler.sendEmptyMessage(41);
		}
	}

	/**
	 * 发送激活
	 */
	private void sendActive(String client_id, String imei, String agent_id) {
		// Reports device activation. Its outcome is only logged and passed to FlurryActiveEvent;
		// it does not block initialization.
		System.out.println("发送统计！");
		FlurryActiveEvent("sendActive", "SendActive_begin");
		AsyncHttpConnection http = AsyncHttpConnection.getInstance();
		ParamsWrapper params = new ParamsWrapper();
		params.put("client_id", client_id);
		params.put("imei", imei);
		params.put("agent_id", agent_id);
		// Posts to the activation endpoint under ahost with client, device id and agent.
		http.Bpost(WFData.getInstance().ahost + "/devices/active",
				params, new StringResponseHandler() {
					@Override
					protected void onResponse(final String content,
							final URL url, final int code) {
						FlurryActiveEvent("sendActive_content", content);
						Log.d("sendActive", "code:" + code + " content:" + content);
						if (code == 200) {
							FlurryActiveEvent("sendActive_success","Success");
							System.out.println("统计成功!-new_active");
						} else {
							FlurryActiveEvent("sendActive_fail", content);
						}
					}
				});
	}

	/***
	 * WF---获取游戏SDK状态
	 * @param con
	 */
	private void getSdkType(Context con){
		// Loads the image and link for the exit screen.
		AsyncHttpConnection http = AsyncHttpConnection.getInstance();
		ParamsWrapper params = new ParamsWrapper();
		params.put("client_id", WFData.getInstance().SDKAppID);
		// agent_id is added only when it is non-empty.
		if (!TextUtils.isEmpty(WFData.getInstance().agent_id)) {
			params.put("agent_id",WFData.getInstance().agent_id);
		}
		http.Bget(WFData.getInstance().ahost + "/versions", params,
				new StringResponseHandler() {
					@Override
					protected void onResponse(final String content,
											  final URL url, final int code) {
						System.out.println("getSdkType-code:::" + code);
						if(code == 200){
							try {
								JSONObject jsonObject = new JSONObject(content);
								WFData.getInstance().exitImg = jsonObject.optString("thumbnail","");
								WFData.getInstance().exitUrl = jsonObject.optString("url","");
								// A 200 response with an empty url falls back to a fixed page.
								if(ToolUtil.isNullString(WFData.getInstance().exitUrl)){
									WFData.getInstance().exitUrl = "https://fanpage.example/";
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}else{
							// Any non-200 response sets fixed default image and page values; bad
							// JSON on a 200 keeps the old values.
							WFData.getInstance().exitImg = "http://dl.gamevendor.example/static/gamevendor/images/bfsy_ban.jpg";
							WFData.getInstance().exitUrl = "https://fanpage.example/";
						}
					}
				});
	}

	/**
	 * 弹出错误吐司
	 *
	 * @param str
	 */
	private void showMessage(String str) {
		// Routes the toast through message 43, so network callbacks on other threads can show it.
		Message msg = new Message();
		msg.what = 43;
		msg.obj = str;
		mHandler.sendMessage(msg);
	}

	/***
	 * 显示进度条
	 */
	public void progress() {
		// Reuses one dialog across calls; a new one is created only when none exists and a context
		// is set.
		System.out.println("progressing!!!!");
		// With mContext null and no earlier dialog, progressDialog stays null for the show below.
		if (mContext != null && progressDialog == null) {
			progressDialog = new XmwProgressDialog(mContext);
		}
		progressDialog.show();
	}

	/***
	 * 显示进度条
	 */
	public void showProgress() {
		// The second dialog cannot be dismissed by Back or an outside touch; only disprogress2
		// closes it.
		if (mContext != null && progressDialog2 == null) {
			progressDialog2 = new XmwProgressDialog(mContext);
		}
		// Cancel settings are reapplied on every call, before show.
		progressDialog2.setCancelable(false);
		progressDialog2.setCanceledOnTouchOutside(false);
		try {
			progressDialog2.show();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/***
	 * 关闭进度条
	 */
	public void disprogress2() {
		// Dismisses only a dialog that exists and is showing, so extra calls do nothing.
		if (mContext != null && progressDialog2 != null
				&& progressDialog2.isShowing()) {
			progressDialog2.dismiss();
		}
	}

	/***
	 * 关闭进度条
	 */
	public void disprogress() {
		// Same guard for the loading dialog used by login and order requests.
		if (mContext != null && progressDialog != null
				&& progressDialog.isShowing()) {
			progressDialog.dismiss();
		}
	}

	/**
	 * 自动更新版本 versioncode 版本号
	 */
	private void UpdataVersion(String clientId, String agentid, int versioncode) {
		// Compares the server's game and SDK versions with the installed ones. A newer version
		// posts message 4 with the update data; otherwise it posts message 5 for the notice.
		System.out.println("get version!");
		AsyncHttpConnection http = AsyncHttpConnection.getInstance();
		ParamsWrapper params = new ParamsWrapper();
		params.put("client_id", clientId);
		// agentid must not be null here, because equalsIgnoreCase is called on it.
		if (agentid.equalsIgnoreCase("") == false) {
			params.put("agent_id", agentid);
		}
		http.Bget(versionUrl, params, new StringResponseHandler() {

			@Override
			@SuppressLint("NewApi")
			protected void onResponse(final String content, final URL url,
					final int code) {
				System.out.println("code1:::" + code + "content:" + content + " url:" + url);
				if (code == 200) {
					try {
						UpdateData update = new UpdateData();
						JSONObject jsonObject = new JSONObject(content);
						// Missing version fields count as 0. For example, server gameVersion 12
						// against an installed versionCode of 11 triggers the update prompt.
						final int gameVersion = Integer.parseInt(jsonObject.optString("gameVersion","0"));// 游戏版本号
						final int sdkVersion = (jsonObject.optString("sdkVersion","0")==null) ? 0 : Integer.parseInt(jsonObject.optString(
										"sdkVersion","0"));// SDK版本号
						final int isForce = jsonObject.optInt("force",0);// 0不是强制更新 ，1是强制更新
						System.out.println("gameVersion:" + gameVersion + " Version:" + versioncode);
						System.out.println("gameVersion:" + sdkVersion + " sdkVersion:"+ WFData.getInstance().SDKVersion);
						// Either a newer game build or a newer SDK build is enough to prompt an
						// update.
						if (gameVersion > versioncode || sdkVersion > WFData.getInstance().SDKVersion) {
							update.setContent(jsonObject.optString("description",""));
							update.setUrl(jsonObject.optString("url","http://dl.gamevendor.example/bfsy.apk"));
							update.setIsforce(isForce);
							Message msg = new Message();
							msg.what = 4;
							msg.obj = update;
							mHandler.sendMessage(msg);
						} else {
							Log.e(TAG, "弹出公告");
							// The notice is requested only when no update is offered.
							mHandler.sendEmptyMessage(5);
						}
					} catch (JSONException e) {
						mHandler.sendEmptyMessage(5);
						e.printStackTrace();
					}
				}
			}
		});
	}

	/**
	 * 升级提示弹窗
	 *
	 * @param title
	 * @param updateData
	 */
	@SuppressLint("NewApi")
	private void initAlert(String title, final UpdateData updateData) {
		// The dialog cannot be cancelled by Back, so the player has to choose one of the two
		// buttons.
		AlertDialog.Builder b = new AlertDialog.Builder(mContext).setCancelable(false)
				.setTitle(title)
				.setPositiveButton("立即升级", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface ad, int which) {
								updateUrl = updateData.getUrl();
								showDownloadDialog();
								ad.dismiss();
							}
						})
				.setNegativeButton("下次再说",new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface ad, int which) {
								// isforce 0 just closes the prompt. Any other value clears login
								// state and ends the process with System.exit(0).
								if (updateData.getIsforce() == 0) {
									ad.dismiss();
								} else {
									// Login state is cleared before the process exits.
									closeXmw(mContext);
									System.exit(0);
									ad.dismiss();
								}
							}
						});

		// A null updateData still shows the dialog, just without a message; the buttons would then
		// throw when pressed.
		if (updateData != null) {
			b.setMessage(updateData.getContent());
		}
		b.create().show();
	}

	/**
	 * 下载应用
	 */
	private void showDownloadDialog() {
		// Replaces the static dialog each time, which drops the reference to any previous one.
		UpdateDialog = new ProgressDialog(mContext);
		UpdateDialog.setTitle("正在下载");
		UpdateDialog.setMessage("请稍候...");
		UpdateDialog.setCancelable(false);
		UpdateDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		// Max 1000 matches the 0..1000 scale computed in the download thread.
		UpdateDialog.setMax(1000);
		UpdateDialog.setProgress(0);
		UpdateDialog.show();
		// The download runs on its own thread, so the dialog stays responsive.
		downloadApk();
	}

	/**
	 * 下载apk
	 */
	private void downloadApk() {
		// Each call starts a new thread; nothing here stops two downloads running at once.
		new downloadApkThread().start();
	}

	/**
	 * 安装apk
	 */
	private void installApk() {
		// mSavePath and apkName come from the download thread, so this must follow a completed
		// download.
		File apkFile = new File(mSavePath, apkName);
		System.out.println("SavePath:" + mSavePath + "  apkName:" + apkName+ " sdkName:" + apkFile.toString());
		AppTool.InstallApk(mContext,apkFile);
	}

	/**
	 * 截取名字
	 *
	 * @param url
	 * @return
	 */
	private String getApkName(String url) {
		// Returns the last path segment of the URL. For example, "a/b/game.apk" gives "game.apk",
		// an empty URL gives "xmwUpdate.apk", and a URL ending in "/" gives the segment before the
		// slash, because split drops trailing empty strings.
		String[] parts;
		String fileName = "";
		// A null url would throw here, so callers pass "" at least.
		if (!url.equals("")) {
			parts = url.split("/");
			fileName = parts[parts.length - 1];
		} else {
			fileName = "xmwUpdate.apk";
		}
		return fileName;
	}

	/**
	 * 公告
	 */
	private void xmwNotice() {
		// Fetches the announcement link and, when a valid one is set, posts it as message 6.
		AsyncHttpConnection http = AsyncHttpConnection.getInstance();
		ParamsWrapper params = new ParamsWrapper();
		params.put("client_id", WFData.getInstance().SDKAppID);
		http.Bpost(WFData.getInstance().ahost + "/clients/announcement", params,
				new StringResponseHandler() {
					@Override
					protected void onResponse(final String content,
							final URL url, final int code) {
						if (content != null) {
							// The literal content "timeout" counts as "no notice configured".
							if (content.equals("timeout")) {
								System.out.println("没有配置公告！");
							} else {
								if (code == 200) {
									System.out.println("成功获取公告！");
									JSONObject json;
									try {
										json = new JSONObject(content);
										final Object opt = json.opt("url");
										System.out.println("公告链接------" + opt);
										if (opt != null) {
											// An empty string and the literal text "null" both
											// mean no notice.
											if (opt.equals("")
													|| opt.equals("null")) {
												System.out.println("无公告！");
												return;
											}
											String optUrl = String.valueOf(opt);
											// Only URLs accepted by ToolUtil.matchesUrl reach the
											// dialog.
											if (ToolUtil.matchesUrl(optUrl)) {
												Message msg = new Message();
												msg.what = 6;
												msg.obj = optUrl;
												mHandler.sendMessage(msg);
											}
										} else {
											System.out.println("无公告！");
										}
									} catch (final JSONException e) {
										e.printStackTrace();
									}
								}
							}
						}
					}
				});
	}

	/**
	 * 验证token，向服务器验证登录
	 *
	 * @param con
	 * @param json
	 * @param appid
	 * @param rsdkCode
	 */
	public void checkByXMWServer(Context con, String json, String appid,String rsdkCode) {
		// Sends the third-party login data to the ohost authorize endpoint and answers
		// LoginCallback: code 0 with {"authorization_code": ...} on success, code 1 in every other
		// case.
		WFLog.i("服务端验证登录");
		String loginUrl = WFData.getInstance().ohost + "/rsdk/authorize";
		// The loading dialog appears through message 2 and is hidden through message 12 when any
		// response arrives.
		mHandler.sendEmptyMessage(2);
		AsyncHttpConnection http = AsyncHttpConnection.getInstance();
		ParamsWrapper params = new ParamsWrapper();
		params.put("rsdk", rsdkCode);
		params.put("appid", appid);
		params.put("data", json);
		http.post(loginUrl, params, new StringResponseHandler() {
			@Override
			public void onResponse(final String content, final URL url,
					final int code) {
				WFLog.i("url:" + url);
				WFLog.i("code:" + code);
				// Hidden before parsing, so it is hidden on every outcome.
				mHandler.sendEmptyMessage(12);
				// Codes 1001 and 1002 skip parsing and fall through to the failure callback.
				if (code != 1001 && code != 1002) {
					try {

						JSONObject jsonObject = new JSONObject(content);
						String auth_code = jsonObject.optString("authorization_code", "");
						// Returning here is what keeps the failure callback below from also
						// firing.
						if ("".equalsIgnoreCase(auth_code) == false) {
							JSONObject json = new JSONObject();
							json.put("authorization_code", auth_code);
							WFLog.i("登录成功");
							LoginCallback.onFinished(0, json.toString());
							return;
						} else {
							String error_des = jsonObject.optString("error_description", "");
							WFLog.i("登录失败\n" + error_des);
						}
					} catch (JSONException e) {
						e.printStackTrace();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				// Reached for transport errors, bad JSON, or an empty authorization_code.
				LoginCallback.onFinished(1, "登录失败");
			}
		});
	}

	/***************** 数据统计 *****************/

	/***
	 * WF --统计平台游戏角色信息
	 * @param info
     */
	public void setGameRole(GameRoleInfo info) {
		WFLog.e("设置游戏角色信息");
		WFLog.e("client_id = " + WFData.getInstance().SDKAppID+"\n"
				+ "account = " + WFConfigData.getInstance().account+"\n"
				+ "accountid = " + info.getAccountid()+"\n"
				+ "serverid = " + info.getServerid()+"\n"
				+ "servername = " + info.getServername()+"\n"
				+ "rolename = " + info.getRolename()+"\n"
				+ "rolelv = " + info.getRolelv()+"\n"
				+ "rolevip = " + info.getRolevip()
		);
		// The account comes from WFConfigData here, while getOrder and the AppsFlyer calls read
		// WFData.account.
		ParamsWrapper params = new ParamsWrapper();
		params.put("client_id", WFData.getInstance().SDKAppID);
		params.put("account", WFConfigData.getInstance().account);
		params.put("accountid", info.getAccountid());
		params.put("serverid", info.getServerid());
		params.put("servername", info.getServername());
		params.put("rolename", info.getRolename());
		params.put("rolelv", info.getRolelv());
		params.put("rolevip", info.getRolevip());
		params.put("gold", info.getGold());
		params.put("diamond", info.getDiamond());
		params.put("profession", info.getProfession());
	}

	/***
	 * WF --游戏角色升级
	 * @param info
     */
	public void upDataRole(GameRoleInfo info) {
		WFLog.e("游戏角色升级信息设置");
		// Uses the same role fields as setGameRole but leaves out the server fields.
		ParamsWrapper params = new ParamsWrapper();
		params.put("client_id", WFData.getInstance().SDKAppID);
		params.put("account", WFConfigData.getInstance().account);
		params.put("accountid", info.getAccountid());
		params.put("rolename", info.getRolename());
		params.put("rolelv", info.getRolelv());
		params.put("rolevip", info.getRolevip());
		params.put("gold", info.getGold());
		params.put("diamond", info.getDiamond());
		params.put("profession", info.getProfession());
	}

	/***
	 * WF --完成新手教程
	 * @param level
     */
	public void CompleteTutorial(int level) {
		// The level is passed as a string into fb_content and always counted as a success.
		logCompleteTutorialEvent(String.valueOf(level),true);
		AppsFlyerSDK.getInstance().CompleteTutorialEventTract();
	}

	public void logCompleteTutorialEvent(final String contentData, final boolean success) {
		Bundle params = new Bundle();
		params.putString("fb_content", contentData);
		// Facebook expects fb_success as the integer 1 or 0, not as a boolean.
		params.putInt("fb_success", success ? 1 : 0);
		logger.logEvent("fb_mobile_tutorial_completion", params);
	}

	/***
	 * WF --完成游戏注册
	 */
	public void RegistrationEvent(){
		// Reports registration to AppsFlyer only.
		AppsFlyerSDK.getInstance().RegisterEventTract();
	}

	/**
	 * 事件追踪 的保存
	 *
	 * @param day
	 *            : 当前的天数
	 */
	public void LoginDayEvent(int day) {
		System.out.println("事件追踪 - LoginDayEvent");
		// The AppsFlyer customer id is set first, so the retention event is tied to the current
		// account.
		AppsFlyerSDK.getInstance().setCustomerUserId(WFData.getInstance().account);
		switch (day) {
		case 2:
			AppsFlyerSDK.getInstance().UserKeepEventTract(2);
			logger.logEvent("next_day_login");
			break;
		case 3:
			AppsFlyerSDK.getInstance().UserKeepEventTract(3);
			logger.logEvent("3_days_login");
			break;

		case 7:
			AppsFlyerSDK.getInstance().UserKeepEventTract(7);
			logger.logEvent("7_days_login");
			break;

		// Any other day, for example 5, is reported to AppsFlyer only, with no Facebook event.
		default:
			AppsFlyerSDK.getInstance().UserKeepEventTract(day);
			break;
		}
	}

	/**
	 * 事件追踪 的保存
	 *
	 * @param vip
	 *            : vip的等级
	 */
	public void setVipLevel(int vip) {
		System.out.println("事件追踪 - VipLevel");
		// The event name is built from the level, so VIP 3 logs "Vip3".
		logger.logEvent("Vip"+vip);
		AppsFlyerSDK.getInstance().VipLevelEventTract(vip);
	}

	/**
	 * 事件追踪 的保存
	 *
	 * @param level
	 *            : 角色的等级
	 */
	public void setRankLevel(int level) {
		System.out.println("事件追踪 - RankLevel");
		// The AppsFlyer call uses the server and role saved by the last SendChoseServer or
		// SendEnterGame.
		logAchievedLevelEvent(String.valueOf(level));
		AppsFlyerSDK.getInstance().LevelUpEventTract("" + level,WFData.getInstance().account,WFData.getInstance().serverID,
				WFData.getInstance().roleID,WFData.getInstance().roleName);
	}

	private void logAchievedLevelEvent(final String level) {
		Bundle params = new Bundle();
		// The level is sent as a string under Facebook's fb_level key.
		params.putString("fb_level", level);
		logger.logEvent("fb_mobile_level_achieved", params);
	}

	/***
	 * WF --开始下载游戏
	 */
	public void StartUpdate(){
		AppsFlyerSDK.getInstance().StartDownLoadEventTract();
	}

	/***
	 * WF --游戏下载完成
	 */
	public void EndUpdate(){
		AppsFlyerSDK.getInstance().EndDownLoadEventTract();
	}

	/***************************************************************数据统计**********************************************************************/

	/***
	 * WF--统计加载sdk
	 */
	private void SendLoadSDK(){
		// actid 7 is the load-SDK event, which SendEvent tags with isstate "1".
		SendEvent("7","LoadSDK");
	}

	/***
	 * WF--实例初始化时，传递游戏的版本号。
	 * @param version
	 */
	public void GetGameVersion(String version){
		// SendEvent includes this value with every event.
		WFData.getInstance().game_version = version;
	}

	/***
	 * WF--选择服务器接口
	 * @param info
     */
	public void SendChoseServer(GameRoleInfo info){
		// The role and server fields must be copied into WFData first, because SendEvent and the
		// reports below read them from there.
		WFData.getInstance().roleID = info.getRoleId();
		WFData.getInstance().roleName = info.getRolename();
		WFData.getInstance().serverName = info.getServername();
		WFData.getInstance().serverID = info.getServerid();
		WFData.getInstance().GameUID = info.getGameUid();
		// actid 9 adds the server name and id to the common fields.
		SendEvent("9","ChoseServer");
		// Sent only once per install; SendRoleData is sent on every server choice.
		SendDownLoadData();
		SendRoleData();
	}

	/***
	 * WF--进入游戏接口
	 * @param info
     */
	public void SendEnterGame(GameRoleInfo info){
		// Overwrites the same WFData role fields as SendChoseServer.
		WFData.getInstance().roleID = info.getRoleId();
		WFData.getInstance().roleName = info.getRolename();
		WFData.getInstance().serverName = info.getServername();
		WFData.getInstance().serverID = info.getServerid();
		WFData.getInstance().GameUID = info.getGameUid();
		SendEvent("10","EnterGame");
		SendUserLoginData();
	}

	/***
	 * WF--发送事件
	 * @param actId
	 * @param name
     */
	private void SendEvent(String actId,String name){
		// Collects the common device, app and session fields for an event.
		Log.e("SendEvent",actId);
		Map<String, String> articleParams = new HashMap<String, String>();
		articleParams.put("imei", WFData.getInstance().XmwIMEI);
		articleParams.put("androidid", DeviceUtil.getInstance().ANDROIDID(mContext));
		articleParams.put("model", DeviceUtil.getInstance().getPhoneModel());
		articleParams.put("client_id", WFData.getInstance().SDKAppID);
		articleParams.put("system_version", DeviceUtil.getSystemVersion());
		articleParams.put("app_version", AppTool.getAppVersionName(mContext));
		articleParams.put("actid", actId);
		articleParams.put("sessionid", WFData.getInstance().sessionID);
		articleParams.put("game_version",WFData.getInstance().game_version);
		// actid 7 adds isstate, 9 adds the server, and 10 adds the server and role; any other id
		// gets only the common fields.
		switch (actId){
			case "7":
				articleParams.put("isstate", "1");
				break;
			case "9":
				articleParams.put("server_name", WFData.getInstance().serverName);
				articleParams.put("server_id", WFData.getInstance().serverID);
				break;
			case "10":
				articleParams.put("server_name", WFData.getInstance().serverName);
				articleParams.put("server_id", WFData.getInstance().serverID);
				articleParams.put("role_id", WFData.getInstance().roleID);
				articleParams.put("role_name", WFData.getInstance().roleName);
				break;
		}
	}

	/***
	 * WF--购买时统计调用
	 * @param type
	 * @param info
     */
	public void PayInGame(int type,String info){}

	/***
	 * WF---游戏SDK统计事件
	 * @param name
	 * @param content
	 */
	public void GameFlurryEvent(String name,String content){
			Map<String, String> Params = new HashMap<String, String>();
			Params.put("content", content);
	}

	/***
	 * WF--Flurry激活事件
	 */
	public void FlurryActiveEvent(String name,String content){
		Map<String, String> Params = new HashMap<String, String>();
		Params.put("content", content);
	}

	/**
	 * 游戏数据统计--渠道激活上报
	 */
	private void SendDownLoadData(){
		// The "isFirst" flag in the "isLauncher" preferences limits this upload to the first
		// server choice after install.
		SharedPreferences shared = mContext.getSharedPreferences("isLauncher",Context.MODE_PRIVATE);
		// Defaults to true, so a fresh install always sends once.
		boolean isFirst = shared.getBoolean("isFirst",true);
		SharedPreferences.Editor editor = shared.edit();
		if (isFirst) {
			Log.e("WFMatrix", "###SendDownLoadData###");
			AsyncHttpConnection http = AsyncHttpConnection.getInstance();
			ParamsWrapper params = new ParamsWrapper();
			params.put("client_id",WFData.getInstance().SDKAppID);
			params.put("server_id",WFData.getInstance().serverID);
			params.put("sources","");
			params.put("imei",WFData.getInstance().XmwIMEI);
			http.Opost(WFData.getInstance().UploadDownLoadData, params,
					new StringResponseHandler() {
				@Override
				public void onResponse(String content, URL url, int code) {
					GameFlurryEvent("SendDownLoadData",content);
				}
			});
			// The flag is cleared as soon as the request is queued, before any response arrives,
			// so a failed upload is not sent again.
			editor.putBoolean("isFirst", false);
			editor.apply();
		}
	}

	/**
	 * 游戏数据统计--用户数据上报
	 */
	private void SendRoleData(){
		// Sent on every server choice, with the game UID and role id saved in SendChoseServer.
		AsyncHttpConnection http = AsyncHttpConnection.getInstance();
		ParamsWrapper params = new ParamsWrapper();
		params.put("client_id",WFData.getInstance().SDKAppID);
		params.put("server_id",WFData.getInstance().serverID);
		params.put("sources","");
		params.put("imei",WFData.getInstance().XmwIMEI);
		params.put("user_id",WFData.getInstance().GameUID);
		params.put("role_id",WFData.getInstance().roleID);
		http.Newpost(WFData.getInstance().UploadUserData, params,
				new StringResponseHandler() {
			@Override
			public void onResponse(String content, URL url, int code) {
				GameFlurryEvent("SendRoleData",content);
			}
		});
	}

	/***
	 * WF--游戏进入数据
	 */
	private void SendUserLoginData(){
		// Sent on each SendEnterGame with the server and game UID.
		AsyncHttpConnection http = AsyncHttpConnection.getInstance();
		ParamsWrapper params = new ParamsWrapper();
		params.put("client_id",WFData.getInstance().SDKAppID);
		params.put("server_id",WFData.getInstance().serverID);
		params.put("user_id",WFData.getInstance().GameUID);
		http.Opost(WFData.getInstance().UploadUserLoginData, params,
				new StringResponseHandler() {
			@Override
			public void onResponse(String content, URL url, int code) {
				GameFlurryEvent("SendUserLoginData",content);
			}
		});
	}

	/*********下载更新**************/
	/**
	 * 下载apk线程
	 *
	 */
	public class downloadApkThread extends Thread {
		/**
		 * Downloads updateUrl into a "download" folder on external storage and posts message 35
		 * after each read for progress and message 36 at end of stream for install.
		 */
		@Override
		public void run() {
			try {
				// With no mounted external storage, nothing is downloaded and only the progress
				// dialog is dismissed.
				if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
					// Sets the save path before the download starts, so installApk later reads the
					// same folder.
					mSavePath = Environment.getExternalStorageDirectory()+ "/download";
					URL url = new URL(updateUrl);
					System.out.println("UpdateUrl:" + updateUrl);
					// The file name is taken from the last part of the URL.
					apkName = getApkName(updateUrl);
					HttpURLConnection conn = (HttpURLConnection) url.openConnection();
					conn.connect();
					// getContentLength reports the total size that the progress ratio divides by.
					int length = conn.getContentLength();
					InputStream is = conn.getInputStream();
					File file = new File(mSavePath);
					if (!file.exists()) {
						// mkdir creates only the last level, so the storage root must already
						// exist.
						file.mkdir();
					}
					File apkFile = new File(mSavePath, apkName);
					FileOutputStream fos = new FileOutputStream(apkFile);
					int count = 0;
					byte buf[] = new byte[1024];

					// Reads 1024-byte chunks until read reports the end of the stream or
					// cancelUpdate becomes true.
					do {
						int numRead = is.read(buf);
						count += numRead;
						// Scales to 0..1000. For example, 500,000 of 2,000,000 bytes gives 0.25 ×
						// 1000 = 250.
						progress = (int) (((float) count / length) * 1000);
						// 更新进度
						mHandler.sendEmptyMessage(35);
						// A read of zero or less counts as finished, and message 36 starts the
						// install.
						if (numRead <= 0) {
							// 下载完成通知安装
							mHandler.sendEmptyMessage(36);
							break;
						}
						fos.write(buf, 0, numRead);
					} while (!cancelUpdate);// 点击取消时请求
					// The streams are closed only on this path; an IOException skips these lines.
					fos.close();
					is.close();
				}
			} catch (MalformedURLException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
			// 取消下载对话框显示
			if (UpdateDialog != null) {
				// Outside the try, so the dialog closes after success, cancellation, failure, or
				// missing storage alike.
				UpdateDialog.dismiss();
			}
		}
	}

	/***
	 * 生命周期
	 */
	public void onCreate(Context con){
		// A null context leaves the previous mContext in place.
		if(con != null){
			mContext = con;
		}
	}
	public void onStart(){
	}
	public void onRestart(){
	}
	/**
	 * Asks for the float on every resume; the handler shows it only for a logged-in user.
	 */
	public void onResume(){
		Log.e("WFMatrix_all", "onResume");
		mHandler.sendEmptyMessage(40);
	}
	/**
	 * The float is hidden only while logged in, and an open exit dialog is closed so it does not
	 * outlive the paused screen.
	 */
	public void onPause(){
		Log.e("WFMatrix_all", "onPause");
		if(mContext != null){
			if (floatDialog != null && floatDialog.isShowing()) {
				if (WFData.getInstance().isLogin) {
					floatDialog.dismiss();
				}
			}
		}
		if(mContext != null){
			// An open exit dialog is dismissed, and the game hears no exit result from it.
			if (exitDialog != null && exitDialog.isShowing()){
				exitDialog.dismiss();
			}
		}
	}
	/**
	 * Unlike onPause, this hides the float whatever the login state.
	 */
	public void onStop(){
		Log.e("WFMatrix_all", "onStop");
		if(mContext != null){
			if (floatDialog != null && floatDialog.isShowing()) {
				floatDialog.dismiss();
			}
		}
	}
	/**
	 * Only logs; no result is forwarded.
	 */
	public void onActivityResult(int requestCode, int resultCode, Intent data){
		if (data != null) {
			Log.d(TAG, "onActivityResult");
		}
	}
	public void onNewIntent(Intent intent){
		if (intent != null) {
			Log.d(TAG, "onNewIntent");
		}

	}
	/**
	 * Dismisses and drops the float and exit dialog, so the next use builds fresh ones tied to the
	 * new context.
	 */
	public void onDestroy(){
		Log.e("WFMatrix_all", "onDestroy");

		if(mContext != null){
			if (floatDialog != null && floatDialog.isShowing()) {
				floatDialog.dismiss();
				// Reset only when the dialog was showing at destroy time; a hidden float keeps its
				// old instance.
				floatDialog = null;
			}
		}
		if(mContext != null){
			if (exitDialog != null && exitDialog.isShowing()) {

				exitDialog.dismiss();
				exitDialog = null;
			}
		}
	}

}
