/*
 * Runs HTTP requests on new background threads and hands the outcome to a ResponseCallback on that
 * same worker thread. Bget, Bpost, Newpost, Opost and Oget each build a GET or form POST, set
 * 20-second timeouts, read the body into one string and report the status code. Connect and read
 * timeouts report "timeout" with 1001, and other caught failures report "timeout" with 1002. The B
 * methods add Basic credentials and agent_id, while Opost and Oget add only a language header.
 * get, post and getbbslink route onto them.
 */
package com.aldedex.asynchttp;

import android.util.Base64;
import android.util.Log;

import com.aldedex.asynchttp.support.ParamsWrapper;
import com.aldedex.data.WFData;
import com.aldedex.util.ToolUtil;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.SocketTimeoutException;
import java.net.URL;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.CoreConnectionPNames;

public class AsyncHttpConnection {

	/**
	 * AppId and AppKey are joined as "AppId:AppKey" and Base64-encoded into the Basic
	 * Authorization header sent by Bget and Bpost.
	 */
	private String AppId = "YOUR_APP_ID";
	private String AppKey = "YOUR_APP_KEY";
	String result = null;
	boolean ispost = true;
	/**
	 * Built once from WFData.ahost when the singleton is created, so later changes to ahost do not
	 * reach this URL.
	 */
	private String help = WFData.getInstance().ahost+"/contacts";

	/**
	 * Lazily created: the nested holder class is initialized on the first call, and JVM class
	 * initialization runs that creation once, even with concurrent callers.
	 */
	public static AsyncHttpConnection getInstance() {
		return SingletonProvider.instance;
	}

	private static class SingletonProvider {
		private static AsyncHttpConnection instance = new AsyncHttpConnection();
	}
	/**
	 * Requests the contacts endpoint with client_id set to WFData's SDKAppID. Bget then adds
	 * agent_id when it is non-empty, giving a query of client_id=...&agent_id=....
	 */
	public void getbbslink(final ResponseCallback callback) {
		ParamsWrapper params = new ParamsWrapper();
		params.put("client_id", WFData.getInstance().SDKAppID);
		Bget(help, params, callback); // 此处添加BBS接口
	}

	/**
	 * No parameters are passed, so Oget sends the URL as given without adding '?'.
	 */
	public void get(String url, final ResponseCallback callback) {
		ispost = false;

		Oget(url, null, callback);
	}

	public void get(String url, ParamsWrapper params, final ResponseCallback callback) {
		ispost = false;
		Oget(url, params, callback);
	}

	/**
	 * The only entry point that validates its URL.
	 */
	public void post(String url, ParamsWrapper params, ResponseCallback callback) {
		verifyUrl(url);
		ispost = true;
		Opost(url, params, callback);
	}

	/**
	 * Worker-thread GET with Basic credentials. params may be null, and then neither a query
	 * string nor agent_id is added.
	 */
	public void Bget(final String url, final ParamsWrapper params, final ResponseCallback callback) {

		Thread thr = new Thread() {

			@Override
			public void run() {
				String result = null;
				// The query is appended to a copy of the base URL. The urls value below keeps the
				// base URL without the query, and that is what the callback receives.
				final StringBuilder buf = new StringBuilder(url);
				if (params != null) {

					// agent_id is written into the caller's params object, so it remains there if
					// that object is reused.
					if (WFData.getInstance().agent_id != null && !WFData.getInstance().agent_id.equalsIgnoreCase("")) {

						params.put("agent_id", WFData.getInstance().agent_id);
					}

					// '?' is added even when params is empty, leaving a URL that ends in '?'.
					// Example: base "/x" with client_id=a and agent_id=b yields
					// "/x?client_id=a&agent_id=b".
					buf.append("?");
					try {
						buf.append(params.getStringParams());
					} catch (UnsupportedEncodingException e) {

						e.printStackTrace();
					}
				}

				// NO_WRAP keeps the Base64 text on one line, because a header value cannot contain
				// the line breaks the default flags insert.
				final String base64EncodedCredentials = "Basic "
						+ Base64.encodeToString((AppId + ":" + AppKey).getBytes(), Base64.NO_WRAP);
				final HttpGet httpReq = new HttpGet(buf.toString());
				httpReq.addHeader("Authorization", base64EncodedCredentials);
				httpReq.addHeader("language", ToolUtil.getLanguage());
				DefaultHttpClient client = new DefaultHttpClient();
				URL urls = null;
				try {
					urls = new URL(url);
					// 20 * 1000 ms gives 20 s to connect and 20 s of read inactivity; a slow but
					// steady response can take longer in total.
					client.getParams().setParameter(CoreConnectionPNames.CONNECTION_TIMEOUT, 20 * 1000);
					client.getParams().setParameter(CoreConnectionPNames.SO_TIMEOUT, 20 * 1000);// 超时设定
					HttpResponse httpResponse = client.execute(httpReq);
					int Code = httpResponse.getStatusLine().getStatusCode();

					StringBuilder builder = new StringBuilder();
					HttpEntity entity = httpResponse.getEntity();

					// A response without an entity leaves result null, so the callback gets a null
					// body alongside the status code.
					if (entity == null) {
						Log.w("http", "The response has no entity.");
					} else {

						BufferedReader reader = new BufferedReader(
								new InputStreamReader(httpResponse.getEntity().getContent()));
						// readLine strips line terminators, so a body of "a\nb" arrives as "ab".
						for (String s = reader.readLine(); s != null; s = reader.readLine()) {
							builder.append(s);
						}
						result = builder.toString();
					}
					// A new client is built for each request, and its connection manager is shut
					// down after the body is read, before the callback runs.
					client.getConnectionManager().shutdown();

					callback.onResponse(null, result, urls, Code);

				} catch (ConnectTimeoutException ee) {
					// Connect and read timeouts both map to code 1001. The text "timeout" is a
					// fixed value, not server output.
					callback.onResponse(null, "timeout", urls, 1001);
				} catch (SocketTimeoutException e) {
					callback.onResponse(null, "timeout", urls, 1001);
				} catch (Exception e) {

					// Any other failure, such as a malformed URL or an I/O error while reading,
					// maps to 1002 with the same "timeout" text.
					callback.onResponse(null, "timeout", urls, 1002);
					e.printStackTrace();
				}
				Log.d("2", "over");
			}
		};
		thr.start();

	}

