package ru.alleno.agentp2.RemoteSettingsPhoto;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import java.lang.reflect.Field;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBuild;

import ru.alleno.apnetworking.utils.Signer;
import ru.alleno.utils.Logging.FLog;

@RunWith(RobolectricTestRunner.class)
public class PhotoExceptionalModelsTest {
	private final MockWebServer server = new MockWebServer();
	private Application app;

	@Before
	public void setUp() throws Exception {
		app = RuntimeEnvironment.getApplication();
		FLog.INSTANCE.init(app);
		server.start(java.net.InetAddress.getByName("127.0.0.1"), 0);
		System.setProperty("ru.alleno.remote.settings.url", server.url("/").toString());
		Field client = PhotoExceptionalModels.class.getDeclaredField("_client");
		client.setAccessible(true);
		client.set(PhotoExceptionalModels.instance, null);
		ShadowBuild.setBrand("Xiaomi");
		ShadowBuild.setModel("M2003J15SC");
		PhotoExceptionalModels.instance.init(app);
	}

	@After
	public void tearDown() throws Exception {
		server.shutdown();
		System.clearProperty("ru.alleno.remote.settings.url");
	}

	private RecordedRequest check(String body, int code) throws Exception {
		server.enqueue(new MockResponse().setResponseCode(code).setBody(body));
		PhotoExceptionalModels.instance.checkModelsListOnServer();
		RecordedRequest r = server.takeRequest();
		long end = System.currentTimeMillis() + 1500;
		while (System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(20);
		}
		return r;
	}

	@Test
	public void remoteListMarksThisModel() throws Exception {
		assertFalse(PhotoExceptionalModels.instance.isModel());
		RecordedRequest r = check("{\"PhotoExceptionalModels\":[{\"brand\":\"Samsung\",\"models\":[\"A1\"]},"
			+ "{\"brand\":\"xiaomi\",\"models\":[\"m2003j15sc\"]}]}", 200);
		assertEquals("/files/options/mt2/PhotoExceptionalModels.json", r.getPath());
		assertEquals(Signer.sign(app, new byte[0]), r.getHeader("Authorization"));
		assertTrue(PhotoExceptionalModels.instance.isModel());
	}

	@Test
	public void serverErrorAndBadListLeaveTheModelUnmarked() throws Exception {
		check("{\"PhotoExceptionalModels\":[{\"brand\":\"Xiaomi\",\"models\":[\"M2003J15SC\"]}]}", 500);
		assertFalse(PhotoExceptionalModels.instance.isModel());
		check("{\"PhotoExceptionalModels\":{\"brand\":\"Xiaomi\"}}", 200);
		assertFalse(PhotoExceptionalModels.instance.isModel());
	}
}
