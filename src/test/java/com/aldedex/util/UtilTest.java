package com.aldedex.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.os.Environment;
import android.provider.Settings;
import android.telephony.TelephonyManager;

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
		// Keys in alphabetical order; client_id comes from SDKAppID and timestamp is the passed-in
		// value.
		String plain = "account=alice&amount=0.99&client_id=10001&payment=google&purchase_serial=S1&timestamp=T1";
		// BigInteger with signum 1 keeps the digest positive, and %032x pads it to 32 hex digits
		// so leading zeros survive.
		String md5 = String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5").digest(plain.getBytes("UTF-8"))));
		// The false argument and the "T1" timestamp must give exactly the plain string above.
		assertEquals(md5, ToolUtil.signorder(pay, false, "T1"));
	}

	/** The saved-accounts file lives under WFData's folders on the SD card and reads back as written. */
	@Test
	public void savedAccountsFile() {
		// Storage is marked mounted before the save, so the file is written on the SD card.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		new FileService(RuntimeEnvironment.getApplication()).saveToSDCard("alice,secret");
		// Path is MainFolderName/FolderName/UserInfoFileName under the external storage root.
		File file = new File(Environment.getExternalStorageDirectory(), WFData.getInstance().MainFolderName
				+ File.separator + WFData.getInstance().FolderName + File.separator + WFData.getInstance().UserInfoFileName);
		assertTrue(file.exists());
		// A second FileService reads the file, so the value comes from disk, not from the writer
		// object.
		assertEquals("alice,secret", new FileService(RuntimeEnvironment.getApplication()).readFromSDCard());
	}

	/** A single social login's callback (twlogin:CODE) gives its code */
	@Test
	public void socialCallbackGivesTheCode() {
		assertEquals("abc123", ToolUtil.getURloauth_token("twlogin:abc123"));
	}

	/** An address with a dot before the @ and a two-level domain is an e-mail address */
	@Test
	public void emailWithDots() {
		assertTrue(ToolUtil.isEmailNo("jane.doe@mail.example.com"));
	}

	/** When the phone refuses its id, the device id is the app's own id, not empty */
	@Test
	public void deviceIdWhenThePhoneRefusesIt() {
		Application app = RuntimeEnvironment.getApplication();
		// A known ANDROID_ID gives WKDevice a fixed value to compare with.
		Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3d4");
		// The app holds the permission, but the telephony service below still refuses, which is
		// the refusal path under test.
		shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
		shadowOf(app.getSystemService(TelephonyManager.class)).setReadPhoneStatePermission(false);
		// The fallback must equal WKDevice's uuid exactly.
		assertEquals(new WKDevice(app).getDeviceUuid(), DeviceUtil.getInstance().IMEI(app));
	}
}
