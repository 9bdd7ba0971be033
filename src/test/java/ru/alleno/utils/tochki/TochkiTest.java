package ru.alleno.utils.tochki;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.os.Looper;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import ru.alleno.corestub.CoreLog;
import ru.alleno.licensing.data.Models.ConfigurationInfo;
import ru.alleno.utils.Logging.FLog;
import ru.alleno.utils.MdmReceivers;
import ru.alleno.utils.tochki.events.CheckStateTochkiEvent;

@RunWith(RobolectricTestRunner.class)
public class TochkiTest {
	private static final String TOCHKI = "com.takwot.tochki";
	private Application app;

	@Before
	public void setUp() {
		CoreLog.clear();
		app = RuntimeEnvironment.getApplication();
		FLog.INSTANCE.init(app);
		ConfigurationInfo.instance.init("cfg", "3.1", "", "", "", "2.0.5", "");
	}

	/** The Tochki app as the package manager sees it: a launcher activity. */
	private void installTochki() {
		ComponentName main = new ComponentName(TOCHKI, TOCHKI + ".MainActivity");
		shadowOf(app.getPackageManager()).addActivityIfNotPresent(main);
		IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
		launcher.addCategory(Intent.CATEGORY_LAUNCHER);
		shadowOf(app.getPackageManager()).addIntentFilterForActivity(main, launcher);
	}

	private List<Intent> sentToTochki() {
		List<Intent> found = new ArrayList<Intent>();
		for (Intent i : shadowOf(app).getBroadcastIntents())
			if (i.getComponent() != null && TOCHKI.equals(i.getComponent().getPackageName()))
				found.add(i);
		return found;
	}

	private List<String> storedEvents() {
		List<String> events = new ArrayList<String>();
		try (Cursor c = app.getContentResolver().query(TochkiDatabaseContract.dbEntry.CONTENT_URI, null, null, null, null)) {
			while (c.moveToNext())
				events.add(c.getString(c.getColumnIndexOrThrow(TochkiDatabaseContract.dbEntry.COLUMN_EVENT)));
		}
		return events;
	}

	@Test
	public void stateRequestGoesToTochkiAndItsReplyReachesTheCore() throws Exception {
		installTochki();
		Tochki.getInstance().requestTochkiState(app, 5000);

		Intent request = sentToTochki().get(0);
		assertEquals(TOCHKI + ".broadcastReceivers.OnEventFiredReceiver", request.getComponent().getClassName());
		assertEquals("{\"config\":\"3.1\",\"platform\":\"2.0.5\"}", request.getStringExtra("version"));
		assertEquals(request.getStringExtra("event"), storedEvents().get(0));

		MdmReceivers.deliver(new Intent("ru.alleno.action.TochkiCheck").putExtra("packageName", TOCHKI).putExtra("appState", "OK"));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
		assertEquals("[Tochki.OnAppStateReceived[OK]]", CoreLog.entries().toString());

		Tochki.getInstance().startTochki(app);
		Intent started = shadowOf(app).getNextStartedActivity();
		assertEquals(TOCHKI, started.getComponent().getPackageName());
		assertEquals("ru.alleno.agentp2", started.getStringExtra("package"));
	}

	@Test
	public void silenceMissingAppAndBadReplyGiveTheirStates() throws Exception {
		Tochki.getInstance().requestTochkiState(app, 5000);
		assertEquals("[Tochki.OnAppStateReceived[NOT_INSTALL]]", CoreLog.entries().toString());
		assertTrue(sentToTochki().isEmpty());

		installTochki();
		CoreLog.clear();
		Tochki.getInstance().requestTochkiState(app, 5000);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
		assertEquals("[Tochki.OnAppStateReceived[ERROR]]", CoreLog.entries().toString());

		// a reply without its extras is an error, not a crash
		CoreLog.clear();
		Tochki.getInstance().requestTochkiState(app, 5000);
		MdmReceivers.deliver(new Intent("ru.alleno.action.TochkiCheck"));
		assertEquals("[Tochki.OnAppStateReceived[ERROR]]", CoreLog.entries().toString());
	}

	@Test
	public void aSecondRequestGetsItsOwnAnswerNotTheFirstRequestsTimeout() throws Exception {
		installTochki();
		Tochki.getInstance().requestTochkiState(app, 5000);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		Tochki.getInstance().requestTochkiState(app, 5000);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		MdmReceivers.deliver(new Intent("ru.alleno.action.TochkiCheck").putExtra("packageName", TOCHKI).putExtra("appState", "OK"));
		assertEquals("[Tochki.OnAppStateReceived[OK]]", CoreLog.entries().toString());
	}

	@Test
	public void eventsProviderAnswersTheTochkiApp() {
		Tochki.getInstance().sendEvent(app, new CheckStateTochkiEvent());
		Tochki.getInstance().sendEvent(app, new CheckStateTochkiEvent());
		assertEquals(2, storedEvents().size());
		assertEquals(2, app.getContentResolver().delete(TochkiDatabaseContract.dbEntry.CONTENT_URI, null, null));
		assertEquals(0, storedEvents().size());
	}
}
