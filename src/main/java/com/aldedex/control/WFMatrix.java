/*
 * Process-wide lazy singleton; the private constructor leaves the synchronized getInstance as the
 * only way to get one.
 */
package com.aldedex.control;

/**
 * SDK 入口(单例)
 */
public class WFMatrix extends WFMatrix_all {

	private static WFMatrix instance;

	private WFMatrix() {
	}

	public static synchronized WFMatrix getInstance() {
		if (instance == null) {
			instance = new WFMatrix();
		}
		return instance;
	}
}
