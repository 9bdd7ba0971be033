/*
 * Reads text from a file in a given encoding, either a fixed number of characters or one line at a
 * time. The constructor opens the file at once. A missing file is created empty and no reader is
 * opened for it, so read and readLine return null. After close, both methods also return null.
 */
package ru.alleno.agentp2;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;

public class TextReader {

	private File file = null;
	private String filePath = null;  
	private String encoding = null;
	/**
	 * Null whenever no file is open. read and readLine check this field instead of a separate
	 * flag.
	 */
	BufferedReader in = null;
	
	public TextReader(String _name, String _encoding)
	{
		filePath = _name;
		encoding = _encoding;
		open();
	}
	
	private boolean initReader() {
		boolean result = false;
		FileInputStream fis;
		try {
			fis = new FileInputStream(file);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			return result;
		}
		InputStreamReader isr;
		try {
			isr = new InputStreamReader(fis, encoding);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
			return result;
		}
		in = new BufferedReader(isr);
		result = true;
		return result;
	}
	
	/**
	 * Returns true when a reader was opened or a missing file was created. The constructor ignores
	 * the result.
	 */
	private boolean open() {
		boolean result = false;
		if( filePath != null ) {
			file = new File(filePath);
			if (file != null) {
				if (!file.exists()) {
					try {
						result = file.createNewFile();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}	else {
					result = initReader();
				}
			}
		}		
		return result;
	}
	
	public void close()
	{
		if( in != null )
		{
			try {
				in.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
			in = null;
		}
		file = null;
	}

	/**
	 * Reads at most count characters, one at a time. It returns a shorter string at end of file,
	 * and an empty string when already at the end or when count is 0. It returns null if nothing
	 * is open or on an I/O error. A negative count reads to the end.
	 */
	public String read(int count) {
		String text = null;

		if (in != null) {
			StringBuffer result = new StringBuffer();
			int readCount = 0;
			int ch = -1;
			try {
				do {
					// stop before reading, so no character is consumed beyond count
					if (readCount == count) {
						break;
					}
					ch = in.read();

					if (ch == -1) {
						break;
					}
					readCount++;
					result.append((char) ch);
				} while (true);

			} catch (IOException e) {
				e.printStackTrace();
				return text;
			}
			text = result.toString();
		}

		return text;
	}
	
	/**
	 * Returns null at end of file, when nothing is open, or on an I/O error.
	 */
	public String readLine()
	{
		String line = null;
		
		if( in != null ) {
			try {
				line = in.readLine();
			} catch (IOException e) {
				e.printStackTrace();
				line = null;
				}
		}
		
		return line;
	}
}
