/*
 * Adapter that claims the scanner by broadcast and receives scans as broadcasts. claimScanner asks
 * the driver to use the imager with the DEFAULT profile and to send decoded data as an intent on
 * the same action getReciveFilter returns, so the manager's receiver picks it up. releaseScanner
 * sends nothing.
 */
package ru.alleno.apwnd.barcodescanners;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

public class HoneywellScanner implements IntentBarcodeScanner {

    private static final String HONEYWELL_ACTION_CLAIM_SCANNER = "com.honeywell.aidc.action.ACTION_CLAIM_SCANNER";
    private static final String HONEYWELL_ACTION_RELEASE_SCANNER = "com.honeywell.aidc.action.ACTION_RELEASE_SCANNER";
    private static final String HONEYWELL_EXTRA_SCANNER = "com.honeywell.aidc.extra.EXTRA_SCANNER";
    private static final String HONEYWELL_EXTRA_PROFILE = "com.honeywell.aidc.extra.EXTRA_PROFILE";
    private static final String HONEYWELL_EXTRA_PROPERTIES = "com.honeywell.aidc.extra.EXTRA_PROPERTIES";
    private static final String HONEYWELL_ACTION_BARCODE_DATA = "com.honeywell.sample.action.BARCODE_DATA";
    private static final String APP_DRIVER = "com.honeywell.aidc";

    @Override
    public void claimScanner(Context context) {
        Bundle properties = new Bundle();
        // These properties ask for intent output and set its action to the filter this class
        // returns.
        properties.putBoolean("DPR_DATA_INTENT", true);
        properties.putString("DPR_DATA_INTENT_ACTION",
                HONEYWELL_ACTION_BARCODE_DATA);
        // Sent as a plain broadcast; the manager only reaches this after confirming the driver
        // package is installed.
        context.sendBroadcast(
                new Intent(HONEYWELL_ACTION_CLAIM_SCANNER)
                        .putExtra(
                                HONEYWELL_EXTRA_SCANNER, "dcs.scanner.imager")
                        .putExtra(
                                HONEYWELL_EXTRA_PROFILE, "DEFAULT")
                        .putExtra(
                                HONEYWELL_EXTRA_PROPERTIES, properties));
    }

    @Override
    public void releaseScanner(Context context) {

    }

    @Override
    public String getReciveFilter() {
        return HONEYWELL_ACTION_BARCODE_DATA;
    }

    @Override
    public String getBarcodeData(Intent intent) {
        // A missing data extra yields an empty string, which the manager skips; other text goes
        // through ScannerUtils.parseCode.
        String res = intent.getStringExtra("data");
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
        // Compares the class's own constants, so any two instances are equal.
        return this.getAppDriverName() == other.getAppDriverName() && this.getReciveFilter() == other.getReciveFilter();
    }
}
