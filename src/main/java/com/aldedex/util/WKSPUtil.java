/*
 * Static wrappers over one private SharedPreferences file, "yxq_xmw_info", for primitives,
 * Serializable objects and images. Objects and images are turned into bytes, then stored as Base64
 * strings, and the get methods reverse that. Each write goes through `commit`, which saves
 * synchronously and returns whether it succeeded.
 */
package com.aldedex.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.Base64;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

@SuppressWarnings("unused")
public class WKSPUtil {
	/**
	 * 获取一个sp
	 * 
	 * @param ctx
	 * @return
	 */
	public static SharedPreferences getSp(Context ctx) {
		return ctx.getSharedPreferences("yxq_xmw_info", Context.MODE_PRIVATE);
	}

	public static SharedPreferences.Editor getEditor(Context ctx) {
		return getSp(ctx).edit();
	}

	public static String getString(Context ctx, String key, String defValue) {
		return getSp(ctx).getString(key, defValue);
	}

	public static boolean getBoolean(Context ctx, String key,
			boolean defValue) {
		return getSp(ctx).getBoolean(key, defValue);
	}

	public static int getInt(Context ctx, String key, int defValue) {
		return getSp(ctx).getInt(key, defValue);
	}

	/**
	 * A Long default is supported only by checking `contains` first, because the primitive getter
	 * needs a primitive default; a missing key returns the given value, including null.
	 */
	public static Long getLong(Context ctx, String key, Long value) {
		return getSp(ctx).contains(key) ? getSp(ctx).getLong(key, 0) : value;
	}

	public static boolean putString(Context ctx, String key, String value) {
		return getEditor(ctx).putString(key, value).commit();
	}

	public static boolean putBoolean(Context ctx, String key, boolean value) {
		return getEditor(ctx).putBoolean(key, value).commit();
	}

	public static boolean putInt(Context ctx, String key, int value) {
		return getEditor(ctx).putInt(key, value).commit();
	}

	public static boolean putLong(Context ctx, String key, Long value) {
		if (value == null) {// 存空值即删除
			return getEditor(ctx).remove(key).commit();
		}
		return getEditor(ctx).putLong(key, value).commit();
	}

	/**
	 * 保存对象
	 * 
	 * @param ct
	 * @param key
	 * @param object
	 */
	public static boolean putObject(Context ct, String key, Object object)
			throws IOException {
		// 创建字节输出流
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		// 创建对象输出流，并封装字节流
		ObjectOutputStream oos = new ObjectOutputStream(baos);
		// 将对象写入字节流
		oos.writeObject(object);
		// 将字节流编码成base64的字符串
		String objectBase64 = new String(Base64.encode(baos.toByteArray(), Base64.DEFAULT));
		// The object and everything it references must be Serializable, or writeObject throws
		// NotSerializableException before anything is saved.
		return getEditor(ct).putString(key, objectBase64).commit();
	}

	/**
	 * 读取对象
	 * 
	 * @param ct
	 * @param key
	 * @param _default
	 * @return
	 */
	public static Object getObject(Context ct, String key, Object _default)
			throws Exception {
		// A missing key returns `_default`; a stored value is decoded and deserialized, which
		// throws if the bytes are not a valid stream or its class cannot be loaded.
		String objectBase64 = getSp(ct).getString(key, null);
		if (objectBase64 != null) {
			// 从字节数组创建字节流
			byte[] bytearray = Base64.decode(objectBase64, Base64.DEFAULT);
			ByteArrayInputStream bis = new ByteArrayInputStream(bytearray);
			ObjectInputStream ois = new ObjectInputStream(bis);
			// read and return an object
			return ois.readObject();
		}
		return _default;
	}

	/**
	 * 提取BitmapDrawable
	 * 
	 * @param ct
	 * @param key
	 * @return
	 */
	public static Drawable getDrawable(Context ct, String key) {
		Drawable drawable = null;
		String imageBase64 = getSp(ct).getString(key, null);
		if (imageBase64 != null) {
			// 从字节数组创建字节流
			byte[] bytearray = Base64.decode(imageBase64, Base64.DEFAULT);
			// Returns null when the key is missing or the stored bytes cannot be decoded as an
			// image.
			drawable = Drawable.createFromStream(new ByteArrayInputStream(bytearray),"image");
		}
		return drawable;
	}

	/**
	 * Synchronized on the class, so concurrent image saves do not interleave.
	 */
	public synchronized static void putDrawable(Context ct, String key,
			Drawable headicon) throws IOException {
		ByteArrayOutputStream bo = new ByteArrayOutputStream();
		
		Bitmap headiconBitmap;
		if (headicon instanceof BitmapDrawable) {
			headiconBitmap = ((BitmapDrawable)headicon).getBitmap();
		} else {// 其他 Drawable 先画到位图上
			// Drawables without an intrinsic size report -1, so each side is clamped to at least 1
			// pixel before the drawable is rendered onto the new bitmap.
			headiconBitmap = Bitmap.createBitmap(Math.max(1, headicon.getIntrinsicWidth()), Math.max(1, headicon.getIntrinsicHeight()), Bitmap.Config.ARGB_8888);
			headicon.setBounds(0, 0, headiconBitmap.getWidth(), headiconBitmap.getHeight());
			headicon.draw(new Canvas(headiconBitmap));
		}
		// JPEG at quality 50 is lossy and has no alpha channel, so any transparency is lost in
		// what `getDrawable` reads back.
		headiconBitmap.compress(Bitmap.CompressFormat.JPEG, 50, bo);
		
		byte[] bytearray = bo.toByteArray();
		String imageBase64 = new String(Base64.encode(bytearray, Base64.DEFAULT));
		// Unlike the other put methods, the commit result is discarded, so a failed save is not
		// reported.
		getEditor(ct).putString(key, imageBase64).commit();
		bo.close();
	}

}
