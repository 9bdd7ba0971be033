package ru.alleno.cashstub;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketTimeoutException;

/**
 * Base of the simulated cash registers (the real devices can't be had here): listens on 127.0.0.1,
 * serves the connected driver on its own thread and keeps every byte it received. Its waits are in
 * real time (socket timeouts, Thread.sleep): Robolectric's clock stands still in instrumented code.
 */
public abstract class SimulatedDevice {
	private final ServerSocket server;
	private final ByteArrayOutputStream received = new ByteArrayOutputStream();
	private volatile boolean closed;
	private volatile Socket socket;

	protected SimulatedDevice() {
		try {
			server = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
		Thread thread = new Thread(new Runnable() {
			@Override
			public void run() {
				accept();
			}
		}, getClass().getSimpleName());
		thread.setDaemon(true);
		thread.start();
	}

	public int port() {
		return server.getLocalPort();
	}

	/** A connection to this device, not yet opened. */
	public LoopbackConnection connection() {
		return new LoopbackConnection(port());
	}

	/** Every byte the driver sent so far. */
	public synchronized byte[] received() {
		return received.toByteArray();
	}

	public void close() {
		closed = true;
		try {
			server.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	private void accept() {
		while (!closed) {
			try (Socket accepted = server.accept()) {
				socket = accepted;
				accepted.setTcpNoDelay(true);
				serve(accepted.getInputStream(), accepted.getOutputStream());
			} catch (IOException e) {
				// the driver closed the link; wait for the next one
			}
		}
	}

	/** Reads one byte from the driver (blocking), -1 at the end of the link. */
	protected int read(InputStream in) throws IOException {
		int b = in.read();
		if (b >= 0) {
			synchronized (this) {
				received.write(b);
			}
		}
		return b;
	}

	/** Reads one byte, or -1 when none comes within timeoutMs (real time: the socket's own timeout). */
	protected int read(InputStream in, int timeoutMs) throws IOException {
		socket.setSoTimeout(timeoutMs);
		try {
			return read(in);
		} catch (SocketTimeoutException e) {
			return -1;
		} finally {
			socket.setSoTimeout(0);
		}
	}

	/** One write on the link, flushed at once. */
	protected void write(OutputStream out, byte... bytes) throws IOException {
		out.write(bytes);
		out.flush();
	}

	protected static void pause(long ms) {
		try {
			Thread.sleep(ms);
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
	}

	/** Serves one connected driver until the link ends. */
	protected abstract void serve(InputStream in, OutputStream out) throws IOException;
}
