/*
 * Callback through which a decoder can report candidate result points.
 */
package ru.alleno.apzxing;

import com.google.zxing.ResultPoint;

public interface ResultPointCallback {
  void foundPossibleResultPoint(ResultPoint point);
}
