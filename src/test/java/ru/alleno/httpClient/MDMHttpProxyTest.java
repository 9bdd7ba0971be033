package ru.alleno.httpClient;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import ru.alleno.utils.Hasher;
import ru.alleno.utils.Logging.FLog;
import ru.alleno.utils.MdmReceivers;

@RunWith(RobolectricTestRunner.class)
public class MDMHttpProxyTest {
	private static final String ACTION = "ru.alleno.action.HTTP_PROXY_REQUEST";
	private Context context;
	private final List<String> events = new ArrayList<String>();
	private boolean userBreak;

	private final IHttpClientListener listener = new IHttpClientListener() {
		public void onServerError(L9HttpResponse r) {
			events.add("serverError " + r.getStatusCode() + " " + r.getReasonPhrase());
		}
		public boolean onRedirect(L9HttpResponse r) {
			return false;
		}
		public void onGetResponse(L9HttpResponse r) {
			events.add("response " + r.getStatusCode() + " " + r.getHeaders() + " " + r.getContentString());
		}
		public void onGetHeader(L9HttpResponse r) {
		}
		public void onClientError(HttpClientException.HttpClientError e, L9HttpResponse r) {
			events.add("clientError " + e + " " + e.getErrorCode());
		}
		public boolean getUserBreak() {
			return userBreak;
		}
		public void onSendContent(int loaded, int len) {
		}
		public void onGetContent(int loaded, int len) {
			events.add("content " + loaded);
		}
	};

	@Before
	public void setUp() {
		context = RuntimeEnvironment.getApplication();
		FLog.INSTANCE.init(context); // as AgentP2 does at start
		MDMHttpProxy.instance.init(context);
		MdmReceivers.install(ACTION);
	}

	@Test
	public void requestGoesToMdmAndItsReplyReachesTheListener() throws Exception {
		L9HttpRequest request = new L9HttpRequest();
		request.setMethod("POST");
		request.setAddress("/api/orders");
		HashMap<String, String> query = new HashMap<String, String>();
		query.put("doc", "7");
		request.setQueryParams(query);
		request.setContentString("{\"n\":1}");
		MDMHttpProxy.instance.proxy(listener, new URL("http://127.0.0.1:8081/api/orders"), request);

		List<Intent> sent = MdmReceivers.sent(ACTION);
		assertEquals(1, sent.size());
		Intent i = sent.get(0);
		assertEquals("mt", i.getStringExtra("source"));
		assertEquals(1, i.getIntExtra("protocol", 0));
		JsonObject data = JsonParser.parseString(i.getStringExtra("data")).getAsJsonObject();
		assertEquals("{\"method\":\"POST\",\"host\":\"127.0.0.1\",\"port\":\"8081\",\"address\":\"/api/orders\","
			+ "\"queryParams\":{\"doc\":\"7\"},\"contentType\":\"UTF-8\",\"content\":\"{\\\"n\\\":1}\",\"headers\":{}}", data.toString());
		long ts = i.getLongExtra("timestamp", 0);
		assertEquals(Hasher.getHash("MD5", ts + " " + i.getStringExtra("data") + " SHARED_SECRET_PLACEHOLDER"), i.getStringExtra("hash"));

		MDMHttpProxy.instance.httpProxyResponse("{\"status\":200,\"body\":\"ok body\",\"headers\":{\"X-A\":[\"1\"]}}");
		assertEquals("[content 7, response 200 {X-A=1} ok body]", events.toString());
	}

	@Test
	public void requestWithCredentialsGoesOnlyToMdmAndStaysOutOfTheLog() {
		ComponentName other = new ComponentName("com.example.other", "com.example.other.Receiver");
		shadowOf(context.getPackageManager()).addReceiverIfNotPresent(other);
		shadowOf(context.getPackageManager()).addIntentFilterForReceiver(other, new IntentFilter(ACTION));
		L9HttpRequest request = new L9HttpRequest();
		request.setContentString("{\"password\":\"secret\"}");
		MDMHttpProxy.instance.proxy(listener, url(), request);

		List<Intent> sent = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
		assertEquals(1, sent.size());
		assertEquals(MdmReceivers.RECEIVER, sent.get(0).getComponent());
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("MDMHttpProxy"))
			assertTrue(item.msg, !item.msg.contains("secret"));
	}

	@Test
	public void errorsReachTheListenerAsServerOrClientErrors() {
		MDMHttpProxy.instance.proxy(listener, url(), new L9HttpRequest());
		MDMHttpProxy.instance.httpProxyResponse("{\"status\":500,\"body\":\"fail\"}");
		MDMHttpProxy.instance.httpProxyResponse("{\"status\":0,\"clientException\":4}");
		MDMHttpProxy.instance.httpProxyResponse("{\"status\":0,\"clientException\":99}");
		userBreak = true;
		MDMHttpProxy.instance.httpProxyResponse("{\"status\":200,\"body\":\"x\"}");
		assertEquals("[serverError 500 null, clientError ConnectTimeout 4, clientError OtherError 6, content 1, clientError UserBreak 7]",
			events.toString());
	}

	@Test
	public void bigEntityIsCachedInATempFile() throws Exception {
		byte[] big = new byte[EntityCacheManager.MAX_MEMORY_DATA_SIZE + 5000];
		big[big.length - 1] = 'z';
		EntityCacheManager.IEntityCacheHandler small = EntityCacheManager.loadEntityToCache(context, new ByteArrayInputStream("abc".getBytes()), 3, null);
		assertTrue(small instanceof EntityCacheManager.EntityMemoryCacheHandler);
		EntityCacheManager.IEntityCacheHandler cached = EntityCacheManager.loadEntityToCache(context, new ByteArrayInputStream(big), big.length, null);
		assertTrue(cached instanceof EntityCacheManager.EntityFileCacheHandler);
		File copy = new File(context.getCacheDir(), "copy.bin");
		cached.saveToFile(copy.getPath());
		assertEquals(big.length, copy.length());
		assertEquals('z', java.nio.file.Files.readAllBytes(copy.toPath())[big.length - 1]);
	}

	private static URL url() {
		try {
			return new URL("http://127.0.0.1/x");
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}
}
