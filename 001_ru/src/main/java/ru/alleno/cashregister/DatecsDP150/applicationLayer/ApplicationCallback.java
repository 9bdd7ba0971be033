/*
 * Callback pair that reports either the raw reply bytes or an error text, each tagged with the
 * caller's driver pointer.
 */
package ru.alleno.cashregister.DatecsDP150.applicationLayer;

public interface ApplicationCallback {
    void commandCallingBack(byte[] data, long driverPointer);

    void errorCallingBack(String err, long driverPointer);
}
