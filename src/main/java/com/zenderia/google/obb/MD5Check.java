/*
 * Streams a file through MD5 in 8 KB chunks and compares the hex digest with the expected string,
 * ignoring case. Any exception, such as a missing file, yields false.
 */
package com.zenderia.google.obb;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.security.MessageDigest;

public class MD5Check 
{
	//文件MD5与obb.json中的md5是否一致(不区分大小写)
	public static boolean checkMD5(String md5, File file)
	{
		try
		{
			MessageDigest digest = MessageDigest.getInstance("MD5");
			InputStream is = new FileInputStream(file);
			try
			{
				byte[] buffer = new byte[8192];
				int len;
				while ((len = is.read(buffer)) > 0)
				{
					digest.update(buffer, 0, len);
				}
			}
			finally
			{
				// Closed in finally so the file is released even when a read throws.
				is.close();
			}
			StringBuilder sb = new StringBuilder();
			for (byte b : digest.digest())
			{
				sb.append(String.format("%02x", b & 0xff));
			}
			// A null md5 yields false.
			return sb.toString().equalsIgnoreCase(md5);
		}
		catch (Exception e)
		{
			e.printStackTrace();
			return false;
		}
	}
}
