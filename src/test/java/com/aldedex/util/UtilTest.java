package com.aldedex.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Environment;

import com.aldedex.data.WFData;
import com.aldedex.model.PayInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.math.BigInteger;
import java.security.MessageDigest;

@RunWith(RobolectricTestRunner.class)
public class UtilTest {

	/** The order sign: six fields in their order, key=value joined by &, lowercase hex MD5. */
	@Test
	public void signorder() throws Exception {
		WFData.getInstance().account = "alice";
		WFData.getInstance().SDKAppID = "10001";
		PayInfo pay = new PayInfo();
		pay.setAmount("0.99");
		pay.payment = "google";
		pay.setPurchase_serial("S1");
		String plain = "account=alice&amount=0.99&client_id=10001&payment=google&purchase_serial=S1&timestamp=T1";
		String md5 = String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5").digest(plain.getBytes("UTF-8"))));
		assertEquals(md5, ToolUtil.signorder(pay, false, "T1"));
	}

	/** The saved-accounts file lives under WFData's folders on the SD card and reads back as written. */
	@Test
	public void savedAccountsFile() {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		new FileService(RuntimeEnvironment.getApplication()).saveToSDCard("alice,secret");
		File file = new File(Environment.getExternalStorageDirectory(), WFData.getInstance().MainFolderName
				+ File.separator + WFData.getInstance().FolderName + File.separator + WFData.getInstance().UserInfoFileName);
		assertTrue(file.exists());
		assertEquals("alice,secret", new FileService(RuntimeEnvironment.getApplication()).readFromSDCard());
	}
}
