package ru.alleno.utils.Logging;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.os.BatteryManager;
import android.os.SystemClock;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import ru.alleno.agentp2.AgentP2;
import ru.alleno.agentp2.StartState;
import ru.alleno.utils.AsyncCall;

@RunWith(RobolectricTestRunner.class)
public class FLogTest {
	private File logs;
	private AgentP2 agent;

	@Before
	public void setUp() throws Exception {
		FLogState.reset();
		StartState.reset();
		SystemClock.setCurrentTimeMillis(new Date().getTime());   // the app's clock starts in 1970; log names carry the year
		logs = new File(RuntimeEnvironment.getApplication().getExternalFilesDir(null), "Logs");
		logs.mkdirs();
		for (int day = 1; day <= 6; day++)
			new File(logs, "log_20010" + day + ".txt").createNewFile();
		agent = StartState.startInOrder().get();   // AgentP2.onCreate inits FLog with itself
	}

	private String today() throws Exception {
		File f = new File(FLog.INSTANCE.getCurrentFileFullPath());
		return f.exists() ? new String(Files.readAllBytes(f.toPath()), "UTF-8") : "";
	}

	/** A plain AsyncTask queued behind FLog's drain task has run. */
	private static boolean anotherTaskRuns() throws Exception {
		AtomicBoolean ran = new AtomicBoolean();
		new AsyncCall(p -> "", r -> ran.set(true)).execute();
		return StartState.waitFor(ran::get);
	}

	@Test
	public void linesGoToTheDayFileOldDaysAreDroppedAndTheLogcatDumpHasDeviceAndLog() throws Exception {
		FLog.INSTANCE.i("FLogTest", "hello");
		assertTrue(StartState.waitFor(() -> {
			try {
				return today().matches("(?s).*\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d\\.\\d{3}\tI\t\\[FLogTest\\]\thello\r?\n.*");
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
		}));
		String current = new File(FLog.INSTANCE.getCurrentFileFullPath()).getName();
		List<String> all = new ArrayList<>(Arrays.asList(logs.list((d, n) -> n.startsWith("log_"))));
		Collections.sort(all);
		assertEquals(Arrays.asList("log_200103.txt", "log_200104.txt", "log_200105.txt", "log_200106.txt", current), all);

		// The device's sticky battery state, which the device info reads.
		agent.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra(BatteryManager.EXTRA_LEVEL, 50)
				.putExtra(BatteryManager.EXTRA_SCALE, 100));
		FLog.INSTANCE.createLogcatFile();
		List<String> dump = Files.readAllLines(new File(logs, "logcat.txt").toPath());
		assertTrue(dump.get(0), dump.get(0).startsWith("Version"));
		assertEquals("Full device info:", dump.get(1));
		assertTrue(dump.contains("Device extra info is unknown"));
		assertTrue(dump.contains("I/FLogTest: hello"));
	}

	@Test
	public void aFailedWriteStopsTheDrainSoOtherTasksRunAndTheLineIsWrittenLater() throws Exception {
		assertTrue(anotherTaskRuns());
		for (File f : logs.listFiles())
			f.delete();
		logs.delete();   // the day file can't be written now

		FLog.INSTANCE.e("FLogTest", "first");
		assertTrue(anotherTaskRuns());

		logs.mkdirs();
		FLog.INSTANCE.w("FLogTest", "second");
		assertTrue(StartState.waitFor(() -> {
			try {
				return today().matches("(?s).*\tE!\t\\[FLogTest\\]\tfirst\r?\n.*\tW!\t\\[FLogTest\\]\tsecond\r?\n");
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
		}));
	}
}
