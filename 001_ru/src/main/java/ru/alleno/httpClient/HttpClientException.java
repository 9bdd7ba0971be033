package ru.alleno.httpClient;

public class HttpClientException extends Exception {

	enum HttpClientError {
		NetworkConnection(1),
		UrlError(2),
		ClientProtocol(3),
		ConnectTimeout(4),
		IO(5),
		OtherError(6),
		UserBreak(7),
		FileNotFound(8);
		
		private int _code;
		public int getErrorCode()
		{
			return _code;
		}
		
		HttpClientError(int code)
		{
			this._code=code;
		}
	}
	
	private HttpClientError _error;
	
	public HttpClientError getError()
	{
		return _error;
	}
	
	HttpClientException(HttpClientError error)
	{
		this._error=error;
	}
}
