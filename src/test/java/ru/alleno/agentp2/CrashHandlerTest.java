package ru.alleno.agentp2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Date;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import ru.alleno.utils.Logging.FLogState;

@RunWith(RobolectricTestRunner.class)
public class CrashHandlerTest {
	private static final long DAY = 24 * 3600_000L;
	private final Thread.UncaughtExceptionHandler before = Thread.getDefaultUncaughtExceptionHandler();

	@After
	public void tearDown() {
		Thread.setDefaultUncaughtExceptionHandler(before);
	}

	@Test
	public void anUncaughtExceptionIsWrittenToACrashFileAndHandedOnAndOldCrashFilesAreCleared() throws Exception {
		File crashes = new File(RuntimeEnvironment.getApplication().getExternalFilesDir(null), "Crashes");
		crashes.mkdirs();
		long now = new Date().getTime();
		File old = new File(crashes, "crash_200101_000000.txt");
		File recent = new File(crashes, "crash_200102_000000.txt");
		old.createNewFile();
		recent.createNewFile();
		old.setLastModified(now - 20 * DAY);
		recent.setLastModified(now - DAY);
		Throwable[] handedOn = new Throwable[1];
		Thread.UncaughtExceptionHandler system = (t, e) -> handedOn[0] = e;
		Thread.setDefaultUncaughtExceptionHandler(system);
		FLogState.reset();
		DevHost.startAgent();   // AgentP2.onCreate: FLog.init, ExceptionHandler.setupCrashHandler

		Throwable crash = new IllegalStateException("boom", new IOException("disk"));
		Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), crash);

		assertSame(crash, handedOn[0]);
		assertSame(system, Thread.getDefaultUncaughtExceptionHandler());
		ArrayList<String> listed = new ArrayList<>();
		ExceptionHandler.addFilesToList(listed);   // the files the log upload sends
		File written = null;
		for (String path : listed)
			if (!path.equals(recent.getAbsolutePath()))
				written = new File(path);
		assertEquals(2, listed.size());
		assertTrue(written.getName().matches("crash_\\d{6}_\\d{6}\\.txt"));
		String text = new String(Files.readAllBytes(written.toPath()), "UTF-8");
		assertTrue(text, text.startsWith("Crash time: "));
		assertTrue(text, text.contains("java.lang.IllegalStateException: boom"));
		assertTrue(text, text.contains("\nCaused by: java.io.IOException: disk"));
		assertTrue(StartState.waitFor(() -> !old.exists()));   // FLog clears them when it opens a new day's file
		assertTrue(recent.exists());
	}
}
