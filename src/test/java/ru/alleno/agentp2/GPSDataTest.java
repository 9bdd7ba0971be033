package ru.alleno.agentp2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;

import java.time.Duration;
import java.util.Arrays;
import java.util.Collections;
import java.util.TimeZone;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import ru.alleno.apgps.database.CoordinatesDatabaseWorker;
import ru.alleno.apgps.database.TrackingDatabaseContract;
import ru.alleno.corestub.CoreLog;

@RunWith(RobolectricTestRunner.class)
public class GPSDataTest {
    private static final long NOON = 1709629200000L; // 2024-03-05 12:00:00 in Moscow, a whole second
    private TimeZone savedZone;
    private AgentP2 agent;
    private LocationManager lm;

    @Before
    public void setUp() throws Exception {
        savedZone = TimeZone.getDefault();
        TimeZone.setDefault(TimeZone.getTimeZone("Europe/Moscow"));
        agent = DevHost.startAgent();
        lm = (LocationManager) agent.getSystemService(Context.LOCATION_SERVICE);
    }

    @After
    public void tearDown() {
        TimeZone.setDefault(savedZone);
    }

    private Location fix(String provider, long time, float accuracy, long ageMs) {
        return fix(provider, 55.75, time, accuracy, ageMs);
    }

    private Location fix(String provider, double latitude, long time, float accuracy, long ageMs) {
        Location l = new Location(provider);
        l.setLatitude(latitude);
        l.setLongitude(37.62);
        l.setAccuracy(accuracy);
        l.setTime(time);
        l.setElapsedRealtimeNanos((SystemClock.elapsedRealtime() - ageMs) * 1000000L);
        return l;
    }

    private void deliver(Location l) {
        shadowOf(lm).simulateLocation(l);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void gpsTimeGoesToTheCoreOnceAndANetworkFixIsNotGps() {
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        new GPSData(agent).requestGPSTime(5000);
        deliver(fix(LocationManager.GPS_PROVIDER, NOON + 250, 5, 0));
        deliver(fix(LocationManager.GPS_PROVIDER, NOON, 5, 0));
        deliver(fix(LocationManager.GPS_PROVIDER, NOON + 1000, 5, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
        assertEquals(Collections.singletonList("GPSData.OnGPSTimeReceived[2024-03-05T12:00:00]"), CoreLog.entries());
    }

    @Test
    public void withoutGpsTheTimeoutSendsTheSentinel() {
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        new GPSData(agent).requestGPSTime(3000);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2900));
        assertEquals(0, CoreLog.entries().size());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        assertEquals(Collections.singletonList("GPSData.OnGPSTimeReceived[1900-01-01T00:00:00]"), CoreLog.entries());
    }

    @Test
    public void aDocumentGetsAGoodFixWhichIsStoredAndLaterServesAsTheFallback() {
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(lm).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
        new GPSData(agent).requestCoordinateForDocument(10000);
        deliver(fix(LocationManager.GPS_PROVIDER, 55.75, NOON, 80, 0));      // too inaccurate
        deliver(fix(LocationManager.GPS_PROVIDER, 55.76, NOON, 10, 61000));  // too old
        assertEquals(0, CoreLog.entries().size());
        deliver(fix(LocationManager.GPS_PROVIDER, 55.77, NOON + 123, 10, 0));
        String stored = "GPSData.OnCoordinateForDocumentReceived[55.77, 37.62, 10.0, network, " + (NOON + 123) + ", GMT+03:00]";
        assertEquals(Collections.singletonList(stored), CoreLog.entries());
        Location last = new CoordinatesDatabaseWorker(agent).read();
        assertEquals(NOON + 123, last.getTime());
        assertEquals("GMT+03:00", last.getExtras().getString("timezone"));

        // No fix in time: the stored point, its provider again by the whole-second rule.
        CoreLog.clear();
        new GPSData(agent).requestCoordinateForDocument(3000);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        assertEquals(Collections.singletonList(stored), CoreLog.entries());
    }

    /** The tracking app's settings: the time zone set there. */
    public static class TrackingSettings extends ContentProvider {
        static String zone;

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            MatrixCursor c = new MatrixCursor(new String[] {TrackingDatabaseContract.dbEntry.COLUMN_TIME_ZONE});
            c.addRow(new Object[] {zone});
            return c;
        }

        @Override public boolean onCreate() { return true; }
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String s, String[] a) { return 0; }
        @Override public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
    }

    @Test
    public void aPointTakesTheOffsetOfTheConfiguredZoneWithSummerTime() {
        assertEquals("GMT+02:00", timezoneOfAPoint("Europe/Berlin", 1720170000000L)); // 2024-07-05 11:00 in Berlin
    }

    @Test
    public void aZoneLeftUnsetInTheTrackingSettingsGivesTheDevicesOffset() {
        assertEquals("GMT+03:00", timezoneOfAPoint(null, NOON));
    }

    /** The "timezone" extra of the point stored for a document, with the zone set in the tracking app. */
    private String timezoneOfAPoint(String zone, long time) {
        TrackingSettings.zone = zone;
        Robolectric.setupContentProvider(TrackingSettings.class, TrackingDatabaseContract.AUTHORITY);
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        new GPSData(agent).requestCoordinateForDocument(10000);
        deliver(fix(LocationManager.GPS_PROVIDER, time, 10, 0));
        return new CoordinatesDatabaseWorker(agent).read().getExtras().getString("timezone");
    }

    @Test
    public void aDeviceInPlaceGetsTheBetterFixAfterAnInaccurateOne() {
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        new GPSData(agent).requestCoordinateForDocument(10000);
        deliver(fix(LocationManager.GPS_PROVIDER, NOON, 80, 0));
        deliver(fix(LocationManager.GPS_PROVIDER, NOON + 123, 10, 0));
        assertEquals(1, CoreLog.find("GPSData.OnCoordinateForDocumentReceived[55.75,").size());
    }

    @Test
    public void aDocumentWithoutAFixOrAStoredPointGetsNull() {
        assertNull(new CoordinatesDatabaseWorker(agent).read());
        new GPSData(agent).requestCoordinateForDocument(2000);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals(Arrays.asList("GPSData.OnCoordinateForDocumentReceived[null]"), CoreLog.entries());
    }
}
