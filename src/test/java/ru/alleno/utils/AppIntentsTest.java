package ru.alleno.utils;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import ru.alleno.agentp2.AgentP2;
import ru.alleno.agentp2.R;
import ru.alleno.utils.Logging.FLog;

/** Broadcasts to APDisk and the updater, the map and barcode-encode intents, the MDM install. */
@RunWith(RobolectricTestRunner.class)
public class AppIntentsTest {

	@Test
	public void broadcastsAndIntentsToOtherApps() {
		Application app = RuntimeEnvironment.getApplication();
		FLog.INSTANCE.init(app);
		ExchangeTimeAPDisk.initSendingExchangeTimeToLK(app);
		ConfigurationUtils.checkUpdates(app);
		List<Intent> sent = shadowOf(app).getBroadcastIntents();
		assertEquals("ru.alleno.action.APDISKFILENAME", sent.get(sent.size() - 2).getAction());
		assertEquals("ru.alleno.action.CHECKUPDATES", sent.get(sent.size() - 1).getAction());

		// NMEA ddmm.mmmm to degrees
		ConfigurationUtils.checkCoordinatesOnMap(app, "3737.2", "5545.0");
		Intent map = shadowOf(app).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, map.getAction());
		assertEquals("geo:55.75,37.62", map.getData().toString());

		ConfigurationUtils.checkCoordinatesOnMap(app, "east", "5545.0");
		assertNull(shadowOf(app).getNextStartedActivity());
		assertEquals(app.getString(R.string.bad_coordinates_to_show_on_map, "east", "5545.0"), ShadowToast.getTextOfLatestToast());

		ConfigurationUtils.barcode(app, "QR", "4601234567893");
		Intent encode = shadowOf(app).getNextStartedActivity();
		assertEquals("ru.alleno.apzxing.client.android.ENCODE 4601234567893 TEXT_TYPE",
			encode.getAction() + " " + encode.getStringExtra("ENCODE_DATA") + " " + encode.getStringExtra("ENCODE_TYPE"));
	}

	@Test
	public void mdmApkFromResourcesGoesToTheInstaller() throws Exception {
		AgentP2 agent = Robolectric.buildActivity(AgentP2.class).setup().get();
		ComponentName installer = new ComponentName("com.android.packageinstaller", "com.android.packageinstaller.InstallStart");
		shadowOf(agent.getPackageManager()).addActivityIfNotPresent(installer);
		IntentFilter view = new IntentFilter(Intent.ACTION_VIEW);
		view.addCategory(Intent.CATEGORY_DEFAULT);
		view.addDataType("application/vnd.android.package-archive");
		shadowOf(agent.getPackageManager()).addIntentFilterForActivity(installer, view);

		File apk = new File(agent.getCacheDir(), "apmdm.apk");
		assertTrue(PackageUtils.installPackageFromRes(agent, apk, 31));
		try (InputStream raw = agent.getResources().openRawResource(R.raw.apmdm)) {
			assertArrayEquals(raw.readAllBytes(), Files.readAllBytes(apk.toPath()));
		}
		ShadowActivity.IntentForResult started = shadowOf(agent).getNextStartedActivityForResult();
		assertEquals(31, started.requestCode);
		assertEquals("application/vnd.android.package-archive", started.intent.getType());
		assertEquals("content://ru.alleno.agentp2/cache/apmdm.apk", started.intent.getData().toString());
	}
}
