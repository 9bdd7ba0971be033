/*
 * Collects single bytes and small arrays in a fixed array before passing them on to the wrapped
 * stream. Every public method is synchronized on the instance, which keeps buffer and count
 * consistent across threads. flushBuffer drains the array without flushing the wrapped stream,
 * while close flushes, drops the array and closes it.
 */
package ru.alleno.SMTClient;

import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public class BufferedOutputStream extends FilterOutputStream {

    private static final int DEFAULT_BUFFER_SIZE = 2048;

    private byte[] buffer;
    /**
     * Number of pending bytes at the start of buffer, from 0 to buffer.length.
     */
    private int count;

    public BufferedOutputStream(OutputStream out) {
        this(out, DEFAULT_BUFFER_SIZE);
    }

    public BufferedOutputStream(OutputStream out, int size) {
        super(out);
        buffer = new byte[size];
    }

    @Override
    public synchronized void flush() throws IOException {
        if (count > 0) {
            writeInternal();
        }

        out.flush();
    }

    public synchronized void flushBuffer() throws IOException {
        if (count > 0) {
            writeInternal();
        }
    }

    @Override
    public synchronized void write(int oneByte) throws IOException {
        // A full buffer is drained first, so the store below never runs past the end.
        if (count == buffer.length) {
            writeInternal();
        }
        buffer[count++] = (byte) (oneByte & 0xFF);
    }

    @Override
    public synchronized void write(byte[] buffer, int offset, int length) throws IOException {
        // The check is strict: with capacity 2048 and count 2000, 47 bytes are copied, but 48
        // bytes drain the buffer and go straight out.
        if (length < this.buffer.length - count) {
            System.arraycopy(buffer, offset, this.buffer, count, length);
            count += length;
        } else {
            // Pending bytes are written before the new ones so output order is kept.
            writeInternal();
            out.write(buffer, offset, length);
        }
    }

    private void writeInternal() throws IOException {
        if (count > 0) {
            out.write(buffer, 0, count);
            count = 0;
        }
    }

    @Override
    public synchronized void close() throws IOException {
        flush();
        // Once buffer is null the stream cannot be written again.
        buffer = null;
        out.close();
    }
}
