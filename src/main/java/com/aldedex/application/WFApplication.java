/*
 * Runs at application start: reads the "APPFlyKey" manifest meta-data value, copies it onto the
 * WFData singleton, and initializes the AppsFlyer SDK with it only when it is non-empty.
 */
package com.aldedex.application;

import android.app.Application;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;
import android.util.Log;

import com.aldedex.appsflyer.AppsFlyerSDK;
import com.aldedex.data.WFData;

public class WFApplication extends Application {

	@Override
	public void onCreate() {
		super.onCreate();
		InitData();
	}
	
	public void InitData(){
		ApplicationInfo appInfo=null;
		try {
			appInfo = this.getPackageManager().getApplicationInfo(this.getPackageName(), PackageManager.GET_META_DATA);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		
		// A failed package lookup or absent meta-data skips both storing the key and setting up
		// the SDK.
		if(appInfo != null && appInfo.metaData != null){
			String APPFlyKey = appInfo.metaData.getString("APPFlyKey");
			// The key is stored before the emptiness check, so WFData also receives a null or
			// empty key.
			WFData.getInstance().APPFlyKey = APPFlyKey;
			if(!TextUtils.isEmpty(APPFlyKey)){
				AppsFlySDKInit(APPFlyKey);
			}else{
				Log.d("WFApplication", "APPFlyKey is NULL");
			}
		}
	}
	
	
	private void AppsFlySDKInit(String APPFlyKey) {
		AppsFlyerSDK.getInstance().initSDK(getApplicationContext());
		AppsFlyerSDK.getInstance().initAF(getApplicationContext(), APPFlyKey);
	}
}
