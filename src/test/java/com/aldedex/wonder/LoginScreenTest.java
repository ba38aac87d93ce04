package com.aldedex.wonder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.ClipboardManager;
import android.webkit.WebView;
import android.widget.ListView;

import com.aldedex.data.WFData;
import com.aldedex.dialog.FloatDialog;
import com.aldedex.util.FileService;
import com.gamevendor.stub.VendorServer;

import org.cocos2dx.lib.Cocos2dxLuaJavaBridge;
import org.cocos2dx.lua.AppActivity;
import org.cocos2dx.lua.Host;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

/** The login screen's other paths: the game's login message, then the screen's own views. */
@RunWith(RobolectricTestRunner.class)
public class LoginScreenTest {
	/**
	 * A login message from the game; {"type":3} is the logout message.
	 */
	private static final String LOGIN = "{\"type\":1}";
	private static final String MOBILE = "13800138000";

	/** Lua's last message is a login with a code */
	private static void loggedIn() throws Exception {
		String last = Cocos2dxLuaJavaBridge.calls.get(Cocos2dxLuaJavaBridge.calls.size() - 1);
		// The first two characters come before the JSON and are skipped.
		JSONObject o = new JSONObject(last.substring(2));
		assertEquals(1, o.getInt("sdkType"));
		assertEquals(0, o.getInt("code"));
		// A successful login carries a non-empty token.
		assertFalse(o.getString("token").isEmpty());
	}

	private static boolean floatBall() {
		for (Dialog d : ShadowDialog.getShownDialogs()) {
			// Counts only a float ball that is still showing; a dismissed one would still be in
			// the shown list.
			if (d instanceof FloatDialog && d.isShowing()) {
				return true;
			}
		}
		return false;
	}

	/** First run logged in as a guest, then logged out: the next login message shows the login view. */
	private static Host loggedOut() {
		Host host = Host.launch(true);
		host.lua(LOGIN);
		host.tap("下次再说"); // the bind-phone prompt
		host.lua("{\"type\":3}");
		// The second login message after the logout opens the login view, not a guest login.
		host.lua(LOGIN);
		return host;
	}

	/** On the phone register view: the code by SMS, then register */
	private static void phoneRegister(Host host, String pwd) {
		host.type("rephone_number", MOBILE);
		host.tap("rephone_send");
		// Dismisses the tip shown after the code is sent, before the code field is typed.
		host.tap("xmwtipa");
		// The code is read back from the server for this number.
		host.type("rephone_code", VendorServer.lastCode(MOBILE));
		host.type("rephone_pw", pwd);
		host.tap("rephone_btn");
	}

	@Test
	public void phoneRegisterWithCountryCodeAndCountdown() {
		Host host = loggedOut();
		host.tap("userlogin_bottom1");
		host.tap("tv_select_country");
		host.tap("China (+86)");
		assertEquals("+86", host.text("tv_select_country"));
		phoneRegister(host, "secret99");
		// "+86" shown in the picker is sent without the plus, to both the code request and the
		// register call.
		assertEquals("86", Host.asked("/v2/captcha_codes").get("nationcode"));
		assertEquals("86", Host.asked("/v2/users/mobile/register").get("nationcode"));
		// Registering goes back to the login view with the new number and password filled in.
		assertTrue(host.find("login_view").isShown());
		assertEquals(MOBILE, host.text("dl_dl_edit1"));
		assertEquals("secret99", host.text("dl_dl_edit2"));
		// the send button counts down 60 s
		assertFalse(host.find("rephone_send").isEnabled());
		// Right after sending, the button shows a count from 10s to 59s.
		assertTrue(host.text("rephone_send").matches("[1-5][0-9]s"));
		// After 60 s the countdown has ended and the button is enabled with its first label again.
		host.idle(Duration.ofSeconds(60));
		assertTrue(host.find("rephone_send").isEnabled());
		assertEquals("获取验证码", host.text("rephone_send"));
	}

	@Test
	public void resetPasswordByPhone() throws Exception {
		Host host = loggedOut();
		host.tap("userlogin_bottom1");
		phoneRegister(host, "secret99");
		host.tap("userlogin_bottom3");
		host.tap("xmw_phonefind");
		host.type("xmw_phone", MOBILE);
		host.tap("cre_getcode");
		// The reset flow asks for the code with is_verified=true; the register flow does not.
		assertEquals("true", Host.asked("/v2/captcha_codes").get("is_verified"));
		host.tap("xmwtipa");
		host.type("get_code", VendorServer.lastCode(MOBILE));
		host.type("find_pwd", "newpass77");
		host.tap("find_pwd_btn");
		assertEquals(MOBILE, host.text("dl_dl_edit1"));
		assertEquals("newpass77", host.text("dl_dl_edit2"));
		host.tap("dl_dialog_button_cancel1");
		// Logging in sends the new password, so the reset took effect.
		assertEquals("newpass77", Host.asked("/open/oauth2/authorize").get("password"));
		loggedIn();
	}

