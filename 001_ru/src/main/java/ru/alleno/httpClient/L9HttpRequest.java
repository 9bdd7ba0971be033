package ru.alleno.httpClient;

import java.util.HashMap;

/**
 * Mutable description of an HTTP request. _contentType records what _content means: a file path
 * for FILE and MULTIPART_FILE, literal text for STRING, or nothing for NONE.
 */
public class L9HttpRequest {

	private CONTENT_TYPE _contentType = CONTENT_TYPE.NONE;
	private String _method = "";
	private String _address = "";
	private String _content;
	private HashMap<String, String> _headers = new HashMap<>();
	private HashMap<String, String> _queryParams = new HashMap<>();
	private long _offset = 0;

	/**
	 * Each constant carries a fixed integer code from 0 to 3, returned by getType.
	 */
	enum CONTENT_TYPE {
		NONE(0),
		MULTIPART_FILE(1),
		STRING(2),
		FILE(3);

		private int type;
		CONTENT_TYPE(int value){
			type = value;
		}

		public int getType() {
			return type;
		}
	}

	public L9HttpRequest() {

	}

	/**
	 * Resets the offset to 0, so a previous ranged file setting does not carry over.
	 */
	public void setContentFile(String filename) {
		_content = filename;
		_contentType = CONTENT_TYPE.FILE;
		_offset = 0;
	}
	public void setContentFile(String filename, long offset) {
		_content = filename;
		_contentType = CONTENT_TYPE.FILE;
		_offset = offset;
	}

	/**
	 * Only the plain FILE setters change _offset; multipart and string content leave whatever
	 * offset was set before.
	 */
	public void setMultipartContentFile(String filename) {
		_content = filename;
		_contentType = CONTENT_TYPE.MULTIPART_FILE;
	}

	public void setContentString(String content) {
		_content = content;
		_contentType = CONTENT_TYPE.STRING;
	}

	public void setMethod(String method){
		_method = method;
	}
	
	public String getMethod() {
		return _method;
	}
	
	public void setAddress(String newAddress) {
		_address = newAddress;
	}
	
	public String getAddress() {
		return _address;
	}

	/**
	 * Returns the live map, so callers can add headers in place; setHeaders replaces the map
	 * reference.
	 */
	public HashMap<String, String> getHeaders() {
		return _headers;
	}

	public void setHeaders(HashMap<String, String> headers) {
		this._headers = headers;
	}

	public HashMap<String, String> getQueryParams() {
		return _queryParams;
	}

	public void setQueryParams(HashMap<String, String> queryParams) {
		this._queryParams = queryParams;
	}

	public CONTENT_TYPE getContentType() {
		return _contentType;
	}


	public String getContent() {
		return _content;
	}

	public long getOffset() {
		return _offset;
	}
}
