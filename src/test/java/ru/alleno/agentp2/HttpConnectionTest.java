package ru.alleno.agentp2;

import static org.junit.Assert.assertEquals;

import java.net.ServerSocket;
import java.util.HashMap;
import java.util.LinkedHashMap;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import ru.alleno.corestub.CoreLog;

@RunWith(RobolectricTestRunner.class)
public class HttpConnectionTest {
	private final MockWebServer server = new MockWebServer();

	@Before
	public void setUp() throws Exception {
		CoreLog.clear();
		server.start(java.net.InetAddress.getByName("127.0.0.1"), 0);
	}

	@After
	public void tearDown() throws Exception {
		server.shutdown();
	}

	private static HashMap<String, String> form() {
		HashMap<String, String> p = new LinkedHashMap<String, String>();
		p.put("doc", "7");
		p.put("name", "Петров А");
		return p;
	}

	@Test
	public void postFormReachesTheCore() throws Exception {
		server.enqueue(new MockResponse().setBody("accepted"));
		HttpConnection c = new HttpConnection(server.url("/orders").toString());
		c.setWrapperPtr(42);
		c.postRequest(form());

		RecordedRequest r = server.takeRequest();
		assertEquals("POST /orders", r.getMethod() + " " + r.getPath());
		assertEquals("doc=7&name=%D0%9F%D0%B5%D1%82%D1%80%D0%BE%D0%B2+%D0%90", r.getBody().readUtf8());
		assertEquals("[HttpConnection.nativeOnGetResponse[42, 0, accepted]]",
			FTPClientTest.finishes("HttpConnection.", 1).toString());
	}

	@Test
	public void getSendsTheQueryAndErrorsGiveTheirCodes() throws Exception {
		server.enqueue(new MockResponse().setResponseCode(404).setBody("no"));
		new HttpConnection(server.url("/find").toString()).getRequest(form());
		assertEquals("/find?doc=7&name=%D0%9F%D0%B5%D1%82%D1%80%D0%BE%D0%B2+%D0%90", server.takeRequest().getPath());
		assertEquals("[HttpConnection.nativeOnGetResponse[0, 404, null]]",
			FTPClientTest.finishes("HttpConnection.", 1).toString());

		int closed;
		try (ServerSocket s = new ServerSocket(0)) {
			closed = s.getLocalPort();
		}
		new HttpConnection("http://127.0.0.1:" + closed + "/x").getRequest(form());
		assertEquals("HttpConnection.nativeOnGetResponse[0, -1, null]", FTPClientTest.finishes("HttpConnection.", 2).get(1));

		new HttpConnection("http://bad host/x").postRequest(form());
		assertEquals("HttpConnection.nativeOnGetResponse[0, -1, null]", FTPClientTest.finishes("HttpConnection.", 3).get(2));
	}
}
