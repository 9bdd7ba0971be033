package ru.alleno.apwnd.barcodescanners;

/**
 * Handle barcode data
 */

public interface BarcodeScannerCallback {
    /**
     * Called by scanner data
     */
    void onComplite(String data);
}
