package ru.alleno.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.os.SystemClock;
import android.widget.EditText;

import java.io.File;
import java.io.FileInputStream;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import ru.alleno.agentp2.AgentP2;
import ru.alleno.agentp2.LocalFtpServer;
import ru.alleno.agentp2.R;

@RunWith(RobolectricTestRunner.class)
public class ConfigurationUtilsTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();
	private LocalFtpServer server;
	private File home;
	private AgentP2 agent;

	@Before
	public void setUp() throws Exception {
		for (String name : new String[] {"lastDatabaseSendingTime", "lastInfoSendingTime", "lastLogSendingTime"}) {
			Field f = ConfigurationUtils.class.getDeclaredField(name);
			f.setAccessible(true);
			f.setLong(null, 0);
		}
		home = tmp.newFolder("ftp");
		server = new LocalFtpServer(home, null);
		System.setProperty("ru.alleno.support.ftp.host", "127.0.0.1");
		System.setProperty("ru.alleno.support.ftp.port", String.valueOf(server.port()));
		System.setProperty("ru.alleno.support.ftp.user", LocalFtpServer.USER);
		System.setProperty("ru.alleno.support.ftp.password", LocalFtpServer.PASSWORD);
		agent = Robolectric.buildActivity(AgentP2.class).setup().get();
		// the device has been up for more than the 15 s throttle
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(15));
	}

	@After
	public void tearDown() {
		server.stop();
		System.clearProperty("ru.alleno.support.ftp.user");
		System.clearProperty("ru.alleno.support.ftp.password");
	}

	/** The files uploaded under /support/sub, waiting for the upload thread (up to 10 s). */
	private List<File> uploaded(String sub, String toast) throws InterruptedException {
		File dir = new File(home, "support/" + sub);
		long end = System.currentTimeMillis() + 10000;
		while (System.currentTimeMillis() < end && !agent.getString(toastId(toast)).equals(ShadowToast.getTextOfLatestToast())) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(20);
		}
		List<File> files = new ArrayList<File>();
		File[] listed = dir.listFiles();
		if (listed != null)
			for (File f : listed)
				files.add(f);
		return files;
	}

	private static int toastId(String name) {
		try {
			return R.string.class.getField(name).getInt(null);
		} catch (ReflectiveOperationException e) {
			throw new IllegalArgumentException(name);
		}
	}

	private static List<String> entries(File zip) throws Exception {
		List<String> names = new ArrayList<String>();
		try (ZipInputStream in = new ZipInputStream(new FileInputStream(zip))) {
			for (ZipEntry e; (e = in.getNextEntry()) != null; )
				names.add(e.getName());
		}
		return names;
	}

	private AlertDialog fillAndSend(String comment) {
		shadowOf(Looper.getMainLooper()).idle();
		AlertDialog d = (AlertDialog) ShadowDialog.getLatestDialog();
		((EditText) d.findViewById(R.id.et_comment)).setText(comment);
		((EditText) d.findViewById(R.id.et_user_name)).setText("Иван");
		d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		return d;
	}

	@Test
	public void logAndDatabaseGoToTheSupportFtp() throws Exception {
		File exchange = tmp.newFile("exchange.xml");
		Files.write(exchange.toPath(), "<x/>".getBytes(StandardCharsets.UTF_8));
		ConfigurationUtils.sendLogToFTP(agent, exchange.getPath());
		fillAndSend("no exchange since morning");
		List<File> logs = uploaded("log", "log_sent");
		assertEquals(1, logs.size());
		// company and user come from the MDM app, which is not installed here
		assertTrue(logs.get(0).getName(), logs.get(0).getName().matches("log_null_null_\\d{6}_\\d{6}\\.zip"));
		List<String> inLog = entries(logs.get(0));
		assertTrue(inLog.toString(), inLog.contains("comment.txt"));
		assertTrue(inLog.toString(), inLog.stream().anyMatch(n -> n.startsWith("exchange_") && n.endsWith("_exchange.xml")));
		assertFalse(exchange.exists());

		SQLiteHelperDb.create(agent, "agent.db");
		ConfigurationUtils.sendDBToFTP(agent, "agent.db");
		fillAndSend("database check");
		List<File> dbs = uploaded("db", "database_sent");
		assertEquals(1, dbs.size());
		assertTrue(entries(dbs.get(0)).contains("agent.db"));
	}

	@Test
	public void throttleEmptyCommentAndErrorsAreReported() throws Exception {
		ConfigurationUtils.sendLogToFTP(agent, "");
		AlertDialog d = fillAndSend("");
		assertEquals(agent.getString(R.string.send_log_msg_fill_comment), ShadowToast.getTextOfLatestToast());
		assertTrue(d.isShowing());
		d.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();

		ConfigurationUtils.DescriptionForSend dscr = new ConfigurationUtils.DescriptionForSend();
		ConfigurationUtils.sendLogToFTPAfterDialog(agent, "", dscr);
		assertEquals(1, uploaded("log", "log_sent").size());
		// within 15 s of a sent log the next one is refused
		ConfigurationUtils.sendLogToFTPAfterDialog(agent, "", dscr);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(agent.getString(R.string.log_sending_too_frequently), ShadowToast.getTextOfLatestToast());

		// no device info file
		ConfigurationUtils.sendInfoToFTP(agent);
		assertTrue(uploaded("info", "info_not_sent").isEmpty());

		// the server is gone: the database is not sent, and a retry is not throttled
		server.stop();
		SQLiteHelperDb.create(agent, "agent.db");
		ConfigurationUtils.sendDBToFTPAfterDialog(agent, "agent.db", dscr);
		assertTrue(uploaded("db", "database_not_sent").isEmpty());
		ConfigurationUtils.sendDBToFTPAfterDialog(agent, "agent.db", dscr);
		uploaded("db", "database_not_sent");
		assertFalse(ShadowToast.showedToast(agent.getString(R.string.database_sending_too_frequently)));
	}

	/** A database file of the app, as the core makes it. */
	static class SQLiteHelperDb {
		static void create(AgentP2 agent, String name) {
			agent.openOrCreateDatabase(name, 0, null).close();
		}
	}
}
