/*
 * Static helpers for an Android payment screen: toast display, double-click throttling, URL and
 * email checks, clipboard copy, language choice, payment signing, timestamps, storage paths,
 * number and phone formatting, and a connectivity check. The only state the class holds is its
 * static fields: one reused Toast with its last message, and the time of the last accepted click.
 * Image loading and order signing read and fill fields on the shared WFData singleton, so
 * `signorder` depends on `account` and `SDKAppID` being set there before it is called.
 */
package com.aldedex.util;

import android.annotation.SuppressLint;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.util.Log;
import android.util.Patterns;
import android.widget.ImageView;
import android.widget.Toast;

import com.aldedex.app.lib.WoR;
import com.aldedex.data.WFData;
import com.aldedex.model.KeyAndValue;
import com.aldedex.model.PayInfo;
import com.aldedex.network.AsynImageLoader;

import java.io.File;
import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ToolUtil {
	/**
	 * Time in milliseconds of the last click that `isFastClick` let through; it is shared by every
	 * caller.
	 */
	private static long lastClickTime;
	private static final String TAG = "ToolUtil";
	/**
	 * One Toast reused for all messages, so a new message replaces the one showing instead of
	 * queueing behind it; it keeps the Context it was first created with.
	 */
	public static Toast toast = null;
	/**
	 * Text of the most recent message passed to `toast`.
	 */
	public static String msg="";

	/**
	 * 显示自定义吐丝
	 * @param ctx
	 * @param str
	 * @return
	 */
	public static Toast toast(Context ctx,String str){
		if (toast == null) {
			toast = Toast.makeText(ctx, str, Toast.LENGTH_SHORT);
		}else{
			// Reusing the Toast means later calls only change its text, whatever Context they
			// pass.
			toast.setText(str);
		}
		msg=str;
		toast.show();
		return toast;
	}
	
	// /是否快速点击
	public static synchronized boolean isFastClick(long setTime) {
		boolean flag = false;
		long time = System.currentTimeMillis();
		// `lastClickTime` moves only when a click is accepted, so rapid calls are measured from
		// the first one: with setTime 1000 and an accepted click at t=0, a call at 600 returns
		// true and a call at 1100 returns false and sets the mark to 1100.
		if (time - lastClickTime < setTime) {
			Log.i(TAG, "isFastClick---->请不要重复点击支付按钮"
					+ (time - lastClickTime));
			flag = true;
		} else {
			lastClickTime = time;
		}
		return flag;
	}

	/**
	 * 判断url是否符合标准
	 * 
	 * @param input
	 * @return
	 */
	public static boolean matchesUrl(CharSequence input) {
		boolean result = false;
		try {
			// Any exception from the matcher, such as on null input, makes the result false.
			result = Patterns.WEB_URL.matcher(input).matches();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	public static void setUrlImg(String url, ImageView iv) {
		try {
			if (WFData.getInstance().imageLoader == null) {
				// Created lazily on first use, with a Handler bound to the calling thread's
				// Looper, so the first call must come from a thread that has one.
				WFData.getInstance().imageLoader = new AsynImageLoader(new Handler());
			}
			// The view receives only the URL, through its tag, before the shared loader is asked
			// to load into it.
			iv.setTag(url);
			WFData.getInstance().imageLoader.loadBitmap(iv);
		} catch (Exception e) {
			System.out.println("显示icon图异常!");
		}
	}

	/**
	 * 验证邮箱 地址
	 * 
	 * @param email
	 * @return
	 */
	public static boolean isEmailNo(String email) {
		Pattern p = Pattern.compile("^[a-zA-Z0-9_.+-]+@[a-zA-Z0-9-]+(\\."
				+ "[a-zA-Z0-9-]+)+$");
		Matcher m = p.matcher(email);
		return m.matches();
	}

	/**
	 * 获得的回调URL
	 * 
	 * @param Url
	 * @return
	 */
	public static String getURloauth_token(String Url) {
		String strurl = "";
		// Only URLs containing "twlogin" or "fblogin" yield a value; every other URL gives "".
		if (!Url.contains("twlogin") && !Url.contains("fblogin")) {
			return strurl;
		} else {
			// Takes the segment between the first and second colon: "scheme:abc:def" gives "abc".
			strurl = Url.split(":")[1];
			return strurl;
		}
	}

	/**
	 * 复制功能
	 * 
	 * @param cs
	 * @param con
	 */
	@SuppressLint("NewApi")
	public static void copyToClipboard(CharSequence cs, Context con) {
		// API 11 and later use android.content.ClipboardManager with ClipData; older versions fall
		// back to the text-only android.text.ClipboardManager.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			try {
				ClipboardManager cmb = (ClipboardManager) con
						.getSystemService(Context.CLIPBOARD_SERVICE);

				ClipData clip = ClipData.newPlainText("key", cs);
				cmb.setPrimaryClip(clip);
				Toast.makeText(con,
						con.getResources().getString(WoR.string.xmw_copy_success),
						Toast.LENGTH_SHORT).show();
			} catch (Exception e) {
				Toast.makeText(con, con.getResources().getString(WoR.string.xmw_copy_fail),
						Toast.LENGTH_SHORT).show();
			}
		} else {
			try {
				android.text.ClipboardManager cmb = (android.text.ClipboardManager) con
						.getSystemService(Context.CLIPBOARD_SERVICE);
				cmb.setText(cs);
				Toast.makeText(con,
						con.getResources().getString(WoR.string.xmw_copy_success),
						Toast.LENGTH_SHORT).show();
			} catch (Exception e) {
				Toast.makeText(con, con.getResources().getString(WoR.string.xmw_copy_fail),
						Toast.LENGTH_SHORT).show();
			}
		}
	}

	/**
	 * 获取语言代码
	 * 
	 * @return
	 */
	public static String getLanguage() {
		String languageCode = "";
		String Languages = Locale.getDefault().getLanguage();
		String Language_country = Locale.getDefault().getCountry();
		// Chinese maps to "zh" except for Taiwan and Hong Kong, which fall through to "en";
		// Spanish maps to "es"; every other language gives "en".
		if (Languages.equals("zh")
				&& !(Language_country.equals("TW") || Language_country
						.equals("HK"))) {
			languageCode = "zh";
		} else if (Languages.equals("es")) {
			languageCode = "es";
		} else {
			languageCode = "en";
		}
		return languageCode;
	}

	/**
	 * 支付SIGN签名
	 */
	public static String signorder(PayInfo payinfo, Boolean ispaypanda, String time) {
		String sign = "";
		String signstr = "";
		try {
			// The six pairs are joined with "&" in fixed alphabetical key order: account, amount,
			// client_id, payment, purchase_serial, timestamp.
			KeyAndValue kv1 = new KeyAndValue("account", WFData.getInstance().account);
			KeyAndValue kv2 = new KeyAndValue("amount", payinfo.getAmount()+"");
			KeyAndValue kv3 = new KeyAndValue("client_id",WFData.getInstance().SDKAppID);
			KeyAndValue kv4 = new KeyAndValue("payment", payinfo.payment);
			KeyAndValue kv5 = new KeyAndValue("purchase_serial", payinfo.getPurchase_serial());
			KeyAndValue kv6 = new KeyAndValue("timestamp", time);
			
			 signstr = kv1.toString() + "&" + kv2.toString() + "&"
						+ kv3.toString() + "&" + kv4.toString() + "&"
						+ kv5.toString() + "&" + kv6.toString();		
			// The joined string is hashed by MD5Ecnrypt; if any step throws, the method returns
			// "".
			sign = MD5Ecnrypt.EncodeMD5Hex(signstr);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return sign;
	}

	/**
	 * 获取当地时间
	 */
	public static String GetTimeNow() {
		// Uses the device's default time zone, with Z giving its numeric offset such as "+0800".
		SimpleDateFormat formatter = new SimpleDateFormat(
				"yyyy-MM-dd'T'HH:mm:ss.SSSZ");
		Date curDate = new Date(System.currentTimeMillis());// 获取当前时间
		String str = formatter.format(curDate);
		System.out.println("当前时区时间---" + str);

		return str;
	}

	public static String GetTimeNew() {
		SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMddHHmmss");
		Date curDate = new Date(System.currentTimeMillis());// 获取当前时间
		String str = formatter.format(curDate);
		System.out.println("当前时区时间---" + str);

		return str;
	}

	// 时间格式：yyyy-MM-dd HH:mm:ss.SSS
	public static String GetAppsFlyerTime() {
		SimpleDateFormat formatter = new SimpleDateFormat(
				"yyyy-MM-dd HH:mm:ss.SSS");
		Date curDate = new Date(System.currentTimeMillis());// 获取当前时间
		String str = formatter.format(curDate);
		System.out.println("当前时区时间---" + str);

		return str;
	}

	
	/**
	 * 向上取整
	 * @param str
	 * @return
	 */
	public static String getMyCardAmount(String str){
		String result = "";
		if (!str.isEmpty()) {
			  // Rounds up and truncates to int: "12.3" gives "13", "12" gives "12"; a non-numeric
			  // string throws NumberFormatException.
			  int temp = (int)(Math.ceil(Double.parseDouble(str)));
			  result = String.valueOf(temp);
		}
		return result;
	}
	
	
	/**
	 * 获取时间
	 * @return
	 */
	@SuppressLint("SimpleDateFormat")
	public static String getTimeFormat() {
		// Month to second with no year, for example "0315142530".
		SimpleDateFormat formatter = new SimpleDateFormat("MMddHHmmss");
		Date curDate = new Date();// 获取当前时间
		return formatter.format(curDate);
	}
	

	/**
	 * 检测是否有外部存储设备，sd卡
	 * 
	 * @return true | false
	 */
	public static boolean externalStorageExist() {
		return Environment.MEDIA_MOUNTED.equals(Environment
				.getExternalStorageState());
	}

	/**
	 * 外部存储根路径，无外部存储时为null
	 */
	public static String getExternalStoragePath() {
		// Returns null when external storage is not mounted.
		return externalStorageExist() ? Environment
				.getExternalStorageDirectory().toString() : null;
	}


	/**
	 * 存放照片的目录
	 */
	public static String getPictureDirectory() {
		// Creates AldeDex/AldeDexPay/Picture under external storage if it is missing and returns
		// its path; returns null when storage is not mounted.
		if (externalStorageExist()) {
			File path = new File(Environment.getExternalStorageDirectory()
					.toString() + "/AldeDex/AldeDexPay/Picture");
			if (!path.exists()) {
				path.mkdirs();
			}

			return Environment.getExternalStorageDirectory().toString()
					+ "/AldeDex/AldeDexPay/Picture";
		}
		return null;
	}
	
	/*
	 * 判断字符串是否为空或"null"
	 */
	public static boolean isNullString(String str)
	{
		// The literal text "null" is treated as empty too.
		if (str == null ||str.length() == 0 || "".equals(str) || "null".equals(str))
			return true;
		else
			return false;
	}	
	
	/*
	 * 提供（相对）精确的乘法运算。
	 */
	public static double multiply(double v1, double v2) {
		// Going through Double.toString keeps the short decimal form, so 0.1 times 3 gives 0.3
		// rather than the 0.30000000000000004 plain double multiplication gives.
		BigDecimal b1 = new BigDecimal(Double.toString(v1));
		BigDecimal b2 = new BigDecimal(Double.toString(v2));
		return b1.multiply(b2).doubleValue();
	}	
	
	
	/**
	 * 提供（相对）精确的乘法运算。
	 * @param v1
	 * @param v2
	 * @return 
	 */
	public static String ToMultiply(double v1, double v2) {
		// Same exact multiplication as `multiply`, returned as the text of the double result.
		BigDecimal b1 = new BigDecimal(Double.toString(v1));
		BigDecimal b2 = new BigDecimal(Double.toString(v2));
		return String.valueOf(b1.multiply(b2).doubleValue());
	}


	/**
	 * 显示电话号码规则
	 */
	public static String ShowPhoneNumber(String Phone){
        String str = "";
		if(isNullString(Phone))
			return str;
		// Strings shorter than 6 are returned unmasked.
		if(Phone.length() < 6)
			str = Phone;
		else if(Phone.length() == 6){
			// Length 6 keeps the first two and last one characters: "123456" gives "12**6"; length
			// 7, "1234567", gives "12***7".
			String start = Phone.substring(0, 2);
			String end = Phone.substring(5,Phone.length());
			str = start+"**"+end;
		}
		else if(Phone.length() == 7){
			String start = Phone.substring(0, 2);
			String end = Phone.substring(6,Phone.length());
			str = start+"***"+end;
		}
		else {
			// Length 8 and up keep the first three characters and everything from index 7:
			// "13812345678" gives "138****5678".
			String start = Phone.substring(0, 3);
			String end = Phone.substring(7,Phone.length());
			str = start+"****"+end;
		}

		return str;
	}

	/**
	 * 检测网络是否连通
	 *
	 * @param con
	 * @return
	 */
	public static boolean check_connect_net(Context con) {
		ConnectivityManager cwjManager = (ConnectivityManager) con
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		try {
			// Counts as connected only when an active network exists and reports itself available;
			// an exception returns false.
			if (cwjManager.getActiveNetworkInfo() != null
					&& cwjManager.getActiveNetworkInfo().isAvailable())
				return true;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}


}
