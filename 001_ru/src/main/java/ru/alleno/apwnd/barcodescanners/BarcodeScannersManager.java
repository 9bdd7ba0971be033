/*
 * Shared registry, held in the enum constant instance, that links barcode scanner drivers to the
 * app through broadcasts. init stores the context, adds each scanner whose driver package is
 * installed plus ScannerPlus, then registers one receiver for all of their data actions and claims
 * them. A received broadcast goes to the scanner whose action matches, and that scanner's decoded
 * text goes to the newest registered callback. onDestroy unregisters the receiver and releases the
 * scanners.
 */
package ru.alleno.apwnd.barcodescanners;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.List;

/**
 * Singelton class for register different
 * barcode scanner.
 */

public enum BarcodeScannersManager {
  instance;
  private List<IntentBarcodeScanner> barcodeScaners = new ArrayList<>();
  private BroadcastReceiver _scannersReceiver;
  /**
   * Used as a stack: register pushes to the front and peek reads the front, so only the newest
   * callback gets scan data.
   */
  private Deque<BarcodeScannerCallback> callbacks = new ArrayDeque<>();
  Context context;

  public void init(Context context) {
    this.context = context;
    addScanners(context);
    // Must follow addScanners, since the filter takes its actions from the scanners listed at that
    // moment.
    initReciver();
  }

  private void initReciver() {
    ///Если получили данные от сканнера
    _scannersReceiver = new BroadcastReceiver() {
      @Override
      public void onReceive(Context context, Intent intent) {
        BarcodeScannersManager.this.getBarcodeData(intent);

      }
    };

    ///Фильтры
    IntentFilter intentFilter = new IntentFilter();
    for (IntentBarcodeScanner scaner : barcodeScaners) {
      intentFilter.addAction(scaner.getReciveFilter());
    }

    ///Регистрируем слушатель событий
    context.registerReceiver(_scannersReceiver, intentFilter);

    ///Активируем нужны сканнеры
    for (IntentBarcodeScanner scaner : barcodeScaners) {
      scaner.claimScanner(context);
    }
  }

  public void getBarcodeData(Intent intent) {
    for (IntentBarcodeScanner scanner : barcodeScaners) {
      // The first scanner whose filter equals the action handles the intent; the break ends the
      // search even when that scanner returns an empty string, which is then dropped.
      if (!intent.getAction().equals(scanner.getReciveFilter())) {
        continue;
      }

      String data = scanner.getBarcodeData(intent);
      if (!"".equals(data)) {

        ///Возвращаем данные в главный обработчик
        BarcodeScannerCallback callBack = callbacks.peek();
        // With no callback registered, peek gives null and the scan is lost.
        if (callBack != null) {
          callBack.onComplite(data);
        }
      }

      break;
    }
  }

  // метод вызывать OnDestroy в главной активной форме
  // если есть сканнеры
  public void onDestroy() {
    if (_scannersReceiver != null) {
      context.unregisterReceiver(_scannersReceiver);
      _scannersReceiver = null;
      releaseScanners(context);
    }
  }

  private boolean checkScanner(Context context, IntentBarcodeScanner scanner) {
    String packageName = scanner.getAppDriverName();
    // A scanner counts as present only when it names a non-empty package that the package manager
    // finds; a lookup failure lands in the catch and gives false.
    if (packageName != null && !packageName.isEmpty()) {
      PackageManager packageManager = context.getPackageManager();
      try {
        packageManager.getPackageInfo(packageName, PackageManager.GET_ACTIVITIES);
        return true;
      } catch (PackageManager.NameNotFoundException e) {
        // driver package is not installed
      }
    }
    return false;
  }

  public void addScanner(Context context, IntentBarcodeScanner scanner) {
    if (checkScanner(context, scanner) && !barcodeScaners.contains(scanner)) {
      barcodeScaners.add(scanner);
      scanner.claimScanner(context);
    }
  }

  public void addScanners(Context context) {
    addScanner(context, new HoneywellScanner());
    addScanner(context, new UnitechScanner());
    addScanner(context, new ZebraScanner());
    addScanner(context, new CilicoScanner());
    addScanner(context, new NewlandScanner());
    addScanner(context, new MertechScanner());
    // the app's own camera scanner has no driver package to look for
    if (!barcodeScaners.contains(new ScannerPlus()))
      barcodeScaners.add(new ScannerPlus());
  }

  public void releaseScanners(Context context) {
    for (IntentBarcodeScanner scaner : barcodeScaners) {
      scaner.releaseScanner(context);
    }
  }

  public void register(BarcodeScannerCallback callback) {
    callbacks.push(callback);
  }

  public void unregister(BarcodeScannerCallback callback) {
    // ArrayDeque.remove drops only the first match from the front, so a callback pushed twice
    // stays registered once.
    if (callbacks.contains(callback)) {
      callbacks.remove(callback);
    }
  }
}
