package ru.alleno.printerstub;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;

/**
 * Stand-in for a printer on a raw TCP (9100) or Bluetooth SPP connection: listens on a loopback
 * port, takes one connection and keeps every byte the print job sends. A label printer also
 * answers the queries its driver sends: ZPL "~HI" (host identification: model, firmware,
 * dots per mm, memory) and "^HH" (configuration listing with the PRINT WIDTH line), and the CPCL
 * getvar queries "ezpl.print_width" and "device.host_identification".
 */
public class LoopbackPrinter {

	private final ServerSocket _server;
	private final Thread _reader;
	private final ByteArrayOutputStream _received = new ByteArrayOutputStream();
	private final String _hostIdentification;
	private final int _printWidth;

	/** A printer that answers nothing. */
	public LoopbackPrinter() throws IOException {
		this(null, 0, 0);
	}

	/**
	 * A label printer.
	 *
	 * @param model      the model name in the host identification, e.g. "QLn320"
	 * @param dotsPerMm  8 for 203 dpi, 12 for 300 dpi
	 * @param printWidth the print width in dots
	 */
	public LoopbackPrinter(String model, int dotsPerMm, int printWidth) throws IOException {
		_hostIdentification = model == null ? null : model + ",V68.19.15Z," + dotsPerMm + ",2048KB";
		_printWidth = printWidth;
		_server = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
		_reader = new Thread(new Runnable() {
			@Override
			public void run() {
				serve();
			}
		}, "LoopbackPrinter");
		_reader.start();
	}

	/** Opens the connection the print job writes to. */
	public Socket connect() throws IOException {
		return new Socket(InetAddress.getLoopbackAddress(), _server.getLocalPort());
	}

	/** Waits until the job's side has closed the connection and returns every byte received. */
	public byte[] received(long timeoutMs) throws InterruptedException {
		_reader.join(timeoutMs);
		synchronized (_received) {
			return _received.toByteArray();
		}
	}

	private void serve() {
		try (ServerSocket server = _server; Socket socket = server.accept()) {
			InputStream in = socket.getInputStream();
			OutputStream out = socket.getOutputStream();
			byte[] buffer = new byte[4096];
			int scanned = 0;
			int n;
			while ((n = in.read(buffer)) > 0) {
				String text;
				synchronized (_received) {
					_received.write(buffer, 0, n);
					text = new String(_received.toByteArray(), StandardCharsets.ISO_8859_1);
				}
				if (_hostIdentification == null)
					continue;
				// answer each query once, in the order received
				while (true) {
					int hi = text.indexOf("~HI", scanned), hh = text.indexOf("^HH", scanned);
					int width = text.indexOf("\"ezpl.print_width\"", scanned);
					int host = text.indexOf("\"device.host_identification\"", scanned);
					int next = min(min(hi, hh), min(width, host));
					if (next < 0)
						break;
					String answer;
					if (next == hi)
						answer = _hostIdentification + "\r\n";
					else if (next == hh)
						answer = "  +10.0 DARKNESS\r\n  4.0 IPS PRINT SPEED\r\n  " + _printWidth
								+ " PRINT WIDTH\r\n  1234 LABEL LENGTH\r\n";
					else if (next == width)
						answer = "\"" + _printWidth + "\"";
					else
						answer = "\"" + _hostIdentification + "\"";
					out.write(answer.getBytes(StandardCharsets.ISO_8859_1));
					out.flush();
					scanned = next + 3;
				}
			}
		} catch (IOException e) {
			// the job side went away: what arrived so far stays readable
		}
	}

	private static int min(int a, int b) {
		if (a < 0)
			return b;
		if (b < 0)
			return a;
		return Math.min(a, b);
	}
}
