/*
 * Exercises the login screen through the game's Lua messages. The result is the last string in
 * Cocos2dxLuaJavaBridge.calls: two leading characters, then a JSON body with sdkType, code and
 * token. token() parses that body and asserts success. The tests cover guest registration on first
 * run, automatic login with saved or migrated credentials, manual login errors, register, one-key
 * register, the cancel paths and the server check of an authorization code.
 */
package com.aldedex.wonder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.util.Base64;
import android.widget.TextView;

import com.aldedex.control.WFMatrix;
import com.aldedex.data.WFData;
import com.aldedex.util.FileService;
import com.aldedex.util.ToolUtil;

import org.cocos2dx.lib.Cocos2dxLuaJavaBridge;
import org.cocos2dx.lua.Host;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.List;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESedeKeySpec;

/** The login screen: the game's login message, then the screen's own views. */
@RunWith(RobolectricTestRunner.class)
public class WFLoginActivityTest {
	private static final String LOGIN = "{\"type\":1}";
	/**
	 * Code 2 for sdkType 1 is what closing or backing out of the login flow sends.
	 */
	private static final String CANCEL = "1 {\"sdkType\":1,\"code\":2}";

	private static String lua() {
		List<String> calls = Cocos2dxLuaJavaBridge.calls;
		// Gives "" when nothing was sent, so comparing with "" after a clear means no new call.
		return calls.isEmpty() ? "" : calls.get(calls.size() - 1);
	}

	private static String token() throws Exception {
		// substring(2) drops the "1 " prefix, e.g. "1 {\"sdkType\":1,...}" parses from the brace.
		JSONObject o = new JSONObject(lua().substring(2));
		assertEquals(0, o.getInt("code"));
		// Returned so a caller can compare one authorization code with the next.
		return o.getString("token");
	}

	/** First run logged in as a guest, then logged out: the next login message shows the login view. */
	private static Host loggedOut() {
		Host host = Host.launch(true);
		host.lua(LOGIN);
		host.tap("下次再说"); // the bind-phone prompt
		host.lua("{\"type\":3}");
		host.lua(LOGIN);
		return host;
	}

	@Test
	public void firstRunRegistersAGuest() throws Exception {
		Host host = Host.launch(true);
		host.lua(LOGIN);
		String name = WFData.getInstance().UserNumber;
		assertEquals(WFData.getInstance().SDKAppID, Host.asked("/v3/users/guest").get("client_id"));
		token();
		// Guest registration also stores a picture named after the account and records the name in
		// the accounts file.
		assertTrue(new File(ToolUtil.getPictureDirectory(), name + ".png").exists());
		assertTrue(new FileService(host.app).readFromSDCard().contains("\"name\":\"" + name + "\""));
		// an answer Lua can't read gives code 1
		WFMatrix.getInstance().curCallBack.onFinished(0, "<html>");
		// Lets the callback's work reach the bridge before lua() reads it.
		host.settle();
		assertEquals("1 {\"sdkType\":1,\"code\":1}", lua());
	}

	@Test
	public void savedManualFieldCheckWrongPassword() throws Exception {
		Host host = Host.launch(true);
		host.lua(LOGIN);
		String name = WFData.getInstance().UserNumber, pwd = WFData.getInstance().UserPassWord;
		host = Host.open(true); // the next start: the saved account logs in by itself
		host.lua(LOGIN);
		// The automatic login sends the saved password to authorize.
		assertEquals(pwd, Host.asked("/open/oauth2/authorize").get("password"));
		token();
		host.tap("下次再说");
		host.lua("{\"type\":3}");
		host.lua(LOGIN);
		host.type("dl_dl_edit1", "abc");
		host.tap("dl_dialog_button_cancel1");
		// "abc" has three characters, so the screen refuses it before any request.
		assertTrue(host.screen().contains("用户名不能少于4位"));
		// Dismisses the message dialog so the next taps reach the login view.
		host.tap("xmwtipa");
		host.type("dl_dl_edit1", name);
		host.type("dl_dl_edit2", "wrongpass");
		host.tap("dl_dialog_button_cancel1");
		assertTrue(host.screen().contains("Wrong password"));
		host.tap("xmwtipa");
		// Cleared so token() can only read the answer to this corrected login.
		Cocos2dxLuaJavaBridge.calls.clear();
		host.type("dl_dl_edit2", pwd);
		host.tap("dl_dialog_button_cancel1");
		token();
	}

