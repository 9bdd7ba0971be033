/*
 * Passes every write straight to the wrapped stream. After each one it reports to a LoadListener
 * the running call count, the size of that write and the total bytes so far.
 */
package ru.alleno.SMTClient;

import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public class CountingOutputStream extends FilterOutputStream {

    private final LoadListener listener;
    private int blockIndex;
    /**
     * Running byte total held in an int, so it wraps after about 2 GB.
     */
    private int transferred;

    public CountingOutputStream(final OutputStream out, final LoadListener listener) {
        super(out);
        this.listener = listener;
        this.blockIndex = 0;
        this.transferred = 0;
    }

    @Override
    public void write(byte[] b, int off, int len) throws IOException {
        out.write(b, off, len);
        this.blockIndex++;
        this.transferred += len;
        this.listener.Process(blockIndex, len, transferred);
    }

    @Override
    public void write(int b) throws IOException {
        out.write(b);
        this.blockIndex++;
        this.transferred++;
        this.listener.Process(blockIndex, 4, transferred);
    }
}
