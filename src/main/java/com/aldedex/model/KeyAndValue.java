/*
 * One signing pair that toString renders as key=value with no encoding. ("a","1") gives "a=1", and
 * a null part prints "null".
 */
package com.aldedex.model;

/**
 * 签名用键值对: key=value
 */
public class KeyAndValue {

	private String key;
	private String value;

	public KeyAndValue(String key, String value) {
		this.key = key;
		this.value = value;
	}

	@Override
	public String toString() {
		return key + "=" + value;
	}
}
