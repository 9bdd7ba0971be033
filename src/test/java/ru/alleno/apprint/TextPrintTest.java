package ru.alleno.apprint;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static ru.alleno.apprint.PrintJobs.bytes;
import static ru.alleno.apprint.PrintJobs.enc;
import static ru.alleno.apprint.PrintJobs.escaped;
import static ru.alleno.apprint.PrintJobs.latin1;
import static ru.alleno.apprint.PrintJobs.print;
import static ru.alleno.apprint.PrintJobs.settings;
import static ru.alleno.apprint.PrintJobs.text;

import android.content.Context;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import ru.alleno.corestub.CoreLog;
import ru.alleno.printerstub.LoopbackPrinter;

/** Job 1: text on ESC/POS, ESC/P, HP-PCL and Star printers. */
@RunWith(RobolectricTestRunner.class)
public class TextPrintTest {

	private Context context;

	@Before
	public void setUp() {
		ApPrint.abort();
		CoreLog.clear();
		context = RuntimeEnvironment.getApplication();
	}

	@Test
	public void escPosTextWithMarginsBoldAndEscapedFragment() throws Exception {
		PrintSettings s = settings(Printers.ESCPOS, "cp866");
		s.SetFontSize(10);
		s.SetMargins(4, 5, 1, 2);
		byte[] got = print(context, new LoopbackPrinter(), s, null,
				text("Привет <b>мир</b>\n"), escaped("\\u001bd\\u0003"));
		assertArrayEquals(bytes("\033@", "\033V\0", "\n", "\033M\1",
				enc("Привет ", "IBM866"), "\033E\1", enc("мир", "IBM866"), "\033E\0\n",
				"\033d\3", "\n\n"), got);
		assertEquals("[ApPrint.print[0]]", CoreLog.entries().toString());
	}

	@Test
	public void escPTextWithMarginsAndPitch() throws Exception {
		PrintSettings s = settings(Printers.ESCP, "cp857");
		s.SetFontSize(12);
		s.SetMargins(3, 70, 0, 0);
		byte[] got = print(context, new LoopbackPrinter(), s, null, text("<u>Şişli</u>\f"));
		assertArrayEquals(bytes("\033@", "\033Q" + (char) 70, "\033l\3", "\033!\1",
				"\033-1", enc("Şişli", "IBM857"), "\033-0\f"), got);
	}

	@Test
	public void hpPclTextWithPaperMarginsAndBold() throws Exception {
		PrintSettings s = settings(Printers.HPPCL, "windows-1251");
		s.SetPaperType("A4");
		s.SetFontSize(12);
		s.SetMargins(3, 5, 0, 60);
		byte[] got = print(context, new LoopbackPrinter(), s, null, text("Итог: <b>10</b>\f"), text("стр. 2"));
		assertArrayEquals(bytes("\033%-12345X\033E", "\033&l26A", "\033&l0O", "\033&a5M", "\033&a3L", "\033&l60F",
				"\033(s12H", "\033(3R", "\033(3R", enc("Итог: ", "windows-1251"), "\033(s3B10\033(s0B\f",
				enc("стр. 2", "windows-1251"), "\033E\033%-12345X"), got);
	}

	@Test
	public void hpPclSelectsA6Paper() throws Exception {
		PrintSettings s = settings(Printers.HPPCL, "cp866");
		s.SetPaperType("A6");
		String job = latin1(print(context, new LoopbackPrinter(), s, null, text("1")));
		assertTrue(job, job.startsWith("\033%-12345X\033E\033&l24A"));
	}

	@Test
	public void starSelectsCodePageAndLeftMargin() throws Exception {
		PrintSettings s = settings(Printers.STAR_MICRONICS, "cp866");
		s.SetLeftMargin(300);
		byte[] got = print(context, new LoopbackPrinter(), s, null, text("Чек\n"), text("<b>1</b>"));
		assertArrayEquals(bytes("\033@", "\035L" + (char) 44 + (char) 1, "\033t\10", "\033t\10",
				enc("Чек\n", "IBM866"), "1"), got);
	}
}
