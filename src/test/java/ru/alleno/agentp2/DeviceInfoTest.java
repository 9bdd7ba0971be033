package ru.alleno.agentp2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.BatteryManager;
import android.telephony.TelephonyManager;

import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

import org.json.JSONArray;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowStatFs;

import ru.alleno.utils.DevInfo;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class DeviceInfoTest {
    private static final String IMEI = "490154203237518";
    private Application app;
    private TelephonyManager tm;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        tm = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        ShadowBuild.setModel("T-100");
        ShadowBuild.setManufacturer("Maker");
        app.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra(BatteryManager.EXTRA_LEVEL, 150)
                .putExtra(BatteryManager.EXTRA_SCALE, 200).putExtra(BatteryManager.EXTRA_STATUS, BatteryManager.BATTERY_STATUS_CHARGING));
    }

    @Test
    public void theCoreGetsTheDeviceFacts() throws Exception {
        shadowOf(tm).setDeviceId(IMEI);
        shadowOf(tm).setSimSerialNumber("8970101");
        shadowOf(tm).setLine1Number("+79001234567");
        shadowOf(tm).setNetworkOperatorName("Оператор");

        assertEquals("T-100", DeviceInfo.GetModel());
        assertTrue(DeviceInfo.GetDeviceInfo(app), DeviceInfo.GetDeviceInfo(app).contains("\r\nMODEL:T-100\r\nPRODUCT:"));
        assertEquals(IMEI, DeviceInfo.GetIMEI(app));
        assertEquals(IMEI, DeviceInfo.GetDeviceID(app));
        JSONArray sims = DeviceInfo.simcardsInfo(app);
        assertEquals(1, sims.length());
        assertEquals("8970101", sims.getJSONObject(0).getString("Number"));
        assertEquals("+79001234567", sims.getJSONObject(0).getString("PhoneNumber"));
        assertEquals("Оператор", sims.getJSONObject(0).getString("Operator"));
        assertEquals(75, DeviceInfo.getBatteryLevel(app));
        assertTrue(DeviceInfo.isCharging(app));
        assertEquals(720, DeviceInfo.getDisplayWidth(app));
        assertEquals(320, DeviceInfo.getDisplayDensity(app));
        ShadowStatFs.registerStats(app.getApplicationInfo().dataDir, 1000, 10, 10);
        assertEquals(1000L * 4096, DeviceInfo.getCarrierCapacity(app));
        assertEquals(DevInfo.getInstance().getUUIDDeviceID(app), DeviceInfo.GetUUIDDeviceID());
    }

    @Test
    public void aDeviceIdThatIsNoImeiIsNotReportedAsOne() {
        shadowOf(tm).setDeviceId("490154203237519");
        assertNull(DeviceInfo.GetIMEI(app));
        assertEquals("", DevInfo.getInstance().getIMEI(app));
        shadowOf(tm).setDeviceId(IMEI);
        ShadowBuild.setModel("TEXET");
        ShadowBuild.setManufacturer("TEXET");
        assertNull(DeviceInfo.GetIMEI(app));
        assertEquals(0, DeviceInfo.simcardsInfo(app).length());
    }

    @Test
    public void aHexMeidIsNoImei() {
        shadowOf(tm).setDeviceId("A100003F12A3B4");
        assertNull(DeviceInfo.GetIMEI(app));
    }

    @Test
    public void supportGetsTheFullDeviceInfo() {
        shadowOf(tm).setDeviceId(IMEI);
        String full = DevInfo.getInstance().getFullDeviceInfo(app);
        assertTrue(full, full.contains("MODEL: T-100\r\n"));
        assertTrue(full, full.contains("CHARGING: true\r\n"));
        assertTrue(full, full.contains("UUID: " + DeviceInfo.GetUUIDDeviceID() + "\r\n"));
        assertTrue(full, full.contains("CPU_BIT_MODE: "));
        assertTrue(full, full.matches("(?s).*\r\nSD_CAPACITY: \\d+\r\n"));
        String user = DevInfo.getInstance().getUserDeviceInfo(app);
        assertTrue(user, user.startsWith("Модель: T-100\r\nПроизводитель: Maker\r\n"));
    }

    @Test
    public void theUserCountryComesFromTheGeocodingService() throws Exception {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", ex -> {
            byte[] body = "{\"country\":{\"name_en\":\"Russia\"}}".getBytes(StandardCharsets.UTF_8);
            ex.sendResponseHeaders(200, body.length);
            ex.getResponseBody().write(body);
            ex.close();
        });
        server.start();
        String saved = System.getProperty("ru.alleno.geocoding.url");
        try {
            System.setProperty("ru.alleno.geocoding.url", "http://127.0.0.1:" + server.getAddress().getPort() + "/");
            assertEquals("Russia", DevInfo.getInstance().getUserCountry(app));
        } finally {
            if (saved == null)
                System.clearProperty("ru.alleno.geocoding.url");
            else
                System.setProperty("ru.alleno.geocoding.url", saved);
            server.stop(0);
        }
    }
}
