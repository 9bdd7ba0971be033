package ru.alleno.apnetworking;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Context;

import org.robolectric.RuntimeEnvironment;

import java.nio.charset.StandardCharsets;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import ru.alleno.apnetworking.utils.Signer;

@RunWith(RobolectricTestRunner.class)
public class NetworkHTTPClientTest {
	private final MockWebServer server = new MockWebServer();
	private Context context;

	@Before
	public void setUp() throws Exception {
		context = RuntimeEnvironment.getApplication();
		server.start(java.net.InetAddress.getByName("127.0.0.1"), 0);
	}

	@After
	public void tearDown() throws Exception {
		server.shutdown();
	}

	@Test
	public void signedRequestCarriesSignatureAndCacheHeaders() throws Exception {
		server.enqueue(new MockResponse().setBody("{}").setHeader("Cache-Control", "no-cache").setHeader("Pragma", "no-cache"));
		OkHttpClient client = new NetworkHTTPClient().get(context);
		String body = "{\"id\":\"Привет\"}";
		Response response = client.newCall(new Request.Builder().url(server.url("/api/a%2Fb"))
			.post(RequestBody.create(MediaType.parse("application/json"), body)).build()).execute();

		RecordedRequest r = server.takeRequest();
		assertEquals(Signer.sign(context, body.getBytes(StandardCharsets.UTF_8)), r.getHeader("Authorization"));
		assertEquals("/api/a/b", r.getPath());
		assertEquals("max-age=600, max-stale=30, min-fresh=60", r.getHeader("Cache-Control"));
		assertEquals("max-age=600, max-stale=30, min-fresh=60", response.header("Cache-Control"));
		assertNull(response.header("Pragma"));
	}

	@Test
	public void unsignedClientSendsNoAuthorizationAndRedirectsAreNotFollowed() throws Exception {
		server.enqueue(new MockResponse().setResponseCode(302).setHeader("Location", "/elsewhere"));
		Response response = new NetworkHTTPClient(false).get(context)
			.newCall(new Request.Builder().url(server.url("/old")).build()).execute();
		assertEquals(302, response.code());
		assertNull(server.takeRequest().getHeader("Authorization"));
		assertEquals(1, server.getRequestCount());
	}
}
