/*
 * Connects the Lua game script to WFMatrix, JPush and the Google OBB checker. Lua calls
 * messageByLua with a callback handle and a JSON string. The handle is stored on the shared
 * singleton, and the request moves to the UI thread, where processMessage switches on its "type".
 * SDK results are packed as JSON with "sdkType" and "code" and sent through handleToGLThread to
 * the stored Lua function. init must run first, because the lifecycle forwards do nothing until
 * mActivity and mInit are set.
 */
package org.cocos2dx.lua;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Handler;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import cn.jpush.android.api.JPushInterface;

import com.facebook.CallbackManager;
import com.aldedex.control.WFMatrix;
import com.aldedex.dialog.XmwProgressDialog;
import com.aldedex.inface.XmwIDispatcherCallback;
import com.aldedex.model.GameRoleInfo;
import com.aldedex.model.PayInfo;
import com.zenderia.google.obb.GoogleObbUtil;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lib.Cocos2dxHelper;
import org.cocos2dx.lib.Cocos2dxLuaJavaBridge;
import org.json.JSONException;
import org.json.JSONObject;

public class SDKManager {
	public static final String MESSAGE_RECEIVED_ACTION = "com.example.jpushdemo.MESSAGE_RECEIVED_ACTION";
	public static final String KEY_TITLE = "title";
	public static final String KEY_MESSAGE = "message";
	public static final String KEY_EXTRAS = "extras";

	private BroadcastReceiver mMessageReceiver;
	protected static SDKManager mInstance = null;
	protected Cocos2dxActivity mActivity = null;
	protected Activity mCheckAct  = null;
	protected boolean mInit = false;
	public static String TAG = "SDKMananger";
	boolean isLandscape=true;

	protected SDKManager() {
	}

	/**
	 * Creates the instance on the first call and returns that same object afterwards, so the Lua
	 * entry point and the activity share the callback, activity and flags below.
	 */
	public static SDKManager getInstance() {
		if (mInstance == null) {
			mInstance = new SDKManager();
		}
		return mInstance;
	}

	/**
	 * Lua function handle that receives results. 0 means no receiver, and handleToGLThread then
	 * drops the message.
	 */
	protected int mCallBack = 0;

	public void setLuaCallBack(int callBack) {
		mCallBack = callBack;
	}

	/**
	 * Set to true on the first login success and set back to false when logout or exit returns
	 * code 0.
	 */
	protected boolean clickSwitch = false;
	/**
	 * Bound to the thread that creates the singleton. onLoginSuccess posts to it, so the login
	 * result is built and dispatched on that thread.
	 */
	private Handler handler = new Handler();

	/**
	 * mActivity is stored before anything else, because the receiver registration and the JPush
	 * lookup below need it as a context.
	 */
	public void init(Cocos2dxActivity act) {
		Log.w(TAG, "SDK INIT Start");
		mActivity = act;
		GoogleObbUtil.getInstance().init(act);

		// OBB check results become CHECK_OBB messages for Lua through processObbState.
		GoogleObbUtil.getInstance().setCheckListener(new GoogleObbUtil.CheckObbListener() {
			@Override
			public void checkResult(GoogleObbUtil.checkObbResult result) {
				processObbState(result);
			}
		});

		WFMatrix.getInstance().onCreate(act);
		WFMatrix.getInstance().InitXmw(act, new XmwIDispatcherCallback() {

			@Override
			public void onFinished(int code, String data) {
				if (code == 0) {
					Log.w(TAG,"SDK INIT OK");
				} else {
					Log.w(TAG,"SDK INIT FAILED");
				}

			}
		}, isLandscape, "");

		// The game restarts on every change-user callback, whatever error_code it carries.
		WFMatrix.getInstance().setChangeUserCallBack(new XmwIDispatcherCallback() {

			@Override
			public void onFinished(int error_code, String data) {
				Log.e("ChangeUserCallBack : ", "error_code : " + error_code + ":  data : " + data);
				Cocos2dxHelper.callRestartGame();
				//换用户时，会有回调
			}
		});

		WFMatrix.getInstance().BuglyInit(act, "BUGLY_APP_ID", false);

		// registerJiguang
		mMessageReceiver = new MessageReceiver();
		IntentFilter filter = new IntentFilter();
		filter.setPriority(IntentFilter.SYSTEM_HIGH_PRIORITY);
		filter.addAction(MESSAGE_RECEIVED_ACTION);
		LocalBroadcastManager.getInstance(mActivity).registerReceiver(mMessageReceiver, filter);
		// The registration ID is read before JPushInterface.init runs at the end, and it is only
		// used for a log line.
		String rid = JPushInterface.getRegistrationID(mActivity);
		if (rid.isEmpty() == false) {
			Log.d(TAG, "jpush init success!");
		}

		// Set before JPush init, so the lifecycle forwards work even if that last call throws.
		mInit = true;
		JPushInterface.init(act);
	}

