/*
 * Drives the account panel end to end through Host. Each test launches a first-run guest with the
 * game's login message and may bind a phone first. It then taps the float ball ("logo") to open
 * WFUserCenterActivity and works its screens by view id or visible text. State is shared through
 * the WFData singleton, Cocos2dxLuaJavaBridge.calls, Cocos2dxHelper.restarts and the VendorServer
 * request log, so a test reads a counter before an action and compares it after. guest and
 * withPhone start the app anew, so they come first; loginAgain then checks that the next login
 * message prefills the saved credentials and accepts them.
 */
package com.aldedex.wonder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.ImageView;

import com.aldedex.data.WFData;
import com.gamevendor.stub.VendorServer;

import org.cocos2dx.lib.Cocos2dxHelper;
import org.cocos2dx.lib.Cocos2dxLuaJavaBridge;
import org.cocos2dx.lua.AppActivity;
import org.cocos2dx.lua.Host;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** The float ball's account panel: from the game's login message, then the screens' own views. */
@RunWith(RobolectricTestRunner.class)
public class UserCenterTest {
	/**
	 * Login request from the game: sdkType 1 in the bridge's answer belongs to it.
	 */
	private static final String LOGIN = "{\"type\":1}";
	/**
	 * Worked mask used below: 13700137000 keeps its first three and last four digits, giving
	 * 137****7000.
	 */
	private static final String MOBILE = "13700137000";

	/** Types the code the stand-in last sent to this phone or e-mail, as the user reads it */
	private static void code(Host host, String to) {
		// The code comes from VendorServer by address, so no fixed value is needed; every screen
		// here takes the code in the field named get_code.
		host.type("get_code", VendorServer.lastCode(to));
	}

	/** First run: a guest logs in, says "later" to the bind prompt */
	private static Host guest() {
		Host host = Host.launch(true);
		host.lua(LOGIN);
		host.tap("下次再说");
		return host;
	}

	/** First run: a guest binds a phone (and a password) from the login's bind prompt */
	private static Host withPhone() {
		Host host = Host.launch(true);
		host.lua(LOGIN);
		// Takes the prompt's bind button instead of postponing, so the phone is bound during the
		// first login.
		host.tap("去绑定");
		host.type("xmw_phone", MOBILE);
		host.tap("cre_getcode");
		code(host, MOBILE);
		host.type("find_pwd", "secret77");
		host.type("again_pwd", "secret77");
		// Confirm sends phone, code and password together; afterwards the account has a bound
		// phone and a known password.
		host.tap("确定");
		return host;
	}

	/** The game's next login shows this account in the login view; its login button logs in */
	private static void loginAgain(Host host, String account, String pwd) {
		host.lua(LOGIN);
		// Both login fields must already hold what the caller expects to have been saved, before
		// anything is typed.
		assertEquals(account, host.text("dl_dl_edit1"));
		assertEquals(pwd, host.text("dl_dl_edit2"));
		host.tap("dl_dialog_button_cancel1");
		// Host.asked gives the parameters of the last request to that path, so the authorize call
		// must carry this account.
		assertEquals(account, Host.asked("/open/oauth2/authorize").get("account"));
		String last = Cocos2dxLuaJavaBridge.calls.get(Cocos2dxLuaJavaBridge.calls.size() - 1);
		// The last message to Lua must be a successful login result (sdkType 1, code 0); the whole
		// call is the failure message.
		assertTrue(last, last.contains("\"sdkType\":1,\"code\":0"));
	}

	@Test
	public void panelShowsTheAccount() {
		Host host = withPhone();
		host.tap("logo");
		assertTrue(host.top() instanceof WFUserCenterActivity);
		assertEquals(WFData.getInstance().account, host.text("tv_user_name"));
		assertEquals("137****7000", host.text("tv_phone"));
		assertEquals("更换手机号", host.text("tv_change_phone"));
		// A newly made account shows 0 here.
		assertEquals("0", host.text("tv_xmb"));
		assertEquals("绑定邮箱", host.text("tv_bind_email"));
		assertNotNull(((ImageView) host.find("iv_user_icon")).getDrawable()); // the avatar from the server
	}

	@Test
	public void screenOpenedWithoutATitleClosesItself() {
		Host host = guest();
		host.tap("logo");
		// Opened with no title extra; settle lets it finish, leaving the panel on top again.
		host.top().startActivity(new Intent(host.top(), CommentActivity.class));
		host.settle();
		assertTrue(host.top() instanceof WFUserCenterActivity);
	}

	@Test
	public void switchAccountRestartsTheGameAndOffersTheAccount() {
		Host host = guest();
		// Read before switching, because the switch clears the login state that loginAgain later
		// expects to be offered.
		String account = WFData.getInstance().UserNumber, pwd = WFData.getInstance().UserPassWord;
		// Counter taken before the action, so the check below means exactly one restart.
		int restarts = Cocos2dxHelper.restarts;
		host.tap("logo");
		host.tap("tv_change");
		assertEquals("确定要退出当前账号并切换账号吗？", host.text("tv_content"));
		host.tap("确定");
		assertFalse(WFData.getInstance().isLogin);
		assertEquals(restarts + 1, Cocos2dxHelper.restarts);
		assertTrue(host.top() instanceof AppActivity);
		loginAgain(host, account, pwd);
	}

