/*
 * Decrypts bytes with Triple DES in ECB mode with PKCS5 padding, using a fixed key made from the
 * KEY string's UTF-8 bytes. Callers pass data that is already Base64-decoded.
 */
package com.aldedex.util;

import java.security.Key;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESedeKeySpec;

public class SimpleCrypto {
	// 旧版SDK保存密码所用的3DES密钥(24字节)
	private static final String KEY = "aldedex_xmw_sdk_3des_key";

	/**
	 * 3DES ECB解密(旧版SDK保存的密码，调用方已做Base64解码)
	 */
	public static byte[] ees3DecodeECB(byte[] data) throws Exception {
		// DESedeKeySpec takes the first 24 bytes of the key material and throws if fewer are
		// given.
		Key deskey = SecretKeyFactory.getInstance("DESede").generateSecret(new DESedeKeySpec(KEY.getBytes("UTF-8")));
		Cipher cipher = Cipher.getInstance("DESede/ECB/PKCS5Padding");
		cipher.init(Cipher.DECRYPT_MODE, deskey);
		// doFinal throws when the padding does not check out or the input length is not a multiple
		// of 8.
		return cipher.doFinal(data);
	}
}
