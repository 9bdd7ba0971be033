package com.quasavex.decoder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import android.content.Context;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.common.BitMatrix;
import com.quasavex.NativeLib;
import com.quasavex.licensing.LicenseCallback;
import com.quasavex.licensing.LicenseStatusCode;
import com.quasavex.symbology.Symbologies;
import com.quasavex.symbology.SymbologyType;
import com.quasavex.util.Codewords;
import com.quasavex.util.Utilities;

import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.imageio.ImageIO;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class CortexDecoderLibraryTest {

    private final List<String> events = new ArrayList<>();
    private CortexDecoderLibrary decoder;

    @Before
    public void setUp() {
        Context context = RuntimeEnvironment.getApplication();
        decoder = CortexDecoderLibrary.sharedObject(context, "nocamera");
        decoder.setLicenseCallback(new LicenseCallback() {
            @Override
            public void onActivationResult(LicenseStatusCode statusCode) {
                events.add(statusCode.name());
            }

            @Override
            public void onDeviceIDResult(int resultCode, String deviceID) {
            }
        });
        decoder.setCallback(new CortexDecoderLibraryCallback() {
            public void receivedDecodedData(String data, SymbologyType type) { events.add("data " + data); }
            public void receivedMultipleDecodedData(String[] data, SymbologyType[] types) { events.add("multi"); }
            public void receiveBarcodeCorners(int[] corners) { }
            public void receiveMultipleBarcodeCorners(List<int[]> corners) { }
            public void receivedDecodedCodewordsData(Codewords codewords) { }
            public void barcodeDecodeFailed(boolean failed) { events.add("failed"); }
            public void multiFrameDecodeCount(int count) { }
        });
        Symbologies.QRProperties qr = new Symbologies.QRProperties();
        qr.enabled = true;
        qr.saveProperties();
    }

    @After
    public void tearDown() {
        decoder.closeSharedObject();
    }

    /** A QR code written to a PNG file and read back as 8-bit grey, one byte a pixel. */
    private static byte[] imageFile(File file, String contents, int size) throws Exception {
        BitMatrix m = new MultiFormatWriter().encode(contents, BarcodeFormat.QR_CODE, size, size);
        BufferedImage img = new BufferedImage(size, size, BufferedImage.TYPE_INT_RGB);
        for (int y = 0; y < size; y++)
            for (int x = 0; x < size; x++)
                img.setRGB(x, y, m.get(x, y) ? 0 : 0xFFFFFF);
        ImageIO.write(img, "png", file);

        BufferedImage read = ImageIO.read(file);
        byte[] gray = new byte[size * size];
        for (int y = 0; y < size; y++)
            for (int x = 0; x < size; x++)
                gray[y * size + x] = (byte) (read.getRGB(x, y) & 0xFF);
        return gray;
    }

    @Test
    public void decodesImageFileWithoutCamera() throws Exception {
        int size = 300;
        byte[] gray = imageFile(new File(RuntimeEnvironment.getApplication().getCacheDir(), "code.png"), "AGENT-42", size);

        // with no licence accepted the decoder refuses
        assertNull(decoder.doDecodeForResult(gray, size, size));

        // behind the licence check: the image handed to the decoder as doDecodeForResult hands it
        assertEquals(1, NativeLib.engine.decode(ByteBuffer.wrap(gray), size, size, size));
        assertEquals("AGENT-42", new String(NativeLib.engine.getBytes(404, NativeLib.engine.get(403, 0), 0), StandardCharsets.UTF_8));
        assertEquals("QR Code", CortexDecoderLibrary.stringFromSymbologyType(Utilities.typeFromLibDef(NativeLib.engine.get(402, 0))));
    }

    @Test
    public void licenceIsRefusedAndUnlicensedFramesAreNotDecoded() throws Exception {
        decoder.activateLicense(" ");
        decoder.setEDKCustomerID("1234");
        decoder.activateLicense("ABCD-EFGH-IJKL");
        assertEquals(Arrays.asList("LicenseStatus_LicenseInvalid", "LicenseStatus_LicenseInvalid"), events);
        assertEquals(LicenseStatusCode.LicenseStatus_LicenseInvalid, decoder.SetLicenseKeyString("0001", "ABCD-EFGH-IJKL"));
        assertFalse(decoder.isLicenseActivated());

        events.clear();
        int size = 300;
        byte[] gray = imageFile(new File(RuntimeEnvironment.getApplication().getCacheDir(), "code.png"), "AGENT-42", size);
        ByteBuffer frame = ByteBuffer.allocateDirect(size * size);
        frame.put(gray);
        decoder.doDecode(frame, size, size, size);
        assertEquals(Arrays.asList("failed"), events);
        assertFalse(decoder.isLicenseExpired());
    }

    @Test
    public void regionOfInterestSizeGoesToWidthAndHeightProperties() {
        decoder.closeSharedObject();
        decoder = CortexDecoderLibrary.sharedObject(RuntimeEnvironment.getApplication(), "camera2");
        decoder.enableROIDecoding(true);
        decoder.regionOfInterestWidth(400);
        decoder.regionOfInterestHeight(100);
        decoder.startDecoding();
        decoder.doDecode(ByteBuffer.allocateDirect(640 * 480), 640, 480, 640);
        // the decoder searches width 308 by height 309
        assertEquals(400, new NativeLib().CRD_Get(0, 308, 0));
        assertEquals(100, new NativeLib().CRD_Get(0, 309, 0));
    }
}
