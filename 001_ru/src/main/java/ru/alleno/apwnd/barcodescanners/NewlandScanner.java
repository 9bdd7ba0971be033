/*
 * Adapter that configures the scanner by broadcasts and reads results from the scan-result
 * broadcast. claimScanner first sends the general scan settings, then enables EAN8, EAN13 and
 * DataMatrix, one property per broadcast through configBarcode. getBarcodeData accepts a result
 * only when its state extra is ok and returns the first barcode string, parsed by
 * ScannerUtils.parseCode.
 */
package ru.alleno.apwnd.barcodescanners;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

public class NewlandScanner implements IntentBarcodeScanner {

    private static final String DATA_STRING_TAG_1 = "SCAN_BARCODE1";
    private static final String DATA_STRING_TAG_2 = "SCAN_BARCODE2";
    private static final String SCAN_STATE_TAG = "SCAN_STATE";
    private static final String TYPE_TAG = "SCAN_BARCODE_TYPE";
    private static final String APP_DRIVER = "nlscan";
    private static final String NEWLAND_RECEIVE_DATA = "nlscan.action.SCANNER_RESULT";
    private static final String NEWLAND_BARCODE_CONFIG = "ACTION_BARCODE_CFG";
    private static final String NEWLAND_CONFIG = "ACTION_BAR_SCANCFG";
    @Override
    public void claimScanner(Context context) {

        configScanner(context);
        configEAN8(context);
        configEAN13(context);
        configDataMatrix(context);

    }

    private void configScanner(Context context){

        Intent intent = new Intent();
        intent.setAction(NEWLAND_CONFIG);
        // All four general settings travel in one broadcast, unlike the per-symbology settings
        // below.
        intent.putExtra("EXTRA_SCAN_MODE", 3);
        intent.putExtra("EXTRA_SCAN_AUTOENT", 0);
        intent.putExtra("EXTRA_SCAN_NOTY_LED", 1);
        intent.putExtra("EXTRA_SCAN_NOTY_SND", 1);
        context.sendBroadcast(intent);
    }

    private void configEAN8(Context context){
        enableBarcode(context, "EAN8");
    }

    private void configEAN13(Context context){
        enableBarcode(context, "EAN13");
    }

    private void configCode128(Context context){
        enableBarcode(context, "CODE128");
    }

    private void configInterleaved2of5(Context context){
        enableBarcode(context, "ITF");
    }

    private void configPDF417(Context context){
        enableBarcode(context, "PDF417");
    }

    private void configDataMatrix(Context context){
        enableBarcode(context, "DM");
        // DataMatrix takes two broadcasts: one to enable it and one setting VideoMode to 2.
        configBarcode(context, "DM", "VideoMode", "2");
    }

    private void enableBarcode(Context context, String codeId){
        configBarcode(context, codeId, "Enable", "1");
    }

    /**
     * Every value is sent as a string, including numeric ones such as Enable 1.
     */
    private void configBarcode(Context context, String codeId, String property, String value){
        Intent intent = new Intent(NEWLAND_BARCODE_CONFIG);
        intent.putExtra("CODE_ID", codeId);
        intent.putExtra("PROPERTY", property);
        intent.putExtra("VALUE", value);
        context.sendBroadcast(intent);
    }

    @Override
    public void releaseScanner(Context context) {

    }

    @Override
    public String getReciveFilter() {
        return NEWLAND_RECEIVE_DATA;
    }

    @Override
    public String getBarcodeData(Intent intent) {
        String res = "";
        Bundle bundler = intent.getExtras();
        // No extras at all leaves the empty string.
        if (bundler != null) {
            // A missing state defaults to fail, so a result without SCAN_STATE is treated as a
            // failed scan and returns an empty string.
            String result = bundler.getString(SCAN_STATE_TAG, "fail");
            Log.i("NewLand", "getBarcodeData SCAN_STATE: " + result);
            if (!result.equals("ok")) {
                res = "";
            } else {
                res = bundler.getString(DATA_STRING_TAG_1, "");
                Log.i("NewLand", "getBarcodeData 1: " + res);
                // The second barcode and the type are only logged; the return value comes from
                // SCAN_BARCODE1 alone.
                String res2 = bundler.getString(DATA_STRING_TAG_2, "");
                Log.i("NewLand", "getBarcodeData 2: " + res2);
                int type = bundler.getInt(TYPE_TAG, -1);
                Log.i("NewLand", "getBarcodeData SCAN_BARCODE_TYPE: " + type);

                // For example, SCAN_STATE ok with SCAN_BARCODE1 123 returns 123, since parseCode
                // leaves text without a group separator unchanged.
                if (!res.isEmpty()) {
                    res = ScannerUtils.parseCode(res);
                }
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
        // Any two instances are equal, as both sides return this class's constants.
        return this.getAppDriverName() == other.getAppDriverName() && this.getReciveFilter() == other.getReciveFilter();
    }
}