	/**
	 * Form POST with Basic credentials. agent_id is added on the caller's thread before the worker
	 * starts, and only when params is non-null.
	 */
	public void Bpost(final String url, final ParamsWrapper params, final ResponseCallback callback) {

		if (params != null && WFData.getInstance().agent_id != null
				&& !WFData.getInstance().agent_id.equalsIgnoreCase("")) {
			params.put("agent_id", WFData.getInstance().agent_id);
		}

		Thread thr = new Thread() {

			@Override
			public void run() {
				final String base64EncodedCredentials = "Basic "
						+ Base64.encodeToString((AppId + ":" + AppKey).getBytes(), Base64.NO_WRAP);
				final HttpPost httpReq = new HttpPost(url);
				httpReq.addHeader("Authorization", base64EncodedCredentials);
				httpReq.addHeader("language", ToolUtil.getLanguage());
				DefaultHttpClient client = new DefaultHttpClient();
				URL urls = null;
				try {
					urls = new URL(url);
					// UrlEncodedFormEntity URL-encodes the form values as UTF-8; ParamsWrapper
					// supplies them raw, in insertion order.
					httpReq.setEntity(new UrlEncodedFormEntity(params.getFormParams(), "UTF-8"));
					client = new DefaultHttpClient();
					client.getParams().setParameter(CoreConnectionPNames.CONNECTION_TIMEOUT, 20 * 1000);
					client.getParams().setParameter(CoreConnectionPNames.SO_TIMEOUT, 20 * 1000);// 超时设定
					HttpResponse httpResponse = client.execute(httpReq);

					int Code = httpResponse.getStatusLine().getStatusCode();

					StringBuilder builder = new StringBuilder();
					BufferedReader reader = new BufferedReader(
							new InputStreamReader(httpResponse.getEntity().getContent()));
					for (String s = reader.readLine(); s != null; s = reader.readLine()) {
						builder.append(s);
					}
					String result = builder.toString();
					client.getConnectionManager().shutdown();
					callback.onResponse(null, result, urls, Code);

				} catch (ConnectTimeoutException ee) {
					callback.onResponse(null, "timeout", urls, 1001);

				} catch (SocketTimeoutException e) {
					callback.onResponse(null, "timeout", urls, 1001);

				} catch (Exception e) {
					// This catch-all sends any exception from building, sending or reading to a
					// 1002 callback, so it never escapes the thread.
					callback.onResponse(null, "timeout", urls, 1002);
					e.printStackTrace();
				}

				Log.d("2", "over");
			}
		};
		thr.start();
	}

	/**
	 * Form POST with neither an Authorization nor a language header; otherwise it follows the same
	 * steps and codes as Opost.
	 */
	public void Newpost(final String url, final ParamsWrapper params, final ResponseCallback callback) {

		Thread thr = new Thread() {

			@Override
			public void run() {
				final HttpPost httpRequest = new HttpPost(url);
				URL urls = null;
				try {
					urls = new URL(url);
					httpRequest.setEntity(new UrlEncodedFormEntity(params.getFormParams(), "UTF-8"));
					DefaultHttpClient client = new DefaultHttpClient();
					client.getParams().setParameter(CoreConnectionPNames.CONNECTION_TIMEOUT, 20 * 1000);
					client.getParams().setParameter(CoreConnectionPNames.SO_TIMEOUT, 20 * 1000);// 超时设定
					HttpResponse httpResponse = client.execute(httpRequest);
					int Code = httpResponse.getStatusLine().getStatusCode();

					StringBuilder builder = new StringBuilder();
					BufferedReader reader = new BufferedReader(
							new InputStreamReader(httpResponse.getEntity().getContent()));
					for (String s = reader.readLine(); s != null; s = reader.readLine()) {
						builder.append(s);
					}
					String result = builder.toString();
					client.getConnectionManager().shutdown();

					callback.onResponse(null, result, urls, Code);
				} catch (ConnectTimeoutException ee) {
					callback.onResponse(null, "timeout", urls, 1001);
				} catch (SocketTimeoutException e) {
					callback.onResponse(null, "timeout", urls, 1001);
				} catch (IOException e) {
					callback.onResponse(null, "timeout", urls, 1002);
					e.printStackTrace();
				}
			}
		};
		thr.start();

	}

