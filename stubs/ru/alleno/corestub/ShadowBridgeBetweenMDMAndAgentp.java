package ru.alleno.corestub;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import ru.alleno.utils.BridgeBetweenMDMAndAgentp;

/**
 * Core stand-in for the background-exchange library's track upload (Send): it sends the file's bytes
 * to the tracking server at address:port over a plain socket and answers with the library's codes:
 * 0 sent, 9 FileNotFound, 4 ConnectError, 3 SocketError. Each call is recorded in CoreLog.
 */
@Implements(BridgeBetweenMDMAndAgentp.class)
public class ShadowBridgeBetweenMDMAndAgentp {

	@Implementation
	protected int Send(String address, int port, String fileName, String ppcGuid) {
		int result = send(address, port, new File(fileName));
		CoreLog.record("BridgeBetweenMDMAndAgentp.Send", address, port, new File(fileName).getName(), ppcGuid, result);
		return result;
	}

	private static int send(String address, int port, File file) {
		if (!file.isFile())
			return 9;
		Socket socket = new Socket();
		try {
			socket.connect(new InetSocketAddress(address, port), 5000);
		} catch (Exception e) {
			return 4;
		}
		try (InputStream in = new FileInputStream(file); OutputStream out = socket.getOutputStream()) {
			byte[] buffer = new byte[4096];
			for (int n; (n = in.read(buffer)) > 0; )
				out.write(buffer, 0, n);
			out.flush();
			return 0;
		} catch (Exception e) {
			return 3;
		} finally {
			try {
				socket.close();
			} catch (Exception ignored) {
			}
		}
	}
}
