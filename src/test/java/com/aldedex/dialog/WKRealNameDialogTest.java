package com.aldedex.dialog;

import static org.junit.Assert.assertEquals;

import android.widget.TextView;

import org.cocos2dx.lua.Host;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/** The real-name dialog, built as a game's code would after the SDK's init. */
@RunWith(RobolectricTestRunner.class)
public class WKRealNameDialogTest {

	@Test
	public void showsTitleContentAndTwoButtons() {
		Host host = Host.launch(true);
		List<String> taps = new ArrayList<>();
		// Built on the current activity, as a game would build it after init.
		WKRealNameDialog d = new WKRealNameDialog(host.top(), "实名认证", "请先完成实名认证");
		d.setButtonText("稍后", "去认证");
		d.setNegitiveButton(v -> taps.add("later"));
		d.setPositiveButton(v -> taps.add("verify"));
		d.show();
		// Showing it makes it the first dialog the host sees.
		assertEquals(d, host.dialogs().get(0));
		assertEquals("实名认证", ((TextView) host.find("tv_name")).getText().toString());
		assertEquals("请先完成实名认证", ((TextView) host.find("tv_content")).getText().toString());
		host.tap("稍后");
		host.tap("去认证");
		// Each button runs its own listener, once, in tap order.
		assertEquals("[later, verify]", taps.toString());
	}
}