	@Test
	public void savedAccountsPickAndDelete() throws Exception {
		Host host = loggedOut();
		// The guest's number and password as filled in after the logout.
		String guest = host.text("dl_dl_edit1"), pwd = host.text("dl_dl_edit2");
		host.tap("userlogin_bottom2");
		host.type("re_name", "hero01");
		host.type("re_pwd", "secret1");
		host.tap("register_btn");
		host.tap("xmwtipa");
		host.tap("more_dl");
		// Rows are tapped by their text; picking the guest fills both fields.
		host.tap(guest);
		assertEquals(guest, host.text("dl_dl_edit1"));
		assertEquals(pwd, host.text("dl_dl_edit2"));
		host.tap("more_dl");
		host.tap("del_account"); // the first row: the guest, picked last
		ListView list = (ListView) host.find("account_options_list");
		assertEquals(1, list.getCount());
		assertEquals("hero01", list.getItemAtPosition(0));
		// The saved file holds JSON whose "lists" entry is an array stored as a string, so it is
		// parsed twice.
		JSONArray saved = new JSONArray(new JSONObject(new FileService(host.app).readFromSDCard()).getString("lists"));
		assertEquals(1, saved.length());
		// Deleting in the list also removes the account from the saved file.
		assertEquals("hero01", saved.getJSONObject(0).getString("name"));
	}

	@Test
	public void helpShowsAndCopiesTheEmail() {
		Host host = loggedOut();
		host.tap("userlogin_bottom3");
		host.tap("xmw_help");
		assertTrue(host.find("xmwhelp_view").isShown());
		assertTrue(host.text("xmw_helptencentnum").endsWith(VendorServer.CONTACT_EMAIL));
		// Tapping the help line copies only the address, not the label before it.
		host.tap("xmw_helptencentnum");
		ClipboardManager clip = host.app.getSystemService(ClipboardManager.class);
		assertEquals(VendorServer.CONTACT_EMAIL, clip.getPrimaryClip().getItemAt(0).getText().toString());
	}

	@Test
	public void twitterPageLogsInFacebookClosed() throws Exception {
		Host host = loggedOut();
		host.back(); // the first view
		host.tap("rl_tw_login");
		String client = WFData.getInstance().SDKAppID;
		// The web login page gets the client id and "&platform=android" added to the Twitter URL.
		assertEquals(WFData.getInstance().twitter_url + client + "&platform=android",
				shadowOf((WebView) host.find("webview")).getLastLoadedUrl());
		host.page("handle=alice"); // the page's script calls jsObject.loginCallback
		loggedIn();
		// A Twitter login gives a user number starting with "tw".
		assertTrue(WFData.getInstance().UserNumber.startsWith("tw"));
		assertTrue(host.top() instanceof AppActivity);
		assertTrue(floatBall());
		host.lua("{\"type\":3}");
		host.lua(LOGIN);
		host.back();
		host.tap("rl_fb_login");
		assertEquals(WFData.getInstance().facebook_url + client + "&platform=android",
				shadowOf((WebView) host.find("webview")).getLastLoadedUrl());
		// Closing the Facebook page without logging in goes back to the login screen.
		host.tap("tv_close");
		assertTrue(host.top() instanceof WFLoginActivity);
	}

	/** Only the SDK's own pages reach jsObject: another site's page loaded in the window can't log in */
	@Test
	public void webLoginBridgeKeepsToTheSdkPages() {
		Host host = loggedOut();
		host.back();
		host.tap("rl_tw_login");
		WebView web = (WebView) host.find("webview");
		// The window is told it started a page from another site before the bridge is called.
		shadowOf(web).getWebViewClient().onPageStarted(web, "http://news.example/today", null);
		((LoginActivity.jsObject) shadowOf(web).getJavascriptInterface("jsObject"))
				.loginCallback("twitter", "c1", "t1", 0, "mallory", "pw123456");
		// A callback made while that page is loaded must not log in that account.
		assertFalse("mallory".equals(WFData.getInstance().UserNumber));
	}

	@Test
	public void afterLoginUpgradeWelcomeBindPrompt() throws Exception {
		Host host = Host.launch(true);
		host.lua(LOGIN);
		// a guest: the upgrade panel, and the bind prompt
		assertTrue(host.find("rl_update_user").isShown());
		assertTrue(host.find("去绑定").isShown());
		host.tap("rl_update_user");
		host.type("xmw_new_user", "hero02");
		host.type("xmw_new_psw", "secret2");
		host.type("xmw_new_psw_again", "secret2");
		host.tap("update_user_btn");
		// The upgrade sends the new name as username to the transfer call.
		assertEquals("hero02", Host.asked("/v2/users/transfer").get("username"));
		assertTrue(host.top() instanceof AppActivity);
		assertTrue(floatBall());
		// a registered account without a phone: welcome, the prompt, its bind screen
		host.lua("{\"type\":3}");
		host.lua(LOGIN);
		host.tap("dl_dialog_button_cancel1");
		assertTrue(host.find("rl_welcome").isShown());
		// The welcome view shows the upgraded account's name.
		assertEquals("hero02", host.text("auto_user"));
		host.tap("去绑定");
		assertTrue(host.top() instanceof CommentActivity);
		host.type("xmw_phone", MOBILE);
		host.tap("cre_getcode");
		host.type("get_code", VendorServer.lastCode(MOBILE));
		host.type("find_pwd", "secret2");
		host.type("again_pwd", "secret2");
		host.tap("确定");
		// The bind sends the typed number as mobile.
		assertEquals(MOBILE, Host.asked("/v2/users/mobile/confirm").get("mobile"));
		assertTrue(host.top() instanceof AppActivity);
		// with a phone: welcome, no prompt, the screen closes by itself
		host.lua("{\"type\":3}");
		host.lua(LOGIN);
		host.tap("dl_dialog_button_cancel1");
		// With a phone bound the welcome screen closes itself within 1 s and the login goes to the
		// game.
		host.idle(Duration.ofSeconds(1));
		loggedIn();
		assertTrue(host.top() instanceof AppActivity);
	}
}
