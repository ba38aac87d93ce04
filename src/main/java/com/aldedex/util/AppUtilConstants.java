/*
 * Opens a chat with the given number by firing a view intent on a custom URI scheme. If no app
 * handles it, the ActivityNotFoundException is logged and nothing else happens.
 */
package com.aldedex.util;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

public class AppUtilConstants {

	/**
	 * 打开QQ与客服号聊天
	 */
	public static void QQ(Context context, String qq) {
		try {
			// The number is appended as is, unencoded, as the uin query value.
			Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("mqqwpa://im/chat?chat_type=wpa&uin=" + qq));
			context.startActivity(intent);
		} catch (ActivityNotFoundException e) {
			// 未安装QQ
			e.printStackTrace();
		}
	}
}
