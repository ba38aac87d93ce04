package com.aldedex.asynchttp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.aldedex.asynchttp.support.ParamsWrapper;
import com.aldedex.data.WFData;
import com.gamevendor.stub.VendorServer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.SequenceInputStream;
import java.net.URL;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class AsyncHttpConnectionTest {

	/** What one callback received (handed back to the main thread that made it) */
	static class Answer extends StringResponseHandler {
		final CountDownLatch done = new CountDownLatch(1);
		String content;
		int code;

		@Override
		protected void onResponse(String content, URL url, int code) {
			this.content = content;
			this.code = code;
			done.countDown();
		}

		Answer await() throws InterruptedException {
			for (int i = 0; i < 600 && done.getCount() > 0; i++) {
				shadowOf(Looper.getMainLooper()).idle();
				done.await(50, TimeUnit.MILLISECONDS);
			}
			assertTrue("no answer", done.getCount() == 0);
			return this;
		}
	}

	@Before
	public void setUp() {
		VendorServer.start();
		VendorServer.reset();
	}

	@After
	public void tearDown() {
		WFData.getInstance().agent_id = "";
	}

	private VendorServer.Request last() {
		List<VendorServer.Request> all = VendorServer.requests();
		return all.get(all.size() - 1);
	}

	@Test
	public void bgetSendsQueryAndAgentId() throws Exception {
		WFData.getInstance().agent_id = "77";
		ParamsWrapper params = new ParamsWrapper();
		params.put("client_id", "1001");
		params.put("page", 2);
		params.put("items", "10");
		Answer a = new Answer();
		AsyncHttpConnection.getInstance().Bget(WFData.getInstance().ahost + "/announcements", params, a);

		assertEquals(200, a.await().code);
		assertEquals(5, new JSONObject(a.content).getJSONArray("data").length()); // 15 items, page 2 of 10
		VendorServer.Request r = last();
		assertEquals("GET", r.method);
		assertEquals("/v2/announcements", r.path);
		assertEquals("1001", r.params.get("client_id"));
		assertEquals("2", r.params.get("page"));
		assertEquals("77", r.params.get("agent_id"));
	}

	@Test
	public void bpostSendsFormAndDeliversEveryStatus() throws Exception {
		ParamsWrapper params = new ParamsWrapper();
		params.put("username", "player01");
		params.put("password", "secret1");
		params.put("client_id", "1001");
		Answer a = new Answer();
		AsyncHttpConnection.getInstance().Bpost(WFData.getInstance().ahost + "/users", params, a);

		assertEquals(200, a.await().code);
		assertEquals("player01", new JSONObject(a.content).getString("username"));
		VendorServer.Request r = last();
		assertEquals("POST", r.method);
		assertEquals("/v2/users", r.path);
		assertEquals("secret1", r.params.get("password"));
		assertTrue(!r.params.containsKey("agent_id"));

		// the same name again: the server refuses, and Bpost hands on its status and error_description
		Answer again = new Answer();
		AsyncHttpConnection.getInstance().Bpost(WFData.getInstance().ahost + "/users", params, again);
		assertEquals(400, again.await().code);
		assertTrue(new JSONObject(again.content).getString("error_description").length() > 0);
	}

	@Test
	public void bgetDeliversEveryStatus() throws Exception {
		ParamsWrapper params = new ParamsWrapper();
		params.put("account", "nobody");
		Answer a = new Answer();
		AsyncHttpConnection.getInstance().Bget(WFData.getInstance().ahost + "/users/home", params, a);
		assertEquals(404, a.await().code);
		assertEquals("Account does not exist", new JSONObject(a.content).getString("error_description"));
	}

	@Test
	public void bodyBrokenOffGives1002() throws Exception {
		InputStream broken = new SequenceInputStream(new ByteArrayInputStream("{\"status\":".getBytes()), new InputStream() {
			@Override
			public int read() throws IOException {
				throw new IOException("connection reset");
			}
		});
		Answer a = new Answer();
		a.onResponse(null, broken, new URL(WFData.getInstance().ahost + "/faq"), 200);
		assertEquals(1002, a.await().code);
		assertEquals("timeout", a.content);
	}

	@Test
	public void nothingListeningGives1002() throws Exception {
		Answer get = new Answer();
		AsyncHttpConnection.getInstance().Bget("http://hwapi.gamevendor.example:9/v2/faq", new ParamsWrapper(), get);
		Answer post = new Answer();
		AsyncHttpConnection.getInstance().Bpost("http://hwapi.gamevendor.example:9/v2/config", new ParamsWrapper(), post);

		assertEquals(1002, get.await().code);
		assertEquals(1002, post.await().code);
	}
}
