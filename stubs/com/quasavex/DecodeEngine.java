// Stands in for the decoder SDK's native decode engine: decodes an 8-bit luminance frame with zxing,
// within the region of interest (properties 306-309) and for the symbologies whose enable
// properties are on, and answers the per-result properties the library reads (400 corners, 402
// symbology, 403/404 text, 411 time). NativeLib hands a frame on to it only behind the licence check.
package com.quasavex;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.ResultPoint;
import com.google.zxing.common.HybridBinarizer;

import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;

public class DecodeEngine {
    static final int ERR_NO_SYMBOLOGY_ENABLED = 905;
    /** enable property, symbology bit (property 402), zxing format */
    private static final Object[][] FORMATS = {
            {101, 2, BarcodeFormat.DATA_MATRIX}, {102, 4, BarcodeFormat.QR_CODE}, {103, 8, BarcodeFormat.AZTEC},
            {104, 16, BarcodeFormat.MAXICODE}, {105, 32, BarcodeFormat.PDF_417}, {110, 8192, BarcodeFormat.CODE_128},
            {111, 1024, BarcodeFormat.CODE_39}, {112, 16384, BarcodeFormat.CODE_93}, {113, 2048, BarcodeFormat.ITF},
            {114, 4096, BarcodeFormat.CODABAR}, {115, 32768, BarcodeFormat.UPC_A}, {116, 65536, BarcodeFormat.UPC_E},
            {117, 131072, BarcodeFormat.EAN_13}, {118, 262144, BarcodeFormat.EAN_8},
            {119, 524288, BarcodeFormat.RSS_14}, {122, 4194304, BarcodeFormat.RSS_EXPANDED},
    };

    private final Map<Integer, Integer> settings;
    private final List<Result> results = new ArrayList<>();
    private final List<int[]> offsets = new ArrayList<>();
    private int decodeTime;

    public DecodeEngine(Map<Integer, Integer> settings) {
        this.settings = settings;
    }

    public void clear() {
        results.clear();
        offsets.clear();
    }

    /** Returns the number of results, 0 when nothing is found, 905 when no symbology is enabled. */
    public int decode(ByteBuffer image, int width, int height, int stride) {
        clear();
        long start = System.currentTimeMillis();
        List<BarcodeFormat> formats = new ArrayList<>();
        for (Object[] f : FORMATS) {
            if (settings.getOrDefault((Integer) f[0], 0) != 0) formats.add((BarcodeFormat) f[2]);
        }
        if (formats.isEmpty()) return ERR_NO_SYMBOLOGY_ENABLED;
        if (image == null || width <= 0 || height <= 0) return 0;
        if (stride < width) stride = width;

        byte[] data = new byte[stride * height];
        image.rewind();
        image.get(data, 0, Math.min(data.length, image.remaining()));
        image.rewind();

        int left = settings.getOrDefault(306, 0), top = settings.getOrDefault(307, 0);
        int w = settings.getOrDefault(308, 0), h = settings.getOrDefault(309, 0);
        if (w <= 0 || h <= 0 || left < 0 || top < 0 || left + w > width || top + h > height) {
            left = 0;
            top = 0;
            w = width;
            h = height;
        }
        Map<DecodeHintType, Object> hints = new EnumMap<>(DecodeHintType.class);
        hints.put(DecodeHintType.POSSIBLE_FORMATS, formats);
        hints.put(DecodeHintType.TRY_HARDER, Boolean.TRUE);
        try {
            PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(data, stride, height, left, top, w, h, false);
            results.add(new MultiFormatReader().decode(new BinaryBitmap(new HybridBinarizer(source)), hints));
            offsets.add(new int[]{left, top});
        } catch (ReaderException e) {
            // nothing found
        }
        decodeTime = (int) (System.currentTimeMillis() - start);
        return results.size();
    }

    public int get(int property, int index) {
        if (property == 411) return decodeTime;
        if (index < 0 || index >= results.size()) return 0;
        Result r = results.get(index);
        switch (property) {
            case 402:
                for (Object[] f : FORMATS) if (f[2] == r.getBarcodeFormat()) return (Integer) f[1];
                return 0;
            case 403:
                return text(r).length;
            default:
                return 0;
        }
    }

    public byte[] getBytes(int property, int length, int index) {
        byte[] out = new byte[Math.max(length, 0)];
        if (index < 0 || index >= results.size()) return out;
        Result r = results.get(index);
        if (property == 404) {
            byte[] t = text(r);
            System.arraycopy(t, 0, out, 0, Math.min(out.length, t.length));
        } else if (property == 400) {
            // corners: the box around the result points, in frame coordinates, as 8 little-endian ints
            float minX = Float.MAX_VALUE, minY = Float.MAX_VALUE, maxX = 0, maxY = 0;
            for (ResultPoint p : r.getResultPoints()) {
                if (p == null) continue;
                minX = Math.min(minX, p.getX());
                minY = Math.min(minY, p.getY());
                maxX = Math.max(maxX, p.getX());
                maxY = Math.max(maxY, p.getY());
            }
            int dx = offsets.get(index)[0], dy = offsets.get(index)[1];
            int[] c = {(int) minX + dx, (int) minY + dy, (int) maxX + dx, (int) minY + dy,
                    (int) maxX + dx, (int) maxY + dy, (int) minX + dx, (int) maxY + dy};
            ByteBuffer b = ByteBuffer.wrap(new byte[32]).order(java.nio.ByteOrder.LITTLE_ENDIAN);
            for (int v : c) b.putInt(v);
            System.arraycopy(b.array(), 0, out, 0, Math.min(out.length, 32));
        }
        return out;
    }

    private static byte[] text(Result r) {
        return r.getText().getBytes(StandardCharsets.UTF_8);
    }
}
