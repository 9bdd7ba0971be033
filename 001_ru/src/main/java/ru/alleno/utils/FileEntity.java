/*
 * Streams a byte range of a file as an HTTP body for the Apache HTTP client. Subclasses supply the
 * wrapper around the output stream that the bytes are copied into.
 */
package ru.alleno.utils;

import com.google.common.io.ByteSource;
import com.google.common.io.Files;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import org.apache.http.entity.AbstractHttpEntity;

public abstract class FileEntity extends AbstractHttpEntity {

    private File _file;
    private long _offset;
    private long _length;

    public FileEntity(final File file) {
        _file = file;
        _offset = 0;
        _length = 0;
    }

    public FileEntity(final File file, long offset) {
        _file = file;
        _offset = offset;
        _length = 0;
    }

    public FileEntity(final File file, final long offset, final long length) {
        _file = file;
        _offset = offset;
        _length = length;
    }

    private ByteSource getContentInteranl() {
        // A length of zero or less means up to the end of the file: a 1,000-byte file with offset
        // 200 and length 0 gives 800 bytes.
        long len = (_length > 0) ? _length : _file.length() - _offset;

        return Files.asByteSource(_file).slice(_offset, len);
    }

    public boolean isRepeatable() {
        return true;
    }

    @Override
    public long getContentLength() {
        return (_length > 0) ? _length : _file.length() - _offset;
    }

    @Override
    public InputStream getContent() throws IOException, IllegalStateException {
        // Each call opens a new stream over the slice, so the content can be read more than once.
        return getContentInteranl().openStream();
    }

    @Override
    public void writeTo(OutputStream output) throws IOException {
        ByteSource source = getContentInteranl();
        source.copyTo(getOutputStreamWrapper(output));
    }

    public boolean isStreaming() {
        return true;
    }

    public abstract OutputStream getOutputStreamWrapper(OutputStream output);
}
