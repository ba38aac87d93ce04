/*
 * Wraps the AppsFlyer library behind one shared instance so the rest of the app can report install
 * attribution and named in-app events. initSDK stores the Context that trackEvent and
 * getAppsFlyerUID later pass to AppsFlyerLib. initAF registers the dev key with a listener that
 * only logs attribution results, then starts tracking. Each event method builds a fresh map of
 * values, picks an event name and sends both through trackEvent, catching and printing any
 * exception so a reporting failure does not reach the caller. initSDK should run before any event
 * call, since nothing else assigns the stored Context.
 */
package com.aldedex.appsflyer;

import android.app.Application;
import android.content.Context;
import android.util.Log;

import com.appsflyer.AppsFlyerConversionListener;
import com.appsflyer.AppsFlyerLib;

import java.util.HashMap;
import java.util.Map;

public class AppsFlyerSDK {
	private static AppsFlyerSDK instance;
	/**
	 * Only initSDK assigns this, and only with a non-null argument, so it stays null until then
	 * and a null argument keeps any earlier value.
	 */
	Context mContext;
	private AppsFlyerSDK() {
	}

	/**
	 * Creates the instance on the first call; later calls return that same object.
	 */
	public static AppsFlyerSDK getInstance() {
		if (instance == null) {
			instance = new AppsFlyerSDK();
		}
		return instance;
	}