	@Test
	public void oldSdkLoginIsMigrated() throws Exception {
		Host host = Host.launch(true);
		host.lua(LOGIN);
		String name = WFData.getInstance().UserNumber, pwd = WFData.getInstance().UserPassWord;
		// as the old SDK kept it: no accounts file, the password 3DES-encrypted in its prefs
		assertTrue(new File(FileService.getRootPath(), "AldeDex/AldeDexPay/userinfo.txt").delete());
		// The cipher mode, padding and key bytes must match what the app decrypts; the encrypted
		// bytes go into the prefs as Base64.
		Cipher c = Cipher.getInstance("DESede/ECB/PKCS5Padding");
		c.init(Cipher.ENCRYPT_MODE, SecretKeyFactory.getInstance("DESede")
				.generateSecret(new DESedeKeySpec("aldedex_xmw_sdk_3des_key".getBytes("UTF-8"))));
		host.app.getSharedPreferences("yxq_xmw_info", Context.MODE_PRIVATE).edit().putString("username", name)
				.putString("password", Base64.encodeToString(c.doFinal(pwd.getBytes("UTF-8")), Base64.DEFAULT)).commit();
		// Cleared so token() reads the answer of the migrated login.
		Cocos2dxLuaJavaBridge.calls.clear();
		host = Host.open(true);
		host.lua(LOGIN);
		assertEquals(name, Host.asked("/open/oauth2/authorize").get("account"));
		assertEquals(pwd, Host.asked("/open/oauth2/authorize").get("password"));
		token();
		// Migration flags the old prefs with isnewsdk set to true.
		assertTrue(host.app.getSharedPreferences("yxq_xmw_info", Context.MODE_PRIVATE).getBoolean("isnewsdk", false));
	}

	@Test
	public void registerThenLoginFilledIn() {
		Host host = loggedOut();
		host.tap("userlogin_bottom2");
		host.type("re_name", "hero01");
		host.type("re_pwd", "secret1");
		host.tap("register_btn");
		assertEquals("hero01", Host.asked("/v2/users").get("username"));
		// A successful register returns to the login view with both fields prefilled.
		assertTrue(host.find("login_view").isShown());
		assertEquals("hero01", ((TextView) host.find("dl_dl_edit1")).getText().toString());
		assertEquals("secret1", ((TextView) host.find("dl_dl_edit2")).getText().toString());
	}

	@Test
	public void oneKeyRegister() throws Exception {
		Host host = loggedOut();
		String guest = WFData.getInstance().UserNumber;
		host.back(); // the first view
		assertTrue(host.find("onekey").isShown());
		host.tap("onekey");
		String name = Host.asked("/open/oauth2/authorize").get("account");
		// One-key register makes a fresh account, distinct from the guest, and makes it current.
		assertNotEquals(guest, name);
		assertEquals(name, WFData.getInstance().UserNumber);
		token();
	}

	@Test
	public void closeAndBackOnTheFirstViewCancel() {
		Host host = loggedOut();
		host.tap("login_close");
		assertEquals(CANCEL, lua());
		host.lua("{\"type\":3}");
		host.lua(LOGIN);
		Cocos2dxLuaJavaBridge.calls.clear();
		host.back(); // to the first view
		// Back from the login view to the first view sends nothing; only a second back cancels.
		assertEquals("", lua());
		host.back();
		assertEquals(CANCEL, lua());
	}

	@Test
	public void serverCheckGivesTheLoginCallbackACode() throws Exception {
		Host host = Host.launch(true);
		host.lua(LOGIN);
		String code = token();
		// Exchanging a valid code must bring back a token different from the one sent.
		WFMatrix.getInstance().checkByXMWServer(host.top(), "{\"authorization_code\":\"" + code + "\"}",
				WFData.getInstance().SDKAppID, "1");
		host.settle();
		assertNotEquals(code, token());
		Cocos2dxLuaJavaBridge.calls.clear();
		WFMatrix.getInstance().checkByXMWServer(host.top(), "{\"authorization_code\":\"made-up\"}",
				WFData.getInstance().SDKAppID, "1");
		host.settle();
		assertEquals("1 {\"sdkType\":1,\"code\":1}", lua()); // a code the server refuses: login failed
	}
}
