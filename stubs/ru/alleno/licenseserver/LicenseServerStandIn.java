// Stands in for the licence server and the online services beside it (device-id restore, ScannerPlus
// subscription, remote settings lists, MDM enrolment): a small HTTP server on 127.0.0.1 that refuses
// every request. It never answers with a licence, a signed session token or a device cleaning order.
package ru.alleno.licenseserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

public class LicenseServerStandIn {
	private final HttpServer server;
	private final List<String> requests = new ArrayList<String>();

	public LicenseServerStandIn() throws IOException {
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		server.createContext("/", this::handle);
	}

	public LicenseServerStandIn start() {
		server.start();
		return this;
	}

	public void stop() {
		server.stop(0);
	}

	/** Base address with a trailing slash, e.g. http://127.0.0.1:40123/ */
	public String url() {
		return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
	}

	/** "METHOD path Content-Type" of each request received, in order. */
	public synchronized List<String> requests() {
		return new ArrayList<String>(requests);
	}

	private void handle(HttpExchange exchange) throws IOException {
		String path = exchange.getRequestURI().getPath();
		synchronized (this) {
			requests.add(exchange.getRequestMethod() + " " + path + " " + exchange.getRequestHeaders().getFirst("Content-Type"));
		}
		try (InputStream in = exchange.getRequestBody()) {
			while (in.read() >= 0) {
			}
		}
		int code;
		String body;
		if (path.endsWith("/DeviceActivationCode")) {
			// the activation code is refused in the body, as the licensing API reports errors
			code = 200;
			body = "\"IncorrectLicenseActivationCode\"";
		} else if (path.startsWith("/api/licensing") || path.startsWith("/api/mdm")) {
			code = 401;
			body = "\"DeviceIsNotRegistered\"";
		} else {
			code = 404;
			body = "";
		}
		byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
		boolean head = "HEAD".equals(exchange.getRequestMethod());
		exchange.sendResponseHeaders(code, head || bytes.length == 0 ? -1 : bytes.length);
		if (!head && bytes.length > 0) {
			try (OutputStream out = exchange.getResponseBody()) {
				out.write(bytes);
			}
		}
		exchange.close();
	}
}