	/** Switched out, then the app starts anew: the login view offers the account, and it stays the current one */
	@Test
	public void switchThenNewStartOffersTheAccount() {
		Host host = guest();
		String account = WFData.getInstance().UserNumber;
		host.tap("logo");
		host.tap("tv_change");
		host.tap("确定");
		// A new start over the data the switch left behind.
		host = Host.open(true);
		host.lua(LOGIN);
		assertEquals(account, host.text("dl_dl_edit1"));
		// Switching out must not replace the stored current account.
		assertEquals(account, WFData.getInstance().UserNumber);
	}

	@Test
	public void guestBindsPhoneWithPasswordAndLogsInWithIt() {
		Host host = guest();
		host.tap("logo");
		assertEquals("未绑定手机号", host.text("tv_phone"));
		host.tap("tv_change_phone");
		host.type("xmw_phone", MOBILE);
		host.tap("确定");
		// Confirm without a code is rejected with a toast before the code step.
		assertEquals("手机号和验证码不能为空", ShadowToast.getTextOfLatestToast());
		host.tap("cre_getcode");
		code(host, MOBILE);
		host.type("find_pwd", "secret77");
		host.type("again_pwd", "secret77");
		int restarts = Cocos2dxHelper.restarts;
		host.tap("确定");
		// The bind request must carry the password that was typed twice.
		assertEquals("secret77", Host.asked("/v2/users/mobile/confirm").get("pwd"));
		assertEquals(restarts + 1, Cocos2dxHelper.restarts); // the game logs in again
		loginAgain(host, MOBILE, "secret77");
	}

	@Test
	public void changeBoundPhoneShowsTheNewOneInThePanel() {
		Host host = withPhone();
		host.tap("logo");
		host.tap("tv_change_phone");
		// Changing a bound phone takes two steps on the same screen, verifying the old number and
		// then binding a new one; the title tells them apart.
		assertEquals("验证手机号", host.text("tv_title"));
		host.type("xmw_phone", MOBILE);
		host.tap("cre_getcode");
		code(host, MOBILE);
		host.tap("change_phone_btn");
		assertEquals("绑定新手机号", host.text("tv_title"));
		host.type("xmw_phone", "13600136000");
		host.tap("cre_getcode");
		code(host, "13600136000");
		host.tap("change_phone_btn");
		// The change request names the old number it replaces.
		assertEquals(MOBILE, Host.asked("/v2/users/mobile/change").get("old_mobile"));
		assertTrue(host.top() instanceof WFUserCenterActivity);
		assertEquals("136****6000", host.text("tv_phone"));
	}

	@Test
	public void bindAndUnbindEmail() {
		Host host = withPhone();
		host.tap("logo");
		host.tap("tv_bind_email");
		host.type("xmw_phone", "hero@mail.example");
		host.tap("cre_getcode");
		code(host, "hero@mail.example");
		host.tap("确定");
		assertEquals("解除绑定邮箱", host.text("tv_bind_email"));
		host.tap("tv_bind_email");
		host.type("xmw_phone", "hero@mail.example");
		host.tap("cre_getcode");
		// A wrong code: the server's message becomes the toast text.
		host.type("get_code", "000000");
		host.tap("确定");
		assertEquals("Wrong verification code", ShadowToast.getTextOfLatestToast());
		code(host, "hero@mail.example");
		host.tap("确定");
		// After the right code, the last request sent is the unbind path.
		assertEquals("/v2/users/email/cancel", VendorServer.requests().get(VendorServer.requests().size() - 1).path);
		assertEquals("绑定邮箱", host.text("tv_bind_email"));
	}

	@Test
	public void changeLoginPasswordByPhone() {
		Host host = withPhone();
		host.tap("logo");
		host.tap("tv_change_psw");
		host.type("xmw_phone", MOBILE);
		host.tap("cre_getcode");
		code(host, MOBILE);
		host.tap("change_phone_btn");
		// On the second step, get_code holds the new password and find_pwd its repeat.
		host.type("get_code", "secret99");
		host.type("find_pwd", "secret98");
		host.tap("change_phone_btn");
		// secret99 against secret98 is refused locally with this toast.
		assertEquals("新密码不能为空，且两次输入须一致", ShadowToast.getTextOfLatestToast());
		host.type("find_pwd", "secret99");
		host.tap("change_phone_btn");
		assertEquals("secret99", Host.asked("/v2/users/account/reset").get("password"));
		host.tap("tv_close");
		// Type 3 logs out, so the next login message shows the login view holding the new
		// password.
		host.lua("{\"type\":3}");
		loginAgain(host, WFData.getInstance().UserNumber, "secret99");
	}

	@Test
	public void changeLoginPasswordWithTheOldOne() {
		Host host = guest();
		String pwd = WFData.getInstance().UserPassWord;
		host.tap("logo");
		host.tap("tv_change_psw");
		// Without a phone, xmw_phone takes the old password, find_pwd the new one, and
		// tv_change_phone confirms.
		host.type("xmw_phone", "wrong12");
		host.type("find_pwd", "secret99");
		host.tap("tv_change_phone");
		assertEquals("原密码错误", ShadowToast.getTextOfLatestToast());
		host.type("xmw_phone", pwd);
		host.tap("tv_change_phone");
		assertTrue(host.top() instanceof WFUserCenterActivity);
		host.tap("tv_close");
		host.lua("{\"type\":3}");
		loginAgain(host, WFData.getInstance().UserNumber, "secret99");
	}
}
