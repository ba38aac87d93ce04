package com.aldedex.asynchttp;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.CookieStore;
import java.net.URL;

/**
 * 以字符串交回响应
 */
public abstract class StringResponseHandler implements ResponseCallback {

	protected abstract void onResponse(String content, URL url, int code);

	@Override
	public void onResponse(CookieStore cookieStore, String response, URL request, int Code) {
		onResponse(response, request, Code);
	}

	@Override
	public void onResponse(CookieStore cookieStore, InputStream response, URL request, int Code) {
		StringBuilder builder = new StringBuilder();
		try {
			BufferedReader reader = new BufferedReader(new InputStreamReader(response, "UTF-8"));
			for (String s = reader.readLine(); s != null; s = reader.readLine()) {
				builder.append(s);
			}
			reader.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		onResponse(builder.toString(), request, Code);
	}
}
