// Stand-in for the game vendor's servers: the account/login/pay/content API at hwapi.gamevendor.example
// (paths /v2, /v3, /open) and the download host dl.gamevendor.example (update APK, images, fan page).
// In-process HTTP server on port 80 of the address stubs/hosts gives (127.0.0.1); state in memory,
// every answer computed from the request and that state. Captcha codes are printed as the SMS/mail
// the user would get. Seed content (announcements, news, FAQ, gift packs) is in SeedData.
package com.gamevendor.stub;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.BindException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.security.Signature;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.imageio.ImageIO;

public class VendorServer {

	public static final String API = "http://hwapi.gamevendor.example";
	public static final String DL = "http://dl.gamevendor.example";
	public static final String CONTACT_EMAIL = "support@gamevendor.example";

	/** /v2/versions/latest: newest game version (the app's versionCode is 1), SDK version, forced flag */
	public static volatile int gameVersion = 1;
	public static volatile int sdkVersion = 0;
	public static volatile int force = 0;
	/** /v2/getpaysortnew: 1 = Google Play, otherwise web pay */
	public static volatile int paysort = 1;

	/** One request as it arrived: method, path, query and form parameters */
	public static class Request {
		public final String method;
		public final String path;
		public final Map<String, String> params;

		Request(String method, String path, Map<String, String> params) {
			this.method = method;
			this.path = path;
			this.params = params;
		}

		@Override
		public String toString() {
			return method + " " + path + " " + params;
		}
	}

	static class User {
		String id, name, password, mobile = "", email = "", payPassword = "", smallAmountNoPassword = "0", oauth = "";
		boolean guest;
		int coin;
		Set<String> loginDays = new HashSet<>();
		Map<String, String> drawn = new HashMap<>(); // gift pack id -> code given
	}

	static class Order {
		String serial, account, amount, payment, purchaseSerial, purchaseNum, status = "unpaid";
	}

	private static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();
	private static final SecureRandom RND = new SecureRandom();
	/** Google Play's signing key stand-in: config gives the public half as google_pay_key */
	private static final KeyPair PLAY_KEY = newKeyPair();

	private static HttpServer server;
	private static final List<User> users = new ArrayList<>();
	private static final Map<String, User> codes = new HashMap<>(); // authorization codes, used once
	private static final Map<String, User> tokens = new HashMap<>(); // login tokens
	private static final Map<String, String> captchas = new HashMap<>(); // mobile or e-mail -> code not yet used
	private static final Map<String, String> sent = new HashMap<>(); // mobile or e-mail -> last code sent
	private static final List<Order> orders = new ArrayList<>();
	private static final List<Request> requests = new ArrayList<>();
	private static List<SeedData.Card> cards = SeedData.cards();
	private static int seq = 10000;

