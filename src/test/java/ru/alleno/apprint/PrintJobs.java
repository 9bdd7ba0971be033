package ru.alleno.apprint;

import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.Socket;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.List;

import ru.alleno.corestub.CoreHandler;
import ru.alleno.corestub.CoreLog;
import ru.alleno.printerstub.LoopbackPrinter;

/** Runs print jobs the way the core does and collects what the printer stand-in receives. */
final class PrintJobs {

	private PrintJobs() {
	}

	static PrintSettings settings(Printers printer, String encoding) {
		PrintSettings s = new PrintSettings();
		s.SetPrinterType(printer);
		s.SetEncoding(encoding);
		return s;
	}

	static TextDocFragment text(String s) {
		return new TextDocFragment(TextDocFragment.TYPE_NORMAL, s);
	}

	static TextDocFragment escaped(String s) {
		return new TextDocFragment(TextDocFragment.TYPE_ESCAPE, s);
	}

	/** One job through ApPrint.PrintInThread; returns the bytes the printer got. */
	static byte[] print(Context context, LoopbackPrinter printer, PrintSettings settings, PrinterSettings printerSettings,
			TextDocFragment... data) throws Exception {
		try (Socket socket = printer.connect()) {
			int before = CoreLog.find("ApPrint.print").size();
			assertTrue(ApPrint.PrintInThread(context, data, settings, printerSettings, socket.getInputStream(),
					socket.getOutputStream(), new CoreHandler("ApPrint.print")));
			awaitCore("ApPrint.print", before + 1);
		}
		return printer.received(10000);
	}

	/** Idles the main looper until the core has got count messages named name. */
	static List<String> awaitCore(String name, int count) throws InterruptedException {
		// counted, not timed: the clock is Robolectric's
		for (int i = 0; i < 2000; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			List<String> got = CoreLog.find(name);
			if (got.size() >= count)
				return got;
			Thread.sleep(10);
		}
		fail("no " + name + " result; log: " + CoreLog.entries());
		return null;
	}

	/** Concatenates strings (as ISO-8859-1, i.e. one byte per char) and byte arrays. */
	static byte[] bytes(Object... parts) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		for (Object p : parts)
			out.write(p instanceof byte[] ? (byte[]) p : ((String) p).getBytes(StandardCharsets.ISO_8859_1));
		return out.toByteArray();
	}

	static byte[] enc(String s, String charset) {
		return s.getBytes(Charset.forName(charset));
	}

	static String latin1(byte[] b) {
		return new String(b, StandardCharsets.ISO_8859_1);
	}
}
