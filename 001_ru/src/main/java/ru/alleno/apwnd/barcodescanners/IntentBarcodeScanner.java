package ru.alleno.apwnd.barcodescanners;

import android.content.Context;
import android.content.Intent;

/**
 * Interface for barcode scanners.
 */

public interface IntentBarcodeScanner {
    /**
     * Scanners must have different Intent filter
     */
    String getReciveFilter();
    /**
     * Scanners must have different appDriverFile name
     */
    String getAppDriverName();
    /**
     * For scanners that require initialization
     */
    void claimScanner(Context context);
    /**
     * For scanners that require release
     */
    void releaseScanner(Context context);
    /**
     * Return barcode data from Intent
     */
    String getBarcodeData(Intent intent);
    /**
     * Equels by getReciveFilter and getAppDriverName
     */
    @Override
    boolean equals(Object obj);
}
