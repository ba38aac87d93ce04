package com.aldedex.wonder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Intent;
import android.webkit.WebView;
import android.widget.ExpandableListView;
import android.widget.ListView;

import com.aldedex.data.WFData;
import com.gamevendor.stub.VendorServer;
import com.sun.net.httpserver.HttpServer;

import org.cocos2dx.lua.Host;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/** The user centre's lists and settings, from the float ball as a user reaches them. */
@RunWith(RobolectricTestRunner.class)
public class UserCenterListsTest {
	private static final String LOGIN = "{\"type\":1}";
	private static final String MOBILE = "13600136000";

	/** The requests to this path, in order */
	private static List<Map<String, String>> asked(String path) {
		List<Map<String, String>> l = new ArrayList<>();
		for (VendorServer.Request r : VendorServer.requests()) {
			if (r.path.equals(path)) {
				l.add(r.params);
			}
		}
		return l;
	}

	private static Map<String, String> last(String path) {
		List<Map<String, String>> l = asked(path);
		return l.get(l.size() - 1);
	}

	/** First run: a guest logs in, says "later" to the bind prompt, opens the float ball's panel */
	private static Host guest() {
		Host host = Host.launch(true);
		host.lua(LOGIN);
		host.tap("下次再说");
		host.tap("logo");
		return host;
	}

	/** A plain server in place of the API host (ahost), answering every request with this body */
	private static HttpServer answering(String body) throws IOException {
		// Port 0 takes any free port on the loopback address; backlog 0 leaves the queue size to
		// the system.
		HttpServer s = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		s.createContext("/", ex -> {
			byte[] b = body.getBytes(StandardCharsets.UTF_8);
			// The length is the body's byte count in UTF-8, not its character count, so non-ASCII
			// bodies stay correct.
			ex.sendResponseHeaders(200, b.length);
			ex.getResponseBody().write(b);
			// Closing the exchange ends the response; without it the client waits.
			ex.close();
		});
		s.start();
		// The "/v2" suffix keeps request paths as the app builds them against the real API base.
		WFData.getInstance().ahost = "http://" + s.getAddress().getAddress().getHostAddress() + ":" + s.getAddress().getPort() + "/v2";
		return s;
	}

	/** A list's pull-down refresh starts 0.5 s after the tap: lets it start and its answer come in */
	private static void refreshed(Host host) {
		host.idle(Duration.ofSeconds(1));
		// Settles the work the answer starts, after the timed wait.
		host.settle();
	}

	private static String clip(Host host) {
		return host.app.getSystemService(ClipboardManager.class).getPrimaryClip().getItemAt(0).getText().toString();
	}

	@Test
	public void noticesAndNewsLoadPageByPageAndOpenTheirPages() {
		Host host = guest();
		host.tap("公告");
		// The list is read from the activity field, since its adapter holds the footer too.
		ListView lv = ((CommentActivity) host.top()).lv;
		assertEquals("1", last("/v2/announcements").get("page"));
		assertEquals("10", last("/v2/announcements").get("items"));
		// The first page asks for 10 items, so 10 rows plus the footer.
		assertEquals(10, lv.getAdapter().getCount() - 1); // and the load-more footer
		host.swipe("prl", false);
		assertEquals("2", last("/v2/announcements").get("page"));
		// The second page adds 5 rows: 15 in all, fewer than 10 on that page.
		assertEquals(15, lv.getAdapter().getCount() - 1);
		host.swipe("prl", false); // the last page had fewer than 10: nothing more to ask
		// Only two pages were asked for; the short page stopped further requests.
		assertEquals(2, asked("/v2/announcements").size());
		host.tap("Server maintenance #1");
		assertTrue(host.top() instanceof WFWebActivity);
		assertEquals(VendorServer.API + "/v2/pages/announcements/5",
				shadowOf((WebView) host.find("wb_content")).getLastLoadedUrl());
		host.back();
		host.back();
		host.tap("资讯");
		// Pulling down asks page 1 again, making a second news request.
		host.swipe("prl", true); // pulled down: page 1 again
		assertEquals(2, asked("/v2/news").size());
		assertEquals("1", last("/v2/news").get("page"));
		host.tap("Developer diary #3");
		assertEquals(VendorServer.API + "/v2/pages/news/15", shadowOf((WebView) host.find("wb_content")).getLastLoadedUrl());
	}

	@Test
	public void noticesLoadTheNextPageAgainAfterAPullDown() {
		Host host = guest();
		host.tap("公告");
		host.swipe("prl", false); // page 2, the last
		host.swipe("prl", true);
		// The first pull only scrolls back to the top; the second at the top reloads.
		host.swipe("prl", true); // at the top, pulled down: page 1 again
		assertEquals("1", last("/v2/announcements").get("page"));
		host.swipe("prl", false);
		// After the reload, paging starts over, so the next page is 2 again.
		assertEquals("2", last("/v2/announcements").get("page"));
	}

