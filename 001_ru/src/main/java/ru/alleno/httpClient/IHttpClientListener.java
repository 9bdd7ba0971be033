package ru.alleno.httpClient;


/**
 * Callbacks for one HTTP exchange. getUserBreak is polled after each chunk, and the content
 * callbacks receive a cumulative byte count and the total length.
 */
public interface IHttpClientListener {
	void onServerError(L9HttpResponse response);
	boolean onRedirect(L9HttpResponse response);
	void onGetResponse(L9HttpResponse response);
	void onGetHeader(L9HttpResponse response);
	void onClientError(HttpClientException.HttpClientError error, L9HttpResponse response);
	boolean getUserBreak();

	void onSendContent(int loadedBytes, int len);
	void onGetContent(int loadedBytes, int len);
}
