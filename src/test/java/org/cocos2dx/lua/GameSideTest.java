/*
 * Covers the game-side Lua messages and the JPush receiver. login() signs a guest in and dismisses
 * the bind prompt. The tests then send types 3 and 4 (logout and switch), 5 (statistics), 7 (OBB
 * check), 8 (role report) and 14 (exit dialog). They check shared state: the WFData singleton, the
 * xmw prefs, Cocos2dxHelper.restarts, Cocos2dxLuaJavaBridge.calls, AppsFlyerLib.events,
 * VendorServer stats and ShadowLog. logs() joins one tag's log messages so assertions can search
 * them.
 */
package org.cocos2dx.lua;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;

import com.aldedex.control.WFMatrix;
import com.aldedex.data.WFData;
import com.appsflyer.AppsFlyerLib;
import com.facebook.FacebookSdk;
import com.facebook.LoggingBehavior;
import com.google.android.vending.expansion.downloader.IDownloaderClient;
import com.gamevendor.stub.VendorServer;
import com.zenderia.google.obb.GoogleObbActivity;

import cn.jpush.android.api.JPushInterface;

import org.cocos2dx.lib.Cocos2dxHelper;
import org.cocos2dx.lib.Cocos2dxLuaJavaBridge;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Map;

/** Game side: logout/switch, statistics, OBB check, role report, exit dialog (Lua types 3-14), JPush receiver. */
@RunWith(RobolectricTestRunner.class)
public class GameSideTest {
	/**
	 * JSON tail appended after type and roleAction; its closing brace ends each role message, and
	 * regionName S3 later becomes serverName.
	 */
	private static final String ROLE = "\"uid\":\"77\",\"region\":\"3\",\"regionName\":\"S3\",\"name\":\"Hero\",\"level\":\"5\",\"vip\":\"1\",\"openId\":\"10001\"}";

	private static Host login() {
		Host host = Host.launch(true);
		host.lua("{\"type\":1}");
		// At most five settle rounds give the guest login time to show the prompt; the loop ends
		// as soon as the prompt is on screen.
		for (int i = 0; i < 5 && !host.screen().contains("下次再说"); i++) {
			host.settle();
		}
		host.tap("下次再说"); // the bind-phone prompt after a guest login
		assertTrue(WFData.getInstance().isLogin);
		return host;
	}

	private static String logs(String tag) {
		StringBuilder b = new StringBuilder();
		for (ShadowLog.LogItem i : ShadowLog.getLogsForTag(tag)) {
			// One line per message, in logging order.
			b.append(i.msg).append('\n');
		}
		return b.toString();
	}

	@Test
	public void logoutAndSwitchKeepTheAccountAndRestartTheGame() {
		Host host = login();
		String account = WFData.getInstance().UserNumber;
		// Logout and switch are checked the same way; the restart counter is read again in each
		// round.
		for (String type : new String[] { "3", "4" }) {
			int restarts = Cocos2dxHelper.restarts;
			host.lua("{\"type\":" + type + "}");
			assertFalse(WFData.getInstance().isLogin);
			assertEquals("", WFData.getInstance().access_token);
			SharedPreferences sp = host.app.getSharedPreferences("xmw", Context.MODE_PRIVATE);
			// Both mark isqiehuan as "1" and keep userNumber, so the next login offers the same
			// account.
			assertEquals("1", sp.getString("isqiehuan", ""));
			assertEquals(account, sp.getString("userNumber", ""));
			assertEquals(restarts + 1, Cocos2dxHelper.restarts);
		}
		// Neither logout nor switch may report a failed login (code 1) to Lua.
		assertTrue(Cocos2dxLuaJavaBridge.calls.toString(), Cocos2dxLuaJavaBridge.calls.stream().noneMatch(c -> c.contains("\"code\":1")));
	}