	@Test
	public void repliesWithoutDataSayThereAreNone() throws IOException {
		Host host = guest();
		// The server is set up before the list opens, so its first request gets the empty body.
		HttpServer s = answering("{}");
		host.tap("公告");
		refreshed(host);
		assertTrue(host.find("tv_null").isShown());
		host.back();
		host.tap("账户账单");
		refreshed(host);
		// Stopped only after the second list has had its answer.
		s.stop(0);
		assertTrue(host.find("tv_xf_null").isShown());
	}

	@Test
	public void billShowsPurchasesAndOrdersOrSaysThereAreNone() throws Exception {
		VendorServer.start();
		VendorServer.reset();
		// Set after reset and before open, so the app starts with web pay.
		VendorServer.paysort = 2; // web pay
		Host host = Host.open(true);
		host.lua(LOGIN);
		host.tap("下次再说");
		host.tap("logo");
		host.tap("账户账单");
		// A new account has no purchases yet.
		assertTrue(host.find("tv_xf_null").isShown());
		host.back();
		host.lua("{\"type\":2,\"serial\":\"S1\",\"amount\":\"0.99\",\"produceName\":\"Gems\",\"productDes\":\"60 gems\","
				+ "\"productId\":\"gems60\",\"orderId\":\"O1\",\"userId\":\"1\"}");
		host.page("action=pay");
		host.tap("web_pay_back");
		host.tap("账户账单");
		// The purchase list is asked for the logged-in account.
		assertEquals(WFData.getInstance().account, last("/v2/purchases/latest").get("account"));
		assertFalse(host.find("tv_xf_null").isShown());
		assertEquals("S1", host.text("tv_order_id"));
		assertEquals("Success", host.text("tv_status"));
		host.tap("充值记录");
		assertEquals("1", last("/v2/orders/latest").get("page"));
		assertEquals("充值状态：", host.text("tv_status_des"));
		// Orders show a numeric id, unlike the purchase serial S1.
		assertTrue(host.text("tv_order_id").matches("\\d+"));
		host.tap("消费记录");
		assertEquals("S1", host.text("tv_order_id"));
		// An empty answer for one tab must clear the other tab's rows, not keep them.
		HttpServer s = answering("{\"data\":[]}"); // an empty tab drops the other tab's rows
		host.tap("充值记录");
		refreshed(host);
		s.stop(0);
		ListView lv = ((CommentActivity) host.top()).lv_xf;
		// Counts only data rows by removing headers and footers.
		assertEquals(0, lv.getCount() - lv.getHeaderViewsCount() - lv.getFooterViewsCount());
		assertTrue(host.find("tv_xf_null").isShown());
	}

	@Test
	public void giftPacksClaimFromTheListAndTheDetailPage() {
		Host host = Host.launch(true);
		host.lua(LOGIN);
		host.tap("下次再说");
		host.lua(LOGIN); // the saved account logs in: its answer carries the token the detail page sends
		host.tap("下次再说");
		host.tap("logo");
		host.tap("礼包");
		host.tap("tv_get_code"); // the first pack's Claim
		assertEquals("1", last("/open/cards/draw").get("id"));
		String code = host.text("tv_code");
		// A pack code is GV and then 10 capitals or digits.
		assertTrue(code, code.matches("GV[A-Z0-9]{10}"));
		host.tap("btn_copy");
		assertEquals(code, clip(host));
		host.back();
		// Back in the list, the claimed pack's button has changed.
		assertEquals("Received", host.text("tv_get_code"));
		host.tap("VIP pack 1");
		assertTrue(host.top() instanceof GiftDetailActivity);
		host.tap("tv_get_code");
		// The detail page claims the pack with id 2.
		assertEquals("2", last("/open/cards/draw").get("id"));
		assertTrue(host.text("tv_code").matches("GV[A-Z0-9]{10}"));
		host.back();
		assertEquals("已领取", host.text("tv_get_code"));
		host.back();
		// Reopening the list must show the state from the detail claim.
		host.tap("VIP pack 1"); // the list knows it is claimed
		assertEquals("已领取", host.text("tv_get_code"));
	}

	@Test
	public void giftPageShowsARecoveredPack() {
		Host host = guest();
		Intent i = new Intent(host.top(), WFWebActivity.class);
		// The "gift2" type opens the page on the recovered-pack view.
		i.putExtra("type", "gift2");
		host.top().startActivity(i);
		host.settle();
		assertTrue(host.find("ll_gift").isShown());
		assertEquals("Recovery success", host.text("tv_name"));
	}

