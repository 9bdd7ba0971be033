package ru.alleno.httpClient;

/**
 * Checked exception that carries one HttpClientError. Each constant has its own code, and
 * getExceptionHandler returns the first match, so a repeated code would hide the later constant.
 */
public class HttpClientException extends Exception {

	public enum HttpClientError {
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

	/** The error a code stands for (as the MDM app reports it); OtherError for an unknown code. */
	public static HttpClientError getExceptionHandler(int code)
	{
		for (HttpClientError error : HttpClientError.values())
			if (error.getErrorCode() == code)
				return error;
		return HttpClientError.OtherError;
	}
	
	public HttpClientError getError()
	{
		return _error;
	}
	
	public HttpClientException(HttpClientError error)
	{
		this._error=error;
	}
}
