/*
 * Factory helpers: list makes an empty ArrayList typed at the call site, and parse maps JSON onto
 * a class with one shared Gson, returning null on malformed data.
 */
package com.aldedex.util;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;

import java.util.ArrayList;
import java.util.List;

/**
 * 新建对象: 列表, 以及由服务器JSON解析的实体
 */
public class New {

	/**
	 * Gson instances are thread-safe, so one static instance serves every call.
	 */
	private static final Gson gson = new Gson();

	public static <T> List<T> list() {
		return new ArrayList<T>();
	}

	/**
	 * JSON转实体, 数据错误返回null
	 */
	public static <T> T parse(String json, Class<T> clazz) {
		try {
			return gson.fromJson(json, clazz);
		} catch (JsonParseException e) {
			e.printStackTrace();
			return null;
		}
	}
}
