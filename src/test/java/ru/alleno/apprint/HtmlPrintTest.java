package ru.alleno.apprint;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;
import static ru.alleno.apprint.PrintJobs.awaitCore;
import static ru.alleno.apprint.PrintJobs.bytes;
import static ru.alleno.apprint.PrintJobs.settings;
import static ru.alleno.apprint.PrintJobs.text;

import android.os.Looper;

import java.io.IOException;
import java.io.OutputStream;
import java.net.Socket;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import ru.alleno.agentp2.AgentP2;
import ru.alleno.corestub.CoreHandler;
import ru.alleno.corestub.CoreLog;
import ru.alleno.printerstub.LoopbackPrinter;

/** Job 3 (HTML part): an HTML page on a PCL3 printer, drawn by a WebView in the core's activity. */
@RunWith(RobolectricTestRunner.class)
public class HtmlPrintTest {

	private static final String PAGE = "<html><body><h1>Накладная</h1></body></html>";

	private AgentP2 activity;

	@Before
	public void setUp() {
		ApPrint.abort();
		// the previous test's driver is not this job's
		ReflectionHelpers.setStaticField(ApPrint.class, "_driver", null);
		CoreLog.clear();
		activity = Robolectric.buildActivity(AgentP2.class).setup().get();
	}

	@Test
	public void htmlOnPcl3PrinterIsFramedAtTheGivenDpi() throws Exception {
		HTMLPCL3Driver.setPageWidth(1245);
		HTMLPCL3Driver.setPageHeight(1755);
		HTMLPCL3Driver.setDPI(150);
		HTMLPCL3Driver.setPrintDelay(0);
		PrintSettings s = settings(Printers.HPPCLTEXT, null);
		s.SetDocumentType(1);
		s.SetContentType(1);
		LoopbackPrinter printer = new LoopbackPrinter();
		try (Socket socket = printer.connect()) {
			ApPrint.PrintInThread(activity, new TextDocFragment[] { text(PAGE) }, s, null, socket.getInputStream(),
					socket.getOutputStream(), new CoreHandler("ApPrint.print"));
			CustomWebView webView = webView();
			assertEquals(PAGE, shadowOf(webView).getLastLoadDataWithBaseURL().data);
			// what the WebView does once the page is loaded
			shadowOf(webView).getWebViewClient().onPageFinished(webView, "about:blank");
			awaitCore("ApPrint.print", 1);
		}
		// the renderer here gives no content height, so no page bands
		assertArrayEquals(bytes(RasterPrintTest.FRAME_START,
				"\033&l26A\033&a0L\033&l0E\033*p0X\033*t150R\033*r3F\033*r1A\033*b2m", RasterPrintTest.FRAME_END),
				printer.received(10000));
		assertEquals("[ApPrint.print[0]]", CoreLog.entries().toString());
	}

	@Test
	public void aFailedWriteEndsTheJobWithAnIoError() throws Exception {
		HTMLPCL3Driver.setPageWidth(1245);
		HTMLPCL3Driver.setPageHeight(1755);
		HTMLPCL3Driver.setPrintDelay(0);
		PrintSettings s = settings(Printers.HPPCLTEXT, null);
		s.SetDocumentType(1);
		s.SetContentType(1);
		OutputStream broken = new OutputStream() {
			@Override
			public void write(int b) throws IOException {
				throw new IOException("printer gone");
			}
		};
		ApPrint.PrintInThread(activity, new TextDocFragment[] { text(PAGE) }, s, null, null, broken,
				new CoreHandler("ApPrint.print"));
		CustomWebView webView = webView();
		shadowOf(webView).getWebViewClient().onPageFinished(webView, "about:blank");
		awaitCore("ApPrint.print", 1);
		assertEquals("[ApPrint.print[2]]", CoreLog.entries().toString());
	}

	/** The WebView the HTML driver creates on the main thread. */
	private static CustomWebView webView() throws InterruptedException {
		CustomWebView webView = null;
		for (int i = 0; i < 2000 && webView == null; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Object driver = ReflectionHelpers.getStaticField(ApPrint.class, "_driver");
			if (driver instanceof HTMLPCL3Driver)
				webView = ReflectionHelpers.getField(driver, "_webView");
			Thread.sleep(5);
		}
		return webView;
	}
}
