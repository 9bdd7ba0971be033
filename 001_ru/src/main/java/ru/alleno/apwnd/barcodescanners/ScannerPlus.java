/*
 * Adapter that BarcodeScannersManager adds without a driver package check; it needs no claim or
 * release, and getBarcodeData reads SCAN_RESULT from broadcasts on its action.
 */
package ru.alleno.apwnd.barcodescanners;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

public class ScannerPlus implements IntentBarcodeScanner {
  private static final String APP_DRIVER = "ru.alleno";
  private static final String ACTION_FILTER = "ru.alleno.action.SCANNER_PLUS";

  @Override
  public void claimScanner(Context context) {

  }

  @Override
  public void releaseScanner(Context context) {

  }

  @Override
  public String getReciveFilter() {
    return ACTION_FILTER;
  }

  @Override
  public String getBarcodeData(Intent intent) {
    String res = intent.getStringExtra("SCAN_RESULT");
    if (res == null) res = "";
    else {
      if (res != "") {
        res = ScannerUtils.parseCode(res);
      }
      // Logs the value after ScannerUtils.parseCode, so the log shows the rearranged form for
      // codes with group separators.
      Log.i("ScannerPlus_intent", "getBarcodeData: " + res);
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
    // Any two instances are equal, which the manager's contains check relies on.
    return this.getAppDriverName() == other.getAppDriverName() && this.getReciveFilter() == other.getReciveFilter();
  }
}
