/*
 * Decodes fields of reply packets from the cash register: the command code from the four leading
 * digit bytes, a six-digit error code, an error message, and tab-separated parameters. All text is
 * decoded as windows-1251.
 */
package ru.alleno.cashregister.DatecsDP150.presentationLayer;

import java.io.UnsupportedEncodingException;

import ru.alleno.utils.Logging.FLog;

/**
 * Служебные функции для работы с кассой Datecs Dp150
 * 
 * 
 */
public class PresentationUtils {
	private static final String TAG = "KKM Datecs STATUS";
	private static final String TAG2 = "KKM Datecs ERROR";
	

	public static byte parseCommand(byte [] data){
    	byte command = 0;
    	
    	// The compound |= narrows to byte, so only the low eight bits survive and the last two
    	// digit bytes decide the result. Low nibbles 0, 0, 6, 4 give 0x64, and 0, 0, F, F give
    	// (byte) 0xFF, which is -1.
    	command |= (data[0] & 0x0f) << 12;
    	command |= (data[1] & 0x0f) << 8;
    	command |= (data[2] & 0x0f) << 4;
    	command |= (data[3] & 0x0f);
    	
    	if(command == (byte) 0xFF){
    		FLog.INSTANCE.i("KKM PresentationLayer", "CMD <FF> " + CommandsForDatecsDP150.commandsName.get(command&0xff));
    	} else {
    		FLog.INSTANCE.i("KKM PresentationLayer", "CMD <"+ Integer.toString(command,16).toUpperCase()+ "> " + CommandsForDatecsDP150.commandsName.get((int) command));
    	}
    	    	
    	return command;
	}
    
	
	
	public static int parseErrorCode(byte[] data){
		
		int error = 0;
		
		// A lone '0' byte means no error and returns 0. Otherwise bytes 2 to 7 must exist, and
		// their low nibbles form a 24-bit code, so a payload of -111016 after the command slot
		// yields 0x111016.
		if(data.length == 1 && data[0] == 0x30)
			return 0;
		
		error |= (data[2] & 0x0f) << 20;
		error |= (data[3] & 0x0f) << 16;
		error |= (data[4] & 0x0f) << 12;
		error |= (data[5] & 0x0f) << 8;
		error |= (data[6] & 0x0f) << 4;
		error |= (data[7] & 0x0f);
		
		return error;
	}
	public static String parseError(byte[] data) {
		int startStastusPosition = 10;
		int startMessagePosition = startStastusPosition + 4;
		// Takes data.length - 24 bytes starting at index 14, clamped to zero; a 40-byte packet
		// gives 16 bytes, at indices 14 to 29.
		int messageLen = data.length - startStastusPosition - startMessagePosition;
		if(messageLen < 0){
			messageLen = 0;
		}
		
		byte[] temp = new byte[messageLen];
		System.arraycopy(data, startMessagePosition, temp, 0, messageLen);
		String errorMessage ="";
		try {
			errorMessage = new String(temp, "windows-1251");
			FLog.INSTANCE.e(TAG2, "parse ERROR : " + errorMessage);
			
		} catch (UnsupportedEncodingException e) {
			
			e.printStackTrace();
		}
		return errorMessage;
	}
	
	public static String getParameter(byte[] data, int parameterPosition){
		String parameter = "";
		int position = 0;
		for(int i = 0; i < data.length; i++){
			
			if(data[i] == '\t'){
				position++;
			}
			
			// Counting tabs before the test makes parameter n start just after the n-th tab, and
			// parameter 0 start at index 0. In abc\tdef, position 1 gives def; with fewer tabs
			// than asked, the result stays empty.
			if(position == parameterPosition){
				parameter = getValue(data, data[i] == '\t' ? i + 1 : i);
				break;
			}		
		}
		return parameter;
	}
	
	private static String getValue(byte[] data, int startPosition){
		String value = "";
		
		
		int endPosition = startPosition;
		// Reads up to the next tab or the end of the data, so a value between two adjacent tabs is
		// empty.
		while(endPosition < data.length && data[endPosition] != 0x09){
			endPosition++;
		}
		
		byte[] temp = new byte[endPosition - startPosition];
		
		System.arraycopy(data, startPosition, temp, 0, endPosition - startPosition);
		try {
			value = new String(temp, "windows-1251");
			
		} catch (UnsupportedEncodingException e) {
			
			e.printStackTrace();
		}
		
		return value;
	}
	
}
