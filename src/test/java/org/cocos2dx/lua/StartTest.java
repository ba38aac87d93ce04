package org.cocos2dx.lua;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.provider.Settings;

import com.aldedex.data.WFConfigData;
import com.aldedex.data.WFData;
import com.appsflyer.AppsFlyerLib;
import com.gamevendor.stub.VendorServer;
import com.pellerix.empire.goo.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

/** Start: the launcher's storage permissions and the SDK's init in AppActivity. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

	@Test
	public void grantedOpensTheGame() {
		Host host = Host.launch(true);
		assertTrue(host.top() instanceof AppActivity);
		// A size of 1 means the launcher is no longer on the stack once the game is on top.
		assertEquals(1, host.stack.size());
	}

	@Test
	public void deniedShowsTheTipWithSettingsAndExit() {
		Host host = Host.launch(false);
		assertTrue(host.top() instanceof LanuchActivity);
		String screen = host.screen();
		// Every text of the tip must appear on the screen; the screen text is the failure message,
		// so a miss shows what was actually drawn.
		for (int id : new int[] { R.string.permiss_tip_title, R.string.permiss_tip_tips, R.string.permiss_tip_setting,
				R.string.permiss_tip_exitString }) {
			assertTrue(screen, screen.contains(host.app.getString(id)));
		}
		host.find(host.app.getString(R.string.permiss_tip_exitString)); // 退出 calls System.exit: not tapped
		host.tap(host.app.getString(R.string.permiss_tip_setting));
		// The settings button must have added its intent last to the intents sent outside the app,
		// so the last element is the one under test.
		Intent settings = host.outside.get(host.outside.size() - 1);
		assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
		assertEquals("package:" + host.app.getPackageName(), settings.getDataString());
		// allowed there: back in the game
		shadowOf(host.app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
		host.grants();
		// The launcher at the bottom of the stack goes through pause, stop, restart and resume, as
		// it would coming back from the settings page, so it checks the permissions again.
		host.stack.get(0).pause().stop().restart().resume();
		// Runs 2.6 seconds of scheduled work before the check, so anything the launcher posts with
		// a delay has run by then.
		host.idle(Duration.ofMillis(2600));
		assertTrue(host.top() instanceof AppActivity);
	}

	@Test
	public void initReportsTheDeviceAndAppliesTheConfig() {
		Host host = Host.launch(true);
		VendorServer.Request active = null;
		// Scans every recorded request and keeps the last one to /v2/devices/active.
		for (VendorServer.Request r : VendorServer.requests()) {
			if (r.path.equals("/v2/devices/active")) {
				active = r;
			}
		}
		assertEquals(host.app.getString(R.string.wf_sdk_app_id), active.params.get("client_id"));
		assertFalse(active.params.get("imei").isEmpty());
		assertEquals("1", WFConfigData.getInstance().buoy);
		assertEquals(VendorServer.CONTACT_EMAIL, WFData.getInstance().kf_email);
		assertFalse(WFData.getInstance().base64EncodedPublicKey.isEmpty());
		assertEquals(VendorServer.DL + "/static/exit.png", WFData.getInstance().exitImg);
		// The AppsFlyer stub records each event as its name plus its values as JSON, so "{}" means
		// StartAPP was tracked with an empty map.
		assertTrue(AppsFlyerLib.events.contains("StartAPP {}"));
	}
}
