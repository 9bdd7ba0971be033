/*
 * Wraps an Apache HttpResponse to expose its status line and headers, and to load its body through
 * EntityCacheManager. setL9ResponseEntity loads into memory or a temporary file by size.
 * setRangeL9ResponseEntity appends the body to a given file. The resulting cache handler is set
 * and read under lockObject, and getContentString and saveContentToFile return null or false until
 * a body has been loaded.
 */
package ru.alleno.httpClient;

import android.content.Context;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;

import org.apache.http.Header;
import org.apache.http.HttpResponse;


public class L9HttpResponse {

	private HttpResponse _response;
	private EntityCacheManager.IEntityCacheHandler _cacheHandler;
	/**
	 * Guards _cacheHandler so readers on other threads see either no handler or a fully loaded
	 * one.
	 */
	private final Object lockObject = new Object();

	public L9HttpResponse(HttpResponse response) {
		_response = response;
	}

	private void setEntityCacheHandler(EntityCacheManager.IEntityCacheHandler cacheHandler){
		synchronized (lockObject){
			this._cacheHandler = cacheHandler;
		}
	}

	public String getVersion(){
		return _response.getStatusLine().getProtocolVersion().toString();
	}
	public int getStatusCode(){
		return _response.getStatusLine().getStatusCode();
	}
	public String getReasonPhrase(){
		return _response.getStatusLine().getReasonPhrase();
	}
	/**
	 * Flattens headers into a map; when a name repeats, the value of the last header with that
	 * name wins.
	 */
	public HashMap<String, String> getHeaders(){
		HashMap<String, String> responseHeaders = new HashMap<String, String>();

		Header[] headers = _response.getAllHeaders();
		for (Header header : headers){
			responseHeaders.put(header.getName(), header.getValue());
		}
		return responseHeaders;
	}
	/**
	 * Returns false both when no body has been loaded and when copying or writing fails.
	 */
	public boolean saveContentToFile(String filename){
		synchronized (lockObject){
			if(_cacheHandler != null){
				try {
					_cacheHandler.saveToFile(filename);
					return true;
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			return false;
		}
	}
	public String getContentString(){
		synchronized (lockObject){
			if(_cacheHandler != null){
				return _cacheHandler.getString();
			}
			return null;
		}
	}

	/**По умолчанию загружаем контент в память устройства. Если размер контента превышает разрешенный
	 * контент автоматически пишется на диск, а не куешится.*/
	public void setL9ResponseEntity(Context context, IHttpClientListener listener) throws IOException, HttpClientException {
		if(_response.getEntity() != null) {
			setEntityCacheHandler(
					EntityCacheManager.loadEntityToCache(
							context, _response.getEntity().getContent(),
							_response.getEntity().getContentLength(), listener));


		}
	}

	/**
	 * Appends the whole body to tempFile with no memory stage. A response without an entity leaves
	 * the handler unchanged.
	 */
	public void setRangeL9ResponseEntity(Context context, File tempFile, IHttpClientListener listener) throws IOException, HttpClientException {
		if(_response.getEntity() != null) {
			setEntityCacheHandler(
					EntityCacheManager.loadEntityToFile(
							context, tempFile, null, _response.getEntity().getContent(),
							_response.getEntity().getContentLength(), true, listener));
		}
	}
}
