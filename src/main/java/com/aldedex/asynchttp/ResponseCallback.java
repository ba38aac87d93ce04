/*
 * Receives a request's result as either a string or a stream, along with the cookie store, the
 * request URL and an integer code.
 */
package com.aldedex.asynchttp;

import java.io.InputStream;
import java.net.CookieStore;
import java.net.URL;

public interface ResponseCallback {
	public void onResponse(CookieStore cookieStore, String response, URL request, int Code);
	public void onResponse(CookieStore cookieStore, InputStream response, URL request, int Code);
}
