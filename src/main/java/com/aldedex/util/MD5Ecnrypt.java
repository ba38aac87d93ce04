/*
 * Hashes a string's UTF-8 bytes with MD5 and renders the 16 digest bytes as 32 lowercase hex
 * characters.
 */
package com.aldedex.util;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class MD5Ecnrypt {

	/**
	 * 字符串MD5，返回32位小写十六进制
	 */
	public static String EncodeMD5Hex(String text) throws NoSuchAlgorithmException, UnsupportedEncodingException {
		byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"));
		StringBuilder sb = new StringBuilder();
		for (byte b : digest) {
			// b & 0xff maps the signed byte to 0..255, so byte -1 prints as ff, and %02x pads 10
			// to 0a.
			sb.append(String.format("%02x", b & 0xff));
		}
		return sb.toString();
	}
}
