/*
 * Adapter for a scanner that needs no claim or release; its driver sends each scan as a broadcast
 * whose BARCODE extra getBarcodeData reads, turning a missing extra into an empty string and
 * passing other text through ScannerUtils.parseCode.
 */
package ru.alleno.apwnd.barcodescanners;

import android.content.Context;
import android.content.Intent;

public class CilicoScanner implements IntentBarcodeScanner {

    private static final String DATA_STRING_TAG = "BARCODE";
    private static final String APP_DRIVER = "com.barcode";
    private static final String CILICO_RECEIVE_DATA = "com.barcode.sendBroadcast";

    @Override
    public void claimScanner(Context context) {

    }

    @Override
    public void releaseScanner(Context context) {

    }

    @Override
    public String getReciveFilter() {
        return CILICO_RECEIVE_DATA;
    }

    @Override
    public String getBarcodeData(Intent intent) {

        String res = intent.getStringExtra(DATA_STRING_TAG);

        if (res == null) res = "";
        else if (res != ""){
            res = ScannerUtils.parseCode(res);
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
        // Both sides return the same static constants, so any two instances of this class compare
        // equal, which is how the manager avoids adding it twice.
        return this.getAppDriverName() == other.getAppDriverName() && this.getReciveFilter() == other.getReciveFilter();
    }
}