	public void onStart() {
		if (mActivity != null && mInit) {
			WFMatrix.getInstance().onStart();
		}
	}

	public void onNewIntent(Intent intent) {
		if (mActivity != null && mInit) {
			WFMatrix.getInstance().onNewIntent(intent);
		}
	}

	public void onStop() {
		if (mActivity != null && mInit) {
			WFMatrix.getInstance().onStop();
		}
	}

	public void onRestart() {
		if (mActivity != null && mInit) {
			WFMatrix.getInstance().onRestart();
		}
	}

	public void onPause() {
		if (mActivity != null && mInit) {
			WFMatrix.getInstance().onPause();
		}
	}

	public void onResume() {
		if (mActivity != null && mInit) {
			WFMatrix.getInstance().onResume();
		}
	}

	/**
	 * Guarded by mInit so the receiver is unregistered only after init has registered it. The
	 * progress dialog is closed before WFMatrix is destroyed.
	 */
	public void onDestory() {
		if (mActivity != null && mInit) {
			disprogress();
			WFMatrix.getInstance().onDestroy();
			LocalBroadcastManager.getInstance(mActivity).unregisterReceiver(mMessageReceiver);
		}
	}

	private CallbackManager callbackManager = null;

	/**
	 * callbackManager gets this one result and is then cleared, so a later result is not routed to
	 * it again. WFMatrix receives every result.
	 */
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (callbackManager != null) {
			callbackManager.onActivityResult(requestCode, resultCode, data);
			callbackManager = null;
		}
		WFMatrix.getInstance().onActivityResult(requestCode, resultCode, data);
	}

	private void progress() {
		WFMatrix.getInstance().progress();
	}

	private void disprogress() {
		WFMatrix.getInstance().disprogress();
	}

	protected void processObbState(GoogleObbUtil.checkObbResult result)
	{
		try{
			JSONObject obj = new JSONObject();
			obj.put("sdkType",CHECK_OBB);
			// The code is the enum ordinal. Reordering the checkObbResult constants changes the
			// numbers Lua sees.
			obj.put("code",result.ordinal());
			handleToGLThread(obj);

		}catch (JSONException e){
			e.printStackTrace();
		}
	}
	protected void sdkLogin()
	{
		Log.d(TAG,"sdkLogin() Start");
		//wnw登录接口
		XmwIDispatcherCallback logincallback = new XmwIDispatcherCallback() {

			@Override
			public void onFinished(int error_code, String data) {
				// 99 means the user cancelled. Any other code whose data parses as JSON counts as
				// success, and a parse failure is reported as LOGIN_FAILED.
				if (error_code == 99) {
					onUserCancel();
					// 用户中断，error_code --99
				} else {
					try {
						JSONObject json = new JSONObject(data);
						// 登录成功的处理，json.getString("authorization_code") 为服务器登录时的验证符
						onLoginSuccess(json);
					} catch (JSONException e) {
						e.printStackTrace();
						onLoginFailed();
					}
				}
			}

			public void onLoginSuccess(final JSONObject json) {

				handler.post(new Runnable() {

				@Override
				public void run() {
					JSONObject obj = new JSONObject();
					try {
						obj.put("sdkType",LOGIN);
						obj.put("code",LOGIN_SUC);
						// Sends an empty token when "authorization_code" is absent, instead of
						// throwing.
						obj.put("token",json.optString("authorization_code",""));
						handleToGLThread(obj);
						if (!clickSwitch) {
							clickSwitch = true;
						}
					} catch (JSONException e) {
						e.printStackTrace();
						onLoginFailed();
						}
				}
				});
			}

			public void onUserCancel()
			{
				Log.d(TAG,"onUserCancel!");
				JSONObject obj = new JSONObject();
				try {
					obj.put("sdkType",LOGIN);
					obj.put("code",LOGIN_CANCEL);
					handleToGLThread(obj);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			public void onLoginFailed()
			{
				Log.d(TAG,"onLoginFailed!");
				JSONObject obj = new JSONObject();
				try {
					obj.put("sdkType",LOGIN);
					obj.put("code",LOGIN_FAILED);
					handleToGLThread(obj);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		};
		WFMatrix.getInstance().invokeLogin(mActivity, logincallback);
	}
	protected void checkProduct(JSONObject obj)
	{

	}
	/**
	 * Any missing key becomes "" through optString. The product name is read from the key
	 * "produceName", so Lua must send that spelling. productId is carried in app_ext2.
	 */
	protected void sdkPay(JSONObject obj)
	{
		Log.d(TAG,"sdkPay() Start");
		disprogress();
		String serial = obj.optString("serial");
		String amount = obj.optString("amount");
		String productName = obj.optString("produceName");
		String productDes = obj.optString("productDes");
		String productId = obj.optString("productId");
		String orderId = obj.optString("orderId");
		String userId = obj.optString("userId");
		PayInfo payinfo = new PayInfo();
		payinfo.setPurchase_serial(serial);
		payinfo.setAmount(amount);
		payinfo.setApp_subject(productName);
		payinfo.setApp_description(productDes);
		payinfo.setOrder_id(orderId);
		payinfo.setUser_id(userId);
		payinfo.setApp_ext2(productId);
		WFMatrix.getInstance().invokePay(mActivity, paycallback, payinfo);
	}
	/**
	 * Only code 99 produces a message to Lua, sent as PAY_PAY_CAN would be wrong; it is sent as
	 * PAY_CAN. Codes 0 and 1, and any other code, send nothing through handleToGLThread.
	 */
	protected final XmwIDispatcherCallback paycallback = new XmwIDispatcherCallback() {
		@Override
		public void onFinished(int code, String data) {	
			System.out.println("code:"+code+" data:"+data);
			Log.e("XMW_TAG",  "code:"+code+" data:"+data);
			switch (code) {
			case 0:
				Log.d(TAG,"onPaymentSuccess!");
				JSONObject js = new JSONObject();
				try {
					js.put("sdkType",PAY);
					js.put("code",PAY_SUC);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				break;
			case 1:
				
				break;
			case 99:
				Log.d(TAG,"onCancel!");
				JSONObject json = new JSONObject();
				try {
					json.put("sdkType",PAY);
					json.put("code",PAY_CAN);
					handleToGLThread(json);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				break;
			default:
				break;
			}
		}
	};
	/**
	 * Every key is read with getString or getInt, so one missing key throws before anything
	 * reaches WFMatrix. roleAction follows ROLE_CREATE (1) and ROLE_LOGIN (0). For example,
	 * {"roleAction":1,...} calls setGameRole and then SendChoseServer, 0 calls upDataRole and then
	 * SendEnterGame, and any other value only calls upDataRole.
	 */
	protected void setUserInfo(JSONObject obj)
	{
		try {
			int roleAction  = obj.getInt("roleAction");
			String gameUid = obj.getString("uid") ;
			String serverid = obj.getString("region");
			String servername = obj.getString("regionName");
			String rolename = obj.getString("name");
			String rolelv = obj.getString("level");
			String rolevip = obj.getString("vip");
			String openId = obj.getString("openId");
			GameRoleInfo info = new GameRoleInfo();
			info.setGameUid(gameUid);
			info.setAccountid(openId);
			info.setRolename(rolename);
			info.setServerid(serverid);
			info.setRolelv(rolelv);
			info.setRolevip(rolevip);
			info.setServername(servername);
			info.setServerid(serverid);
			if (roleAction == 1) {
				WFMatrix.getInstance().setGameRole(info);
				WFMatrix.getInstance().SendChoseServer(info);
			} else if (roleAction == 0) {
				WFMatrix.getInstance().upDataRole(info);
				WFMatrix.getInstance().SendEnterGame(info);
			} else {
				WFMatrix.getInstance().upDataRole(info);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}


	public enum checkPermissions {
		START_CHECK, SENCOND_CHECK, FAILED, SUCCESFUL,
	}

	/**
	 * Parallel to permissionNotices: entry i in that array is the short label for permission i
	 * here.
	 */
	String[] permissions = {
			"android.permission.WRITE_EXTERNAL_STORAGE",
			"android.permission.INTERNET",
			"android.permission.ACCESS_WIFI_STATE",
			"android.permission.ACCESS_NETWORK_STATE"
	};

	// 权限名称
	String[] permissionNotices = {
			"WRITE_EXTERNAL_STORAGE",
			"INTERNET",
			"ACCESS_WIFI_STATE",
			"ACCESS_NETWORK_STATE"
	};


	public interface CheckPermissionsListener {
		void checkResult(checkPermissions result);
	}

	CheckPermissionsListener checkListener = null;
	checkPermissions checkStatu = checkPermissions.START_CHECK;

	/**
	 * On API 23 and above this only stores the activity and listener, and no result is delivered
	 * from here. Below API 23 the listener gets SUCCESFUL at once.
	 */
	public void checkPermissions(Activity act, CheckPermissionsListener callBack) {
		checkListener = callBack;

		if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			mCheckAct = act;
		} else {
			checkListener.checkResult(checkPermissions.SUCCESFUL);
		}

	}


	/**
	 * Nothing happens without "staticType". Types without a branch here, such as STATISTIC_USER or
	 * STATISTIC_PURCHASE, are ignored. A missing "level" or "vip" key throws and is caught below.
	 */
	protected void processStatistic(JSONObject obj)
	{
		boolean has = obj.has("staticType");
		try {


		if (has) {

			int staticType  = obj.getInt("staticType");

			if (staticType == STATISTIC_TUTORIAL)
			{
				Log.d(TAG,"completedTutorialTrack!");
				WFMatrix.getInstance().CompleteTutorial(obj.getInt("level"));
			}
			else if (staticType == STATISTIC_LEVEL)
			{
				Log.d(TAG,"level up!");
				WFMatrix.getInstance().setRankLevel(obj.getInt("level"));
			}
			else if(staticType == STATISTIC_VIP)
			{
				Log.d(TAG, "vip");
				WFMatrix.getInstance().setVipLevel(obj.getInt("vip"));
			}
			else if (staticType == STATISTIC_UPBEGIN)
			{
				Log.d(TAG, "begin upgrade");
				WFMatrix.getInstance().StartUpdate();
			}
			else if (staticType == STATISTIC_UPEND)
			{
				Log.d(TAG, "end upgrade");
				WFMatrix.getInstance().EndUpdate();
			}
		}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	protected void sdkFBShare(JSONObject obj)
	{
		Log.d(TAG,"sdkFBShare() Start");
	}
	protected void sdkFBInvite(JSONObject obj)
	{

	}
	protected void sdkBindingAccount()
	{

	}
	/**
	 * The process exits only on code 0, so the log line runs only for non-zero codes.
	 */
	public void sdkExitGame()
	{
		WFMatrix.getInstance().exitXMW(mActivity, new XmwIDispatcherCallback() {

			@Override
			public void onFinished(int error_code, String data) {
				if (error_code == 0) {
					System.exit(0);
					// 返回0时处理SDK的退出逻辑。
				}
				Log.d(TAG,"exit:"+error_code);
			}
		});
	}


	/**
	 * Request type codes shared with Lua. The result codes below reuse the values 0, 1 and 2 for
	 * both login and pay, so Lua must read "sdkType" together with "code".
	 */
	final int INIT  = 0;
	final int LOGIN = 1;
	final int PAY	= 2;
	final int LOGINOUT = 3;
	final int SWITCH   = 4;
	final int STATISTIC = 5;
	final int CHECK_PAY = 6;
	final int CHECK_OBB = 7;
	final int REPORT_USER = 8;
	final int PAY_PRODUCT_GET = 9;
	final int EXIT_GAME =14;
	final int SDK_FB_SHARE = 100;
	final int SDK_FB_INVITE = 101;
	final int SDK_BIND_ACCOUNT = 102;
	final int LOGIN_SUC		= 0;
	final int LOGIN_FAILED  = 1;
	final int LOGIN_CANCEL = 2;
	final int PAY_SUC		= 0;
	final int PAY_ERR = 1;
	final int PAY_CAN = 2;
	final int STATISTIC_USER = 1;
	final int STATISTIC_REGISTER = 2;
	final int STATISTIC_LOGIN 	 = 3;
	final int STATISTIC_TUTORIAL = 4;
	final int STATISTIC_PURCHASE = 5;
	final int STATISTIC_LEVEL 	 = 6;
	final int STATISTIC_COSTOM	 = 7;
	final int STATISTIC_VIP		 = 8;
	final int STATISTIC_UPBEGIN	 = 9;
	final int STATISTIC_UPEND	 = 10;
	final int ROLE_LOGIN = 0;
	final int ROLE_CREATE= 1;
	XmwProgressDialog progressDialog = null;
	/**
	 * LOGINOUT and SWITCH take the same logout path. INIT and CHECK_PAY have no case and fall to
	 * default.
	 */
	public void processMessage(int sdkType, JSONObject obj)
	{
		Log.d(TAG,"processMessage sdkType:"+sdkType);
		switch (sdkType)
		{
			case LOGIN:	sdkLogin();						break;
			case PAY: sdkPay(obj);						break;
			case LOGINOUT: WFMatrix.getInstance().logoutXMW(mActivity, logoutcallback); break;
			case SWITCH: WFMatrix.getInstance().logoutXMW(mActivity, logoutcallback);	break;
			case STATISTIC: processStatistic(obj);				break;
			case CHECK_OBB: GoogleObbUtil.getInstance().checkObb();		break;
			// After the role report the Lua handle is reset to 0, so results are dropped until Lua
			// sends another message with a new callback.
			case REPORT_USER: setUserInfo(obj);setLuaCallBack(0);				break;
			case PAY_PRODUCT_GET: checkProduct(obj);					break;
			case EXIT_GAME: sdkExitGame();						break;
			case SDK_FB_SHARE: sdkFBShare(obj);					break;
			case SDK_FB_INVITE: sdkFBInvite(obj);					break;
			case SDK_BIND_ACCOUNT: sdkBindingAccount();				break;
			default:										break;
		}
	}

	/**
	 * Requests run on the UI thread. If init has not set mActivity, the request is dropped without
	 * any signal.
	 */
	public void handleToMainThread(final int sdkType, final JSONObject obj)
	{
		if (mActivity != null) {
			mActivity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					processMessage(sdkType, obj);
				}
			});

		}
	}

	/**
	 * Lua calls are made on the GL thread. mCallBack is checked when the runnable runs, not when
	 * it is posted, so a reset made in between still suppresses delivery.
	 */
	public void handleToGLThread(final JSONObject obj)
	{
		if (mActivity != null) {
			mActivity.runOnGLThread(new Runnable() {
				@Override
				public void run() {
					if (mCallBack == 0) {
						return ;
					}
					Log.i(TAG,"messageToLua sdkType:"+obj.optInt("sdkType"));
					Cocos2dxLuaJavaBridge.callLuaFunctionWithString(mCallBack, obj.toString());
				}
			});
		}
	}

	/**
	 * On success the game restarts and clickSwitch is cleared. On any failure Lua receives a LOGIN
	 * message with LOGIN_FAILED rather than a logout-specific code.
	 */
	public XmwIDispatcherCallback logoutcallback = new XmwIDispatcherCallback() {
		@Override
		public void onFinished(int code, String data) {
			if (code == 0) {
				Cocos2dxHelper.callRestartGame();
				clickSwitch = false;
			} else {
				Log.d(TAG,"onLoginFailed!");
				JSONObject obj = new JSONObject();
				try {
					obj.put("sdkType",LOGIN);
					obj.put("code",LOGIN_FAILED);
					handleToGLThread(obj);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
	};

	/**
	 * Code 0 restarts the game like a logout. Code 1 starts a new login through sdkLogin. Other
	 * codes are only printed.
	 */
	public XmwIDispatcherCallback exitcallback = new XmwIDispatcherCallback() {
		@Override
		public void onFinished(int code, String data) {
			if (code == 0) {
				Cocos2dxHelper.callRestartGame();
				clickSwitch = false;
			} else if (code == 1){
				System.out.println("code:"+code+"data:"+data);
				sdkLogin();
			} else {
				System.out.println("code:"+code+"data:"+data);
			}
		}

	};

	// Lua 调用入口：记录回调函数，并按 type 分发到主线程处理
	public static void messageByLua(int callBack, String jsonStr)
	{
		// The callback is stored before "type" is checked, so a message with no type still
		// replaces the handle. Unparsable JSON leaves the old handle in place. For example,
		// {"type":1} becomes LOGIN, which reaches sdkLogin on the UI thread.
		Log.i(TAG,"messageByLua:"+jsonStr);
		SDKManager instance = SDKManager.getInstance();
		try{
			JSONObject object = new JSONObject(jsonStr);
			instance.setLuaCallBack(callBack);
			if (object.has("type")) {
				int sdkType = object.getInt("type");
				instance.handleToMainThread(sdkType, object);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
}