	@Test
	public void statisticsReachFacebookAndAppsFlyer() {
		Host host = Host.launch(true);
		// Debug mode plus APP_EVENTS logging makes the Facebook SDK write its events to the log
		// that ShadowLog captures.
		FacebookSdk.setIsDebugEnabled(true);
		FacebookSdk.addLoggingBehavior(LoggingBehavior.APP_EVENTS);
		AppsFlyerLib.events.clear();
		// Each entry is the text after staticType: the number, then its extra field. The six
		// messages give five AppsFlyer events; staticType 3 adds none.
		for (String s : new String[] { "4,\"level\":2", "6,\"level\":12", "8,\"vip\":3", "9", "10", "3" }) {
			host.lua("{\"type\":5,\"staticType\":" + s + "}");
		}
		assertEquals(Arrays.asList("af_tutorial_completion {}",
				"af_level_achieved {\"af_customer_user_id\":\"\",\"roleID\":\"\",\"roleName\":\"\",\"roleLevel\":\"12\",\"serverID\":\"\"}",
				"VipLevel3 {\"VipLevel\":3}", "StartDownLoad {}", "EndDownLoad {}"), AppsFlyerLib.events);
		String fb = logs("FacebookSDK.AppEvents");
		// Turned off once read, so later tests log nothing extra.
		FacebookSdk.setIsDebugEnabled(false);
		// The tutorial event carries level 2 as fb_content, and level 12 becomes fb_level.
		assertTrue(fb, fb.matches("(?s).*fb_mobile_tutorial_completion.*\"fb_content\":\"2\".*"));
		assertTrue(fb, fb.matches("(?s).*fb_mobile_level_achieved.*\"fb_level\":\"12\".*"));
		assertTrue(fb, fb.contains("\"_eventName\":\"Vip3\""));
	}

	@Test
	public void obbCheck() throws Exception {
		Host host = Host.launch(true);
		// OBB file name: main, version 1, then the package name.
		File obb = new File(host.app.getObbDir(), "main.1.com.pellerix.empire.goo.obb");
		obb.getParentFile().mkdirs();
		byte[] ones = new byte[1024];
		Arrays.fill(ones, (byte) 1);
		// present and right: GO_GAME; wrong MD5, then missing: NEED_DOWLOAD, the download screen, licence refused
		for (byte[] content : new byte[][] { new byte[1024], ones, null }) {
			Cocos2dxLuaJavaBridge.calls.clear();
			if (content != null) {
				Files.write(obb.toPath(), content);
			} else {
				obb.delete();
			}
			host.lua("{\"type\":7}");
			// A right file answers code 1 alone; a wrong or missing one answers code 0, then code
			// 3 once the licence is refused.
			assertEquals(content == null || content == ones
					? Arrays.asList("1 {\"sdkType\":7,\"code\":0}", "1 {\"sdkType\":7,\"code\":3}")
					: Arrays.asList("1 {\"sdkType\":7,\"code\":1}"), Cocos2dxLuaJavaBridge.calls);
			assertTrue(host.top() instanceof AppActivity);
		}
		// the user cancels the download screen before the licence answer (its service not run yet)
		Cocos2dxLuaJavaBridge.calls.clear();
		// Sent straight to SDKManager, so the download screen's start can be caught before its
		// licence answer.
		SDKManager.messageByLua(1, "{\"type\":7}");
		// Polls up to 100 times at 20 ms, about two seconds, for the started activity.
		for (int i = 0; i < 100 && shadowOf(host.app).peekNextStartedActivity() == null; i++) {
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
		}
		// Built from the captured intent so the screen sees the same extras.
		Activity screen = Robolectric.buildActivity(GoogleObbActivity.class, shadowOf(host.app).getNextStartedActivity()).setup().get();
		screen.findViewById(com.zenderia.libgoogleobb.R.id.cancelButton).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(screen.isFinishing());
		// Cancelling answers code 5 after the initial code 0.
		assertEquals(Arrays.asList("1 {\"sdkType\":7,\"code\":0}", "1 {\"sdkType\":7,\"code\":5}"), Cocos2dxLuaJavaBridge.calls);
		// the download fails (network, storage full): the screen closes with DOWNLOAD_FAILED
		Cocos2dxLuaJavaBridge.calls.clear();
		screen = Robolectric.buildActivity(GoogleObbActivity.class).setup().get();
		((GoogleObbActivity) screen).onDownloadStateChanged(IDownloaderClient.STATE_FAILED);
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(screen.isFinishing());
		assertEquals(Arrays.asList("1 {\"sdkType\":7,\"code\":3}"), Cocos2dxLuaJavaBridge.calls);
	}

