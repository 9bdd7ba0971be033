/*
 * Request whose HTTP method name is whatever string setMethod stores, null until it is called.
 */
package ru.alleno.httpClient;

import org.apache.http.client.methods.HttpEntityEnclosingRequestBase;

public class CustomMethodHttpRequest extends HttpEntityEnclosingRequestBase {

	String _method;

	@Override
	public String getMethod() {
		return _method;
	}

	public void setMethod(String method) {
		_method = method;
	}
}
