/*
 * Encoder contract that renders a string as a BitMatrix of given width and height for a
 * BarcodeFormat, with or without a hints Hashtable, failing with WriterException.
 */
package ru.alleno.apzxing;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;

import java.util.Hashtable;

public interface Writer {

    BitMatrix encode(String contents,
                            BarcodeFormat format,
                            int width, int height,
                            Hashtable hints) throws WriterException;

    BitMatrix encode(String toencode,
                            BarcodeFormat codetype,
                            int width,
                            int height) throws WriterException;
}
