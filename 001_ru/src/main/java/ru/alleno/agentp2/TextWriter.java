/*
 * Appends text to one file in a chosen character encoding through a BufferedWriter opened by the
 * constructor. Opening creates the file if it is missing and opens it in append mode. If any step
 * fails, the writer stays null and write and writeLine return false. close releases the writer,
 * after which writes also return false. Buffered text reaches the file only when the buffer fills
 * or on close.
 */
package ru.alleno.agentp2;

import android.content.Context;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;

import ru.alleno.utils.FileHelper;

public class TextWriter {
    private Context _context = null;
    private File file = null;
    private String filePath = null;
    private String encoding = null;
    /**
     * Null whenever opening failed or after close; write and writeLine test it before writing.
     */
    BufferedWriter out = null;

    private Context getContext() {
        return _context;
    }

    public TextWriter(Context context, String _name, String _encoding) {
        _context = context;
        filePath = _name;
        encoding = _encoding;

        open();
    }

    /**
     * Append mode keeps existing content. An unknown encoding name throws
     * UnsupportedEncodingException, which makes this return false with no writer set.
     */
    private boolean initWriter() {
        boolean result = true;
        FileOutputStream fos;
        try {
            fos = new FileOutputStream(file, true);
            FileHelper.scanFile(getContext(), file.getAbsolutePath());
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            return false;
        }
        OutputStreamWriter osw;
        try {
            osw = new OutputStreamWriter(fos, encoding);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            return false;
        }
        out = new BufferedWriter(osw);
        return result;
    }

    /**
     * If createNewFile returns false because the file appeared meanwhile, no writer is opened and
     * false is returned.
     */
    private boolean open() {
        boolean result = false;
        if (filePath != null) {
            file = new File(filePath);
            if (file != null) {
                if (!file.exists()) {
                    try {
                        if (file.createNewFile()) {
                            result = initWriter();
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                } else {
                    result = initWriter();
                }
            }
        }
        return result;
    }

    /**
     * Closing the BufferedWriter flushes its buffer and closes the underlying stream. Calling
     * close again does nothing to the writer.
     */
    public void close() {
        if (out != null) {
            try {
                out.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
            out = null;
        }
        file = null;
    }

    public boolean write(String text) {
        boolean result = false;
        if (out != null) {
            try {
                out.write(text);
                result = true;

            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return result;
    }

    public boolean writeLine(String text) {
        boolean result = false;
        if (out != null) {
            try {
                // Appends "\n" whatever the platform line separator is.
                out.write(text + "\n");
                result = true;

            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return result;
    }
}