	@Test
	public void roleReportsReachTheServer() {
		Host host = login();
		host.lua("{\"type\":8,\"roleAction\":1," + ROLE);
		host.lua("{\"type\":8,\"roleAction\":1," + ROLE);
		host.lua("{\"type\":8,\"roleAction\":0," + ROLE);
		host.lua("{\"type\":8,\"roleAction\":2," + ROLE);
		// roleAction 1 sent twice still sends only one download record.
		assertEquals(1, VendorServer.stats("download").size()); // first time only
		Map<String, String> d = VendorServer.stats("download").get(0);
		assertEquals("3", d.get("server_id"));
		assertEquals(WFData.getInstance().SDKAppID, d.get("client_id"));
		// The four reports give two role records and one login record, each carrying uid 77 as
		// user_id and region 3 as server_id.
		assertEquals(2, VendorServer.stats("role").size());
		assertEquals("77", VendorServer.stats("role").get(1).get("user_id"));
		assertEquals("3", VendorServer.stats("role").get(1).get("server_id"));
		assertEquals(1, VendorServer.stats("login").size());
		assertEquals("77", VendorServer.stats("login").get(0).get("user_id"));
		assertEquals("S3", WFData.getInstance().serverName);
	}

	@Test
	public void exitDialog() {
		Host host = login();
		host.lua("{\"type\":14}");
		// The dialog shows its message, then the exit and later buttons, in that order.
		assertTrue(host.screen(), host.screen().contains("| 确定要退出游戏吗？ | 退出游戏 | 稍后再说"));
		host.tap("稍后再说");
		// "Later" dismisses the dialog, logs exit:2 and keeps the user logged in.
		assertTrue(host.dialogs().stream().noneMatch(d -> d.findViewById(com.aldedex.app.lib.WoR.id.xmwalerta) != null));
		assertTrue(logs(SDKManager.TAG).contains("exit:2"));
		assertTrue(WFData.getInstance().isLogin);
		// the exit button: closeXmw and code 0 (SDKManager's callback would then System.exit)
		int[] code = { -1 };
		// The lambda takes the callback's place, so code 0 is stored instead of acted on.
		WFMatrix.getInstance().exitXMW(host.top(), (c, data) -> code[0] = c);
		host.settle();
		host.tap("退出游戏");
		assertEquals(0, code[0]);
		// Exiting clears the login state and the access token.
		assertFalse(WFData.getInstance().isLogin);
		assertEquals("", WFData.getInstance().access_token);
	}

	@Test
	public void jpushReceiver() {
		Host host = Host.launch(true);
		String rid = JPushInterface.getRegistrationID(host.app);
		// A registration ID exists at launch, and the receiver logs it.
		assertFalse(rid.isEmpty());
		assertTrue(logs("JIGUANG-Example").contains("接收Registration Id : " + rid));
		// Each broadcast is limited to this package, so only the app's receiver handles it.
		host.app.sendBroadcast(new Intent("cn.jpush.android.intent.MESSAGE_RECEIVED").setPackage(host.app.getPackageName())
				.putExtra("cn.jpush.android.MESSAGE", "hello"));
		host.app.sendBroadcast(new Intent("cn.jpush.android.intent.CONNECTION").setPackage(host.app.getPackageName())
				.putExtra("cn.jpush.android.CONNECTION_CHANGE", true));
		host.app.sendBroadcast(new Intent("cn.jpush.android.intent.NOTIFICATION_OPENED").setPackage(host.app.getPackageName())
				.putExtra("cn.jpush.android.EXTRA", "{\"k\":\"v\"}"));
		shadowOf(Looper.getMainLooper()).idle();
		String log = logs("JIGUANG-Example");
		assertTrue(log, log.contains("自定义消息: hello"));
		assertTrue(log, log.contains("connected state change to true"));
		// Opening a notification starts AppActivity with the EXTRA JSON passed through unchanged.
		Intent open = shadowOf(host.app).getNextStartedActivity();
		assertEquals(AppActivity.class.getName(), open.getComponent().getClassName());
		assertEquals("{\"k\":\"v\"}", open.getStringExtra("cn.jpush.android.EXTRA"));
	}
}
