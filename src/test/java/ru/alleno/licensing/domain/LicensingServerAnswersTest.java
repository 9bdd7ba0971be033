package ru.alleno.licensing.domain;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.google.gson.JsonObject;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import ru.alleno.agentp2.AgentP2;
import ru.alleno.agentp2.DeviceSetup;
import ru.alleno.agentp2.R;
import ru.alleno.agentp2.StartState;
import ru.alleno.licensing.data.Models.ActivationResult;

/** What the client makes of the licence server's answers: only a signed answer would count. */
@RunWith(RobolectricTestRunner.class)
public class LicensingServerAnswersTest {
	private MockWebServer server;

	@Before
	public void setUp() throws Exception {
		StartState.reset();
		StartState.startInOrder();
		StartState.waitFor(() -> StartState.showing(R.id.new_auth_button_enter) != null);
		server = new MockWebServer();
		server.start();
		System.setProperty("ru.alleno.licensing.url", server.url("/").toString());
		Licensing.instance._client = null;
	}

	@After
	public void tearDown() throws Exception {
		server.shutdown();
		DeviceSetup.startLicenseServer();
	}

	@Test
	public void verifyNeedsTheServersSignature() throws Exception {
		String body = "{\"ExpiryWithoutCheck\":86400000,\"AutoValidationPeriod\":3600000,\"NotificationExpiryWithoutCheck\":60}";
		server.enqueue(new MockResponse().setBody(body));                                  // no SessionToken
		server.enqueue(new MockResponse().setBody(body).addHeader("SessionToken", "AAAA")); // not the server's key
		server.enqueue(new MockResponse().setResponseCode(401));

		assertEquals(ActivationResult.INTERNAL_ERROR.toString(), Licensing.instance.verify());
		assertEquals(ActivationResult.INTERNAL_ERROR.toString(), Licensing.instance.verify());
		assertEquals(ActivationResult.UNREGISTERED_DEVICE.toString(), Licensing.instance.verify());
		assertFalse(AgentP2.isMTStarted());
	}

	@Test
	public void activationRequestGoesOutAsJson() throws Exception {
		server.enqueue(new MockResponse().setResponseCode(401));
		JsonObject body = new JsonObject();
		body.addProperty("LicenseActivationCode", "1144024264628897");

		Licensing.instance.getLicensingClient().activate("application/json; charset=utf-8", body).execute();

		RecordedRequest request = server.takeRequest();
		assertEquals("POST", request.getMethod());
		assertEquals("application/json; charset=utf-8", request.getHeader("Content-Type"));
		assertEquals(body.toString(), request.getBody().readUtf8());
	}
}
