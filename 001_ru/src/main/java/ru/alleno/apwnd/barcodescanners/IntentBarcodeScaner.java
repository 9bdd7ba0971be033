package ru.alleno.apwnd.barcodescanners;

import android.content.Context;
import android.content.Intent;

/**
 * Contract for scanners that deliver barcodes by broadcast intents rather than by a direct API.
 */
public interface IntentBarcodeScaner {
    /**
     * Получить имя приложения драйвера для сканера
     * @return имя драйвера, например "com.symbol.datawedge"
     */
    String getAppDriverName();

    /**
     * Получить имя IntentAction на которое будет подцепляться приём информации с ШК сканера
     * @return имя Action, например "com.symbol.datawedge.api.RESULT_ACTION"
     */
    String getReciveFilter();


    /**
     * Забить сканера: переключить его на нужные настройки изкоробки
     * и проверить на то что драйвер отвечает и готов
     */
    void claimScanner(Context context);

    /**
     * Attempt to get barcode value from scanner;
     *
     * @param intent - Intent, from which to extract barcode data;
     * @return String barcode value.
     */
    String getBarcodeData(Intent intent);


    /**
     * Counterpart of claimScanner; releases what claimScanner set up on the same context.
     */
    void releaseScanner(Context context);

}
