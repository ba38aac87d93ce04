/*
 * Gathers device identifiers and environment details. The Android ID or the telephony device id
 * falls back to a uuid from WKDevice. It also reads the wlan0 MAC through a shell cat, finds the
 * first non-loopback address, builds manufacturer and model strings and the OS release, and
 * derives a session id from the identifier plus a time string. Instance methods go through a
 * lazily created singleton, while getMac, getIp and getSystemVersion are static and need no
 * instance.
 */
package com.aldedex.util;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.telephony.TelephonyManager;
import android.util.Log;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.LineNumberReader;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Enumeration;

public class DeviceUtil {
	public static DeviceUtil instance;

	private DeviceUtil() {
	}

	/**
	 * Creates the shared instance on the first call, and every later call returns that same
	 * object.
	 */
	public static DeviceUtil getInstance() {
		if (instance == null) {
			instance = new DeviceUtil();
		}
		return instance;
	}

	@SuppressLint("HardwareIds")
	public String ANDROIDID(Context context) {
		// The WKDevice uuid is computed up front, but it is returned only when ANDROID_ID comes
		// back null.
		WKDevice wkDevice = new WKDevice(context);
		String GUID = wkDevice.getDeviceUuid();
		String androidId = Settings.Secure.getString(context.getContentResolver(),
				Settings.Secure.ANDROID_ID);

		if (androidId != null) {
			GUID = androidId;
		}
		return GUID;
	}

	public String IMEI(Context context) {
		String imei = "";
		WKDevice wkDevice = new WKDevice(context);
		String GUID = wkDevice.getDeviceUuid();
		try {
			TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
			// 沒有 READ_PHONE_STATE 權限時改用 ANDROID_ID
			if (ActivityCompat.checkSelfPermission(context, Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
				imei = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
				if (imei == null) {
					return GUID;
				}
				GUID = imei;
				return GUID;
			}
			if (tm != null) {
				imei = tm.getDeviceId();
			} else {
				imei = GUID;
			}
		} catch (Exception e) {
			Log.e("DeviceUtil", e.getMessage());
			imei = GUID;
		}

		GUID = imei;
		return GUID;
	}

	public static String getMac() {
		String macSerial = null;
		String str = "";
		try {
			// Runs a shell cat of the wlan0 sysfs file and keeps only the first line it prints,
			// trimmed.
			Process pp = Runtime.getRuntime().exec(
					"cat /sys/class/net/wlan0/address ");
			InputStreamReader ir = new InputStreamReader(pp.getInputStream());
			LineNumberReader input = new LineNumberReader(ir);

			// The loop ends at the first non-null line or at end of stream. If the stream is
			// empty, macSerial stays null.
			for (; null != str;) {
				str = input.readLine();
				if (str != null) {

					macSerial = str.trim();// 去空格
					break;
				}
			}
			input.close();
			pp.destroy();
		} catch (IOException ex) {
			ex.printStackTrace();
		}
		
		// Both null and an empty result become the literal text "mac is null", so callers never
		// receive null.
		if (macSerial == null) {//為空給值 
			macSerial = "mac is null";
		} else if (macSerial.equalsIgnoreCase("")) {
			macSerial = "mac is null";
		}
		
		return macSerial;
	}

	// 取得設備的IP
	public String IP() {
		try {
			// Returns the first non-loopback address in interface enumeration order, of any
			// family, so it may be an IPv6 literal; getIp below accepts only IPv4. It returns an
			// empty string when nothing matches or on error.
			for (Enumeration en = NetworkInterface.getNetworkInterfaces(); en.hasMoreElements();) {
				NetworkInterface intf = (NetworkInterface) en.nextElement();
				for (Enumeration enumIpAddr = intf.getInetAddresses(); enumIpAddr.hasMoreElements();) {
					InetAddress inetAddress = (InetAddress) enumIpAddr.nextElement();
					if (!inetAddress.isLoopbackAddress()) {
						return inetAddress.getHostAddress();
					}
				}
			}
		} catch (Exception ex) {
			System.out.println("WifiPreference IpAddress:" + ex.toString());
		}
		return "";
	}

	// 取得手機型號與品牌
	public String getPhoneModel() {
		// For example, manufacturer "Google" and model "Pixel 7" give "Google Pixel7", because
		// getModel strips whitespace.
		return getManufacturer() + " " + getModel();
	}

	private String getManufacturer() {
		return android.os.Build.MANUFACTURER;
	}

	public String getModel() {
		String model = android.os.Build.MODEL;
		if (model != null) {
			// Removes every whitespace character, including inner ones, so " Pixel 7 " becomes
			// "Pixel7".
			model = model.trim().replaceAll("\\s*", "");
		} else {
			model = "";
		}
		return model;
	}

	public static String getSystemVersion() {
		return android.os.Build.VERSION.RELEASE;
	}

	// 取得session id
	public String getSessionID(Context context) {
		String session = null;
		try {
			// The identifier from IMEI is concatenated with ToolUtil.GetTimeNew() and passed to
			// MD5Ecnrypt.EncodeMD5Hex. Any exception or null result yields "".
			session = MD5Ecnrypt.EncodeMD5Hex(IMEI(context)
					+ ToolUtil.GetTimeNew());
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (session == null) {
			session = "";
		}
		return session;
	}

	public static String getIp() {
		try {
			for (Enumeration<NetworkInterface> enNetI = NetworkInterface
					.getNetworkInterfaces(); enNetI.hasMoreElements();) {
				NetworkInterface netI = enNetI.nextElement();
				for (Enumeration<InetAddress> enumIpAddr = netI
						.getInetAddresses(); enumIpAddr.hasMoreElements();) {
					InetAddress inetAddress = enumIpAddr.nextElement();
					if (inetAddress instanceof Inet4Address
							&& !inetAddress.isLoopbackAddress()) {
						return inetAddress.getHostAddress();
					}
				}
			}
		} catch (SocketException e) {
			e.printStackTrace();
		}
		return "";
	}

}
