package ru.alleno.apprint;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static ru.alleno.apprint.PrintJobs.latin1;
import static ru.alleno.apprint.PrintJobs.print;
import static ru.alleno.apprint.PrintJobs.settings;
import static ru.alleno.apprint.PrintJobs.text;

import android.content.Context;

import java.io.File;
import java.net.Socket;
import java.nio.file.Files;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import ru.alleno.corestub.CoreLog;
import ru.alleno.printerstub.LoopbackPrinter;

/** Job 4: a PCL soft font goes to the printer, and the next HP-PCL job selects it. */
@RunWith(RobolectricTestRunner.class)
public class FontUploadTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private Context context;

	@Before
	public void setUp() {
		ApPrint.abort();
		CoreLog.clear();
		context = RuntimeEnvironment.getApplication();
	}

	@Test
	public void uploadedFontIsSentAsIsAndSelectedByTheNextJob() throws Exception {
		// font ID command, then a font header and more than one 256-byte chunk of data
		byte[] font = new byte[700];
		byte[] head = "\033*c17D\033)s64W".getBytes("ISO-8859-1");
		System.arraycopy(head, 0, font, 0, head.length);
		for (int i = head.length; i < font.length; i++)
			font[i] = (byte) i;
		File file = tmp.newFile("cour17.sfp");
		Files.write(file.toPath(), font);

		LoopbackPrinter printer = new LoopbackPrinter();
		try (Socket socket = printer.connect()) {
			assertEquals(0, ApPrint.uploadFont(context, file.getPath(), socket.getOutputStream(), 1));
		}
		assertArrayEquals(font, printer.received(10000));

		PrintSettings s = settings(Printers.HPPCL, "cp866");
		String job = latin1(print(context, new LoopbackPrinter(), s, null, text("Итог"), text("5")));
		// the select command goes out per fragment, ahead of the buffered text
		assertTrue(job, job.contains("\033(17X\033(17X" + latin1(PrintJobs.enc("Итог", "IBM866")) + "5"));
		assertFalse(job.contains("\033(3R"));
	}

	@Test
	public void missingFontFileIsAnIoErrorAndSelectsNothing() throws Exception {
		assertEquals(ApPrint.STATUS_IO_ERROR,
				ApPrint.uploadFont(context, new File(tmp.getRoot(), "none.sfp").getPath(), new java.io.ByteArrayOutputStream(), 1));
		assertEquals(-1, context.getSharedPreferences(ApPrint.SHARED_PREF, 0).getInt(ApPrint.FONT_NORMAL_KEY, -1));
	}

	@Test
	public void emptyFontFileIsAnIoError() throws Exception {
		assertEquals(ApPrint.STATUS_IO_ERROR,
				ApPrint.uploadFont(context, tmp.newFile("empty.sfp").getPath(), new java.io.ByteArrayOutputStream(), 1));
	}
}
