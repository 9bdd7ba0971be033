/*
 * Reads an HTTP entity stream into a cache handler. The stream is kept in memory when it stays
 * small, and spills to a temporary file in the app cache directory once it passes
 * MAX_MEMORY_DATA_SIZE. Both loaders report cumulative progress to the listener after each
 * 1024-byte chunk, and abort with HttpClientException UserBreak when the listener asks. Callers
 * then read the result through IEntityCacheHandler, either as a String or as a copy saved to a
 * file.
 */
package ru.alleno.httpClient;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import ru.alleno.utils.FileHelper;

public class EntityCacheManager {

	final static int MAX_MEMORY_DATA_SIZE = 1000000;


	/**
	 * Gives uniform access to loaded content whether it sits in memory or in a file; both
	 * getString implementations decode with the platform default charset.
	 */
	interface IEntityCacheHandler{
		String getString();
		void saveToFile(String filename) throws IOException;
	}


	public static IEntityCacheHandler loadEntityToCache(Context context, InputStream in, long length, IHttpClientListener listener) throws IOException, HttpClientException {
		ByteArrayOutputStream byteArrayResult = new ByteArrayOutputStream();

		int loadedBytes = 0;
		int bytesRead = 0;
		byte[] temporary = new byte[1024];

		// Stops reading into memory once more than 1,000,000 bytes are held; with full 1024-byte
		// reads, the 977th read brings the count to 1,000,448 and leaves the loop. A stream ending
		// earlier returns a memory handler.
		do {
			bytesRead = in.read(temporary, 0, temporary.length);
			if (bytesRead == -1)
				return new EntityMemoryCacheHandler(byteArrayResult.toByteArray());

			loadedBytes += bytesRead;
			byteArrayResult.write(temporary, 0, bytesRead);

			if(listener != null){
				listener.onGetContent(loadedBytes, (int)length);
				if(listener.getUserBreak())
					throw new HttpClientException(HttpClientException.HttpClientError.UserBreak);
			}
		}
		while (loadedBytes <= MAX_MEMORY_DATA_SIZE);

		// Too large to keep in memory: continue writing into a temporary file
		File tempFile = File.createTempFile("http", "temp", context.getCacheDir());
		// The bytes already buffered are handed on as the file prefix, and append is false, so the
		// temp file starts with them and no data is lost.
		byte[] currentBytes = byteArrayResult.toByteArray();
		return loadEntityToFile(context, tempFile, currentBytes, in, length, false, listener);
	}

	public static IEntityCacheHandler loadEntityToFile(Context context, File dst, byte[] current, InputStream in, long length, boolean append, IHttpClientListener listener) throws IOException, HttpClientException {
		// Progress starts at the length of the prefix, so the byte count keeps rising from where
		// memory loading left off.
		int totalBytesRead = 0;
		if(current != null)
			totalBytesRead += current.length;

		OutputStream out = new FileOutputStream(dst, append);
		try{
			int bytesRead = 0;
			byte[] temporary = new byte[1024];

			if(current != null)
				out.write(current);

			while((bytesRead = in.read(temporary, 0, temporary.length)) != -1) {
				out.write(temporary, 0, bytesRead);
				totalBytesRead += bytesRead;

				if(listener != null){
					listener.onGetContent(totalBytesRead, (int)length);
					if(listener.getUserBreak())
						throw new HttpClientException(HttpClientException.HttpClientError.UserBreak);
				}
			}
		}
		finally {
			// The file stream is closed even when the user break or an IOException leaves the
			// loop.
			out.close();
		}

		return new EntityFileCacheHandler(dst);
	}
	


	/**
	 * Holds only the file reference; getString reads the whole file into memory, and saveToFile
	 * copies it to the target path.
	 */
	static class EntityFileCacheHandler implements IEntityCacheHandler{
		private final File _tempFile;

		EntityFileCacheHandler(File tempFile){
			_tempFile = tempFile;
		}

		@Override
		public String getString() {
			return new String(FileHelper.getFileBytes(_tempFile));
		}

		@Override
		public void saveToFile(String filename) throws IOException {
			File dst = new File(filename);
			FileHelper.copyFile(_tempFile, dst);
		}
	}

	static class EntityMemoryCacheHandler implements IEntityCacheHandler{
		byte[] _data;

		private EntityMemoryCacheHandler(byte[] data){
			_data = data;
		}

		@Override
		public String getString() {
			return new String(_data);
		}

		@Override
		public void saveToFile(String filename) {
			File dst = new File(filename);
			FileHelper.writeByteToFile(dst, _data);
		}
	}
}
