/*
 * Links native code to a Bluetooth barcode reader. Connect(true) creates a BluetoothScannerThread,
 * connects it synchronously and starts it only on success; Connect(false) disconnects, interrupts
 * and joins that thread. The thread posts each barcode as a message with what 42 to handler, which
 * parses it and calls the native OnGetBarcode with _wrapperPtr. Scan switches whether the running
 * thread forwards what it reads.
 */
package ru.alleno.agentp2;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import java.io.IOException;

import ru.alleno.apwnd.controls.IWrapped;
import ru.alleno.utils.ScannerUtils;

public class BluetoothScanner implements IWrapped{

	private BluetoothScannerThread scanerThread;
	private long _wrapperPtr = 0;
	private Context context; 
	private boolean isConnected;
    private String deviceName;                            
    
    /**
     * A Handler created with no Looper binds to the thread that constructs this object, so barcode
     * callbacks run on that thread, not the reader thread. Overriding dispatchMessage handles
     * messages here directly.
     */
    public Handler handler = new Handler() {
	    @Override
	    public void dispatchMessage(Message msg) {
	            if(msg.what == 42){
	            	String code = ScannerUtils.parseCode(msg.obj.toString());
	            	OnGetBarcode(_wrapperPtr, code);
	            }
	    }
	};
    
    public BluetoothScanner(Context context, String deviceName) throws IOException{
    	this.context = context;
    	this.deviceName = deviceName;
    	isConnected = false;
    	Log.e("agentp2","BluetoothScanner is created");
    }
    
    /**
     * Returns true without reconnecting when a thread already exists. It returns false only when
     * connecting fails or when asked to disconnect with nothing connected. A failed connect clears
     * scanerThread, so the next call tries again.
     */
    public boolean Connect(boolean isOn) throws IOException {
    	boolean result = true;
    	if(isOn){
        	if(scanerThread == null){
        		//try connect
        		scanerThread = new BluetoothScannerThread(this, deviceName);
        		isConnected = scanerThread.ConnectToDevice();
        		
        		if(isConnected == false){
        			scanerThread.DisconnectFromDevice();
        			scanerThread = null;        			
        		}
        		else{        			
        			scanerThread.start();
        		}
        		result =  isConnected;
        	}
    	}
    	else{
    		// The join waits for run to exit before the reference is dropped, and an interrupt
    		// during the wait is ignored.
    		if(scanerThread != null){
    			scanerThread.DisconnectFromDevice();
    			scanerThread.interrupt();
    			if(scanerThread.isAlive()){
    				try {
						scanerThread.join();
					} catch (InterruptedException e) {
						//Do nothing
					}    
    			}
    			scanerThread = null;
    			isConnected = false;
    		}
    		else{
    			result = false;
    		}
    	}
		return result;
	};
	
	/**
	 * Does nothing when not connected.
	 */
	public void Scan(boolean isOn) throws IOException{
		if(scanerThread != null){
			if(isOn == true){
				Log.e("agentp2","Thread is started");
				scanerThread.StartReading();
			}
			else{
				Log.e("agentp2","Thread is stoped");
        		scanerThread.StopReading();	
        	}
		}
	}

	public Context getContext() {
		return context;
	}
	
	public long getWrapperPtr(){
		return _wrapperPtr;
	}
	
	//Call-back
	public native void OnGetBarcode(long _wrapperPtr, String barcodeId);
}
