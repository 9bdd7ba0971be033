package ru.alleno.agentp2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.io.File;
import java.io.IOException;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;

import org.apache.ftpserver.ftplet.DefaultFtplet;
import org.apache.ftpserver.ftplet.FtpRequest;
import org.apache.ftpserver.ftplet.FtpSession;
import org.apache.ftpserver.ftplet.FtpletResult;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import ru.alleno.corestub.CoreLog;

@RunWith(RobolectricTestRunner.class)
public class FTPClientTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private LocalFtpServer server;
	private File home;
	private File device;

	@Before
	public void setUp() throws Exception {
		CoreLog.clear();
		home = tmp.newFolder("ftp");
		device = tmp.newFolder("device");
	}

	@After
	public void tearDown() {
		if (server != null)
			server.stop();
	}

	private FTPClient client(String password) {
		return new FTPClient("127.0.0.1", server.port(), LocalFtpServer.USER, password, true, 5000);
	}

	/** Runs the main looper until the core has got n finishes (or 10 s pass). */
	static List<String> finishes(String prefix, int n) throws InterruptedException {
		long end = System.currentTimeMillis() + 10000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			List<String> f = CoreLog.find(prefix);
			if (f.size() >= n || System.currentTimeMillis() > end)
				return f;
			Thread.sleep(20);
		}
	}

	/** What the core has got once the worker threads have had 300 ms more. */
	static List<String> settled(String prefix) throws InterruptedException {
		Thread.sleep(300);
		shadowOf(Looper.getMainLooper()).idle();
		return CoreLog.find(prefix);
	}

	@Test
	public void sendReceiveFindDeleteReachTheCore() throws Exception {
		server = new LocalFtpServer(home, null);
		Files.write(new File(device, "a.txt").toPath(), "hello ftp".getBytes(StandardCharsets.UTF_8));
		FTPClient ftp = client(LocalFtpServer.PASSWORD);
		ftp.ChangeWorkingDirectory("out/");

		assertTrue(ftp.Send(device.getPath() + "/", "a.txt"));
		assertEquals("[FTPClient.OnFinish[0, 226]]", finishes("FTPClient.OnFinish", 1).toString());
		assertEquals("hello ftp", new String(Files.readAllBytes(new File(home, "out/a.txt").toPath()), StandardCharsets.UTF_8));
		List<String> statuses = CoreLog.find("FTPClient.OnStatus");
		assertEquals("FTPClient.OnStatus[0, 1, -1, -1]", statuses.get(0));
		assertTrue(statuses.contains("FTPClient.OnStatus[6, 9, 9, 9]"));
		assertTrue(statuses.contains("FTPClient.OnStatus[4, 1, -1, -1]"));

		File back = tmp.newFolder("back");
		assertTrue(ftp.Receive(back.getPath(), "a.txt", false));
		assertEquals("FTPClient.OnFinish[100, 226]", finishes("FTPClient.OnFinish", 2).get(1));
		assertEquals("hello ftp", new String(Files.readAllBytes(new File(back, "a.txt").toPath()), StandardCharsets.UTF_8));

		// a recursive find gives each file's path on the server
		assertTrue(new File(home, "out/in").mkdir());
		Files.write(new File(home, "out/in/b.txt").toPath(), "nested".getBytes(StandardCharsets.UTF_8));
		FTPClient finder = client(LocalFtpServer.PASSWORD);
		finder.Find("out", "/*.txt", true);
		String found = finishes("FTPClient.OnFinish", 3).get(2);
		assertTrue(found, found.startsWith("FTPClient.OnFinish[300, ") && found.endsWith(", [/out/in/b.txt:6, /out/a.txt:9]]"));

		assertTrue(ftp.Delete("a.txt", "/"));
		assertEquals("FTPClient.OnFinish[200, 250]", finishes("FTPClient.OnFinish", 4).get(3));
		assertTrue(!new File(home, "out/a.txt").exists());
	}

	@Test
	public void failuresGiveTheirFinishCodes() throws Exception {
		server = new LocalFtpServer(home, null);
		Files.write(new File(device, "a.txt").toPath(), new byte[] {1, 2, 3});

		// wrong password: authorization error on a send
		client("wrong").Send(device.getPath() + "/", "a.txt");
		assertEquals("[FTPClient.OnFinish[7, 0]]", finishes("FTPClient.OnFinish", 1).toString());

		// a remote file that is not there: receive 100 + 8
		client(LocalFtpServer.PASSWORD).Receive(device.getPath(), "missing.txt", false);
		assertEquals("FTPClient.OnFinish[108, 0]", finishes("FTPClient.OnFinish", 2).get(1));

		// a failed delete is reported once, as completed-false and 200 + 4
		CoreLog.clear();
		client(LocalFtpServer.PASSWORD).Delete("missing.txt", "");
		finishes("FTPClient.OnFinish", 1);
		assertEquals("[FTPClient.OnFinish[204, 450]]", settled("FTPClient.OnFinish").toString());
		assertTrue(CoreLog.find("FTPClient.OnStatus").contains("FTPClient.OnStatus[4, 0, -1, -1]"));
	}

	@Test
	public void aRefusedDeleteLeavesTheClientFreeForTheNextRequest() throws Exception {
		server = new LocalFtpServer(home, null);
		FTPClient ftp = client(LocalFtpServer.PASSWORD);
		assertTrue(ftp.Delete("missing.txt", ""));
		finishes("FTPClient.OnFinish", 1);
		settled("FTPClient.OnFinish");
		assertTrue(ftp.Delete("missing.txt", ""));
		assertEquals(2, finishes("FTPClient.OnFinish", 2).size());
	}

	@Test
	public void findThatFailsReportsOneFinish() throws Exception {
		server = new LocalFtpServer(home, new DefaultFtplet() {
			@Override
			public FtpletResult beforeCommand(FtpSession session, FtpRequest request) {
				return "LIST".equals(request.getCommand()) ? FtpletResult.DISCONNECT : FtpletResult.DEFAULT;
			}
		});
		client(LocalFtpServer.PASSWORD).Find("out", "/*.txt", false);
		finishes("FTPClient.OnFinish", 1);
		assertEquals("[FTPClient.OnFinish[304, 0]]", settled("FTPClient.OnFinish").toString());
	}

	@Test
	public void checkAvailableTellsAnOpenServerFromAClosedPort() throws Exception {
		server = new LocalFtpServer(home, null);
		client(LocalFtpServer.PASSWORD).CheckAvailable();
		assertEquals("[FTPClient.OnFinish[400, 0]]", finishes("FTPClient.OnFinish", 1).toString());

		int closed;
		try (ServerSocket s = new ServerSocket(0)) {
			closed = s.getLocalPort();
		}
		new FTPClient("127.0.0.1", closed, "u", "p", true, 2000).CheckAvailable();
		assertEquals("FTPClient.OnFinish[403, 0]", finishes("FTPClient.OnFinish", 2).get(1));
	}
}
