package ru.alleno.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.os.ParcelFileDescriptor;
import android.content.Intent;
import android.location.Location;
import android.net.Uri;
import android.os.Looper;

import com.amplitude.api.Amplitude;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import ru.alleno.agentp2.SharedStorage;
import ru.alleno.apgps.database.CoordinatesDatabaseWorker;
import ru.alleno.buisnessLogicMetrics.Metrics;
import ru.alleno.corestub.CoreLog;
import ru.alleno.utils.exchange.FileExchange;

@RunWith(RobolectricTestRunner.class)
public class BridgeBetweenMDMAndAgentpTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();
	private Application app;

	@Before
	public void setUp() {
		CoreLog.clear();
		app = RuntimeEnvironment.getApplication();
		Robolectric.setupContentProvider(TrackProvider.class, "ru.alleno.mdm.tracks");
	}

	/** A track file as the MDM app hands it: a content URI of its provider. */
	private Uri track(String text) throws Exception {
		File f = tmp.newFile();
		Files.write(f.toPath(), text.getBytes(StandardCharsets.UTF_8));
		return Uri.parse("content://ru.alleno.mdm.tracks" + f.getPath());
	}

	public static class TrackProvider extends ContentProvider {
		public boolean onCreate() {
			return true;
		}
		public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
			return ParcelFileDescriptor.open(new File(uri.getPath()), ParcelFileDescriptor.MODE_READ_ONLY);
		}
		public Cursor query(Uri u, String[] p, String s, String[] a, String o) {
			return null;
		}
		public String getType(Uri uri) {
			return null;
		}
		public Uri insert(Uri uri, ContentValues v) {
			return null;
		}
		public int delete(Uri uri, String s, String[] a) {
			return 0;
		}
		public int update(Uri uri, ContentValues v, String s, String[] a) {
			return 0;
		}
	}

	@Test
	public void broadcastsFromMdmAreHandled() throws Exception {
		MdmReceivers.deliver(new Intent("ru.alleno.action.DEVICEINFO").putExtra("DeviceInfo", "{\"model\":\"X\"}"));
		assertEquals("{\"model\":\"X\"}", SharedStorage.getString(app, "device_info_config", ""));

		Location fix = new Location("gps");
		fix.setLatitude(55.75);
		fix.setLongitude(37.62);
		fix.setTime(1700000000000L);
		MdmReceivers.deliver(new Intent("ru.alleno.action.LASTCOORDINATE").putExtra("last_coordinate", fix));
		Location stored = new CoordinatesDatabaseWorker(app).read();
		assertEquals(55.75, stored.getLatitude(), 1e-9);
		assertEquals(37.62, stored.getLongitude(), 1e-9);

		// the track file goes to the exchange folder when no path is given
		File copied = new File(FileExchange.getExchangeFolder(app), "track.db");
		FileExchange.getExchangeFolder(app).mkdirs();
		MdmReceivers.deliver(new Intent("ru.alleno.action.GPSTRACK", track("track-1")).putExtra("exchange_name", "track.db"));
		assertEquals("track-1", new String(Files.readAllBytes(copied.toPath()), StandardCharsets.UTF_8));

		Metrics.getInstance().initialize(app, app);
		MdmReceivers.deliver(new Intent("ru.alleno.action.MDMCRASHED").putExtra("exception", "NPE in sync"));
		List<String> events = Amplitude.getInstance().getLoggedEvents();
		assertTrue(events.toString(), events.get(events.size() - 1).startsWith("MDM crashed {"));
		assertTrue(events.toString(), events.get(events.size() - 1).contains("NPE in sync"));

		MdmReceivers.install("ru.alleno.action.DOWNLOAD_FILE");
		BridgeBetweenMDMAndAgentp.getInstance().DownloadFile(app, "/sdcard/Download", "price.zip");
		Intent download = MdmReceivers.sent("ru.alleno.action.DOWNLOAD_FILE").get(0);
		assertEquals("/sdcard/Download price.zip", download.getStringExtra("destination") + " " + download.getStringExtra("fileName"));
	}

	@Test
	public void trackFileOutsideTheFolderIsRefused() throws Exception {
		File folder = tmp.newFolder("exchange");
		MdmReceivers.deliver(new Intent("ru.alleno.action.GPSTRACK", track("evil"))
			.putExtra("exchange_path", folder.getPath()).putExtra("exchange_name", "../evil.db"));
		assertFalse(new File(tmp.getRoot(), "evil.db").exists());
	}

	@Test
	public void trackGoesToTheTrackingServerAndItsResultIsBroadcast() throws Exception {
		ExecutorService pool = Executors.newSingleThreadExecutor();
		try (ServerSocket server = new ServerSocket(0, 1, java.net.InetAddress.getByName("127.0.0.1"))) {
			Future<String> received = pool.submit(() -> {
				try (Socket s = server.accept(); InputStream in = s.getInputStream()) {
					ByteArrayOutputStream out = new ByteArrayOutputStream();
					in.transferTo(out);
					return out.toString("UTF-8");
				}
			});
			MdmReceivers.deliver(new Intent("ru.alleno.action.GPSTRACKSOD", track("points"))
				.putExtra("exchange_name", "sod.db").putExtra("server_address", "127.0.0.1")
				.putExtra("port", server.getLocalPort()).putExtra("ppc_guid", "guid-1"));
			assertEquals("points", received.get(10, TimeUnit.SECONDS));
		} finally {
			pool.shutdown();
		}
		long end = System.currentTimeMillis() + 10000;
		List<Intent> results;
		do {
			shadowOf(Looper.getMainLooper()).idle();
			results = new java.util.ArrayList<Intent>();
			for (Intent i : shadowOf(app).getBroadcastIntents())
				if ("ru.alleno.action.GPSTRACKSODRESULT".equals(i.getAction()))
					results.add(i);
			Thread.sleep(20);
		} while (results.isEmpty() && System.currentTimeMillis() < end);
		assertEquals(0, results.get(0).getIntExtra("result", -1));
		assertEquals("BridgeBetweenMDMAndAgentp.Send[127.0.0.1, " + CoreLog.find("BridgeBetweenMDMAndAgentp.Send").get(0).split(", ")[1]
			+ ", sod.db, guid-1, 0]", CoreLog.find("BridgeBetweenMDMAndAgentp.Send").get(0));
		assertFalse(new File(app.getCacheDir(), "sod.db").exists());
	}
}
