/*
 * Decoder contract: turns a BinaryBitmap into a Result, with or without a Hashtable of hints,
 * reporting failure through NotFound, Checksum or Format exceptions; reset is also required.
 */
package ru.alleno.apzxing;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.ChecksumException;
import com.google.zxing.FormatException;
import com.google.zxing.NotFoundException;
import com.google.zxing.Result;

import java.util.Hashtable;

public interface Reader {

    
      Result decode(BinaryBitmap image) throws NotFoundException, ChecksumException, FormatException;
  
      Result decode(BinaryBitmap image, Hashtable hints) throws NotFoundException, ChecksumException, FormatException;

      void reset();
}