	public void initSDK(Context context) {
		Log.d("AppsFlyer_4.9.0", "initSDK");
		try {
			if(context != null){
				mContext = context;
			}else{
				Log.d("AppsFlyer_4.9.0", "initSDK Fail");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	

	/**
	 * The context is cast to Application for startTracking, so it must be an Application instance
	 * or the cast throws. initAF does not store the context; events still use the one given to
	 * initSDK.
	 */
	public void initAF(Context context, String appsFlyerDevKey) {
		AppsFlyerConversionListener conversionListener = new AppsFlyerConversionListener() {
			@Override
			public void onInstallConversionDataLoaded(Map<String, String> conversionData) {
				// Conversion results are only logged, one line per attribute key with its value;
				// nothing is kept.
				for (String attrName : conversionData.keySet()) {
					Log.e("AppsFlyer_4.9.0", "attribute: " + attrName + " = " + conversionData.get(attrName));
				}
			}
			@Override
			public void onInstallConversionFailure(String errorMessage) {
				Log.d("AppsFlyer_4.9.0", "error getting conversion data: " + errorMessage);
			}
			@Override
			public void onAppOpenAttribution(Map<String, String> conversionData) {
				for (String attrName : conversionData.keySet()) {
					Log.d("AppsFlyer_4.9.0", "attribute: " + attrName + " = " + conversionData.get(attrName));
				}
			}
			@Override
			public void onAttributionFailure(String errorMessage) {
				Log.d("AppsFlyer_4.9.0", "error onAttributionFailure : " + errorMessage);
			}
		};

		AppsFlyerLib.getInstance().init(appsFlyerDevKey, conversionListener, context);
		AppsFlyerLib.getInstance().startTracking((Application)context);
		// To enable debug:
		AppsFlyerLib.getInstance().setDebugLog(true);
	}

	public String getAppsFlyerUID() {
		// Uses the Context from initSDK and, unlike the event methods, does not catch exceptions.
		return AppsFlyerLib.getInstance().getAppsFlyerUID(mContext);
	}
	public String getAdvertisingId() {
		// Starts empty so that, if the lookup throws, the caller gets an empty string instead of
		// an exception.
		String AdvertisingId = "";
		try {
			AdvertisingId = AdvertisingIdClient.getGoogleAdId(mContext);
		} catch (Exception e) {
			e.printStackTrace();
		} 
		return AdvertisingId;
	}
	public void setCustomerUserId(String UserID) {
		AppsFlyerLib.getInstance().setCustomerUserId(UserID);
	}
	public void StartAPPEventTract() {
		try {
			Map<String, Object> eventValue = new HashMap<String, Object>();
			trackEvent("StartAPP", eventValue);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	public void StartDownLoadEventTract() {
		try {
			Map<String, Object> eventValue = new HashMap<String, Object>();
			trackEvent("StartDownLoad", eventValue);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	public void EndDownLoadEventTract() {
		try {
			Map<String, Object> eventValue = new HashMap<String, Object>();
			trackEvent("EndDownLoad", eventValue);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	public void StartZipEventTract() {
		try {
			Map<String, Object> eventValue = new HashMap<String, Object>();
			trackEvent("StartZip", eventValue);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	public void EndZipEventTract() {
		try {
			Map<String, Object> eventValue = new HashMap<String, Object>();
			trackEvent("EndZip", eventValue);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	public void RegisterEventTract() {
		try {
			Map<String, Object> eventValue = new HashMap<String, Object>();
			trackEvent("af_complete_registration", eventValue);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	public void UserKeepEventTract(int Days) {
		try {
			Map<String, Object> eventValue = new HashMap<String, Object>();
			eventValue.put("keep_days", Days);
			// The day count goes into both the event name and the values; for example, Days 7
			// sends "user_keep_7" with keep_days 7.
			trackEvent("user_keep_" + Days, eventValue);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	public void PaySuccessEventTract(String price, String orderID, String currencyType) {
		try {
			Map<String, Object> eventValue = new HashMap<String, Object>();
			// The same price string is sent as both price and revenue. Here the currency comes
			// from the caller, while the First methods below fix it to USD.
			eventValue.put("af_price", price);
			eventValue.put("af_revenue", price);
			eventValue.put("af_currency", currencyType);
			eventValue.put("af_order_id", orderID);
			trackEvent("af_purchase", eventValue);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	public void FirstPayEventTract(String price, String orderID) {
		try {
			Map<String, Object> eventValue = new HashMap<String, Object>();
			eventValue.put("af_price",price);
			eventValue.put("af_revenue",price);
			eventValue.put("af_currency","USD");
			eventValue.put("af_order_id",orderID);
			trackEvent("First_Charge", eventValue);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	public void FirstPayMonthCardEventTract(String price, String orderID) {
		try {
			Map<String, Object> eventValue = new HashMap<String, Object>();
			eventValue.put("af_price",price);
			eventValue.put("af_revenue",price);
			eventValue.put("af_currency","USD");
			eventValue.put("af_order_id",orderID);
			trackEvent("First_Buy_MonthCard", eventValue);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	public void FirstPaySuperCardEventTract(String price, String orderID) {
		try {
			Map<String, Object> eventValue = new HashMap<String, Object>();
			eventValue.put("af_price",price);
			eventValue.put("af_revenue",price);
			eventValue.put("af_currency","USD");
			eventValue.put("af_order_id",orderID);
			trackEvent("First_Buy_SuperMacy", eventValue);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	public void LevelUpEventTract(String Level, String Uid, String ServerId, String CharId, String CharName) {
		try {
			Map<String, Object> value = new HashMap<String, Object>();
			// Uid is sent only as a value of this one event; setCustomerUserId above is the
			// separate call that passes a user id to the library.
			value.put("af_customer_user_id", Uid);
			value.put("roleLevel", Level);
			value.put("roleID", CharId);
			value.put("roleName", CharName);
			value.put("serverID", ServerId);
			trackEvent("af_level_achieved", value);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void CompleteTutorialEventTract() {
		try {
			Map<String, Object> value = new HashMap<String, Object>();
			trackEvent("af_tutorial_completion", value);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public void VipLevelEventTract(int VipLevel){
		try {
			Map<String, Object> value = new HashMap<String, Object>();
			value.put("VipLevel",VipLevel);
			// As in UserKeepEventTract, the level becomes part of the event name; for example,
			// VipLevel 3 sends "VipLevel3" with VipLevel 3.
			trackEvent("VipLevel"+VipLevel, value);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Every event method ends here. It adds no exception handling of its own, so the callers' try
	 * blocks are what keep library exceptions from escaping.
	 */
	private void trackEvent(String AFEvent, Map<String, Object> values) {
		AppsFlyerLib.getInstance().trackEvent(mContext, AFEvent, values);
	}
}
