package ru.alleno.apprint;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static ru.alleno.apprint.PrintJobs.latin1;
import static ru.alleno.apprint.PrintJobs.print;
import static ru.alleno.apprint.PrintJobs.settings;
import static ru.alleno.apprint.PrintJobs.text;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import ru.alleno.corestub.CoreLog;
import ru.alleno.printerstub.LoopbackPrinter;

/** Job 3: text drawn in 300 dpi bands and sent as PCL raster rows (compression mode 2). */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class RasterPrintTest {

	static final String FRAME_START = "\033%-12345X\033E";
	static final String FRAME_END = "\033*rB\033E\033%-12345X";

	@Before
	public void setUp() {
		ApPrint.abort();
		CoreLog.clear();
		System.setProperty("ru.alleno.print.font.dir", new File("001_ru/src/main/assets/fontPrint").getAbsolutePath() + "/");
	}

	@Test
	public void textPagesGoOutAsRasterBands() throws Exception {
		PrintSettings s = settings(Printers.HPPCLTEXT, null);
		s.SetFontSize(10);
		byte[] got = print(RuntimeEnvironment.getApplication(), new LoopbackPrinter(), s, null,
				text("<b>Итог</b>\nИтог\fpage 2"));
		String all = latin1(got);
		String header = FRAME_START + "\033&l26A\033&a0L\033&l0E\033*p0X\033*t300R\033*r3F\033*r1A\033*b2m";
		assertTrue(all.startsWith(header));
		assertTrue(all.endsWith(FRAME_END));

		List<byte[]> rows = new ArrayList<byte[]>();
		List<Integer> formFeeds = new ArrayList<Integer>();
		int pos = header.length();
		while (all.startsWith("\033*b", pos) || all.charAt(pos) == '\f') {
			if (all.charAt(pos) == '\f') {
				formFeeds.add(rows.size());
				pos++;
				continue;
			}
			int w = all.indexOf('W', pos);
			int n = Integer.parseInt(all.substring(pos + 3, w));
			rows.add(unpackBits(got, w + 1, n));
			pos = w + 1 + n;
		}
		assertEquals(FRAME_END, all.substring(pos));
		// three 53-row bands: two lines on page 1, one on page 2, a form feed after each page
		assertEquals(3 * 53, rows.size());
		assertEquals("[106, 159]", formFeeds.toString());
		for (byte[] row : rows)
			assertEquals(312, row.length);
		// each band holds drawn text; the bold word is darker than the same-size plain one
		int[] dots = new int[3];
		for (int i = 0; i < rows.size(); i++)
			dots[i / 53] += countDots(rows.get(i));
		assertTrue(dots[0] > 0 && dots[1] > 0 && dots[2] > 0);
		assertTrue(dots[0] > dots[1]);
	}

	/** Decodes one PCL mode 2 (PackBits) row. */
	static byte[] unpackBits(byte[] data, int from, int length) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		int i = from;
		while (i < from + length) {
			int n = data[i++];
			if (n >= 0) {
				out.write(data, i, n + 1);
				i += n + 1;
			} else {
				for (int k = 0; k < 1 - n; k++)
					out.write(data[i]);
				i++;
			}
		}
		return out.toByteArray();
	}

	static int countDots(byte[] row) {
		int dots = 0;
		for (byte b : row)
			dots += Integer.bitCount(b & 0xFF);
		return dots;
	}
}
