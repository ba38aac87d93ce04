/*
 * Hosts a third-party sign-in page in a dialog-sized WebView and turns its result into an SDK
 * login. onCreate reads the "title" and "login_url" extras, and initUI picks the provider label,
 * clears cookies and loads the page. A login succeeds either through a redirect URL carrying a
 * token (WebViewLoginClient) or through the page calling jsObject.loginCallback, which is honoured
 * only while the current page shares the login URL's host. Both routes post message 1 to mHandler,
 * which reports the code to WFMatrix's callback and then runs getConfig. getConfig queues message
 * 2, which runs getHome, and getHome's response queues message 3, which finishes the activity.
 * Results are shared with the rest of the SDK through the WFData and WFConfigData singletons.
 */
package com.aldedex.wonder;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.appevents.AppEventsLogger;
import com.aldedex.app.lib.WoR;
import com.aldedex.asynchttp.AsyncHttpConnection;
import com.aldedex.asynchttp.StringResponseHandler;
import com.aldedex.asynchttp.support.ParamsWrapper;
import com.aldedex.control.WFMatrix;
import com.aldedex.data.WFConfigData;
import com.aldedex.data.WFData;
import com.aldedex.util.AppTool;
import com.aldedex.util.DeviceUtil;
import com.aldedex.util.FileService;
import com.aldedex.util.ListOrderedMap;
import com.aldedex.util.MD5Ecnrypt;
import com.aldedex.util.ToolUtil;

