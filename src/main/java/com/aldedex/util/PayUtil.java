/*
 * Keeps static, parallel arrays of payment-option icons and labels, where the same index pairs an
 * icon with its label.
 */
package com.aldedex.util;

import com.aldedex.app.lib.WoR;

public class PayUtil {
	/**
	 * Null here, so both must be assigned before their elements are read.
	 */
	public static int[] gridimg = null;
	public static String[] name = null;

	public static int[] gridimg1 = {WoR.drawable.xmw_hw_google,
			WoR.drawable.xmw_hw_paypal };
	public static String[] name1 = { "Google",
			"PayPal" };

	public static int[] gridimg3 = {WoR.drawable.xmw_hw_paypal };
	public static String[] name3 = { "PayPal" };
}
