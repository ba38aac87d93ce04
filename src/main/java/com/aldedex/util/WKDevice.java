package com.aldedex.util;

import android.Manifest;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import java.util.UUID;

/**
 * Provides a pseudo unique device ID, based on {@link Settings.Secure#ANDROID_ID}
 * when usable, and stored in a prefs file.
 */
@SuppressWarnings("JavaDoc")
public class WKDevice {

	  private static final String PREFS_FILE = "device_id.xml";
	  private static final String PREFS_DEVICE_ID = "device_id";
	  private static String deviceId;
	 
	  
	  /**
	   * deviceId is static, so only the first construction in a process reads or creates it.
	   * Double-checked locking keeps concurrent first calls from computing two IDs.
	   */
	  public WKDevice(Context context){
		  if (TextUtils.isEmpty(deviceId)) {
		      synchronized (WKDevice.class) {
		        if (TextUtils.isEmpty(deviceId)) {
		          final SharedPreferences prefs = context.getSharedPreferences(PREFS_FILE, Context.MODE_PRIVATE);
		          final String id = prefs.getString(PREFS_DEVICE_ID, null);
		          if (id != null) {
		            // Use the ids previously computed and stored in the
		            // prefs file
		            deviceId = id;
		          } else {
		            final String androidId =
		                Settings.Secure.getString(context.getContentResolver(),
		                    Settings.Secure.ANDROID_ID);
		            try {
		              // Use the Android ID unless it's broken, in which case
		              // fallback on a random UUID without the phone state
		              // permission, else on the telephony device ID;
		              // on failure fallback on a random number
		              if (!"9774d56d682e549c".equals(androidId) && !TextUtils.isEmpty(androidId)) {
		                deviceId = androidId;
		              } else if (ActivityCompat.checkSelfPermission(context, Manifest.permission.READ_PHONE_STATE)!= PackageManager.PERMISSION_GRANTED) {
		                // A random UUID stays stable across launches only because it is persisted
		                // below.
		                deviceId = UUID.randomUUID().toString();
		              }
		              else  {
		                final TelephonyManager telephonyManager =
		                    ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE));
		                deviceId = telephonyManager.getDeviceId();
		              }
		            } catch (NullPointerException e) {
		              // A null result anywhere above, such as a missing TelephonyManager, lands
		              // here. The value is a decimal string in the range 1000000–2000000.
		              deviceId = String.valueOf(Math.random() * 1000000 + 1000000);
		            }
		            // Write the value out to the prefs file
		            prefs.edit().putString(PREFS_DEVICE_ID, deviceId).apply();
		          }
		        }
		      }
		    }
	  }

  

  /**
   * Return pseudo unique ID
   *
   * @return ID
   */
  
  public String getDeviceUuid() {
    return deviceId;
  }
  
  
  
}
