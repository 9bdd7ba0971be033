/*
 * Adapter that needs no claim or release; its driver broadcasts each decoded scan on the data
 * action, and getBarcodeData reads the barcode text from the EXTRA_BARCODE_DECODING_DATA extra.
 */
package ru.alleno.apwnd.barcodescanners;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

public class MertechScanner implements IntentBarcodeScanner {

    private static final String DATA_STRING_TAG = "EXTRA_BARCODE_DECODING_DATA";
    private static final String APP_DRIVER = "com.xcheng.scannere3";
    private static final String ACTION_BARCODE_DATA = "com.xcheng.scanner.action.BARCODE_DECODING_BROADCAST";
    private static final String ACTION_BARCODE_DATA_ERROR = "com.xcheng.scanner.action.BARCODE_DECODING_ERROR";
    private boolean loaded;
    @Override
    public void claimScanner(Context context) {

    }

    @Override
    public void releaseScanner(Context context) {

    }

    @Override
    public String getReciveFilter() {
        return ACTION_BARCODE_DATA;
    }

    @Override
    public String getBarcodeData(Intent intent) {

        String res = intent.getStringExtra(DATA_STRING_TAG);
        // A missing extra becomes an empty string, which the manager skips.
        if (res == null) {
            res = "";
        } else {
            // Logs the raw text as received, before ScannerUtils.parseCode reshapes it.
            Log.i("FormBarcode", "getBarcodeData: " + res);
            if (res != ""){
                res = ScannerUtils.parseCode(res);

            }
        }



        return res;
    }

    @Override
    public String getAppDriverName() {
        return APP_DRIVER;
    }
    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (obj == null)
            return false;
        if (getClass() != obj.getClass())
            return false;
        IntentBarcodeScanner other = ((IntentBarcodeScanner) obj);
        // True for any two instances, since both sides return this class's constants.
        return this.getAppDriverName() == other.getAppDriverName() && this.getReciveFilter() == other.getReciveFilter();
    }
}