	@Test
	public void payPasswordSmallAmountSwitchAndGuestUpgrade() {
		Host host = Host.launch(true);
		host.lua(LOGIN);
		host.tap("下次再说");
		host.lua(LOGIN); // logs in again (pay token), binds a phone from the prompt
		host.tap("去绑定");
		host.type("xmw_phone", MOBILE);
		host.tap("cre_getcode");
		host.type("get_code", VendorServer.lastCode(MOBILE));
		host.type("find_pwd", "secret77");
		host.type("again_pwd", "secret77");
		host.tap("确定");
		host.tap("logo");
		host.tap("设置");
		host.tap("switch_btn");
		// The switch cannot turn on before a pay password exists.
		assertEquals("请先设置支付密码", ShadowToast.getTextOfLatestToast());
		// set: twice the same
		host.tap("ll_set");
		host.type("editHide", "123456");
		host.tap("rl_next");
		host.type("editHide", "654321");
		host.tap("rl_next");
		// Two different entries are refused and nothing is sent.
		assertEquals("两次输入的密码不一致", ShadowToast.getTextOfLatestToast());
		host.type("editHide", "123456");
		host.tap("rl_next");
		// Only a matching second entry sends the password.
		assertEquals("123456", last("/open/users/payments/password").get("password"));
		// the switch
		host.tap("设置");
		host.tap("switch_btn");
		// Turning the switch on sends status 1 and the label changes to the off action.
		assertEquals("1", last("/open/users/payments/payStatus").get("status"));
		assertEquals("关闭小额免密支付", host.text("tv_mm_text"));
		// change: the old one first
		host.tap("ll_set");
		// Changing needs the old password first, then the new one typed twice in two fields.
		host.type("editHide", "123456");
		host.tap("rl_next");
		host.type("editHide", "222222");
		host.type("editHide1", "222222");
		host.tap("rl_next");
		assertEquals("222222", last("/open/users/payments/password").get("password"));
		// reset by the bound phone
		host.tap("设置");
		host.tap("ll_set");
		host.tap("忘记支付密码？");
		host.type("xmw_phone", MOBILE);
		host.tap("cre_getcode");
		host.type("get_code", VendorServer.lastCode(MOBILE));
		host.type("find_pwd", "333333");
		host.tap("change_phone_btn");
		assertEquals("设置成功", ShadowToast.getTextOfLatestToast());
		// The reset call sends the new password as pay_password.
		assertEquals("333333", last("/open/users/payments/password/reset").get("pay_password"));
		// guest upgrade
		host.tap("设置");
		host.tap("ll_update_user");
		host.type("xmw_new_user", "hero77");
		host.type("xmw_new_psw", "secret88");
		host.type("xmw_new_psw_again", "secret88");
		host.tap("update_user_btn");
		assertEquals("hero77", WFData.getInstance().account);
		// After the upgrade the guest's upgrade row is hidden.
		assertFalse(host.find("ll_update_user").isShown());
	}

	@Test
	public void payPasswordResetWithTheLoginPasswordWhenNoPhoneIsBound() {
		Host host = Host.launch(true);
		host.lua(LOGIN);
		host.tap("下次再说");
		host.lua(LOGIN);
		host.tap("下次再说");
		host.tap("logo");
		host.tap("设置");
		host.tap("ll_set");
		host.type("editHide", "123456");
		host.tap("rl_next");
		host.type("editHide", "123456");
		host.tap("rl_next");
		host.tap("设置");
		host.tap("ll_set");
		host.tap("忘记支付密码？");
		// With no phone bound, the reset form asks for the login password instead of a code.
		host.type("find_pay_password", "wrongpass");
		host.type("new_pay_password", "444444");
		host.tap("change_success_btn");
		// A wrong login password is refused with a toast.
		assertEquals("原密码错误", ShadowToast.getTextOfLatestToast());
		host.type("find_pay_password", WFData.getInstance().UserPassWord);
		host.tap("change_success_btn");
		assertEquals("设置成功", ShadowToast.getTextOfLatestToast());
		assertEquals("444444", last("/open/users/payments/password/reset").get("pay_password"));
		// A successful reset returns to the user centre.
		assertTrue(host.top() instanceof WFUserCenterActivity);
	}

	@Test
	public void playerServicesShowTheFaqAndCopyTheContact() {
		Host host = guest();
		host.tap("玩家服务");
		assertEquals("Player Services:" + VendorServer.CONTACT_EMAIL, host.text("kf_email"));
		ExpandableListView lv = (ExpandableListView) host.find("lv");
		// The FAQ list has six questions.
		assertEquals(6, lv.getExpandableListAdapter().getGroupCount());
		host.tap("I forgot my password.");
		assertTrue(host.find("On the login screen tap Find password and reset it with your bound phone number.").isShown());
		host.tap("ll_kf_qq");
		// Tapping the contact row copies the bare address.
		assertEquals(VendorServer.CONTACT_EMAIL, clip(host));
	}
}
