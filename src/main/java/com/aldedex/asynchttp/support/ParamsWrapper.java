/*
 * Collects request parameters as strings in insertion order. It renders them either as an encoded
 * query string for GET or as name/value pairs for a form POST.
 */
package com.aldedex.asynchttp.support;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * 请求参数(按放入顺序)
 */
public class ParamsWrapper {

	private final LinkedHashMap<String, String> params = new LinkedHashMap<String, String>();

	public void put(String key, Object value) {
		// null becomes "" and any other value its toString(). Repeating a key replaces its value
		// but keeps its first position.
		params.put(key, value == null ? "" : value.toString());
	}

	/** GET 用: a=1&b=2 (URL 编码) */
	public String getStringParams() throws UnsupportedEncodingException {
		StringBuilder sb = new StringBuilder();
		for (Map.Entry<String, String> e : params.entrySet()) {
			if (sb.length() > 0) {
				sb.append("&");
			}
			// URLEncoder turns a space into '+': put("a","x y") then put("b",1) gives "a=x+y&b=1".
			// With no params the result is "".
			sb.append(URLEncoder.encode(e.getKey(), "UTF-8")).append("=")
					.append(URLEncoder.encode(e.getValue(), "UTF-8"));
		}
		return sb.toString();
	}

	/** POST 用: 表单参数 */
	public List<NameValuePair> getFormParams() {
		List<NameValuePair> list = new ArrayList<NameValuePair>();
		for (Map.Entry<String, String> e : params.entrySet()) {
			// Values go out raw here; the form entity does the encoding.
			list.add(new BasicNameValuePair(e.getKey(), e.getValue()));
		}
		return list;
	}
}
