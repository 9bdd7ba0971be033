package ru.alleno.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.util.List;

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
public class HttpUtilsTest {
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

	static List<String> responses(int n) throws InterruptedException {
		long end = System.currentTimeMillis() + 10000;
		while (CoreLog.find("HttpUtils.onResponse").size() < n && System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(20);
		}
		return CoreLog.find("HttpUtils.onResponse");
	}

	@Test
	public void requestReachesTheCoreWithHeadersAndBody() throws Exception {
		server.enqueue(new MockResponse().setBody("{\"ok\":1}").setHeader("X-Answer", "yes"));
		HttpUtils.sendRequestAsync(3, server.url("/doc/1").toString(), new String[][] {{"X-Client", "mt"}}, "payload", 5000, 9);

		RecordedRequest r = server.takeRequest();
		assertEquals("PUT /doc/1 mt payload", r.getMethod() + " " + r.getPath() + " " + r.getHeader("X-Client") + " " + r.getBody().readUtf8());
		String got = responses(1).get(0);
		assertTrue(got, got.startsWith("HttpUtils.onResponse[200, OK, ["));
		assertTrue(got, got.contains("x-answer=[yes]"));
		assertTrue(got, got.endsWith("], {\"ok\":1}]"));
	}

	@Test
	public void errorsGiveTheirCodes() throws Exception {
		server.enqueue(new MockResponse().setResponseCode(500).setBody("boom"));
		HttpUtils.sendRequestAsync(0, server.url("/x").toString(), new String[0][], null, 5000, 1);
		String got = responses(1).get(0);
		assertTrue(got, got.startsWith("HttpUtils.onResponse[500, Server Error, [") && got.endsWith("], null]"));

		// a URL that can't be opened is a local failure, not a crash
		HttpUtils.sendRequestAsync(0, "nope://x", new String[0][], null, 5000, 1);
		assertEquals("HttpUtils.onResponse[-1, null, [], null]", responses(2).get(1));
	}
}
