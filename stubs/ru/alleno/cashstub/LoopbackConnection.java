package ru.alleno.cashstub;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.Socket;

import ru.alleno.connection.Connection;

/**
 * Stands in for the device link the native core hands the cash-register drivers (Bluetooth, TCP,
 * USB): a TCP connection to a simulated device listening on 127.0.0.1.
 */
public class LoopbackConnection extends Connection {
	private final int port;
	private Socket socket;

	public LoopbackConnection(int port) {
		this.port = port;
	}

	@Override
	public synchronized boolean connect() throws IOException {
		disconnect();
		socket = new Socket(InetAddress.getLoopbackAddress(), port);
		socket.setTcpNoDelay(true);
		return true;
	}

	@Override
	public synchronized void disconnect() {
		if (socket != null) {
			try {
				socket.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		socket = null;
	}

	@Override
	public synchronized boolean isConnected() {
		return socket != null && socket.isConnected() && !socket.isClosed();
	}

	@Override
	public synchronized InputStream getInputStream() {
		try {
			return socket.getInputStream();
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
	}

	@Override
	public synchronized OutputStream getOutputStream() {
		try {
			return socket.getOutputStream();
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
	}
}
