/*
 * Tracks the register's state as the driver sees it: the last error code, whether a shift is open,
 * and the shift, slip and document numbers stored when a receipt was opened, along with the
 * receipt's open flag and sums. The presentation layer stores error codes here and resets the
 * receipt status for one error code. Other updates come through the open and close methods.
 */
package ru.alleno.cashregister.DatecsDP150.presentationLayer;

import ru.alleno.utils.Logging.FLog;

public class KKMState {

	private static final String TAG = "KKM State";
	
	private static class StatusOfReceipt{
		int isOpen;
		int number;
		int items;
		int amount;
		int payed;
		
		public StatusOfReceipt(int isOpen, int number, int items, int amount, int payed) {
			this.isOpen = isOpen;
			this.number = number;
			this.items = items;
			this.amount = amount;
			this.payed = payed;
		}
	}

	
	private int error = 0;
	private boolean shiftOpen = false;
	private int shiftNumber = 0;
	private long slipNumber = 0;
	private long docNumber = 0;
	private StatusOfReceipt statusOfReceipt = new StatusOfReceipt(0, 0 , 0, 0, 0);
	
	

	/**
	 * Replaces the whole status object, whereas openReceipt and closeReceipt change only its open
	 * flag.
	 */
	public void setStatusOfReceipt(int isOpen, int number, int items, int amount, int payed){
		statusOfReceipt = new StatusOfReceipt(isOpen, number, items, amount, payed);
	}
	
	public int getError() {
		return error;
	}

	public void setError(int error) {
		this.error = error;
	}
	public void clearError(){
		this.error = 0;
	}
	public void openReceipt(int shiftNumber, long slipNumber, long docNumber){
		FLog.INSTANCE.i(TAG, "openReceipt : shiftNumber = " + shiftNumber + " slipNumber = " +  slipNumber + " docNumber = " + docNumber);
		this.shiftNumber = shiftNumber;
		this.slipNumber = slipNumber;
		this.docNumber = docNumber;
		this.statusOfReceipt.isOpen = 1;
	}
	public void closeReceipt(long fiscalSign, int shiftNumber, long slipNumber, long docNumber){
			
		FLog.INSTANCE.i(TAG, "closeReceipt : fiscalSign = " + fiscalSign + " shiftNumber = " + shiftNumber + " slipNumber = " +  slipNumber + " docNumber = " + docNumber);	
			
		// A receipt counts as closed when any one of the three numbers matches those stored by
		// openReceipt. For example, with 5, 10, 20 stored, closing with 5, 11, 21 closes it on the
		// shift number; with no match it stays open.
		if(this.shiftNumber == shiftNumber || this.slipNumber == slipNumber || this.docNumber == docNumber){
			this.statusOfReceipt.isOpen = 0;
		}else{
			FLog.INSTANCE.e(TAG, "closeReceipt error " + " shiftNumber = " + this.shiftNumber + " slipNumber = " +  this.slipNumber + " docNumber = " + this.docNumber);
			this.statusOfReceipt.isOpen = 1;
		}
	}
	
	public int receiptIsOpen(){
		return this.statusOfReceipt.isOpen;
	}

	/**
	 * Only the open flag changes here and in closeShift; none of the numbers passed in is stored.
	 */
	public void openShift(int shiftNumber, long slipNumber, long docNumber){
		FLog.INSTANCE.i(TAG, "openShift: " + shiftNumber);
		this.shiftOpen = true;
	}
	public void closeShift(int shiftNumber, long slipNumber, long docNumber){
		FLog.INSTANCE.i(TAG, "closeShift: " + shiftNumber);
		this.shiftOpen = false;
	}
	
	public boolean shiftIsOpen(){
		return this.shiftOpen;
	}
	
	/**
	 * Returns the paid sum from the last setStatusOfReceipt call; openReceipt and closeReceipt
	 * leave it unchanged.
	 */
	public int getPeceiptPayed(){
		return this.statusOfReceipt.payed;
	}
}