	/** Starts the server once per JVM; waits while another process still holds port 80. */
	public static synchronized void start() {
		for (int i = 0; server == null; i++) {
			try {
				server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("hwapi.gamevendor.example"), 80), 0);
				server.createContext("/", VendorServer::handle);
				server.start();
				System.setProperty("gamevendor.stub.started", "true");
			} catch (BindException e) {
				if (Boolean.getBoolean("gamevendor.stub.started")) {
					throw new IllegalStateException("the stand-in already runs in this JVM under another class loader"
							+ " (a second Robolectric sandbox: give all tests the same configuration)", e);
				}
				if (i == 60) {
					throw new UncheckedIOException(e);
				}
				try {
					Thread.sleep(1000);
				} catch (InterruptedException ie) {
					throw new UncheckedIOException(e);
				}
			} catch (IOException e) {
				throw new UncheckedIOException(e);
			}
		}
	}

	/** Clears users, codes, orders, recorded requests; gift packs and settings back to their start. */
	public static synchronized void reset() {
		users.clear();
		codes.clear();
		tokens.clear();
		captchas.clear();
		sent.clear();
		orders.clear();
		requests.clear();
		cards = SeedData.cards();
		gameVersion = 1;
		sdkVersion = 0;
		force = 0;
		paysort = 1;
	}

	public static synchronized List<Request> requests() {
		return new ArrayList<>(requests);
	}

	/** Last captcha code sent to a mobile number or e-mail address */
	public static synchronized String lastCode(String mobileOrEmail) {
		return sent.get(mobileOrEmail);
	}

	/** What was reported to /v2/stats/{download,role,login} */
	public static synchronized List<Map<String, String>> stats(String kind) {
		List<Map<String, String>> l = new ArrayList<>();
		for (Request r : requests) {
			if (r.path.equals("/v2/stats/" + kind)) {
				l.add(r.params);
			}
		}
		return l;
	}

	/** Signs purchase data as Google Play would (for /v2/google/verify) */
	public static String googleSign(String data) {
		try {
			Signature s = Signature.getInstance("SHA1withRSA");
			s.initSign(PLAY_KEY.getPrivate());
			s.update(data.getBytes(StandardCharsets.UTF_8));
			return Base64.getEncoder().encodeToString(s.sign());
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	private static synchronized void handle(HttpExchange ex) throws IOException {
		try {
			String path = ex.getRequestURI().getPath();
			Map<String, String> p = new LinkedHashMap<>();
			parse(ex.getRequestURI().getRawQuery(), p);
			parse(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8), p);
			requests.add(new Request(ex.getRequestMethod(), path, p));
			route(ex, path, p, ex.getRequestMethod().equals("POST"));
		} catch (RuntimeException e) {
			e.printStackTrace();
			json(ex, 500, err("server_error", String.valueOf(e)));
		} finally {
			ex.close();
		}
	}

	private static void route(HttpExchange ex, String path, Map<String, String> p, boolean post) throws IOException {
		User u;
		switch (path) {
		// ---- app start ----
		case "/v2/devices/active":
		case "/v2/devices":
			if (p.getOrDefault("client_id", "").isEmpty()) {
				json(ex, 400, err("invalid_client", "client_id is missing"));
			} else {
				json(ex, 200, m("status", "success"));
			}
			return;
		case "/v2/config":
			u = find(p.get("account"));
			Map<String, Object> c = m("real_name_auth", "0", "force_real_name_auth", "0",
					"google_pay_key", Base64.getEncoder().encodeToString(PLAY_KEY.getPublic().getEncoded()),
					"is_valid_mobile", 1, "buoy", "1", "changeuser", "1", "deny_xmbpay", "0",
					"codapay_country", new ArrayList<String>(), "contact", m("email", CONTACT_EMAIL));
			if (u != null) {
				c.put("has_set_pay_password", u.payPassword.isEmpty() ? "0" : "1");
				c.put("required_pay_password", u.smallAmountNoPassword);
				c.put("small_amount", "100");
			}
			json(ex, 200, c);
			return;
		case "/v2/versions":
			json(ex, 200, m("thumbnail", DL + "/static/exit.png", "url", DL + "/fanpage"));
			return;
		case "/v2/versions/latest":
			json(ex, 200, m("gameVersion", String.valueOf(gameVersion), "sdkVersion", String.valueOf(sdkVersion),
					"force", force, "description", "Version " + gameVersion + " is available.",
					"url", DL + "/empire.apk"));
			return;
		case "/v2/clients/announcement":
			json(ex, 200, m("url", SeedData.ANNOUNCEMENTS.isEmpty() ? "" : API + "/v2/pages/announcement"));
			return;
		case "/v2/contacts":
			json(ex, 200, m("qq", CONTACT_EMAIL, "bbs_link", DL + "/fanpage"));
			return;
		case "/v2/stats/download":
		case "/v2/stats/role":
		case "/v2/stats/login":
			json(ex, 200, m("status", "success"));
			return;
		// ---- accounts ----
		case "/v3/users/guest":
			u = newUser("guest" + (seq + 1), randomText(8), true);
			json(ex, 200, m("id", u.id, "username", u.name, "password", u.password,
					"authorization_code", login(u)));
			return;
		case "/v2/users":
			register(ex, p);
			return;
		case "/v2/users/mobile/register":
			phoneRegister(ex, p);
			return;
		case "/open/oauth2/authorize":
			u = find(p.get("account"));
			if (u == null) {
				json(ex, 401, err("invalid_grant", "Account does not exist"));
			} else if (!u.password.equals(p.get("password"))) {
				json(ex, 401, err("invalid_grant", "Wrong password"));
			} else {
				String code = login(u);
				String token = randomHex();
				tokens.put(token, u);
				json(ex, 200, m("authorization_code", code, "token", token,
						"login_days", u.loginDays.size(), "real_name_auth", "0"));
			}
			return;
		case "/open/rsdk/authorize":
			rsdkAuthorize(ex, p);
			return;
		case "/v2/users/home":
			u = find(p.get("account"));
			if (u == null) {
				json(ex, 404, err("not_found", "Account does not exist"));
				return;
			}
			String bound = u.mobile.isEmpty() ? "0" : "1";
			json(ex, 200, m("is_guest", u.guest ? "1" : "0", "is_valid_mobile", bound, "is_valid_mobile_2", bound,
					"avatar", DL + "/static/avatar.png", "nickname", u.name, "coin", String.valueOf(u.coin),
					"mobile", u.mobile, "email", u.email, "is_valid_email", u.email.isEmpty() ? "0" : "1",
					"is_bind_facebook", u.oauth.startsWith("facebook:") ? "1" : "0",
					"is_bind_twitter", u.oauth.startsWith("twitter:") ? "1" : "0"));
			return;
		case "/v2/users/transfer":
			transfer(ex, p);
			return;
		case "/v2/users/password":
			u = find(p.get("account"));
			if (u == null) {
				json(ex, 404, err("not_found", "Account does not exist"));
			} else if (!u.password.equals(p.get("password"))) {
				json(ex, 400, err("login_password", "The old password is wrong"));
			} else if (p.getOrDefault("reset", "").length() < 6) {
				json(ex, 400, err("invalid_request", "The password must have at least 6 characters"));
			} else {
				u.password = p.get("reset");
				json(ex, 200, m("id", u.id));
			}
			return;
		case "/v2/users/account/reset":
			accountReset(ex, p);
			return;
		// ---- captcha codes, phone and e-mail ----
		case "/v2/captcha_codes":
			sendSms(ex, p);
			return;
		case "/v2/emails/captcha_codes":
			String mail = p.getOrDefault("email", "");
			if (!mail.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) {
				json(ex, 400, err("invalid_request", "Invalid e-mail address"));
				return;
			}
			System.out.println("[Mail to " + mail + "] Your verification code is " + newCaptcha(mail));
			json(ex, 200, m("status", "success"));
			return;
		case "/v2/captcha_codes/verify":
			u = find(p.get("account"));
			if (u == null || !u.mobile.equals(p.get("mobile"))) {
				json(ex, 200, m("status", "fail", "error_description", "This phone number is not bound to the account"));
			} else if (!captcha(p.get("mobile"), p.get("captcha"), false)) {
				json(ex, 200, m("status", "fail", "error_description", "Wrong verification code"));
			} else {
				json(ex, 200, m("status", "success"));
			}
			return;
		case "/v2/users/mobile/confirm":
			u = find(p.get("account"));
			String mobile = p.getOrDefault("mobile", "");
			User holder = byMobile(mobile);
			if (u == null) {
				json(ex, 404, err("not_found", "Account does not exist"));
			} else if (holder != null && holder != u) {
				json(ex, 400, err("mobile_taken", "This phone number is bound to another account"));
			} else if (!captcha(mobile, p.get("captcha"), true)) {
				json(ex, 400, err("invalid_captcha", "Wrong verification code"));
			} else {
				u.mobile = mobile;
				u.password = p.getOrDefault("pwd", u.password); // 无手机无邮箱的账号绑定时设登录密码
				json(ex, 200, m("mobile", u.mobile));
			}
			return;
		case "/v2/users/mobile/remove":
			u = find(p.get("account"));
			if (u == null || u.mobile.isEmpty() || !u.mobile.equals(p.get("mobile"))) {
				json(ex, 400, err("invalid_request", "This phone number is not bound to the account"));
			} else if (!captcha(u.mobile, p.get("captcha"), true)) {
				json(ex, 400, err("invalid_captcha", "Wrong verification code"));
			} else {
				u.mobile = "";
				json(ex, 200, m("status", "success"));
			}
			return;
		case "/v2/users/mobile/change":
			changeMobile(ex, p);
			return;
		case "/v2/users/email/confirm":
		case "/v2/users/email/cancel":
			email(ex, p, path.endsWith("confirm"));
			return;
		// ---- pay password (login token) ----
		case "/open/users/payments/verifypassword":
		case "/open/users/payments/password/reset":
		case "/open/users/payments/payStatus":
		case "/open/users/payments/password":
			payPassword(ex, path.substring("/open/users/payments/".length()), p);
			return;
		// ---- pay ----
		case "/v2/getpaysortnew":
			json(ex, 200, m("paysort", paysort, "wallet_icon", DL + "/static/wallet.png",
					"wallet_name", "GameVendor Wallet", "wallet_downlink", "market://details?id=com.gamevendor.wallet",
					"wallet_desc", "Pay with your GameVendor Wallet balance.",
					"wallet_packagename", "com.gamevendor.wallet"));
			return;
		case "/v2/purchases/getPurchase":
			String num = "1";
			for (Order o : orders) {
				if (o.purchaseSerial.equals(p.get("serial")) && !o.purchaseNum.isEmpty()) {
					num = o.purchaseNum;
				}
			}
			json(ex, 200, m("purchaseSubjectNum", num));
			return;
		case "/v2/orders":
			newOrder(ex, p);
			return;
		case "/v2/orders/latest":
		case "/v2/purchases/latest":
			bill(ex, p, path.startsWith("/v2/orders"));
			return;
		case "/v2/paypal":
		case "/v2/webpay":
			payPage(ex, path, p, post);
			return;
		// ---- content ----
		case "/v2/announcements":
			list(ex, p, SeedData.ANNOUNCEMENTS);
			return;
		case "/v2/news":
			list(ex, p, SeedData.NEWS);
			return;
		case "/v2/faq":
			json(ex, 200, m("data", SeedData.FAQ));
			return;
		case "/open/cards":
			u = byToken(p.get("access_token"));
			if (u == null) {
				json(ex, 401, err("invalid_token", "Please log in again"));
				return;
			}
			List<Map<String, Object>> l = new ArrayList<>();
			for (SeedData.Card card : cards) {
				l.add(m("id", card.id, "title", card.title, "titlepic", DL + "/static/gift" + card.id + ".png",
						"totalnum", String.valueOf(card.total), "renum", String.valueOf(card.codes.size()),
						"howuse", card.howuse, "cardtext", card.text, "endtime", card.endtime,
						"is_draw", u.drawn.containsKey(card.id) ? "1" : "0"));
			}
			list(ex, p, l);
			return;
		case "/open/cards/draw":
			drawCard(ex, p);
			return;
		case "/v2/pages/announcement":
			StringBuilder sb = new StringBuilder();
			for (Map<String, Object> a : SeedData.ANNOUNCEMENTS.subList(0, 3)) {
				sb.append("<h3>").append(a.get("title")).append("</h3><p>").append(a.get("created_at"))
						.append("</p><p>").append(a.get("content")).append("</p>");
			}
			html(ex, 200, "Announcement", sb.toString());
			return;
		case "/fanpage":
			html(ex, 200, "Empire", "<p>News, events and the player community of Empire.</p>");
			return;
		case "/empire.apk":
			// A real APK is a complete ZIP archive. This body is 64 KiB of bytes from a Random
			// seeded with gameVersion, so the same version always gives the same bytes. Only the
			// first two bytes are set to the ZIP signature, so the file is not an installable
			// package.
			byte[] apk = new byte[64 * 1024];
			new java.util.Random(gameVersion).nextBytes(apk);
			apk[0] = 'P';
			apk[1] = 'K';
			send(ex, 200, "application/vnd.android.package-archive", apk);
			return;
		}
		if (path.startsWith("/v2/oauth/twitter") || path.startsWith("/v2/oauth/facebook")) {
			oauth(ex, path.contains("twitter") ? "twitter" : "facebook", p, post);
		} else if (path.startsWith("/v2/google/verify/")) {
			googleVerify(ex, path.substring("/v2/google/verify/".length()), p);
		} else if (path.startsWith("/v2/pages/")) {
			String[] part = path.split("/");
			Map<String, Object> item = null;
			if (part.length == 5) {
				for (Map<String, Object> a : part[3].equals("news") ? SeedData.NEWS : SeedData.ANNOUNCEMENTS) {
					if (a.get("id").equals(part[4])) {
						item = a;
					}
				}
			}
			if (item == null) {
				html(ex, 404, "Not found", "<p>This page does not exist.</p>");
			} else {
				html(ex, 200, (String) item.get("title"), "<p>" + item.get("created_at") + "</p><p>" + item.get("content") + "</p>");
			}
		} else if (path.startsWith("/static/") && path.endsWith(".png")) {
			BufferedImage img = new BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB);
			Color color = new Color(path.hashCode() & 0xffffff);
			for (int x = 0; x < 64; x++) {
				for (int y = 0; y < 64; y++) {
					img.setRGB(x, y, color.getRGB());
				}
			}
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			ImageIO.write(img, "png", out);
			send(ex, 200, "image/png", out.toByteArray());
		} else {
			json(ex, 404, err("not_found", "No such API: " + path));
		}
	}

	// ---------------- accounts ----------------

	private static void register(HttpExchange ex, Map<String, String> p) throws IOException {
		String name = p.getOrDefault("username", "");
		String pwd = p.getOrDefault("password", "");
		if (!name.matches("[A-Za-z0-9_]{4,20}")) {
			json(ex, 400, err("invalid_username", "The user name must have 4-20 letters or digits"));
		} else if (pwd.length() < 6) {
			json(ex, 400, err("invalid_password", "The password must have at least 6 characters"));
		} else if (find(name) != null) {
			json(ex, 400, err("username_taken", "This user name is already registered"));
		} else {
			User u = newUser(name, pwd, false);
			json(ex, 200, m("id", u.id, "username", u.name));
		}
	}

	private static void phoneRegister(HttpExchange ex, Map<String, String> p) throws IOException {
		String mobile = p.getOrDefault("mobile", "");
		String pwd = p.getOrDefault("password", "");
		if (byMobile(mobile) != null || find(mobile) != null) {
			json(ex, 400, err("mobile_taken", "This phone number is already registered"));
		} else if (pwd.length() < 6) {
			json(ex, 400, err("invalid_password", "The password must have at least 6 characters"));
		} else if (!captcha(mobile, p.get("captcha"), true)) {
			json(ex, 400, err("invalid_captcha", "Wrong verification code"));
		} else {
			User u = newUser(mobile, pwd, false);
			u.mobile = mobile;
			json(ex, 200, m("id", u.id, "username", u.name, "password", u.password, "authorization_code", login(u)));
		}
	}

	private static void transfer(HttpExchange ex, Map<String, String> p) throws IOException {
		User u = find(p.get("account"));
		String name = p.getOrDefault("username", "");
		if (u == null || !u.guest) {
			json(ex, 400, err("invalid_request", "Only a guest account can be upgraded"));
		} else if (!name.matches("[A-Za-z0-9_]{4,20}")) {
			json(ex, 400, err("invalid_username", "The user name must have 4-20 letters or digits"));
		} else if (p.getOrDefault("password", "").length() < 6) {
			json(ex, 400, err("invalid_password", "The password must have at least 6 characters"));
		} else if (find(name) != null) {
			json(ex, 400, err("username_taken", "This user name is already registered"));
		} else {
			u.name = name;
			u.password = p.get("password");
			u.guest = false;
			json(ex, 200, m("is_guest", "0", "username", u.name));
		}
	}

	private static void accountReset(HttpExchange ex, Map<String, String> p) throws IOException {
		String mobile = p.getOrDefault("mobile", "");
		User u = byMobile(mobile);
		String name = p.containsKey("username") ? p.get("username") : p.get("account");
		if (u == null || (name != null && find(name) != u)) {
			json(ex, 400, err("invalid_request", "This phone number is not bound to the account"));
		} else if (p.getOrDefault("password", "").length() < 6) {
			json(ex, 400, err("invalid_password", "The password must have at least 6 characters"));
		} else if (!captcha(mobile, p.get("captcha"), true)) {
			json(ex, 400, err("invalid_captcha", "Wrong verification code"));
		} else {
			u.password = p.get("password");
			json(ex, 200, m("id", u.id, "username", u.name));
		}
	}

	private static void rsdkAuthorize(HttpExchange ex, Map<String, String> p) throws IOException {
		String data = p.getOrDefault("data", "");
		String code = data;
		try {
			JsonObject o = JsonParser.parseString(data).getAsJsonObject();
			code = o.has("authorization_code") ? o.get("authorization_code").getAsString() : "";
		} catch (RuntimeException e) {
			// data is the bare code
		}
		User u = codes.remove(code);
		if (u == null) {
			json(ex, 400, err("invalid_grant", "Invalid or used authorization code"));
		} else {
			json(ex, 200, m("authorization_code", login(u), "username", u.name, "id", u.id));
		}
	}

	private static void oauth(HttpExchange ex, String site, Map<String, String> p, boolean post) throws IOException {
		String action = API + "/v2/oauth/" + site;
		if (!post) {
			html(ex, 200, "Sign in with " + site, "<form method='post' action='" + action + "'>"
					+ "<input type='hidden' name='client_id' value='" + p.getOrDefault("client_id", "") + "'>"
					+ "<p>" + site + " account: <input name='handle'></p>"
					+ "<p><input type='submit' value='Authorize'></p></form>");
			return;
		}
		String handle = p.getOrDefault("handle", "").trim();
		if (!handle.matches("[A-Za-z0-9_.]{1,30}")) {
			html(ex, 200, site, "<script>jsObject.loginCallback('" + site + "','','',0,'','');</script>");
			return;
		}
		User u = null;
		for (User x : users) {
			if (x.oauth.equals(site + ":" + handle)) {
				u = x;
			}
		}
		int isnew = 0;
		if (u == null) {
			u = newUser((site.equals("twitter") ? "tw" : "fb") + (seq + 1), randomText(8), false);
			u.oauth = site + ":" + handle;
			isnew = 1;
		}
		String token = randomHex();
		tokens.put(token, u);
		html(ex, 200, site, "<p>Signed in as " + handle + "</p><script>jsObject.loginCallback('" + site + "','"
				+ login(u) + "','" + token + "'," + isnew + ",'" + u.name + "','" + u.password + "');</script>");
	}

	// ---------------- captcha, phone, e-mail ----------------

	private static void sendSms(HttpExchange ex, Map<String, String> p) throws IOException {
		String mobile = p.getOrDefault("mobile", "");
		boolean bound = byMobile(mobile) != null;
		if (!mobile.matches("[0-9]{5,15}")) {
			json(ex, 400, err("invalid_mobile", "Invalid phone number"));
		} else if ("true".equals(p.get("is_verified")) && !bound) {
			json(ex, 400, err("mobile_not_bound", "This phone number is not bound to any account"));
		} else if (!"true".equals(p.get("is_verified")) && bound) {
			json(ex, 400, err("mobile_taken", "This phone number is already bound to an account"));
		} else {
			System.out.println("[SMS to +" + p.getOrDefault("nationcode", "1") + " " + mobile
					+ "] Your verification code is " + newCaptcha(mobile));
			json(ex, 200, m("status", "success"));
		}
	}

	private static void changeMobile(HttpExchange ex, Map<String, String> p) throws IOException {
		User u = find(p.get("account"));
		String old = p.getOrDefault("old_mobile", "");
		String mobile = p.getOrDefault("new_mobile", "");
		User holder = byMobile(mobile);
		if (u == null || !(u.mobile.isEmpty() || u.mobile.equals(old))) {
			json(ex, 400, err("invalid_request", "The old phone number is not bound to the account"));
		} else if (holder != null && holder != u) {
			json(ex, 400, err("mobile_taken", "This phone number is bound to another account"));
		} else if (!captcha(mobile, p.get("captcha"), true)) {
			json(ex, 400, err("invalid_captcha", "Wrong verification code"));
		} else {
			if (u.name.equals(old)) { // 手机号账号随手机号改名
				u.name = mobile;
			}
			u.mobile = mobile;
			json(ex, 200, m("mobile", mobile, "username", u.name));
		}
	}

	private static void email(HttpExchange ex, Map<String, String> p, boolean bind) throws IOException {
		User u = find(p.get("account"));
		String mail = p.getOrDefault("email", "");
		User holder = null;
		for (User x : users) {
			if (!mail.isEmpty() && x.email.equalsIgnoreCase(mail)) {
				holder = x;
			}
		}
		if (u == null) {
			json(ex, 404, err("not_found", "Account does not exist"));
		} else if (bind ? holder != null && holder != u : holder != u) {
			json(ex, 400, err("invalid_request", bind ? "This e-mail is bound to another account"
					: "This e-mail is not bound to the account"));
		} else if (!captcha(mail, p.get("captcha"), true)) {
			json(ex, 400, err("invalid_captcha", "Wrong verification code"));
		} else {
			u.email = bind ? mail : "";
			u.password = bind ? p.getOrDefault("pwd", u.password) : u.password; // 无手机无邮箱的账号绑定时设登录密码
			json(ex, 200, m("is_valid_email", bind ? 1 : 0, "email", u.email));
		}
	}

	private static void payPassword(HttpExchange ex, String what, Map<String, String> p) throws IOException {
		User u = byToken(p.get("access_token"));
		if (u == null) {
			json(ex, 401, err("invalid_token", "Please log in again"));
			return;
		}
		String six = "[0-9]{6}";
		switch (what) {
		case "verifypassword":
			boolean ok = !u.payPassword.isEmpty() && u.payPassword.equals(p.get("password"));
			json(ex, 200, ok ? m("status", "success") : m("status", "fail", "error_description", "Wrong payment password"));
			return;
		case "password":
			if (!p.getOrDefault("password", "").matches(six)) {
				json(ex, 400, err("invalid_password", "The payment password must be 6 digits"));
			} else {
				u.payPassword = p.get("password");
				json(ex, 200, m("user_id", u.id));
			}
			return;
		case "password/reset":
			if (p.containsKey("login_password") && !u.password.equals(p.get("login_password"))) {
				json(ex, 400, err("login_password", "The login password is wrong"));
			} else if (!p.containsKey("login_password")
					&& (u.mobile.isEmpty() || !u.mobile.equals(p.get("mobile")) || !captcha(u.mobile, p.get("captcha"), true))) {
				json(ex, 400, err("invalid_captcha", "Wrong phone number or verification code"));
			} else if (!p.getOrDefault("pay_password", "").matches(six)) {
				json(ex, 400, err("invalid_password", "The payment password must be 6 digits"));
			} else {
				u.payPassword = p.get("pay_password");
				json(ex, 200, m("status", "success"));
			}
			return;
		default: // payStatus: 小额免密开关
			String status = p.getOrDefault("status", "");
			if (u.payPassword.isEmpty()) {
				json(ex, 200, m("error_description", "Please set a payment password first"));
			} else if (!status.equals("0") && !status.equals("1")) {
				json(ex, 200, m("error_description", "Invalid status"));
			} else {
				u.smallAmountNoPassword = status;
				json(ex, 200, m("status", status));
			}
		}
	}

	// ---------------- pay ----------------

	private static void newOrder(HttpExchange ex, Map<String, String> p) throws IOException {
		User u = find(p.get("account"));
		String signed = "account=" + p.get("account") + "&amount=" + p.get("amount") + "&client_id=" + p.get("client_id")
				+ "&payment=" + p.get("payment") + "&purchase_serial=" + p.get("purchase_serial")
				+ "&timestamp=" + p.get("timestamp");
		if (u == null) {
			json(ex, 400, err("invalid_account", "Account does not exist"));
		} else if (!md5(signed).equalsIgnoreCase(p.getOrDefault("sign", ""))) {
			json(ex, 400, err("invalid_sign", "Order signature does not match"));
		} else if (!p.getOrDefault("amount", "").matches("[0-9]+(\\.[0-9]{1,2})?")) {
			json(ex, 400, err("invalid_amount", "Invalid amount"));
		} else {
			Order o = order(u, p.get("amount"), p.get("payment"), p.getOrDefault("purchase_serial", ""),
					p.getOrDefault("purchaseNum", ""));
			Map<String, Object> r = m("serial", o.serial, "amount", o.amount);
			if (!p.getOrDefault("payType_id", "").isEmpty()) {
				r.put("productid", p.get("payType_id"));
			}
			json(ex, 200, r);
		}
	}

	private static Order order(User u, String amount, String payment, String purchaseSerial, String num) {
		Order o = new Order();
		o.serial = new SimpleDateFormat("yyyyMMddHHmmss").format(new Date()) + (++seq);
		o.account = u.name;
		o.amount = amount;
		o.payment = payment;
		o.purchaseSerial = purchaseSerial;
		o.purchaseNum = num;
		orders.add(o);
		return o;
	}

	private static Order findOrder(String serial) {
		for (Order o : orders) {
			if (o.serial.equals(serial)) {
				return o;
			}
		}
		return null;
	}

	private static void googleVerify(HttpExchange ex, String serial, Map<String, String> p) throws IOException {
		Order o = findOrder(serial);
		String data = p.getOrDefault("data", "");
		boolean signed;
		try {
			Signature s = Signature.getInstance("SHA1withRSA");
			s.initVerify(PLAY_KEY.getPublic());
			s.update(data.getBytes(StandardCharsets.UTF_8));
			signed = s.verify(Base64.getDecoder().decode(p.getOrDefault("sign", "")));
		} catch (Exception e) {
			signed = false;
		}
		if (o == null) {
			json(ex, 404, err("not_found", "No such order"));
		} else if (!signed) {
			json(ex, 200, m("status", "fail", "error_description", "Purchase signature does not verify"));
		} else if (!o.status.equals("unpaid")) {
			json(ex, 200, m("status", "fail", "error_description", "Order already handled"));
		} else {
			o.status = "success";
			json(ex, 200, m("status", "success", "serial", o.serial));
		}
	}

	/** PayPal/payssion page of an order (/v2/paypal?serial=) and the web pay page (/v2/webpay?account&amount&purchase_serial) */
	private static void payPage(HttpExchange ex, String path, Map<String, String> p, boolean post) throws IOException {
		boolean web = path.equals("/v2/webpay");
		Order o = findOrder(p.getOrDefault("serial", "").split("\\?")[0]);
		User u = find(p.get("account"));
		if (web ? u == null || !p.getOrDefault("amount", "").matches("[0-9]+(\\.[0-9]{1,2})?") : o == null) {
			html(ex, 404, "Pay", "<p>No such order.</p>");
			return;
		}
		if (!post) {
			StringBuilder f = new StringBuilder("<form method='post' action='" + API + path + "'>");
			for (String k : web ? new String[] {"account", "amount", "purchase_serial"} : new String[] {"serial"}) {
				f.append("<input type='hidden' name='").append(k).append("' value='")
						.append(k.equals("serial") ? o.serial : p.getOrDefault(k, "")).append("'>");
			}
			html(ex, 200, web ? "Web pay" : "PayPal", "<p>Amount: $" + (web ? p.get("amount") : o.amount) + "</p>" + f
					+ "<button name='action' value='pay'>Pay</button> <button name='action' value='cancel'>Cancel</button></form>");
			return;
		}
		String msg;
		if ("cancel".equals(p.get("action"))) {
			msg = "支付取消";
		} else {
			if (web) {
				o = order(u, p.get("amount"), "webpay", p.getOrDefault("purchase_serial", ""), "");
			}
			msg = o.status.equals("unpaid") ? "支付完成" : "支付失败";
			o.status = "success";
		}
		html(ex, 200, "Pay", "<script>alert('" + msg + "');</script>");
	}

	private static void bill(HttpExchange ex, Map<String, String> p, boolean recharge) throws IOException {
		User u = find(p.get("account"));
		if (u == null) {
			json(ex, 404, err("not_found", "Account does not exist"));
			return;
		}
		List<Map<String, Object>> l = new ArrayList<>();
		Map<String, Map<String, Object>> purchases = new LinkedHashMap<>();
		for (int i = orders.size() - 1; i >= 0; i--) {
			Order o = orders.get(i);
			if (!o.account.equals(u.name)) {
				continue;
			}
			if (recharge) {
				l.add(m("serial", o.serial, "amount", o.amount, "status", o.status, "total", o.amount));
			} else {
				Map<String, Object> b = purchases.get(o.purchaseSerial);
				if (b == null) {
					b = m("serial", o.purchaseSerial, "amount", o.amount, "status", o.status, "cost", o.amount);
					purchases.put(o.purchaseSerial, b);
					l.add(b);
				} else if (o.status.equals("success")) {
					b.put("status", "success");
				}
			}
		}
		list(ex, p, l);
	}

	// ---------------- content ----------------

	private static void drawCard(HttpExchange ex, Map<String, String> p) throws IOException {
		User u = byToken(p.get("access_token"));
		SeedData.Card card = null;
		for (SeedData.Card c : cards) {
			if (c.id.equals(p.get("id"))) {
				card = c;
			}
		}
		if (u == null) {
			json(ex, 401, err("invalid_token", "Please log in again"));
		} else if (card == null) {
			json(ex, 404, err("not_found", "No such gift pack"));
		} else if (u.drawn.containsKey(card.id)) {
			json(ex, 200, m("cardpass", u.drawn.get(card.id)));
		} else if (card.codes.isEmpty()) {
			json(ex, 200, m("cardpass", "", "error_description", "All codes of this pack are claimed"));
		} else {
			u.drawn.put(card.id, card.codes.remove(0));
			json(ex, 200, m("cardpass", u.drawn.get(card.id)));
		}
	}

	/** One page of a list: page (from 1), items per page */
	private static void list(HttpExchange ex, Map<String, String> p, List<Map<String, Object>> all) throws IOException {
		int page = number(p.get("page"), 1);
		int items = number(p.get("items"), 10);
		int from = Math.min((page - 1) * items, all.size());
		json(ex, 200, m("data", all.subList(from, Math.min(from + items, all.size()))));
	}

	// ---------------- state helpers ----------------

	private static User newUser(String name, String pwd, boolean guest) {
		User u = new User();
		u.id = String.valueOf(++seq);
		u.name = name;
		u.password = pwd;
		u.guest = guest;
		users.add(u);
		return u;
	}

	/** A user by user name, bound phone number or bound e-mail */
	private static User find(String account) {
		if (account == null || account.isEmpty()) {
			return null;
		}
		for (User u : users) {
			if (u.name.equals(account) || u.mobile.equals(account) || u.email.equalsIgnoreCase(account)) {
				return u;
			}
		}
		return null;
	}

	private static User byMobile(String mobile) {
		for (User u : users) {
			if (!mobile.isEmpty() && u.mobile.equals(mobile)) {
				return u;
			}
		}
		return null;
	}

	/** access_token: the login token, or the SDK's own name_md5(md5(name)+md5(password))_client_agent */
	private static User byToken(String token) {
		if (token == null) {
			return null;
		}
		if (tokens.containsKey(token)) {
			return tokens.get(token);
		}
		for (User u : users) {
			if (token.toLowerCase().startsWith((u.name + "_" + md5(md5(u.name) + md5(u.password)) + "_").toLowerCase())) {
				return u;
			}
		}
		return null;
	}

	/** Records the login day and issues an authorization code */
	private static String login(User u) {
		u.loginDays.add(new SimpleDateFormat("yyyy-MM-dd").format(new Date()));
		String code = randomHex();
		codes.put(code, u);
		return code;
	}

	private static String newCaptcha(String to) {
		String code = String.valueOf(100000 + RND.nextInt(900000));
		captchas.put(to, code);
		sent.put(to, code);
		return code;
	}

	private static boolean captcha(String to, String code, boolean use) {
		boolean ok = to != null && code != null && code.equals(captchas.get(to));
		if (ok && use) {
			captchas.remove(to);
		}
		return ok;
	}

	// ---------------- HTTP helpers ----------------

	private static void parse(String s, Map<String, String> into) {
		if (s == null || s.isEmpty()) {
			return;
		}
		for (String pair : s.split("&")) {
			int i = pair.indexOf('=');
			String k = i < 0 ? pair : pair.substring(0, i);
			String v = i < 0 ? "" : pair.substring(i + 1);
			into.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
		}
	}

	static Map<String, Object> m(Object... kv) {
		Map<String, Object> map = new LinkedHashMap<>();
		for (int i = 0; i < kv.length; i += 2) {
			map.put((String) kv[i], kv[i + 1]);
		}
		return map;
	}

	private static Map<String, Object> err(String error, String description) {
		return m("error", error, "error_description", description);
	}

	private static void json(HttpExchange ex, int code, Object body) throws IOException {
		send(ex, code, "application/json; charset=utf-8", GSON.toJson(body).getBytes(StandardCharsets.UTF_8));
	}

	private static void html(HttpExchange ex, int code, String title, String body) throws IOException {
		send(ex, code, "text/html; charset=utf-8", ("<!DOCTYPE html><html><head><meta charset='utf-8'><title>" + title
				+ "</title></head><body><h2>" + title + "</h2>" + body + "</body></html>").getBytes(StandardCharsets.UTF_8));
	}

	private static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(code, body.length);
		try (OutputStream out = ex.getResponseBody()) {
			out.write(body);
		}
	}

	private static int number(String s, int def) {
		try {
			return Math.max(1, Integer.parseInt(s));
		} catch (RuntimeException e) {
			return def;
		}
	}

	static String md5(String s) {
		try {
			StringBuilder sb = new StringBuilder();
			for (byte b : MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8))) {
				sb.append(String.format("%02x", b & 0xff));
			}
			return sb.toString();
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	private static String randomHex() {
		return md5(System.nanoTime() + ":" + RND.nextLong());
	}

	static String randomText(int n) {
		String abc = "abcdefghijkmnpqrstuvwxyz23456789";
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < n; i++) {
			sb.append(abc.charAt(RND.nextInt(abc.length())));
		}
		return sb.toString();
	}

	/**
	 * Makes a fresh 2048-bit RSA pair each time the class loads. The google_pay_key that
	 * /v2/config hands out therefore changes from one JVM to the next, unlike Google Play, which
	 * keeps one licensing key per app.
	 */
	private static KeyPair newKeyPair() {
		try {
			KeyPairGenerator g = KeyPairGenerator.getInstance("RSA");
			g.initialize(2048);
			return g.generateKeyPair();
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}
}
