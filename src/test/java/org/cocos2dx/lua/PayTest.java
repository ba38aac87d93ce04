package org.cocos2dx.lua;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.TextView;

import com.aldedex.data.WFConfigData;
import com.aldedex.data.WFData;
import com.aldedex.util.ToolUtil;
import com.aldedex.util.WKSPUtil;
import com.aldedex.webpay.WFWebPayActivity;
import com.aldedex.wonder.PayActivity;
import com.aldedex.wonder.PayPalActivity;
import com.anjlab.android.iab.v3.PurchaseInfo;
import com.anjlab.android.iab.v3.TransactionDetails;
import com.gamevendor.stub.VendorServer;
import com.google.GooglePayActivity;

import org.cocos2dx.lib.Cocos2dxLuaJavaBridge;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** Pay: the game's pay message and each route, against the server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class PayTest {

	/**
	 * The game's pay message (type 2). Its serial, amount and productId are the values the tests
	 * look for in orders and intents.
	 */
	static final String PAY = "{\"type\":2,\"serial\":\"S1\",\"amount\":\"0.99\",\"produceName\":\"Gems\","
			+ "\"productDes\":\"60 gems\",\"productId\":\"gems60\",\"orderId\":\"O1\",\"userId\":\"1\"}";

	/** A fresh start, logged in as a new guest; the announcement and the bind-phone prompt closed as a player would. */
	static Host loggedIn() {
		Host host = Host.launch(true);
		host.lua("{\"type\":1}");
		// At most 10 rounds, stopping once the game is on top with no dialog. A prompt that never
		// closes does not fail here; the later asserts catch it.
		for (int i = 0; i < 10 && !(host.top() instanceof AppActivity && host.dialogs().isEmpty()); i++) {
			for (String close : new String[] { "下次再说", "rl_close" }) {
				try {
					host.tap(close);
				} catch (IllegalArgumentException e) { // not (yet) on screen
					host.settle(200);
				}
			}
		}
		return host;
	}

	static List<VendorServer.Request> seen(String path) {
		List<VendorServer.Request> l = new ArrayList<>();
		for (VendorServer.Request r : VendorServer.requests()) {
			if (r.path.equals(path)) {
				l.add(r);
			}
		}
		return l;
	}

	static String text(Dialog d) {
		// Reads the AlertDialog's standard message view. A dialog without one throws
		// NullPointerException here.
		return ((TextView) d.findViewById(android.R.id.message)).getText().toString();
	}

	@Test
	public void payGroupOneOrdersAndOpensGooglePlay_otherGroupsOpenWebPay() {
		Host host = loggedIn();
		host.lua(PAY);
		// In the default pay group, one purchase lookup and one google order come before Google
		// Play opens.
		assertEquals(1, seen("/v2/purchases/getPurchase").size());
		List<VendorServer.Request> orders = seen("/v2/orders");
		assertEquals(1, orders.size());
		assertEquals("google", orders.get(0).params.get("payment"));
		assertEquals("S1", orders.get(0).params.get("purchase_serial"));
		Intent play = host.top().getIntent();
		assertTrue(host.top() instanceof GooglePayActivity);
		// the stand-in answers a serial only for a well-signed order
		assertFalse(play.getStringExtra("payload").isEmpty());
		assertEquals("gems60", play.getStringExtra("sku"));
		assertEquals("0.99", play.getStringExtra("amount"));

		// Closes the Google Play screen before the second pay.
		host.tap("确定");
		// The group takes effect on the next pay message, without logging in again.
		VendorServer.paysort = 2;
		host.lua(PAY);
		assertTrue(host.top() instanceof WFWebPayActivity);
		// Still one: web pay sends no /v2/orders request.
		assertEquals(1, seen("/v2/orders").size());
	}

	@Test
	public void googlePlayUnavailable_backAsksToCancel_purchaseCannotBeSavedForLater() throws Exception {
		Host host = loggedIn();
		host.lua(PAY);
		GooglePayActivity play = (GooglePayActivity) host.top();
		String serial = play.getIntent().getStringExtra("payload");
		Dialog d = host.dialogs().get(0);
		assertEquals(host.app.getString(com.aldedex.wonder.R.string.aso_unavailable), text(d));
		// The unavailable notice has only an OK button.
		assertEquals(View.GONE, d.findViewById(android.R.id.button2).getVisibility());

		// back before any dialog is up (on top of one, the dialog takes the key): cancel prompt, two buttons
		play.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		// Runs the posted work so the prompt is showing.
		host.idle(Duration.ZERO);
		Dialog ask = host.dialogs().get(0);
		assertEquals(host.app.getString(com.aldedex.wonder.R.string.aso_is_cancel_pay), text(ask));
		assertEquals(View.VISIBLE, ask.findViewById(android.R.id.button1).getVisibility());
		// button2 is the negative button. It closes the prompt and leaves the pay screen open.
		ask.findViewById(android.R.id.button2).performClick();
		host.idle(Duration.ZERO);
		assertFalse(ask.isShowing());
		assertFalse(play.isFinishing());

		// a bought item's details, saved as onProductPurchased saves them: anjlab's TransactionDetails is
		// Parcelable, not Serializable, so nothing is saved and no unverified order is left for the next start
		String data = "{\"orderId\":\"GPA.1\",\"packageName\":\"" + play.getPackageName() + "\",\"productId\":\"gems60\","
				+ "\"purchaseTime\":1700000000000,\"purchaseState\":0,\"developerPayload\":\"" + serial + "\",\"purchaseToken\":\"t1\"}";
		play.SaveOrderInfo(new TransactionDetails(new PurchaseInfo(data, VendorServer.googleSign(data))), serial);
		assertNull(WKSPUtil.getString(play, play.WF_P_Record, null));
		assertNull(WKSPUtil.getString(play, play.WF_PF_Order, null));

		// OK closes it: the unpaid answer, nothing goes to the game
		host.tap("确定");
		assertFalse(host.top() instanceof GooglePayActivity);
		// No sdkType 2 call means the game got no pay result at all.
		for (String call : Cocos2dxLuaJavaBridge.calls) {
			assertFalse(call, call.contains("\"sdkType\":2"));
		}
	}

	@Test
	public void webPayShowsTheOrdersPageAndItsBackButtonClosesIt() {
		Host host = loggedIn();
		VendorServer.paysort = 3;
		host.lua(PAY);
		WFWebPayActivity web = (WFWebPayActivity) host.top();
		String url = shadowOf((WebView) host.find("webView")).getLastLoadedUrl();
		assertTrue(url, url.startsWith(WFData.getInstance().ahost + "/webpay?"));
		assertTrue(url, url.contains("account=" + WFData.getInstance().account));
		assertTrue(url, url.contains("amount=0.99") && url.contains("purchase_serial=S1"));
		host.tap("web_pay_back");
		// The back button destroys the activity, not just finishes it.
		assertTrue(web.isDestroyed());
	}

	/** Pay through the SDK's pay screen, as the game turns it on. */
	static Host xmwPay() {
		Host host = loggedIn();
		WFConfigData.getInstance().isXmwPay = true;
		host.lua(PAY);
		return host;
	}

	@Test
	public void payPalLoadsTheOrdersPage_backAsks_pageAlertsClose() {
		Host host = xmwPay();
		host.tap("xmw_paygo");
		// The first order of this test is the PayPal one, because the SDK pay screen orders
		// nothing before paygo.
		assertEquals("paypal", seen("/v2/orders").get(0).params.get("payment"));
		PayPalActivity pp = (PayPalActivity) host.top();
		WebView web = (WebView) host.find("web_user_guide");
		assertEquals(WFData.getInstance().Paypal_url + pp.getIntent().getStringExtra("order_serial") + "?language="
				+ ToolUtil.getLanguage(), shadowOf(web).getLastLoadedUrl());
		pp.logActiveNewEvent("EUR", "0.99", 0.99); // the screen's purchase event, with its own logger

		host.back();
		Dialog ask = host.dialogs().get(0);
		assertEquals(host.app.getString(com.aldedex.wonder.R.string.xmw_cancel_pay_now), text(ask));
		host.tap("取消");
		assertFalse(ask.isShowing());

		// the page's alerts; from here no Host step: it would destroy the page, and its onDestroy ends the process
		WebChromeClient page = shadowOf(web).getWebChromeClient();
		// Each pair is the alert message and the toast it must show.
		String[][] alerts = { { "支付取消", "支付已取消" }, { "支付失败", "支付失败" }, { "支付完成", "支付成功" } };
		for (String[] a : alerts) {
			boolean[] done = { false }; // the alert is closed, so the page's script goes on
			// The lambda runs when the client confirms or cancels the alert.
			page.onJsAlert(web, shadowOf(web).getLastLoadedUrl(), a[0], new JsResult(r -> done[0] = true));
			assertEquals(a[1], ShadowToast.getTextOfLatestToast());
			assertTrue(a[0], done[0]);
		}
		// The page closes after a delay on the main looper, not at once, and 500 ms is enough for
		// it.
		assertFalse(pp.isFinishing());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
		assertTrue(pp.isFinishing());
	}

	@Test
	public void walletStartedWhenInstalled_elseInstallTipOpensTheMarket() {
		Host host = loggedIn();
		VendorServer.paysort = 4; // the account's pay group: web pay first, then the SDK pay screen's wallet
		host.lua(PAY);
		// Closing web pay lets the next pay message reach the SDK pay screen.
		host.tap("web_pay_back");
		WFConfigData.getInstance().isXmwPay = true;
		host.lua(PAY);
		host.tap("Google");
		host.tap("xmw_paygo");
		assertEquals("walletpay", seen("/v2/orders").get(0).params.get("payment"));
		assertEquals("GameVendor Wallet", ((TextView) host.find("tip_title")).getText().toString());
		assertEquals("Pay with your GameVendor Wallet balance.", ((TextView) host.find("tip_message")).getText().toString());
		assertEquals(VendorServer.DL + "/static/wallet.png", host.find("tip_app_icon").getTag());
		host.tap("xmw_go_install");
		// outside collects the intents sent out of the app. The last one is the newest.
		Intent market = host.outside.get(host.outside.size() - 1);
		assertEquals("market://details?id=com.gamevendor.wallet", market.getDataString());
		assertEquals("com.android.vending", market.getPackage());

		PackageInfo wallet = new PackageInfo();
		wallet.packageName = "com.gamevendor.wallet";
		// Once the wallet is installed, paygo starts it instead of showing the install tip.
		shadowOf(host.app.getPackageManager()).installPackage(wallet);
		host.lua(PAY); // the choice is remembered
		host.tap("xmw_paygo");
		Intent start = host.outside.get(host.outside.size() - 1);
		assertEquals("com.gamevendor.wallet.MainActivity", start.getComponent().getClassName());
		assertFalse(start.getStringExtra("payload").isEmpty());
		assertEquals("0.99", start.getStringExtra("amount"));
		assertEquals("1001", start.getStringExtra("sku")); // PayActivity's order sends no product id: the code's default
		// One order per paygo, including the one that ended in the install tip.
		assertEquals(2, seen("/v2/orders").size());
	}

	@Test
	public void sdkPayScreenShowsAmountAndTypes_backTellsTheGame() {
		Host host = loggedIn();
		VendorServer.paysort = 5; // pay group 5: web pay, and PayPal only on the SDK's pay screen
		host.lua(PAY);
		host.tap("web_pay_back");
		WFConfigData.getInstance().isXmwPay = true;
		host.lua(PAY);
		String screen = host.screen();
		assertTrue(screen, screen.startsWith("[PayActivity]") && screen.contains("$ 0.99"));
		assertTrue(screen, screen.contains("| PayPal") && !screen.contains("Google"));
		host.back();
		assertTrue(Cocos2dxLuaJavaBridge.calls.contains("1 {\"sdkType\":2,\"code\":2}"));
		assertFalse(host.top() instanceof PayActivity);
	}
}
