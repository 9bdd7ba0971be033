/*
 * Reads raw bytes from a named Bluetooth device and turns each read into a barcode string.
 * ConnectToDevice must run first on the calling thread; it opens the connection and sets isActive,
 * so forwarding starts as soon as run begins. run loops until interrupted, posting each non-empty
 * read to the owner's handler while isActive is set. On an IOException it reconnects if isActive
 * is set and otherwise exits, so isActive controls both forwarding and reconnection.
 */
package ru.alleno.agentp2;

import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;

import ru.alleno.connection.BluetoothConnection;

public class BluetoothScannerThread extends Thread {

	private BluetoothScanner btScaner;
	private InputStream btInputStream;
	private BluetoothConnection btConection;
	private boolean isActive;
	private String deviceName;

	public BluetoothScannerThread(BluetoothScanner scaner, String deviceName) throws IOException {
		this.deviceName = deviceName;
		btScaner = scaner;
        isActive = false;
	}

	public void StartReading(){
		isActive = true;
	}

	public void StopReading(){
		isActive = false;
	}

	/**
	 * Builds a fresh BluetoothConnection each time, and Reconnect and DisconnectFromDevice later
	 * reuse it. Setting isActive here means reads are forwarded before any StartReading call.
	 */
	public boolean ConnectToDevice(){
    	
		Log.e("agentp2","ConnectToDevice: Try to connect");
    	btInputStream = null;
    	btConection = null;
    	
    	btConection = new BluetoothConnection();
    	btConection.setDevice(deviceName);
    	
        try {			
            if(btConection.connect() == false){
            	Log.e("agentp2","ConnectToDevice: Connection failed");
            	return false;
            }
            btInputStream = btConection.getInputStream();
        }
        catch (IOException e) {
        	Log.e("agentp2","ConnectToDevice: Connection failed");
            return false;
        }
        Log.e("agentp2","ConnectToDevice: Connection is succeded");
        isActive = true;// activate a thread        
        return true;
    }
	
	/**
	 * Reuses the existing connection object and gives up at once if the thread has been
	 * interrupted.
	 */
	private boolean Reconnect(){
		Log.e("agentp2","Connect: Try to connect");
    	btInputStream = null;
    	if(!isInterrupted()){
    		try {			
    			if(btConection.connect() == false){
    				Log.e("agentp2","Connect: Connection failed");
    				return false;
    			}
    			btInputStream = btConection.getInputStream();
    		}
    		catch (IOException e) {
    			Log.e("agentp2","Connect: Connection failed");
    			return false;
    		}

    		Log.e("agentp2","Connect: Connection is succeded");

    		return true;
    	}
    	return false;
    }
    
    /**
     * Needs ConnectToDevice to have run first so btConection is set. Clearing isActive makes the
     * next IOException in run end the thread instead of reconnecting.
     */
    public void DisconnectFromDevice(){
        Log.e("agentp2","DisconnectFromDevice: Attempt to disconnect");
    	isActive = false;        
    	btInputStream = null; 
    	btConection.disconnect();    	
    	Log.e("agentp2","DisconnectFromDevice: Disconnection success");
    }
    
    /**
     * Each byte is cast to a char and the scan stops at the first CR or LF, so bytes 49 50 51 13
     * give "123". Only zero bytes are skipped, which drops the zero padding left in the buffer,
     * while negative bytes become chars from 0xFF80 up and are kept.
     */
    private String ReadBarcode(byte[] buffer){
    	char sym;
    	StringBuffer barcode = new StringBuffer();
    	for(int i = 0; i < buffer.length; i++){
    		sym = (char) buffer[i];
    		if(sym == '\n' || sym == '\r')
    			break;
    		if(sym > 0){
    			barcode.append(sym);
    		}
    	}
    	return barcode.toString();
    }

	@Override
    public void run() {        
        byte[] buffer = new byte[1024];
        String tmp;
        int bytes;
                
        // Keep listening to the InputStream until the thread is interrupted
        while (!isInterrupted()) {
            try {
                // Read from the InputStream
            	Arrays.fill(buffer, (byte)0x0);
            	// A dropped connection is turned into an IOException so it takes the same
            	// reconnect path as a failed read.
            	if(!btConection.isConnected()){
            		throw new IOException("btInputStream is null");
            	}           	            
            	bytes = btInputStream != null ? btInputStream.read(buffer) : 0;

            	Log.e("agentp2","bytes = "+String.valueOf(bytes));
                // A read of -1 means the stream has ended and is handled as a lost connection.
                switch (bytes) {
                case -1:
                	throw new IOException("btInputStream reached end of stream");
                case 0:
                	break;
                default:                   
                    // Reads that arrive while forwarding is off are dropped.
                    if(isActive){
                    	
	                    tmp = ReadBarcode(buffer);
	                    btScaner.handler.obtainMessage(42, tmp).sendToTarget(); // Send
                    }
                }
            } 
			catch (IOException e) {
            	// A failed reconnect waits 3 seconds before the loop tries again.
            	if(isActive){
            		// Reconnect to device
            		if(Reconnect() == false){
            			try {
    						this.sleep(3 * 1000);
    					} 
            			catch (InterruptedException e1) {
    						e1.printStackTrace();
    					}
            		}
            	}
            	else{
            		return;
            	}
            }
        }// end of while
        // The stream is closed only when the loop ends by interruption. The return above leaves it
        // open.
        if(btInputStream != null){
        	try {
				btInputStream.close();
			} 
        	catch (IOException e) {
				Log.e("agentp2","InputStream was not closed");
				e.printStackTrace();
			}
        }
    }
}
