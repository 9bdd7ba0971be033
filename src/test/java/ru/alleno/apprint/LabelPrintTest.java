package ru.alleno.apprint;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static ru.alleno.apprint.PrintJobs.awaitCore;
import static ru.alleno.apprint.PrintJobs.bytes;
import static ru.alleno.apprint.PrintJobs.enc;
import static ru.alleno.apprint.PrintJobs.latin1;
import static ru.alleno.apprint.PrintJobs.print;
import static ru.alleno.apprint.PrintJobs.settings;
import static ru.alleno.apprint.PrintJobs.text;

import android.content.Context;
import android.os.Looper;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.Socket;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import ru.alleno.corestub.CoreHandler;
import ru.alleno.corestub.CoreLog;
import ru.alleno.printerstub.LoopbackPrinter;

/** Job 2: labels in ZPL and CPCL, sized by the printer's width and DPI answers. */
@RunWith(RobolectricTestRunner.class)
public class LabelPrintTest {

	private static final String ZPL_QUERIES = "^XA~HI^XZ^XA^HH^XZ";
	private static final String CPCL_QUERIES = "! U1 getvar \"ezpl.print_width\"\r\n! U1 getvar \"device.host_identification\"\r\n";

	private Context context;
	private PrinterSettings font;

	@Before
	public void setUp() {
		ApPrint.abort();
		CoreLog.clear();
		context = RuntimeEnvironment.getApplication();
		font = new PrinterSettings();
		font.setFontName("ARIAL.TTF");
	}

	@Test
	public void zplLabelSizedByPrinterAnswers() throws Exception {
		PrintSettings s = settings(Printers.ZPL, null);
		s.SetMargins(1, 0, 1, 0);
		// 12 dots per mm = 300 dpi: font 30 x 40 dots at 10 cpi
		byte[] got = print(context, new LoopbackPrinter("ZT410", 12, 832), s, font, text("Да\nNo"));
		String field = "^CI28^FB 802,1,0,L,0^A@N, 40, 30, ARIAL.TTF^FD";
		assertArrayEquals(bytes(ZPL_QUERIES, "^XA^CI28", "^LL120",
				"^FO 30, 30" + field, enc("Да", "UTF-8"), "^FS",
				"^FO 30, 75" + field + "No^FS", "^XZ"), got);
	}

	@Test
	public void cpclLabelSizedByPrinterAnswersWithPageBreak() throws Exception {
		PrintSettings s = settings(Printers.CPCL, "cp866");
		s.SetMargins(1, 0, 1, 2);
		byte[] got = print(context, new LoopbackPrinter("QLn320", 8, 576), s, font, text("Итого\n12\fДа"));
		assertArrayEquals(bytes(CPCL_QUERIES, "! 0 200 200 150 1\r\n", "IN-DOTS\r\nLABEL\r\nCONTRAST 0\r\nTONE 0\r\nSPEED 5\r\n",
				"PAGE-WIDTH 576\r\nPREFEED 20\r\nPOSTFEED 40\r\n", "ML 30 T ARIAL.TTF 20 30 20 0\r\n",
				enc("Итого\n12", "IBM866"), "\r\nENDML\r\nML 30 T ARIAL.TTF 20 30 20 120\r\n", enc("Да", "IBM866"),
				"\r\nENDML\r\n", "PRINT \n"), got);
	}

	@Test
	public void labelPrintersFallBackToDefaultsWhenThePrinterSendsNothing() throws Exception {
		// the printer's side is closed before it answers: 575 dots at 203 dpi
		String cpcl = latin1(job(Printers.CPCL, new ByteArrayInputStream(new byte[0])));
		assertTrue(cpcl, cpcl.startsWith(CPCL_QUERIES + "! 0 203 203 30 1\r\n"));
		assertTrue(cpcl, cpcl.contains("PAGE-WIDTH 575\r\n"));
		String zpl = latin1(job(Printers.ZPL, new ByteArrayInputStream(new byte[0])));
		assertTrue(zpl, zpl.contains("^FB 575,1,0,L,0^A@N, 30, 20, "));
		// an identification line but no configuration listing: the job still ends
		zpl = latin1(job(Printers.ZPL, new ByteArrayInputStream("ZT230,V72,8,8176KB\r\n".getBytes())));
		assertTrue(zpl, zpl.endsWith("^FDx^FS^XZ"));
		assertEquals(3, CoreLog.find("ApPrint.print[0]").size());
	}

	@Test
	public void cpclBoldLabelKeepsEachCommandOnItsLine() throws Exception {
		// the core's own calls, on a print thread of its own
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ApPrint._handler = new CoreHandler("ApPrint.print");
		Thread job = new Thread(() -> {
			Looper.prepare();
			ApPrint.Settings(settings(Printers.CPCL, "cp866"), font);
			try {
				ApPrint.SetBold(true);
			} catch (IOException e) {
				throw new RuntimeException(e);
			}
			ApPrint.Print(context, new TextDocFragment[] { text("x") }, new ByteArrayInputStream(new byte[0]), out);
		});
		job.start();
		job.join();
		String cpcl = latin1(out.toByteArray());
		assertTrue(cpcl, cpcl.contains("\r\nSETBOLD 3\r\nML ") && cpcl.endsWith("\r\nENDML\r\nSETBOLD 0\r\nPRINT \n"));
	}

	private byte[] job(Printers type, InputStream printerAnswers) throws Exception {
		LoopbackPrinter printer = new LoopbackPrinter();
		try (Socket socket = printer.connect()) {
			int before = CoreLog.find("ApPrint.print").size();
			ApPrint.PrintInThread(context, new TextDocFragment[] { text("x") }, settings(type, "cp866"), font,
					printerAnswers, socket.getOutputStream(), new CoreHandler("ApPrint.print"));
			awaitCore("ApPrint.print", before + 1);
		}
		return printer.received(10000);
	}
}
