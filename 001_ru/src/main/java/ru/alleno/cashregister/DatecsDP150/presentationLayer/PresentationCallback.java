/*
 * Lets the session layer hand complete reply packets, or error text, up to the presentation layer.
 */
package ru.alleno.cashregister.DatecsDP150.presentationLayer;

public interface PresentationCallback {

	abstract public void callingBack(byte[] data, long driverObjectPointer);
	abstract public void errorCallingBack(String err, long driverObjectPointer);
}
