/*
 * Adapter that sets up a named scanner profile in the driver by broadcasts and reads scans from
 * the data action it configures. claimScanner creates the profile, sets its barcode input and
 * binds it to this app, switches to it, then updates its intent output to send decoded text on the
 * action getReciveFilter returns. getBarcodeData reads the data_string extra and returns it
 * parsed, or an empty string.
 */
package ru.alleno.apwnd.barcodescanners;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

public class ZebraScanner implements IntentBarcodeScanner {

    private static final String LABEL_TYPE_TAG = "com.symbol.datawedge.label_type";
    private static final String DATA_STRING_TAG = "com.symbol.datawedge.data_string";
    private static final String ZEBRA_PROFILE = "Agent+";
    private static final String APP_DRIVER = "com.symbol.datawedge";
    private static final String ZEBRA_RECEIVE_DATA = "com.symbol.datawedge.agentp2";

    @Override
    public void claimScanner(Context context) {
        String packageName = context.getPackageName();
        Intent i;
        Intent b;
        Bundle bMain;
        Bundle bConfig;
        Bundle bParams;
        i = new Intent();
        i.setAction("com.symbol.datawedge.api.ACTION");
        i.putExtra("com.symbol.datawedge.api.CREATE_PROFILE", ZEBRA_PROFILE);

        context.sendBroadcast(i);
        // The profile config carries the barcode plugin settings and, in APP_LIST, this app's
        // package with every activity (*), tying the profile to this app.
        bMain = new Bundle();
        bMain.putString("PROFILE_NAME", ZEBRA_PROFILE);
        bMain.putString("PROFILE_ENABLED", "true");
        bMain.putString("CONFIG_MODE", "CREATE_IF_NOT_EXIST");

        //Configure the created profile associated with other application.
        bConfig = new Bundle();
        bConfig.putString("PLUGIN_NAME", "BARCODE");
        bConfig.putString("RESET_CONFIG", "false");
        bParams = new Bundle();
        bParams.putString("scanner_selection", "auto");
        bParams.putString("decoder_code11", "true");
        bConfig.putBundle("PARAM_LIST", bParams);
        bMain.putBundle("PLUGIN_CONFIG", bConfig);
        // bConfig is reused as a new bundle for the app list; the first bundle is already held in
        // bMain.
        bConfig = new Bundle();
        bConfig.putString("PACKAGE_NAME", packageName);
        bConfig.putStringArray("ACTIVITY_LIST", new String[]{"*"});
        bMain.putParcelableArray("APP_LIST", new Bundle[]{bConfig});
        b = new Intent();
        b.setAction("com.symbol.datawedge.api.ACTION");
        // Only this SET_CONFIG broadcast is restricted to the driver package; the others are plain
        // broadcasts.
        b.setPackage(APP_DRIVER);
        b.putExtra("APPLICATION_PACKAGE", packageName);
        b.putExtra("com.symbol.datawedge.api.SET_CONFIG", bMain);
        b.putExtra("COMMAND_IDENTIFIER", "SET_CONFIG");

        context.sendBroadcast(b);
        i = new Intent();
        i.setAction("com.symbol.datawedge.api.ACTION_SWITCHTOPROFILE");
        i.putExtra("com.symbol.datawedge.api.EXTRA_PROFILENAME", ZEBRA_PROFILE);

        context.sendBroadcast(i);

        //Configure Intent output for captured data to be sent to the application.
        Bundle bMain2;
        Bundle bConfig2;
        Bundle bParams2;
        bConfig2 = new Bundle();
        bConfig2.putString("PLUGIN_NAME", "INTENT");
        bConfig2.putString("RESET_CONFIG", "false");
        bParams2 = new Bundle();
        bParams2.putString("intent_output_enabled", "true");
        bParams2.putString("intent_action", ZEBRA_RECEIVE_DATA);
        bParams2.putString("intent_delivery", "2");
        bConfig2.putBundle("PARAM_LIST", bParams2);

        // UPDATE mode changes the profile created above, so this call comes after it; its
        // intent_action equals getReciveFilter, which is how scans reach the manager's receiver.
        bMain2 = new Bundle();
        bMain2.putString("PROFILE_NAME", ZEBRA_PROFILE);
        bMain2.putString("PROFILE_ENABLED", "true");
        bMain2.putString("CONFIG_MODE", "UPDATE");
        bMain2.putBundle("PLUGIN_CONFIG", bConfig2);

        Intent intent = new Intent();
        intent.setAction("com.symbol.datawedge.api.ACTION");
        intent.putExtra("com.symbol.datawedge.api.SET_CONFIG", bMain2);

        context.sendBroadcast(intent);
    }

    @Override
    public void releaseScanner(Context context) {

    }

    @Override
    public String getReciveFilter() {
        return ZEBRA_RECEIVE_DATA;
    }

    @Override
    public String getBarcodeData(Intent intent) {

        String res = "";
        Bundle bundler = intent.getExtras();
        // Without extras the method returns the empty string at once.
        if (bundler == null) return res;

        res = bundler.getString(DATA_STRING_TAG);

        bundler.getString(LABEL_TYPE_TAG);

        // A missing data string gives an empty string, which the manager skips; other text goes
        // through ScannerUtils.parseCode.
        if (res == null)
            res = "";
        else if (res != "") {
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
        // Any two instances are equal, as both sides return this class's constants.
        return this.getAppDriverName() == other.getAppDriverName() && this.getReciveFilter() == other.getReciveFilter();
    }
}
