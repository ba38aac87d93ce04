package com.aldedex.control;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.webkit.WebView;

import com.aldedex.data.WFConfigData;
import com.aldedex.dialog.NoticeDialog;
import com.gamevendor.stub.VendorServer;

import org.cocos2dx.lua.AppActivity;
import org.cocos2dx.lua.Host;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;

/** At start the version check gives the update dialog or, with no newer version, the announcement. */
@RunWith(RobolectricTestRunner.class)
public class UpdateAndNoticeTest {

	/**
	 * Resets the server and sets both version fields before opening, so the version check that
	 * runs at start sees them.
	 */
	private static Host start(int gameVersion, int force) {
		VendorServer.start();
		VendorServer.reset();
		VendorServer.gameVersion = gameVersion;
		VendorServer.force = force;
		// A version of 2 is newer than the app's own; force 1 turns "later" into an exit.
		return Host.open(true);
	}

	@Test
	public void noNewerVersionShowsTheAnnouncement() {
		Host host = Host.launch(true);
		// With no newer version the announcement is the first dialog shown.
		NoticeDialog notice = (NoticeDialog) host.dialogs().get(0);
		WebView page = (WebView) host.find("webview");
		assertEquals(VendorServer.API + "/v2/pages/announcement", shadowOf(page).getLastLoadedUrl());
		// The panel's rounded background takes the config's light colour, so the test compares the
		// drawable's fill rather than a view colour.
		GradientDrawable bg = (GradientDrawable) host.find("rl_gongao_bg").getBackground();
		assertEquals(Color.parseColor(WFConfigData.getInstance().light), bg.getColor().getDefaultColor());
		host.tap("rl_close");
		// Closing must leave no dialog behind, not just hide this one.
		assertTrue(!notice.isShowing() && host.dialogs().isEmpty());
	}

	@Test
	public void upgradeDownloadsTheApkAndHandsItToTheInstaller() throws Exception {
		Host host = start(2, 0);
		// The screen text is also the failure message, so a failing run shows what was on screen.
		assertTrue(host.screen(), host.screen().contains("Version 2 is available."));
		host.tap("立即升级");
		boolean progress = false;
		for (Dialog d : ShadowDialog.getShownDialogs()) {
			// The download progress dialog is told apart from other shown dialogs by its maximum
			// of 1000.
			progress |= d instanceof ProgressDialog && ((ProgressDialog) d).getMax() == 1000;
		}
		assertTrue(progress);
		// The installer intent is the last one sent out of the app.
		Intent install = host.outside.get(host.outside.size() - 1);
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals("application/vnd.android.package-archive", install.getType());
		byte[] apk = Files.readAllBytes(new File(install.getData().getPath()).toPath());
		// The whole download must reach the file: 64 * 1024 = 65,536 bytes.
		assertEquals(64 * 1024, apk.length);
		assertEquals("empire.apk", install.getData().getLastPathSegment());
		assertTrue(host.dialogs().isEmpty());
	}

	@Test
	public void laterClosesTheDialogOrExitsWhenForced() {
		Host host = start(2, 0);
		// Null here means the tap did not exit the app; the dialog closes and the game screen is
		// on top.
		assertNull(Host.exits(() -> host.tap("下次再说")));
		assertTrue(host.dialogs().isEmpty() && host.top() instanceof AppActivity);

		Host forced = start(2, 1);
		// The same tap with force 1 exits, with status 0.
		assertEquals(Integer.valueOf(0), Host.exits(() -> forced.tap("下次再说")));
	}
}
