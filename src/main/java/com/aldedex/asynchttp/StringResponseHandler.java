/*
 * Turns raw responses into one string-based onResponse, delivered on the thread whose Looper was
 * current at construction. Stream responses are first read into text.
 */
package com.aldedex.asynchttp;

import android.os.Handler;
import android.os.Looper;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.CookieStore;
import java.net.URL;

/**
 * 以字符串交回响应，回到创建它的线程（界面线程）
 */
public abstract class StringResponseHandler implements ResponseCallback {

	/**
	 * Captured at construction. It is null when the handler is built on a thread without a Looper,
	 * and then callbacks run on whatever thread delivers them.
	 */
	private final Handler handler = Looper.myLooper() == null ? null : new Handler(Looper.myLooper());

	protected abstract void onResponse(String content, URL url, int code);

	@Override
	public void onResponse(CookieStore cookieStore, final String response, final URL request, final int Code) {
		// Runs inline when already on the target thread, so no post is queued and the call stays
		// synchronous.
		if (handler == null || handler.getLooper() == Looper.myLooper()) {
			onResponse(response, request, Code);
			return;
		}
		handler.post(new Runnable() {
			@Override
			public void run() {
				onResponse(response, request, Code);
			}
		});
	}

	@Override
	public void onResponse(CookieStore cookieStore, InputStream response, URL request, int Code) {
		StringBuilder builder = new StringBuilder();
		try {
			// Decoded as UTF-8 with line breaks dropped. A read failure is reported as "timeout"
			// with code 1002 in place of the real status.
			BufferedReader reader = new BufferedReader(new InputStreamReader(response, "UTF-8"));
			for (String s = reader.readLine(); s != null; s = reader.readLine()) {
				builder.append(s);
			}
			reader.close();
		} catch (IOException e) {
			e.printStackTrace();
			onResponse(cookieStore, "timeout", request, 1002);
			return;
		}
		onResponse(cookieStore, builder.toString(), request, Code);
	}
}
