package ru.alleno.apprint;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static ru.alleno.apprint.PrintJobs.awaitCore;
import static ru.alleno.apprint.PrintJobs.bytes;
import static ru.alleno.apprint.PrintJobs.enc;
import static ru.alleno.apprint.PrintJobs.print;
import static ru.alleno.apprint.PrintJobs.settings;
import static ru.alleno.apprint.PrintJobs.text;

import android.content.Context;

import java.io.BufferedOutputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.Socket;
import java.nio.file.Files;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import ru.alleno.corestub.CoreHandler;
import ru.alleno.corestub.CoreLog;
import ru.alleno.printerstub.LoopbackPrinter;

/** Code pages, style switches and failed jobs. */
@RunWith(RobolectricTestRunner.class)
public class PrintRulesTest {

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
	public void codePagesUseTheirOwnTables() throws Exception {
		// the Ukrainian page has its own letters where cp866 has Є є Ї ї Ў ў ° ∙
		assertArrayEquals(new byte[] { (byte) 0xF2, (byte) 0xF3, (byte) 0xF4, (byte) 0xF5, (byte) 0xF6, (byte) 0xF7,
				(byte) 0xF8, (byte) 0xF9, (byte) 0x8F }, written("ҐґЄєІіЇїП", "cp866ukr"));
		assertArrayEquals(written("ҐґЄєІіЇїП", "cp866ukr"), written("ҐґЄєІіЇїП", "CP866U"));
		assertArrayEquals(new byte[] { (byte) 0xF2, (byte) 0xF3, (byte) 0xF4, (byte) 0xF5 }, written("ЄєЇї", "ibm866"));
		assertArrayEquals(enc("Ђђ Жж", "IBM855"), written("Ђђ Жж", "cp855"));
		assertArrayEquals(enc("Ğğ İı Şş", "IBM857"), written("Ğğ İı Şş", "IBM857"));
		// a letter the code page lacks is an error, not a wrong byte
		File file = new File(tmp.getRoot(), "x.txt");
		assertFalse(ApPrint.printToFile(file.getPath(), "Ґ", "cp866"));
		assertEquals(0, file.length());
	}

	@Test
	public void styleTagsSwitchOffAgain() throws Exception {
		TextDriver driver = new TextDriver(Printers.ESCPOS);
		driver.SetOutputStream(new BufferedOutputStream(new ByteArrayOutputStream()));
		driver.setContext(context);
		driver.Start();
		driver.SetEncoding("cp866");
		driver.SetBold(true);
		driver.AddText("a");
		driver.SetBold(false);
		driver.SetUnderline(true);
		driver.SetItalic(true);
		driver.AddText("b");
		driver.SetItalic(false);
		driver.SetUnderline(false);
		assertEquals("\033E\1a\033E\0\033-\1\0334\1b\0334\0\033-\0", driver.GetPrintData().toString());
	}

	@Test
	public void failedJobsReportTheirErrorAndLaterJobsStillPrint() throws Exception {
		// a letter outside the code page
		assertEquals(ApPrint.STATUS_ENCODING_ERROR, failedJob(settings(Printers.ESCPOS, "cp866"), new LoopbackPrinter().connect().getOutputStream(), "Ґ"));
		// no encoding set, on a text and on a label printer
		assertEquals(ApPrint.STATUS_ENCODING_ERROR, failedJob(settings(Printers.ESCPOS, null), new LoopbackPrinter().connect().getOutputStream(), "a"));
		Socket label = new LoopbackPrinter("QLn320", 8, 576).connect();
		CoreLog.clear();
		ApPrint.PrintInThread(context, new TextDocFragment[] { text("a") }, settings(Printers.CPCL, null), null,
				label.getInputStream(), label.getOutputStream(), new CoreHandler("ApPrint.print"));
		assertEquals("[ApPrint.print[4]]", awaitCore("ApPrint.print", 1).toString());
		// the connection fails
		OutputStream broken = new OutputStream() {
			@Override
			public void write(int b) throws IOException {
				throw new IOException("connection lost");
			}
		};
		assertEquals(ApPrint.STATUS_IO_ERROR, failedJob(settings(Printers.ESCPOS, "cp866"), broken, "a"));

		CoreLog.clear();
		assertArrayEquals(bytes("\033@\033V\0", enc("ок", "IBM866")),
				print(context, new LoopbackPrinter(), settings(Printers.ESCPOS, "cp866"), null, text("ок")));
		assertEquals("[ApPrint.print[0]]", CoreLog.entries().toString());
	}

	@Test
	public void jobsAfterAnAbortStillPrint() throws Exception {
		// the aborted job's thread is still in its pause (20 ms a fragment) while the next jobs start
		print(context, new LoopbackPrinter(), settings(Printers.ESCPOS, "cp866"), null, fragments(10));
		ApPrint.abort();
		print(context, new LoopbackPrinter(), settings(Printers.ESCPOS, "cp866"), null, fragments(30));
		Thread.sleep(1000);
		CoreLog.clear();
		assertArrayEquals(bytes("\033@\033V\0", "c"),
				print(context, new LoopbackPrinter(), settings(Printers.ESCPOS, "cp866"), null, text("c")));
	}

	private static TextDocFragment[] fragments(int count) {
		TextDocFragment[] data = new TextDocFragment[count];
		for (int i = 0; i < count; i++)
			data[i] = text("a");
		return data;
	}

	private int failedJob(PrintSettings s, OutputStream out, String data) throws InterruptedException {
		CoreLog.clear();
		ApPrint.PrintInThread(context, new TextDocFragment[] { text(data) }, s, null,
				new ByteArrayInputStream(new byte[0]), out, new CoreHandler("ApPrint.print"));
		String result = awaitCore("ApPrint.print", 1).get(0);
		return Integer.parseInt(result.substring("ApPrint.print[".length(), result.length() - 1));
	}

	private byte[] written(String text, String encoding) throws IOException {
		File file = new File(tmp.getRoot(), encoding + ".txt");
		assertTrue(ApPrint.printToFile(file.getPath(), text, encoding));
		return Files.readAllBytes(file.toPath());
	}
}