import java.net.URL;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LoginActivity extends Activity {
	WebView webView;
	String url;
	private Window window;
	LinearLayout loading;
	RelativeLayout online_error_btn_retry;
	String title;
	/**
	 * Together with the maps below, these are parallel maps keyed by user name. UpdateUsers adds a
	 * new key to all six at once, which keeps their positions aligned for the index-based reads in
	 * getStringParams.
	 */
	private ListOrderedMap mMainNames;
	// 所有的用户名
	private ListOrderedMap mUserNames;
	private ListOrderedMap mPasswords;
	private ListOrderedMap mUserPhone;
	private ListOrderedMap mUsersetguest;
	private ListOrderedMap mUsertimeless;
	/**
	 * Set to 1 when the title extra is "1" and to 2 otherwise. It only selects the registration
	 * method label in logCompletedRegistrationEvent.
	 */
	private int login_method;
	TextView tv;
	ImageView tv_close;
	/**
	 * Built from ahost when the activity object is constructed, so ahost must already be set by
	 * then.
	 */
	private String home = WFData.getInstance().ahost + "/users/home";

	/**
	 * Bound to the main looper so that work posted from the JavaScript bridge thread and from HTTP
	 * callbacks runs where views may be touched. Message 1 completes the login, 2 fetches the home
	 * profile, and 3 closes the activity.
	 */
	private Handler mHandler = new Handler(Looper.getMainLooper()) {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 1:
				Log.e("HW", "登录成功！！");
				WFData.getInstance().isLoginShow = false;
				WFData.getInstance().isLogin = true;
				// The callback receives status 0 and a JSON string of the form
				// {"authorization_code": ...}.
				WFMatrix.getInstance().curCallBack.onFinished(0, (String) msg.obj);
				ll_login_ui.setVisibility(View.GONE);
				// getConfig itself sends message 2, so case 2 always follows case 1.
				getConfig();
				break;
			case 2:
				getHome();
				break;
			case 3:
				// Reached after getHome whether the profile request succeeded or not, so the
				// activity always ends here once login completes.
				WFMatrix.getInstance().showXMWFloating();
				Toast.makeText(LoginActivity.this, "Login Successful", Toast.LENGTH_SHORT).show();
				LoginActivity.this.finish();
				break;

			default:
				break;
			}
		}

	};

	LinearLayout ll_login_ui;
	private String account;
	private String pwd;
	private AppEventsLogger logger;
	private String deviceUrl = WFData.getInstance().ahost + "/devices";
	/**
	 * Written by onPageStarted on the UI thread and read by loginCallback on the bridge thread,
	 * hence volatile. It starts true so that the first page can call the bridge.
	 */
	private volatile boolean sdkPage = true;// 当前页面是 SDK 自己的页面

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		window = getWindow();
		// A window feature must be requested before content is set, which is why this precedes
		// setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		window.setType(WindowManager.LayoutParams.TYPE_APPLICATION);
		window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		window.setContentView(WoR.layout.notice_dialog);
		logger = AppEventsLogger.newLogger(this);
		title = getIntent().getStringExtra("title");
		url = getIntent().getStringExtra("login_url");
		Log.e("[LoginActivity]", url);
		// initUI calls title.equals, so the "title" extra must be present.
		initUI(window);
		// The maps start empty for each activity, so the JSON that getStringParams builds lists
		// only accounts added since this activity was created.
		initAccount();
	}

	private void initAccount() {
		mMainNames = new ListOrderedMap();
		mUserNames = new ListOrderedMap();
		mPasswords = new ListOrderedMap();
		mUserPhone = new ListOrderedMap();// 账号所绑定的手机号码
		mUsersetguest = new ListOrderedMap();// 账号是否是游客账号
		mUsertimeless = new ListOrderedMap();// 账号是否使用过
		Log.i("LoginActivity", "MainNames:" + mMainNames.size() + "");
	}

	private void initUI(Window window) {
		tv = (TextView) window.findViewById(WoR.id.hw_login_title);
		// Only the exact string "1" selects Twitter. Any other value, including an empty string,
		// selects FaceBook.
		if (title.equals("1")) {
			tv.setText("Twitter");
			login_method = 1;
		} else {
			tv.setText("FaceBook");
			login_method = 2;
		}
		tv_close = (ImageView)window.findViewById(WoR.id.tv_close);
		tv_close.setVisibility(View.VISIBLE);
		tv_close.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				BackXmwLoginActivity();
			}
		});
		loading = (LinearLayout) window.findViewById(WoR.id.loding);
		online_error_btn_retry = (RelativeLayout) window.findViewById(WoR.id.online_error_btn_retry);
		webView = (WebView) window.findViewById(WoR.id.webview);
		ll_login_ui = (LinearLayout) window.findViewById(WoR.id.ll_login_ui);

		WindowManager.LayoutParams lay = window.getAttributes();
		setParams(lay);
		initWebView();

		webView.setWebChromeClient(new WebChromeClient());
		webView.setWebViewClient(new WebViewLoginClient());

		// All cookies are removed before the first load so that the page starts without a session
		// left from an earlier one. sync flushes that removal.
		CookieSyncManager.createInstance(LoginActivity.this);
		CookieManager cookieManager = CookieManager.getInstance();
		cookieManager.removeAllCookie();
		CookieSyncManager.getInstance().sync();

		// On API 21 and later only third-party cookies are refused for this view. On older
		// versions all cookies are refused.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			cookieManager.setAcceptThirdPartyCookies(webView, false);
		} else {
			cookieManager.setAcceptCookie(false);
		}
		// The load comes last, after both clients are set, so that events from the first page
		// reach WebViewLoginClient.
		webView.loadUrl(url);
	}
	
	/**
	 * Opens WFLoginActivity and finishes this one. Used by the close icon and the back key.
	 */
	private void BackXmwLoginActivity() {
		Intent i = new Intent(LoginActivity.this, WFLoginActivity.class);
		startActivity(i);
		finish();
	}

	@SuppressLint("SetJavaScriptEnabled")
	private void initWebView() {
		webView.getSettings().setJavaScriptEnabled(true);
		// Page script reaches loginCallback under the name "jsObject". The sdkPage check inside it
		// limits which pages can use it.
		webView.addJavascriptInterface(new jsObject(), "jsObject");
	}

	/**
	 * In landscape, height is 80% of the screen height minus the visible frame's top, and width is
	 * 61.8% of the screen width. For example, 1920x1080 with top 63 gives height (1080-63)*8/10 =
	 * 813 and width 1920*618/1000 = 1186. Otherwise the window is a square whose side is 80% of
	 * the shorter side; a 1080x1920 portrait screen gives 864x864.
	 */
	private void setParams(WindowManager.LayoutParams lay) {
		DisplayMetrics dm = new DisplayMetrics();
		window.getWindowManager().getDefaultDisplay().getMetrics(dm);

		Rect rect = new Rect();
		View view = this.getWindow().getDecorView();
		view.getWindowVisibleDisplayFrame(rect);

		if (WFData.getInstance().isLandScape) {
			lay.height = (dm.heightPixels - rect.top) * 8 / 10;
			lay.width = dm.widthPixels * 618 / 1000;
		} else {
			if (dm.heightPixels > dm.widthPixels) {
				lay.width = dm.widthPixels * 8 / 10;
				lay.height = lay.width;
			} else {
				lay.height = (dm.heightPixels - rect.top) * 8 / 10;
				lay.width = lay.height;
			}
		}
	}

	/**
	 * Makes (un, ps) the current account, adds or refreshes its entry, then persists the whole
	 * list.
	 */
	public void UpdateUsers(String un, String ps) {
		account = un;
		pwd = ps;
		// A new name gets "0" defaults for phone, guest and used flags. A known name only has its
		// name and password overwritten, so its existing flags are kept.
		if (mUserNames.getValue(un) == null) {
			mUserNames.put(un, un);
			mMainNames.put(un, un);
			mPasswords.put(un, ps);
			mUserPhone.put(un, 0 + "");// 设置默认账号对应的电话号码0
			mUsersetguest.put(un, 0 + "");// 设置默认账号记录是否是游客账号0
			mUsertimeless.put(un, 0 + "");// 设置默认账号记录是否使用过0
		} else {
			mUserNames.put(un, un);
			mMainNames.put(un, un);
			mPasswords.put(un, ps);
		}
		storeAccounts();
	}

	public void storeAccounts() {
		SaveFile();
	}

	// 调用此方法保存JSON格式
	private void SaveFile() {
		FileService fileService = new FileService(getApplicationContext());
		fileService.saveToSDCard(getStringParams());
	}

	/**
	 * Builds JSON holding the current name and pass, plus "lists". For one stored account a/p the
	 * result is
	 * {"name":"a","pass":"p","lists":"[{\"name\":\"a\",\"pass\":\"p\",\"phone\":\"0\",...}]"}.
	 */
	public String getStringParams() {
		JSONObject js2 = new JSONObject();
		JSONArray js = new JSONArray();
		int tempnum = 0;
		try {
			for (String param : mUserNames.getAllValueList()) {
				JSONObject js1 = new JSONObject();
				js1.put("name", param);
				// tempnum is the position of param in mUserNames. It relies on the other maps
				// holding the same keys in the same order.
				js1.put("pass", mPasswords.getValue(tempnum));
				js1.put("phone", mUserPhone.getValue(tempnum));// 账号对应的电话号码
				js1.put("isguest", mUsersetguest.getValue(tempnum));// 账号是否游客记录
				js1.put("timeless", mUsertimeless.getValue(tempnum));// 账号是否使用过
				js.put(js1);
				++tempnum;
			}
			js2.put("name", account);
			js2.put("pass", pwd);
			// The array is stored as a string, not as a nested array, so a reader must parse
			// "lists" a second time.
			js2.putOpt("lists", js.toString());// 储存整体的账号
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// If a put throws, the partially filled object is still returned.
		return js2.toString();
	}

	/**
	 * Token format is name_MD5(MD5(name)+MD5(password))_clientId_agentId. For example, user "u",
	 * client "9" and agent "3" give "u_<hex>_9_3". On any exception it logs, and access_token
	 * keeps its previous value.
	 */
	public void xmw_setToken(String userName, String password, String clientId) {
		try {
			WFData.getInstance().access_token = userName + "_"
					+ MD5Ecnrypt.EncodeMD5Hex(MD5Ecnrypt.EncodeMD5Hex(userName) + MD5Ecnrypt.EncodeMD5Hex(password)) + "_"
					+ clientId + "_" + WFData.getInstance().agent_id;
			Log.e("access_token : ", "set");
		} catch (Exception e) {
			Log.e("xmw_setToken : ", e.toString());
			e.printStackTrace();
		}
	}

	private class WebViewLoginClient extends WebViewClient {
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			Log.e("login_success1", url);
			Log.e("login_success2", ToolUtil.getURloauth_token(url));
			// getURloauth_token must return a non-null string here. An empty string means the URL
			// has no token.
			if (ToolUtil.getURloauth_token(url).equals("")) {
				view.loadUrl(url);
			} else {
				JSONObject json = new JSONObject();
				try {
					json.put("authorization_code", ToolUtil.getURloauth_token(url));
					Message msg = new Message();
					msg.what = 1;
					msg.obj = json.toString();
					mHandler.sendMessage(msg);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			return true;
		}

		@Override
		public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
			Log.e("login", "description = " + description + "\n" + "failingUrl = " + failingUrl);
			showErrorView();
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);
			// webView is set to null in onDestroy, so late callbacks skip the view updates.
			if (webView != null) {
				loading.setVisibility(View.GONE);
				webView.setVisibility(View.VISIBLE);
			}

		}

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			super.onPageStarted(view, url, favicon);
			// 只有 SDK 自己的页面(登录页的主机)能调用 jsObject
			sdkPage = Uri.parse(LoginActivity.this.url).getHost().equals(Uri.parse(url).getHost());
			// The spinner stays visible and the page hidden until onPageFinished reverses this.
			if (webView != null) {
				loading.setVisibility(View.VISIBLE);
				webView.setVisibility(View.GONE);
			}
		}

	}

	public class jsObject {
		@JavascriptInterface
		public void loginCallback(String type, String code, String token, int isnew, String accounts, String pwd) {
			Log.e("LoginActivity", "loginCallback");
			if (!sdkPage) {
				return;
			}
			// A null or empty code records only a failure event. No message is posted, so the
			// login page stays open.
			if (code==null|| "".equals(code)) {
				//登录失败code=null
				SendLoginSuccess("0", isnew);
			} else {
				Log.e("LoginActivity", "type = " + type + "\n" + "code = " + code + "\n"
						+ "isnew = " + isnew + "\n" + "account = " + accounts);
				// Globals are filled before SendLoginSuccess because SendEvent reads
				// WFData.account. Message 1 is sent last so that the handler sees the account,
				// password and token already set.
				account = accounts;
				JSONObject json = new JSONObject();
				try {
					json.put("authorization_code", code);
					WFData.getInstance().account = accounts;
					WFConfigData.getInstance().account = accounts;
					WFData.getInstance().UserNumber = account;
					WFData.getInstance().UserPassWord = pwd;
					RegistrationEvent(isnew);
					
					UpdateUsers(accounts, pwd);
					SendLoginSuccess("1", isnew);
					xmw_setToken(accounts, pwd, WFData.getInstance().SDKAppID);
					Message msg = new Message();
					msg.what = 1;
					msg.obj = json.toString();
					mHandler.sendMessage(msg);
					
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

		}
	}
	
	/**
	 * A new retry listener is attached on each error. A click reloads the current page.
	 */
	private void showErrorView() {
		online_error_btn_retry.setVisibility(View.VISIBLE);
		
		webView.setVisibility(View.GONE);
		online_error_btn_retry.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				webView.reload();
			}
		});
	}
	/**
	 * Stores isState ("0" failure, "1" success) in WFData.isLoginState and picks one of four event
	 * names from the state and whether isNew is 1. actId is always "12".
	 */
	private void SendLoginSuccess(String isState, int isNew) {
		WFData.getInstance().isLoginState = isState;
		if (isState.equals("0")) {
			if (isNew == 1) {
				SendEvent("12", "ThreeRegisterFail");
			} else {
				SendEvent("12", "ThreeLoginFail");
			}
		} else {
			if (isNew == 1) {
				SendEvent("12", "ThreeRegisterSuccess");
			} else {
				SendEvent("12", "ThreeLoginSuccess");
			}
		}
	}
	
	private void SendEvent(String actId,String name) {
		Log.e("SendEventLoginActivity", actId);
		Map<String, String> articleParams = new HashMap<String, String>();
		articleParams.put("imei", WFData.getInstance().XmwIMEI);
		articleParams.put("androidid", DeviceUtil.getInstance().ANDROIDID(this));
		articleParams.put("model", DeviceUtil.getInstance().getPhoneModel());
		articleParams.put("client_id", WFData.getInstance().SDKAppID);
		articleParams.put("system_version", DeviceUtil.getSystemVersion());
		articleParams.put("app_version", AppTool.getAppVersionName(LoginActivity.this));
		articleParams.put("actid", actId);
		articleParams.put("sessionid", WFData.getInstance().sessionID);
		articleParams.put("game_version", WFData.getInstance().game_version);
		// isLoginState must be non-null here. SendLoginSuccess sets it before calling this method.
		if (WFData.getInstance().isLoginState.equals("0")) {
			articleParams.put("isstate", "0");
		} else {
			// The account is added only for successful logins.
			articleParams.put("account", WFData.getInstance().account);
			articleParams.put("isstate", "1");
		}
	}
	
	/**
	 * 获取设备信息
	 */
	public void getDevices() {
		// If gathering the device details throws, the exception is printed and no request is made.
		try {
			String mac = DeviceUtil.getMac();
			String model = android.os.Build.MODEL;
			String version_release = android.os.Build.VERSION.RELEASE;
			postDevices(WFData.getInstance().account, WFData.getInstance().XmwIMEI, mac, model,
					"android " + version_release);
		} catch (Exception e) {
			e.printStackTrace();
		}
		
	}
	
	/**
	 * Posts the device details to deviceUrl. The response is only logged.
	 */
	private void postDevices(String account, String Imei, String mac, String devicename, String platform) {
		AsyncHttpConnection http = AsyncHttpConnection.getInstance();
		ParamsWrapper params = new ParamsWrapper();
		params.put("client_id", WFData.getInstance().SDKAppID);
		params.put("account", account);
		params.put("imei", Imei);
		params.put("mac", mac);
		params.put("name", devicename);
		params.put("platform", platform);
		
		http.Bpost(deviceUrl, params, new StringResponseHandler() {

			@Override
			public void onResponse(String content, URL url, int code) {
				Log.e("LoginActivity", "postDevices_content: " + content);

			}
		});
	}
	
	/**
	 * The request is asynchronous, and message 2 is sent right after it is queued. As a result,
	 * getHome does not wait for the config response, and these fields may be filled in later.
	 */
	protected void getConfig() {
		AsyncHttpConnection http = AsyncHttpConnection.getInstance();
		ParamsWrapper params = new ParamsWrapper();
		params.put("client_id", WFData.getInstance().SDKAppID);
		params.put("agent_id", WFData.getInstance().agent_id);
		params.put("account", WFData.getInstance().account);
		String configUrl = WFData.getInstance().ahost + "/config";
		http.Bpost(configUrl, params, new StringResponseHandler() {

			@Override
			protected void onResponse(String content, URL url, final int code) {
				Log.e("config:", content);
				switch (code) {
				case 200:
					JSONObject jsonObject;
					try {
						jsonObject = new JSONObject(content);
						WFConfigData.getInstance().real_name_auth = jsonObject.optString("real_name_auth", "");
						WFConfigData.getInstance().force_real_name_auth = jsonObject.optString("force_real_name_auth",
								"");

						WFData.getInstance().has_set_pay_password = jsonObject.optString("has_set_pay_password", "");
						// Missing keys default to "0" for required_pay_password and "100" for
						// small_amount.
						WFData.getInstance().required_pay_password = jsonObject.optString("required_pay_password", "0");
						WFData.getInstance().small_amount = jsonObject.optString("small_amount", "100");

						JSONObject jsonObject1 = new JSONObject(content);
						WFConfigData.getInstance().buoy = jsonObject1.optString("buoy", "0");
						WFConfigData.getInstance().changeUser = jsonObject1.optString("changeuser", "1");
						WFConfigData.getInstance().deny_xmbpay = jsonObject1.optString("deny_xmbpay", "0");

					} catch (JSONException e) {
						e.printStackTrace();
					}
					break;
				default:

					break;
				}
			}

		});
		mHandler.sendEmptyMessage(2);
	}
	
	/**
	 * Shows the SDK progress indicator and fetches the profile for WFData.account. The response
	 * hides the indicator before anything else.
	 */
	private void getHome() {
		WFMatrix.getInstance().showProgress();
		AsyncHttpConnection http = AsyncHttpConnection.getInstance();
		ParamsWrapper params = new ParamsWrapper();
		params.put("account", WFData.getInstance().account);
		params.put("client_id", WFData.getInstance().SDKAppID);
		http.Bget(home, params, new StringResponseHandler() {
			@Override
			public void onResponse(String content, URL url, final int code) {
				WFMatrix.getInstance().disprogress2();
				Log.i("LoginActivity", "getHome_content:" + content);
				try {
					// Codes 1001 and 1002 skip parsing and the device post, and go straight to
					// closing.
					if(code == 1001 || code ==1002){
						mHandler.sendEmptyMessage(3);
						return;
					}
					JSONObject jsonObject = new JSONObject(content);
					String isguest = jsonObject.optString("is_guest", "");
					String isphone = jsonObject.optString("is_valid_mobile", "");
					WFData.getInstance().avatar = jsonObject.optString("avatar", "");
					WFData.getInstance().nickname = jsonObject.optString("nickname", "");
					WFData.getInstance().coin = jsonObject.optString("coin", "");
					WFData.getInstance().mobile = jsonObject.optString("mobile", "");
					WFData.getInstance().is_valid_mobile = jsonObject.optString("is_valid_mobile", "");
					WFData.getInstance().is_valid_email = jsonObject.optString("is_valid_email", "");

					// Only "1", in any case, marks a guest. A missing key gives false.
					if (isguest.equalsIgnoreCase("1")) {
						WFData.getInstance().IS_GUEST = true;
					} else {
						WFData.getInstance().IS_GUEST = false;
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				// Reached for all other codes, including after a parse failure, so devices are
				// posted and the activity closes anyway.
				getDevices();
				mHandler.sendEmptyMessage(3);
			}
		});
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result;
		// Back behaves like the close icon and is consumed.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			BackXmwLoginActivity();
			result = true;
		} else {
			result = super.onKeyDown(keyCode, event);
		}
		return result;
	}
	
	@Override
	protected void onResume() {
		webView.onResume();
		// WebView timers are global to the process, so they are resumed and paused alongside the
		// activity.
		webView.resumeTimers();
		super.onResume();
	}

	@Override
	protected void onPause() {
		webView.onPause();
		webView.pauseTimers();
		super.onPause();
	}
	
	@Override
	protected void onDestroy() {
		// Tear-down order: blank the page, drop history, detach from the parent, then destroy. The
		// field is nulled so later client callbacks see null.
		if (webView != null) {
			webView.loadDataWithBaseURL(null, "", "text/html", "utf-8", null);
			webView.clearHistory();
			((ViewGroup) webView.getParent()).removeView(webView);
			webView.destroy();
			webView = null;
		}
		super.onDestroy();
	}
	
	public void RegistrationEvent(int isNew) {
		// Only isNew == 1 counts as a registration. Other values log nothing.
		if (isNew == 1) {
			System.out.println("事件追踪 - register");
			WFMatrix.getInstance().RegistrationEvent();
			logger.logEvent("Registration");
			logCompletedRegistrationEvent(login_method);
		}
	}
	
	/**
	 * Method 1 maps to "Twitter" and 2 to "FaceBook". Any other value sends an empty method
	 * string.
	 */
	public void logCompletedRegistrationEvent(int login_method) {
	    String registrationMethod = "";
	    if (login_method == 1) {
	    	registrationMethod = "Twitter";
	    } else if (login_method == 2) {
	    	registrationMethod = "FaceBook";
	    }
	    Bundle params = new Bundle();
	    params.putString("fb_registration_method", registrationMethod);
	    logger.logEvent("fb_mobile_complete_registration", params);
	}
	
}
