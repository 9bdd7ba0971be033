package ru.alleno.corestub;

import java.io.ByteArrayOutputStream;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import ru.alleno.apprint.PCL3Driver;

/**
 * Core stand-in: PCL3Driver.TIFFEncoding, the core's raster encoder. Each pixel row becomes one
 * 1-bit row (a dot where the pixel is opaque and dark; transparent counts as paper), most
 * significant bit first, ceil(width / 8) bytes, compressed with PCL mode 2 (TIFF PackBits):
 * a control byte n of 0..127 is followed by n + 1 literal bytes, -1..-127 by one byte repeated
 * 1 - n times.
 */
@Implements(PCL3Driver.class)
public class ShadowPCL3Driver {

	@Implementation
	protected static byte[][] TIFFEncoding(int[] pixels, int yDimension, int xDimension) {
		byte[][] rows = new byte[yDimension][];
		byte[] bits = new byte[(xDimension + 7) / 8];
		for (int y = 0; y < yDimension; y++) {
			java.util.Arrays.fill(bits, (byte) 0);
			for (int x = 0; x < xDimension; x++)
				if (isDot(pixels[y * xDimension + x]))
					bits[x >> 3] |= (byte) (0x80 >> (x & 7));
			rows[y] = packBits(bits);
		}
		return rows;
	}

	private static boolean isDot(int argb) {
		int a = argb >>> 24, r = (argb >> 16) & 0xFF, g = (argb >> 8) & 0xFF, b = argb & 0xFF;
		return a >= 128 && (r * 299 + g * 587 + b * 114) / 1000 < 128;
	}

	private static byte[] packBits(byte[] row) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		int i = 0;
		while (i < row.length) {
			int run = 1;
			while (i + run < row.length && run < 128 && row[i + run] == row[i])
				run++;
			if (run >= 2) {
				out.write(1 - run);
				out.write(row[i]);
				i += run;
				continue;
			}
			// literal bytes up to the next run of two equal bytes
			int start = i, len = 0;
			while (i < row.length && len < 128 && !(i + 1 < row.length && row[i + 1] == row[i])) {
				i++;
				len++;
			}
			out.write(len - 1);
			out.write(row, start, len);
		}
		return out.toByteArray();
	}
}
