/*
 * Adapter that claims the scanner with three broadcasts and reads scans from the text extra of its
 * data action. claimScanner turns off scan-to-key output, enables the scan service, then sends an
 * empty text on the data action.
 */
package ru.alleno.apwnd.barcodescanners;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

public class UnitechScanner implements IntentBarcodeScanner {

    private static final String UNITECH_INIT_SETTING = "unitech.scanservice.init";
    private static final String UNITECH_SCAN2KEY_SETTING = "unitech.scanservice.scan2key_setting";
    private static final String UNITECH_RECEIVE_DATA = "unitech.scanservice.data";
    private static final String APP_DRIVER = "unitech.scanservice";

    @Override
    public void claimScanner(Context context) {
        String SSI_param_data = "";

        Intent i1 = new Intent();
        i1.setAction(UNITECH_SCAN2KEY_SETTING);
        i1.putExtra("scan2key", false);
        context.sendBroadcast(i1);

        Intent i2 = new Intent();
        i2.setAction(UNITECH_INIT_SETTING);
        i2.putExtra("enable", true);

        context.sendBroadcast(i2);

        // This goes out on the same action the manager listens for; if received, getBarcodeData
        // ends with an empty string and the manager passes nothing on.
        Intent i3 = new Intent();
        i3.setAction(UNITECH_RECEIVE_DATA);
        i3.putExtra("text", SSI_param_data);

        context.sendBroadcast(i3);
    }

    @Override
    public void releaseScanner(Context context) {

    }

    @Override
    public String getReciveFilter() {
        return UNITECH_RECEIVE_DATA;
    }

    @Override
    public String getBarcodeData(Intent intent) {
        String res = "";
        Bundle bundle = intent.getExtras();
        // Without extras the method returns the empty string at once.
        if (bundle == null) return res;

        String str = bundle.getString("text");
        // A missing text extra leaves res empty; any other text goes through
        // ScannerUtils.parseCode.
        if (str == null)
            str = "";
        else {
            if (str != "") {
                res = ScannerUtils.parseCode(str);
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
