package ru.alleno.agentp2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;
import android.hardware.camera2.CameraMetadata;
import android.os.Looper;
import android.view.View;
import android.widget.RadioGroup;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.common.BitMatrix;
import com.quasavex.NativeLib;
import com.quasavex.decoder.CortexDecoderLibrary;
import com.quasavex.symbology.SymbologyType;
import com.quasavex.util.Utilities;

import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowCameraCharacteristics;

@RunWith(RobolectricTestRunner.class)
public class BarcodeScannerActivityTest {

    private final List<Object[]> results = new ArrayList<>();
    private AgentP2 agent;

    @Before
    public void setUp() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        CameraCharacteristics back = ShadowCameraCharacteristics.newCameraCharacteristics();
        shadowOf(back).set(CameraCharacteristics.LENS_FACING, CameraMetadata.LENS_FACING_BACK);
        shadowOf(back).set(CameraCharacteristics.INFO_SUPPORTED_HARDWARE_LEVEL,
                CameraMetadata.INFO_SUPPORTED_HARDWARE_LEVEL_FULL);
        shadowOf((CameraManager) app.getSystemService(Context.CAMERA_SERVICE)).addCamera("0", back);
        agent = Robolectric.buildActivity(AgentP2.class).setup().get();
        // the core hands the scanner its result listener and the main activity
        BarcodeScannerActivity.setParams((requestCode, resultCode, data) ->
                results.add(new Object[]{requestCode, resultCode, data}), agent);
    }

    @After
    public void tearDown() {
        CortexDecoderLibrary.sharedObject(agent, "camera2").closeSharedObject();
    }

    /** An 8-bit luminance frame holding the code, as the camera's Y plane. */
    static byte[] frame(String contents, BarcodeFormat format, int width, int height) throws Exception {
        BitMatrix m = new MultiFormatWriter().encode(contents, format, width, height);
        byte[] y = new byte[width * height];
        for (int r = 0; r < height; r++)
            for (int c = 0; c < width; c++)
                y[r * width + c] = (byte) (m.get(c, r) ? 0 : 255);
        return y;
    }

    @Test
    public void scanWithCameraReturnsCodeFormatAndModeToCaller() throws Exception {
        ActivityController<BarcodeScannerActivity> controller = Robolectric.buildActivity(BarcodeScannerActivity.class).setup();
        BarcodeScannerActivity scanner = controller.get();
        shadowOf(Looper.getMainLooper()).idle();
        CortexDecoderLibrary decoder = CortexDecoderLibrary.sharedObject(agent, "camera2");
        // the decoder licence is asked for and refused: scanning does not start
        assertFalse(decoder.isLicenseActivated());

        // behind the licence check: a camera frame given to the decoder, its result handed to the
        // scanner the way the library does
        int w = 640, h = 480;
        assertEquals(1, NativeLib.engine.decode(ByteBuffer.wrap(frame("5901234123457", BarcodeFormat.EAN_13, w, h)), w, h, w));
        String text = new String(NativeLib.engine.getBytes(404, NativeLib.engine.get(403, 0), 0), StandardCharsets.UTF_8);
        scanner.receivedDecodedData(text, Utilities.typeFromLibDef(NativeLib.engine.get(402, 0)));
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(1, results.size());
        assertEquals(60002, results.get(0)[0]);
        assertEquals(Activity.RESULT_OK, results.get(0)[1]);
        Intent data = (Intent) results.get(0)[2];
        assertEquals("5901234123457", data.getStringExtra("SCAN_RESULT"));
        assertEquals("EAN-13", data.getStringExtra("SCAN_RESULT_FORMAT"));
        assertEquals("Barcode", data.getStringExtra("SCANNING_MODE"));
        assertSame(scanner, agent.scannerContext);
        assertEquals(View.VISIBLE, scanner.findViewById(R.id.vTap).getVisibility());
    }

    private static int decode(String contents, BarcodeFormat format) throws Exception {
        int w = 640, h = 480;
        return NativeLib.engine.decode(ByteBuffer.wrap(frame(contents, format, w, h)), w, h, w);
    }

    @Test
    public void scanningModeChoosesTheSymbologies() throws Exception {
        Intent start = new Intent(agent, BarcodeScannerActivity.class).putExtra("SCANNING_MODE", "Datamatrix");
        BarcodeScannerActivity scanner = Robolectric.buildActivity(BarcodeScannerActivity.class, start).setup().get();
        RadioGroup toggle = scanner.findViewById(R.id.toggleScanningMode);
        assertEquals(R.id.btnDatamatrix, toggle.getCheckedRadioButtonId());
        assertEquals(1, decode("AGENT-42", BarcodeFormat.QR_CODE));
        assertEquals(1, decode("AGENT-42", BarcodeFormat.DATA_MATRIX));
        assertEquals(0, decode("5901234123457", BarcodeFormat.EAN_13));

        scanner.findViewById(R.id.btnBarcode).performClick();
        assertEquals(R.id.btnBarcode, toggle.getCheckedRadioButtonId());
        assertEquals(0, decode("AGENT-42", BarcodeFormat.QR_CODE));
        assertEquals(1, decode("AGENT-42", BarcodeFormat.CODE_128));
        assertEquals(1, decode("96385074", BarcodeFormat.EAN_8));
    }

    @Test
    public void closeCommandFinishesAndReportsCancelWithTheMode() {
        ActivityController<BarcodeScannerActivity> controller = Robolectric.buildActivity(BarcodeScannerActivity.class).setup();
        BarcodeScannerActivity scanner = controller.get();
        scanner.findViewById(R.id.btnDatamatrix).performClick();
        agent.sendBroadcast(new Intent("ru.alleno.BarcodeScannerActivity.action.CLOSE"));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(scanner.isFinishing());

        controller.pause().stop().destroy();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, results.size());
        assertEquals(Activity.RESULT_CANCELED, results.get(0)[1]);
        assertEquals("Datamatrix", ((Intent) results.get(0)[2]).getStringExtra("SCANNING_MODE"));
    }

    @Test
    public void scannerStartedWithoutParamsScansAndClosesWithoutCrash() {
        // as after the process was restarted: the static listener and main activity are gone
        BarcodeScannerActivity.setParams(null, null);
        ActivityController<BarcodeScannerActivity> controller = Robolectric.buildActivity(BarcodeScannerActivity.class).setup();
        controller.get().receivedDecodedData("5901234123457", SymbologyType.SymbologyType_EAN13);
        controller.pause().stop().destroy();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(results.isEmpty());
    }
}
