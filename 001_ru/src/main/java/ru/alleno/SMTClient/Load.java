/*
 * Controls a transfer task exposes: a break flag, buffer size and timeout.
 */
package ru.alleno.SMTClient;

public interface Load {
    void setUserBreak(boolean bool);
    boolean getUserBreak();
    int getBufferSize();
    int getTimeOut();
}
