/*
 * Turns string parameters into frames for the cash register, and turns complete reply packets back
 * into data for the application. transmit packs the parameters and a command code and hands the
 * frame to the session layer. The session later returns replies through callingBack, which the
 * constructor registers. An error reply triggers readError, whose answer reaches the application's
 * errorCallingBack, while other replies go to commandCallingBack. registerCallBack must come
 * before any reply arrives, since callingBack uses that callback without a null check.
 */
package ru.alleno.cashregister.DatecsDP150.presentationLayer;

import android.content.Context;

import java.nio.charset.Charset;

import ru.alleno.cashregister.DatecsDP150.applicationLayer.ApplicationCallback;
import ru.alleno.cashregister.DatecsDP150.sessionLayer.KKMPortSessionLayer;
import ru.alleno.cashregister.DatecsDP150.sessionLayer.SessionLayer;
import ru.alleno.cashregister.DatecsDP150.utils.CashregisterUtils;
import ru.alleno.connection.Connection;
import ru.alleno.utils.Logging.FLog;

/**
 * Класс представленеия данных прикладной программе.
 *
 */
public class KKMPortPresentationLayer implements PresentationLayer, PresentationCallback {

	/**
	 * Text parameters are sent as CP1251 bytes, one byte per character. The packager sizes its
	 * buffers by the encoded length.
	 */
	private static final Charset WINDOWS_1251 = Charset.forName("CP1251");
	private static final String TAG = "KKM PresentationLayer";
	
	SessionLayer session;
	Context context;
	Connection connection;
	long driverObjectPointer;
	private ApplicationCallback applicationCallback;
	
	KKMState kkmState = new KKMState();
	
	/**
	* Конструктор
	* 
	* @param con
	*           - дескриптор соединения, через который будет вестись обмен с
	*           кассовым аппаратом.
	*/
	public KKMPortPresentationLayer(Context context, Connection con, long driverObjectPointer) {
		this.session = new KKMPortSessionLayer(con);
		session.registerCallBack(this);
		this.context = context;
		this.connection = con;
		this.driverObjectPointer = driverObjectPointer; 
	}

	@Override
	public Connection getConnection(){
		return connection;
	}
	
	@Override
	public void registerCallBack(ApplicationCallback applicationCallback){
		this.applicationCallback = applicationCallback;
	}

	
	@Override
	public int readError(int err){
		kkmState.clearError();
		
		// Sends the code as uppercase hex after a minus sign, the same form error replies use, so
		// 0x111016 goes out as -111016 under command 0x64.
		String[] data = { "-"+Integer.toString(err, 16).toUpperCase() };
		FLog.INSTANCE.i(TAG, "readError [-"+Integer.toString(err, 16).toUpperCase()+"]");
		
		int result = transmit(data, CommandsForDatecsDP150.Commands.READ_ERROR);
		
		return result;
	}
	/**
	 * метод коллбека уровня сессий
	 * Получает данные, переданные из сессионного уровня , при получении полного пакета данных от ккт.
	 */
	@Override
	public void callingBack(byte[] data, long driverObjectPointer) {
		
		// Four command digits, one trailing byte and eight status bytes add up to 13, the smallest
		// packet the slicing below can handle. Shorter or null input is logged and dropped.
		if(data == null || data.length < 13){
			FLog.INSTANCE.e(TAG, "callingBack: packet too short [" + (data == null ? 0 : data.length) + "]");
			return;
		}
		
		int command = PresentationUtils.parseCommand(data);
		
		// Slot 0 gets the parsed command, followed by bytes 4 up to the ninth-from-last, which
		// drops the digit bytes and the nine trailing bytes. A 20-byte packet gives 1 + 7 = 8
		// bytes.
		byte[] responeData = new byte[data.length-12];
		responeData[0] = (byte) command;
		System.arraycopy(data, 4, responeData, 1, data.length-13);
		
		// An error reply is an eight-byte payload starting with '-', such as -111016 plus one more
		// byte. parseErrorCode reads the six digits after the minus and gives 0x111016.
		if(responeData.length == 9 && responeData[1] == 45 ){ // 45 = -
			
			int errorCode = PresentationUtils.parseErrorCode(responeData);
			presentationLevelErrorHandler(errorCode);
			
		} else if(command == CommandsForDatecsDP150.Commands.READ_ERROR.getCode()){ // read error
			
			CashregisterUtils.DoLogs(data, "Error answer");
			applicationCallback.errorCallingBack(PresentationUtils.parseError(data), driverObjectPointer);
		}else{
			
			byte[] status = new byte[8];
			System.arraycopy(data, data.length-8, status, 0, 8);
			
			for(int i = 0; i < 8; i++){
				status[i] -= 0x80;
			}
			
			applicationCallback.commandCallingBack(responeData, driverObjectPointer);
		}
	}
	
	/**
	 *  метод передает сообщение об ошибке на прикладной уровень
	 */
	@Override
	public void errorCallingBack(String err, long driverObjectPointer){
		applicationCallback.errorCallingBack(err, driverObjectPointer);
	}
	
	private void presentationLevelErrorHandler(int errorCode){
		
		// readError clears the stored error, so it must run before setError; in the other order
		// the new code would be wiped.
		readError(errorCode);
		
		kkmState.setError(errorCode);
		
		if(errorCode == 0x111016){
			// The register has no open receipt, whatever numbers were stored when it was opened.
			kkmState.setStatusOfReceipt(0, 0, 0, 0, 0);
		}
		
	}
	
	private byte[] PresentationLevelPackager(String[] data, CommandsForDatecsDP150.Commands command){

		
		// Each parameter becomes its CP1251 bytes followed by a tab (0x09), so the body is the
		// encoded length plus one byte per parameter. For example, {"-111016"} gives 7 + 1 = 8
		// bytes, and an empty array gives an empty body.
		int len = 0;
		for(String item: data){
			len+=item.getBytes(WINDOWS_1251).length;
		}

		byte[] temp = new byte[data.length+len];
		
		
		int n=0;
		for(String item: data){
			// Copies the encoded bytes of the item.
			byte[] encoded = item.getBytes(WINDOWS_1251);
			System.arraycopy(encoded, 0, temp, n, encoded.length); 
			n+=encoded.length;
			temp[n] = 0x09;
			n++;
		}
		
		return PresentationLevelPackager(temp, command);
	}
	private byte[] PresentationLevelPackager(byte[] data, CommandsForDatecsDP150.Commands command){
		
		// Prefixes one byte per hex nibble of the code, high to low, each ORed with 0x30. For
		// example, 0x64 becomes 0x30 0x30 0x36 0x34, which parseCommand reverses by keeping each
		// low nibble.
		byte[] outputData = new byte[data.length + 4];
		

		outputData[0] = (byte) (((command.getCode() >> 12) & 0x0f) | 0x30); 
		outputData[1] = (byte) (((command.getCode() >> 8) & 0x0f) | 0x30);
		outputData[2] = (byte) (((command.getCode() >> 4) & 0x0f) | 0x30);
		outputData[3] = (byte) (((command.getCode()) & 0x0f) | 0x30); 
		
		System.arraycopy(data, 0, outputData, 4, data.length); 
		
		return outputData;
	}
	
	@Override
	public int transmit(String[] data, CommandsForDatecsDP150.Commands command){
		
		byte[] transmitData = PresentationLevelPackager(data, command);
		
		// Sending is asynchronous, so 0 only means the frame was handed to the session; replies
		// arrive later through callingBack.
		session.sendDataAsync(context, connection, transmitData, driverObjectPointer);
		return 0;
	}
	
}
