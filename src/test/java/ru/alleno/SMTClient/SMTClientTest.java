package ru.alleno.SMTClient;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Looper;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import ru.alleno.corestub.CoreLog;

@RunWith(RobolectricTestRunner.class)
public class SMTClientTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();
	private final MockWebServer server = new MockWebServer();
	private Context context;

	@Before
	public void setUp() throws Exception {
		CoreLog.clear();
		context = RuntimeEnvironment.getApplication();
		server.start(java.net.InetAddress.getByName("127.0.0.1"), 0);
	}

	@After
	public void tearDown() throws Exception {
		server.shutdown();
	}

	/** Runs the main looper until the core has got n finishes (or 10 s pass); all SMT entries. */
	private static List<String> events(int finishes) throws InterruptedException {
		long end = System.currentTimeMillis() + 10000;
		while (CoreLog.find("SMTClient.NativeOnFinish").size() < finishes && System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(10);
		}
		return CoreLog.find("SMTClient.");
	}

	@Test
	public void downloadReportsProgressAndWritesTheFile() throws Exception {
		server.enqueue(new MockResponse().setBody("0123456789"));
		File target = new File(tmp.getRoot(), "From1C.zip");
		assertTrue(new SMTClient(context).Download(server.url("/smt").toString(), target.getPath()));

		assertEquals("[SMTClient.NativeOnStatus[1, 0, []], SMTClient.NativeOnStatus[1, 1, [10]], "
			+ "SMTClient.NativeOnStatus[1, 2, [1, 10, 10]], SMTClient.NativeOnFinish[1, 0]]", events(1).toString());
		assertEquals("0123456789", new String(Files.readAllBytes(target.toPath()), StandardCharsets.UTF_8));
		// no licence here, so the exchange id is empty
		assertEquals("/smt/", server.takeRequest().getPath());
	}

	@Test
	public void downloadOverALongerFileLeavesOnlyTheNewContent() throws Exception {
		server.enqueue(new MockResponse().setBody("new"));
		File target = tmp.newFile("From1C.zip");
		Files.write(target.toPath(), "older and longer".getBytes(StandardCharsets.UTF_8));
		assertTrue(new SMTClient(context).Download(server.url("/smt").toString(), target.getPath()));
		events(1);
		assertEquals("new", new String(Files.readAllBytes(target.toPath()), StandardCharsets.UTF_8));
	}

	@Test
	public void uploadSendsMultipartAndStoresTheAnswer() throws Exception {
		server.enqueue(new MockResponse().setBody("answer"));
		File from = tmp.newFile("To1C.zip");
		Files.write(from.toPath(), "zipbytes".getBytes(StandardCharsets.UTF_8));
		File to = new File(tmp.getRoot(), "answer.zip");
		assertTrue(new SMTClient(context).Upload(server.url("/smt").toString(), from.getPath(), to.getPath()));

		List<String> got = events(1);
		RecordedRequest r = server.takeRequest();
		String body = r.getBody().readUtf8();
		String boundary = r.getHeader("Content-Type").replace("multipart/form-data; boundary=", "");
		assertTrue(body, body.startsWith("--" + boundary + "\r\nContent-Disposition: form-data; name=\"file\"; filename=\"To1C.zip\"\r\n"));
		assertTrue(body, body.endsWith("\r\n\r\nzipbytes\r\n--" + boundary + "--\r\n"));
		assertEquals(String.valueOf(r.getBodySize()), r.getHeader("Content-Length"));
		assertEquals("SMTClient.NativeOnStatus[2, 1, [" + r.getBodySize() + "]]", got.get(1));
		assertEquals("SMTClient.NativeOnFinish[2, 0]", got.get(got.size() - 1));
		assertTrue(got.toString(), got.contains("SMTClient.NativeOnStatus[1, 2, [1, 6, 6]]"));
		assertEquals("answer", new String(Files.readAllBytes(to.toPath()), StandardCharsets.UTF_8));
	}

	@Test
	public void serverAndNetworkErrorsGiveTheirCodes() throws Exception {
		File target = new File(tmp.getRoot(), "x.zip");
		SMTClient client = new SMTClient(context);
		server.enqueue(new MockResponse().setResponseCode(500).setBody("\"BadZipArchive\"\r\n"));
		client.Download(server.url("/smt").toString(), target.getPath());
		assertEquals("[SMTClient.NativeOnStatus[1, 0, []], SMTClient.NativeOnStatus[1, 3, [10]], SMTClient.NativeOnFinish[1, 10]]",
			events(1).toString());

		server.enqueue(new MockResponse().setResponseCode(404));
		client.Download(server.url("/smt").toString(), target.getPath());
		assertEquals("SMTClient.NativeOnFinish[1, 1]", events(2).get(5));

		server.enqueue(new MockResponse().setResponseCode(403));
		client.Download(server.url("/smt").toString(), target.getPath());
		assertEquals("SMTClient.NativeOnFinish[1, 6]", events(3).get(8));

		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(cm).setActiveNetworkInfo(null);
		client.Download(server.url("/smt").toString(), target.getPath());
		assertEquals("SMTClient.NativeOnFinish[1, 2]", events(4).get(11));
	}
}
