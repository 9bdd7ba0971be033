package ru.alleno.agentp2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.os.Looper;

import java.io.OutputStream;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Collections;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBluetoothDevice;

import ru.alleno.corestub.CoreLog;

@RunWith(RobolectricTestRunner.class)
public class BluetoothScannerTest {
    private static final char GS = (char) 29;

    @Before
    public void setUp() {
        CoreLog.clear();
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        shadowOf(adapter).setEnabled(true);
        BluetoothDevice scanner = ShadowBluetoothDevice.newInstance("00:11:22:33:44:55");
        shadowOf(scanner).setName("BarcodeScanner");
        shadowOf(adapter).setBondedDevices(Collections.singleton(scanner));
    }

    private static Object field(Object target, String name) throws Exception {
        Field f = target.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return f.get(target);
    }

    /** The scanner's side of the serial channel: what it writes reaches the app's input. */
    private static OutputStream device(BluetoothScanner s) throws Exception {
        Object connection = field(field(s, "scanerThread"), "btConection");
        BluetoothSocket socket = (BluetoothSocket) field(connection, "socket");
        return shadowOf(socket).getInputStreamFeeder();
    }

    private static void scan(OutputStream device, String code) throws Exception {
        device.write((code + "\r\n").getBytes(StandardCharsets.US_ASCII));
        device.flush();
    }

    private static void waitForCodes(int count) throws InterruptedException {
        for (int i = 0; i < 100 && CoreLog.find("BluetoothScanner.").size() < count; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    @Test
    public void eachCodeReadFromTheScannerReachesTheCore() throws Exception {
        BluetoothScanner s = new BluetoothScanner(RuntimeEnvironment.getApplication(), "BarcodeScanner");
        assertTrue(s.Connect(true));
        assertTrue(s.Connect(true));
        OutputStream device = device(s);
        scan(device, "4607001234567");
        waitForCodes(1);
        scan(device, "01046070012345672" + GS + "21abc");
        waitForCodes(2);
        s.Scan(false);
        scan(device, "0000000000000");
        Thread.sleep(200);
        shadowOf(Looper.getMainLooper()).idle();
        s.Scan(true);
        scan(device, "2000000000015");
        waitForCodes(3);
        assertEquals(Arrays.asList(
                "BluetoothScanner.OnGetBarcode[0, 4607001234567]",
                "BluetoothScanner.OnGetBarcode[0, 01046070012345672 21abc 0104607001234567221abc 01046070012345672" + GS + "21abc]",
                "BluetoothScanner.OnGetBarcode[0, 2000000000015]"), CoreLog.entries());

        assertTrue(s.Connect(false));
        assertFalse(s.Connect(false));
    }

    @Test
    public void aClosedStreamSendsNoEmptyCodes() throws Exception {
        BluetoothScanner s = new BluetoothScanner(RuntimeEnvironment.getApplication(), "BarcodeScanner");
        assertTrue(s.Connect(true));
        OutputStream device = device(s);
        scan(device, "4607001234567");
        waitForCodes(1);
        device.close();
        Thread.sleep(200);
        shadowOf(Looper.getMainLooper()).idle();
        // the ended stream is a lost connection, not a stream of empty codes
        assertEquals(1, CoreLog.find("BluetoothScanner.").size());
        assertTrue(s.Connect(false));
    }

    @Test
    public void anUnknownScannerIsNotConnected() throws Exception {
        BluetoothScanner s = new BluetoothScanner(RuntimeEnvironment.getApplication(), "OtherScanner");
        assertFalse(s.Connect(true));
        s.Scan(true);
        assertFalse(s.Connect(false));
        assertTrue(CoreLog.entries().isEmpty());
    }
}