	/**
	 * Form POST carrying only the language header; post routes here. params must be non-null,
	 * because its form list is read unconditionally.
	 */
	public void Opost(final String url, final ParamsWrapper params, final ResponseCallback callback) {

		Thread thr = new Thread() {

			@Override
			public void run() {

				final HttpPost httpRequest = new HttpPost(url);
				httpRequest.addHeader("language", ToolUtil.getLanguage());
				URL urls = null;
				try {
					urls = new URL(url);
					httpRequest.setEntity(new UrlEncodedFormEntity(params.getFormParams(), "UTF-8"));
					DefaultHttpClient client = new DefaultHttpClient();
					client.getParams().setParameter(CoreConnectionPNames.CONNECTION_TIMEOUT, 20 * 1000);
					client.getParams().setParameter(CoreConnectionPNames.SO_TIMEOUT, 20 * 1000);// 超时设定

					HttpResponse httpResponse = client.execute(httpRequest);
					int Code = httpResponse.getStatusLine().getStatusCode();

					StringBuilder builder = new StringBuilder();
					BufferedReader reader = new BufferedReader(
							new InputStreamReader(httpResponse.getEntity().getContent()));
					for (String s = reader.readLine(); s != null; s = reader.readLine()) {
						builder.append(s);
					}

					String result = builder.toString();
					client.getConnectionManager().shutdown();

					callback.onResponse(null, result, urls, Code);
				} catch (ConnectTimeoutException ee) {
					callback.onResponse(null, "timeout", urls, 1001);

				} catch (SocketTimeoutException e) {
					callback.onResponse(null, "timeout", urls, 1001);

				} catch (IOException e) {
					// Only IOException and its subclasses reach this 1002 branch; a
					// MalformedURLException from new URL is one of them.
					callback.onResponse(null, "timeout", urls, 1002);
					e.printStackTrace();
				}
			}
		};
		thr.start();

	}

	/**
	 * Plain GET with only the language header; both get overloads route here. Query building
	 * matches Bget, minus agent_id.
	 */
	public void Oget(final String url, final ParamsWrapper params, final ResponseCallback callback) {

		Thread thr = new Thread() {

			@Override
			public void run() {
				final StringBuilder buf = new StringBuilder(url);
				if (params != null) {

					buf.append("?");
					try {
						buf.append(params.getStringParams());
					} catch (UnsupportedEncodingException e) {
						e.printStackTrace();
					}
				}
				final HttpGet httpRequest = new HttpGet(buf.toString());
				httpRequest.addHeader("language", ToolUtil.getLanguage());
				URL urls = null;
				try {
					urls = new URL(url);
					DefaultHttpClient client = new DefaultHttpClient();
					client.getParams().setParameter(CoreConnectionPNames.CONNECTION_TIMEOUT, 20 * 1000);
					client.getParams().setParameter(CoreConnectionPNames.SO_TIMEOUT, 20 * 1000);// 超时设定
					HttpResponse httpResponse = client.execute(httpRequest);
					int Code = httpResponse.getStatusLine().getStatusCode();

					StringBuilder builder = new StringBuilder();
					BufferedReader reader = new BufferedReader(
							new InputStreamReader(httpResponse.getEntity().getContent()));
					for (String s = reader.readLine(); s != null; s = reader.readLine()) {
						builder.append(s);
					}

					String result = builder.toString();
					client.getConnectionManager().shutdown();

					callback.onResponse(null, result, urls, Code);

				} catch (ConnectTimeoutException ee) {

					callback.onResponse(null, "timeout", urls, 1001);
				} catch (SocketTimeoutException e) {
					callback.onResponse(null, "timeout", urls, 1001);
				} catch (IOException e) {
					callback.onResponse(null, "timeout", urls, 1002);
					e.printStackTrace();
				}
			}
		};
		thr.start();

	}

	/**
	 * Fails fast on the caller's thread, before any worker thread starts.
	 */
	private void verifyUrl(String url) {
		if (url == null) {
			throw new IllegalArgumentException("Connection url cannot be null");
		}

	}

}
