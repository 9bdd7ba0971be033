/*
 * Receives results from the task layer: raw device replies, cash, check and shift numbers, and
 * error or success messages, each with the driver pointer that came with it.
 */
package ru.alleno.cashregister.DatecsDP150.wrapper;

public interface WrapperCallback {
    public void callingBack(byte[] data, long driverObjectPointer);
    public void callingBackCash(double cash, long driverObjectPointer);
    public void callingBackCheck(double check, long driverObjectPointer);
    public void callingBackShift(double shift, long driverObjectPointer);
    public void callingBackError(String message, long driverObjectPointer);
    public void callingBackNoError(double statusCode, String message, long driverObjectPointer);
}
