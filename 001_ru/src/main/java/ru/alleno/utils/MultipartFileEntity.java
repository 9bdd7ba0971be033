package ru.alleno.utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.util.UUID;

import org.apache.http.entity.AbstractHttpEntity;

/**
 * A multipart/form-data HTTP entity with one part, the whole file, written through the output
 * wrapper in chunks of the buffer size; subclasses wrap the output stream, for example to count
 * progress (as FileEntity does for a plain byte range).
 */
public abstract class MultipartFileEntity extends AbstractHttpEntity {

    private final File _file;
    private final int _bufferSize;
    private final byte[] _head;
    private final byte[] _tail;

    public MultipartFileEntity(final File file, int bufferSize) {
        _file = file;
        _bufferSize = bufferSize > 0 ? bufferSize : 2048;
        String boundary = UUID.randomUUID().toString().replace("-", "");
        setContentType("multipart/form-data; boundary=" + boundary);
        _head = bytes("--" + boundary + "\r\n"
                + "Content-Disposition: form-data; name=\"file\"; filename=\"" + file.getName() + "\"\r\n"
                + "Content-Type: application/octet-stream\r\n"
                + "Content-Transfer-Encoding: binary\r\n\r\n");
        _tail = bytes("\r\n--" + boundary + "--\r\n");
    }

    private static byte[] bytes(String s) {
        try {
            return s.getBytes("UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Repeatable because each write opens a fresh stream over the file.
     */
    public boolean isRepeatable() {
        return true;
    }

    @Override
    public long getContentLength() {
        return _head.length + _file.length() + _tail.length;
    }

    @Override
    public InputStream getContent() throws IOException, IllegalStateException {
        throw new UnsupportedOperationException("Multipart entity is written, not read");
    }

    @Override
    public void writeTo(OutputStream output) throws IOException {
        OutputStream out = getOutputStreamWrapper(output);
        out.write(_head, 0, _head.length);
        InputStream in = new FileInputStream(_file);
        try {
            byte[] buffer = new byte[_bufferSize];
            for (int n; (n = in.read(buffer)) != -1; )
                out.write(buffer, 0, n);
        } finally {
            in.close();
        }
        out.write(_tail, 0, _tail.length);
        out.flush();
    }

    public boolean isStreaming() {
        return false;
    }

    public abstract OutputStream getOutputStreamWrapper(OutputStream output);
}
