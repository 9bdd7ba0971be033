/*
 * Reads from a stream with a deadline by polling available() in a busy loop until bytes are ready,
 * then reading one byte or a buffer. Running out of time throws TimeoutOperationException.
 */
package ru.alleno.utils;

import java.io.IOException;
import java.io.InputStream;

public class InputStreamHelper {

    public static class TimeoutOperationException extends Exception {
        public TimeoutOperationException() {
            super("Operation timed out");
        }
    }

    private static int readByteWithTimeout(InputStream inputStream, int timeoutMillis, byte[] bytes) throws TimeoutOperationException {
        int data = -1;
        long timeOperationStarted = System.currentTimeMillis();

        // The loop spins without sleeping, and a timeout of 0 or less skips it and throws at once;
        // available() reports 0 at end of stream, so a finished stream waits out the whole
        // timeout.
        while ((timeoutMillis + timeOperationStarted) > System.currentTimeMillis()) {
            try {
                if (inputStream.available() != 0) {
                    // With a buffer the result is the count of bytes read; without one it is a
                    // byte value from 0 to 255, and an IOException gives -1.
                    if (bytes != null)
                        data = inputStream.read(bytes);
                    else
                        data = inputStream.read();
                    break;
                }
            } catch (IOException e) {
                e.printStackTrace();
                data = -1;
                break;
            }
        }

        if ((timeoutMillis + timeOperationStarted) <= System.currentTimeMillis())
            throw new TimeoutOperationException();

        return data;
    }

    public static int readByteFromStream(InputStream inputStream, int timeoutMillis) throws TimeoutOperationException {
        return readByteWithTimeout(inputStream, timeoutMillis, null);
    }

    public static int readByteFromStream(InputStream inputStream, int timeoutMillis, byte[] bytes) throws TimeoutOperationException {
        return readByteWithTimeout(inputStream, timeoutMillis, bytes);
    }
}
