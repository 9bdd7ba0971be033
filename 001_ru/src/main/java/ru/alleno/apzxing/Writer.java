package ru.alleno.apzxing;

import java.util.Hashtable;

import ru.alleno.apzxing.common.BitMatrix;

public interface Writer {

    BitMatrix encode(String contents,
                            BarcodeFormat format,
                            int width, int height,
                            Hashtable hints) throws WriterException;

    /**
     * Overload without the hints table. Both overloads signal encoding failure with
     * WriterException.
     */
    BitMatrix encode(String toencode,
                            BarcodeFormat codetype,
                            int width,
                            int height) throws WriterException;
}
