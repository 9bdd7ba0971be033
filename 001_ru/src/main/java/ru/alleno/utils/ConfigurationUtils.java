/*
 * Sends diagnostic bundles from the device to an FTP server and provides a few helpers for the
 * configuration layer: event forwarding, barcode display, an update broadcast, map display and
 * debug logging. Each upload method builds a worker Thread that packs files (database, log folder,
 * device info, comment, exchange file) into a temporary zip or copy. It sends that file with
 * NetworkFTPClient under /support/<kind>/ and reports the outcome through toasts posted to the
 * main looper. A static timestamp for each kind, written only after a successful upload, limits
 * uploads to one every 15 seconds. The DB and log entry points only open SendLogOrDbDialog; the
 * separate ...AfterDialog methods do the upload and take a DescriptionForSend, whose text becomes
 * comment.txt in the bundle.
 */
package ru.alleno.utils;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.util.Log;
import android.widget.Toast;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.nio.channels.FileChannel;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import me.drakeet.support.toast.ToastCompat;

import ru.alleno.FileSystem.DictHelper;
import ru.alleno.agentp2.ExceptionHandler;
import ru.alleno.agentp2.GPSData;
import ru.alleno.agentp2.MdmService;
import ru.alleno.agentp2.R;
import ru.alleno.apnetworking.NetworkFTPClient;
import ru.alleno.dialogs.SendLogOrDbDialog;
import ru.alleno.utils.Logging.FLog;
import ru.alleno.utils.tochki.Tochki;
import ru.alleno.utils.tochki.events.ConfigTochkiEvent;

public class ConfigurationUtils {


    /**
     * Minimum gap in milliseconds, measured on SystemClock.elapsedRealtime, between a successful
     * upload of one kind and the start of the next upload of that kind.
     */
    static private final long SENDING_TIMEOUT = 15000; // 15 sec
    /**
     * Elapsed-realtime stamps of the last successful database, info and log uploads. They start at
     * 0 and are set from the worker threads only when sendFile reports success, so a failed upload
     * never delays a retry.
     */
    static private long lastDatabaseSendingTime = 0;
    static private long lastInfoSendingTime = 0;
    static private long lastLogSendingTime = 0;
    static private String TAG = "ConfigurationUtils";


    /**
     * Upload results are reported from worker threads, which have no looper for a toast, so the
     * toast is posted to the main looper. postAtFrontOfQueue puts it ahead of any messages already
     * waiting there.
     */
    static private void showLongUserMessage(final Context context, final String message) {
        Handler handler = new Handler(Looper.getMainLooper());
        handler.postAtFrontOfQueue(new Runnable() {
            public void run() {
                ToastCompat.makeText(context, message, Toast.LENGTH_LONG).show();
            }
        });
    }

    /**
     * Same as showLongUserMessage but with the short duration; it is used for the "started"
     * notices shown just before a worker thread starts.
     */
    static private void showShortUserMessage(final Context context, final String message) {
        Handler handler = new Handler(Looper.getMainLooper());
        handler.postAtFrontOfQueue(new Runnable() {
            public void run() {
                ToastCompat.makeText(context, message, Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Only opens SendLogOrDbDialog with mode 2 and the database name; no upload happens here,
     * because the zipping and sending live in sendDBToFTPAfterDialog.
     */
    static public void sendDBToFTP(final Context context, final String databaseName) {
        SendLogOrDbDialog dlg = new SendLogOrDbDialog(context, 2, databaseName);
        dlg.show();
    }

    /**
     * Zips the named database file, plus comment.txt when the description yields one, into a
     * temporary db_<postfix>.zip and uploads it to /support/db/. The thread is built first but
     * started only if the throttle allows; otherwise the user gets the "too frequently" message
     * and nothing runs.
     */
    static public void sendDBToFTPAfterDialog(final Context context, final String databaseName,
                                              final DescriptionForSend dscr) {
        String ftpPath = getFtpPath(context, "db");
        Thread uploadingThread = new Thread(new Runnable() {
            @Override
            public void run() {
                showLongUserMessage(context,
                        DictHelper.GetStringByResId(context, R.string.log_prepare_zip));

                // The postfix joins company code, user code and date-time code with underscores,
                // so each upload gets its own name on the server.
                String dbZipFileName = FileHelper.getTemporaryFile(context,
                        "db_" + getFilePostfix(context) + ".zip", true).getAbsolutePath();
                // getDatabasePath only builds the path; no existence check is made before zipping.
                ArrayList<String> listFilesPaths = new ArrayList<String>() {{
                    add(context.getDatabasePath(databaseName).getAbsolutePath());
                }};

                // toFile returns null when the description text is empty or writing fails, so the
                // comment entry is optional in the zip.
                File commentFile = dscr.toFile(context);
                if (commentFile != null && commentFile.exists()) {
                    listFilesPaths.add(commentFile.getAbsolutePath());
                }

                // A null archive shows the zip error message and skips the upload entirely.
                File zipFile = FileHelper.zip(listFilesPaths, dbZipFileName);
                if (zipFile != null) {
                    NetworkFTPClient ftpClient = new NetworkFTPClient
                            (NetworkFTPClient.getERRAPFTPData(), 3);

                    boolean sendingResult = ftpClient.sendFile(ftpPath, zipFile.getAbsolutePath());
                    if (sendingResult) {
                        // Only a successful send moves the throttle stamp forward.
                        lastDatabaseSendingTime = SystemClock.elapsedRealtime();
                        showLongUserMessage(context,
                                DictHelper.GetStringByResId(context, R.string.database_sent));
                    } else {
                        showLongUserMessage(context,
                                DictHelper.GetStringByResId(context, R.string.database_not_sent));
                    }
                } else {
                    showLongUserMessage(context,
                            DictHelper.GetStringByResId(context, R.string.log_prepare_zip_error));
                }
            }
        });

        // Example: a success stamped at elapsed 100000 ms blocks new calls until elapsed 115000
        // ms. With the initial stamp 0, the first call passes once the device has been up for 15
        // s.
        if (lastDatabaseSendingTime + SENDING_TIMEOUT <= SystemClock.elapsedRealtime()) {
            showShortUserMessage(context, DictHelper.GetStringByResId(context, R.string.database_sending_started));
            uploadingThread.start();
        } else {
            showLongUserMessage(context,
                    DictHelper.GetStringByResId(context, R.string.database_sending_too_frequently));
        }
    }

    /**
     * Builds /customers/<subDir>/<company>/<name>/ and substitutes unknown/ and unknownUser/ for
     * empty parts. For example, subDir "log", company "C1" and name "" give
     * /customers/log/C1/unknownUser/.
     */
    static private String getFtpPathOld(final Context context, String subDir) {
        String customerName = getCustomerName(context);
        String customerCompany = getCustomerCompany(context);

        String ftpPath = "/customers/" + subDir + "/";
        if (!customerCompany.isEmpty()) {
            ftpPath += customerCompany + "/";
        } else {
            ftpPath += "unknown/";
        }
        if (!customerName.isEmpty()) {
            ftpPath += customerName + "/";
        } else {
            ftpPath += "unknownUser/";
        }
        return ftpPath;
    }

    /**
     * The context is not used; the result depends only on subDir, so "log" gives /support/log/.
     */
    static private String getFtpPath(final Context context, String subDir) {
        return "/support/" + subDir + "/";
    }

    /**
     * With no device record, both short codes are derived from the literal text "null" that the
     * two getters return.
     */
    static private String getFilePostfix(final Context context) {
        String customerName = getCustomerName(context);
        String customerCompany = getCustomerCompany(context);
        return StringUtils.getCompanyShortCode(customerCompany) + "_"
                + StringUtils.getUserShortCode(customerName) + "_"
                + StringUtils.getDateTimeCode();
    }

    /**
     * Index 2 of the array from MdmService.getDevice is read as the customer name. A null or
     * too-short array yields the four-letter text "null" rather than null or "", so callers never
     * get an empty fallback.
     */
    static private String getCustomerName(final Context context){
        String[] companyInfo = MdmService.getDevice(context);
        if(companyInfo != null && companyInfo.length >= 3){
            return companyInfo[2];
        }else{
            return "null";
        }
    }

    /**
     * Same as getCustomerName, but it reads index 3 and so needs at least four elements.
     */
    static private String getCustomerCompany(final Context context) {
        String[] companyInfo = MdmService.getDevice(context);
        if(companyInfo != null && companyInfo.length >= 4){
            return companyInfo[3];
        }else{
            return "null";
        }
    }

    /**
     * Информация об устройстве отправляется в папку /support/info/
     */
    static public void sendInfoToFTP(final Context context) {
        // The default target for device info is /support/info/.
        final String ftpPath = getFtpPath(context, "info");
        sendInfoToFTP(context, ftpPath);
    }

    /**
     * Информация об устройстве отправляется в папку ftpPath, которая указывается вручную.
     *
     * @param ftpPath путь до папки на FTP сервере, куда отправлять информацию об устройстве
     */
    static public void sendInfoToFTP(final Context context, final String ftpPath) {
        // The worker copies DeviceInfo.apdi in the files directory to info_<postfix>.apdi beside
        // it, uploads the copy so the server name is unique, and then deletes the copy. A missing
        // source shows the failure toast. A copy IOException only prints the trace and returns, so
        // no toast appears and the delete step is not reached.
        Thread uploadingThread = new Thread(new Runnable() {
            @Override
            public void run() {
                String fileName = "info_" + getFilePostfix(context) + ".apdi";
                File sourceFile = new File(context.getFilesDir(), "DeviceInfo.apdi");
                if (!sourceFile.exists()) {
                    showLongUserMessage(context,
                            DictHelper.GetStringByResId(context, R.string.info_not_sent));
                    return;
                }
                File destFile = new File(context.getFilesDir(), fileName);

                try (FileChannel source = new FileInputStream(sourceFile).getChannel();
                     FileChannel destination = new FileOutputStream(destFile).getChannel()) {
                    // A single transferFrom call copies from position 0 for the full source size;
                    // both channels close through try-with-resources.
                    destination.transferFrom(source, 0, source.size());
                } catch (IOException e) {
                    e.printStackTrace();
                    return;
                }

                NetworkFTPClient ftpClient = new NetworkFTPClient(NetworkFTPClient.getERRAPFTPData(),
                        3);
                boolean sendingResult = ftpClient.sendFile(ftpPath, destFile.getAbsolutePath());

                if (sendingResult) {
                    lastInfoSendingTime = SystemClock.elapsedRealtime();
                    showLongUserMessage(context,
                            DictHelper.GetStringByResId(context, R.string.info_sent));
                } else {
                    showLongUserMessage(context,
                            DictHelper.GetStringByResId(context, R.string.info_not_sent));
                }
                // Only the renamed copy is removed, whatever the send result; the source
                // DeviceInfo.apdi is kept.
                destFile.delete();
            }
        });

        // This upload has its own stamp, so it is not held back by a recent log or database
        // upload.
        if (lastInfoSendingTime + SENDING_TIMEOUT <= SystemClock.elapsedRealtime()) {
            showShortUserMessage(context, DictHelper.GetStringByResId(context, R.string.info_sending_started));
            uploadingThread.start();
        } else {
            showLongUserMessage(context,
                    DictHelper.GetStringByResId(context, R.string.info_sending_too_frequently));
        }
    }

    /**
     * If path == "" then exchange file will not be added
     */
    static public void sendLogToFTP(final Context context, final String exchangeFilePath) {
        // Opens SendLogOrDbDialog with mode 1 and the exchange file path; the upload itself is
        // done by sendLogToFTPAfterDialog.
        SendLogOrDbDialog dlg = new SendLogOrDbDialog(context, 1, exchangeFilePath);
        dlg.show();
    }

    /**
     * If path == "" then exchange file will not be added
     */
    static public void sendLogToFTPAfterDialog(final Context context, final String exchangeFilePath,
                                               final DescriptionForSend dscr) {
        // Routes to the four-argument sendLogToFTP with /support/log/ as the target.
        String ftpPath = getFtpPath(context, "log");
        sendLogToFTP(context, ftpPath, exchangeFilePath, dscr);
    }

    /**
     * Отправка логов на FTP сервер. Во временную папку файл вида log_.zip с архивом файлов
     * Файлы логов:
     * - из папки Logs
     * - файлы, добавленные ExceptionHandler
     * - комментарий и информация об устройстве
     * - из файла exchangeFilePath
     *
     * @param ftpPath          путь до папки на FTP сервере, куда отправлять логи
     * @param exchangeFilePath полный путь к exchange файлу для его добавления в лог
     * @param dscr             комментарий
     */
    static public void sendLogToFTP(final Context context, final String ftpPath, final String exchangeFilePath,
                             final ConfigurationUtils.DescriptionForSend dscr) {
        // The outer catch covers only building the thread, the throttle check and the start;
        // exceptions thrown inside run() happen on the worker thread and are not caught here.
        try {
            Thread uploadingThread = new Thread(new Runnable() {
                @Override
                public void run() {
                    FLog.INSTANCE.i("FLog","Start sending log...");
                    // Runs before the file list is built, so anything it writes into Logs becomes
                    // part of the bundle.
                    FLog.INSTANCE.createLogcatFile();
                    String logName = "log_" + getFilePostfix(context);
                    logName = FileHelper.getTemporaryFile(context, logName + ".zip", true)
                            .getAbsolutePath();

                    // A null listing of the Logs folder aborts the whole send with the zip error
                    // message; nothing else is collected.
                    ArrayList<String> listFilesPaths = FileHelper.getFilesInDir(
                            FileHelper.createFolder(context, "Logs"));
                    if (listFilesPaths == null) {
                        showLongUserMessage(context,
                                DictHelper.GetStringByResId(context, R.string.log_prepare_zip_error));
                    } else {
                        // ExceptionHandler appends its own paths to the same list before the
                        // optional comment, device info and exchange copy are added.
                        ExceptionHandler.addFilesToList(listFilesPaths);

                        File commentFile = dscr.toFile(context);
                        if (commentFile != null && commentFile.exists()) {
                            listFilesPaths.add(commentFile.getAbsolutePath());
                        }

                        File infoFile = new File(context.getFilesDir(), "DeviceInfo.apdi");
                        if (infoFile.exists()) {
                            listFilesPaths.add(infoFile.getAbsolutePath());
                        }

                        // A failed exchange step only shows a warning; the zip is still built and
                        // sent without the exchange copy, and by then the original file may
                        // already have been deleted.
                        if (!addExchangeFileToList(context, listFilesPaths, exchangeFilePath)) {
                            showLongUserMessage(context,
                                    DictHelper.GetStringByResId(context, R.string.log_failed_add_exchange_file));
                        }

                        File log = FileHelper.zip(listFilesPaths, logName);

                        if (log != null) {
                            NetworkFTPClient ftpClient = new NetworkFTPClient
                                    (NetworkFTPClient.getERRAPFTPData(), 3);
                            boolean sendingResult = ftpClient
                                    .sendFile(ftpPath, log.getAbsolutePath());
                            if (sendingResult) {
                                // Only the log stamp changes; the toast and the FLog entry carry
                                // the same text.
                                lastLogSendingTime = SystemClock.elapsedRealtime();
                                showLongUserMessage(context,
                                        DictHelper.GetStringByResId(context, R.string.log_sent));
                                FLog.INSTANCE.i("FLog",DictHelper.GetStringByResId(context, R.string.log_sent));
                            } else {
                                showLongUserMessage(context,
                                        DictHelper.GetStringByResId(context, R.string.log_not_sent));
                                FLog.INSTANCE.e("FLog",DictHelper.GetStringByResId(context, R.string.log_not_sent));
                            }
                        } else {
                            showLongUserMessage(context,
                                    DictHelper.GetStringByResId(context, R.string.log_prepare_zip_error));
                        }
                    }
                }
            });

            // The same 15-second rule applies, measured against the last successful log send.
            if (lastLogSendingTime + SENDING_TIMEOUT <= SystemClock.elapsedRealtime()) {
                showShortUserMessage(context, DictHelper.GetStringByResId(context, R.string.log_sending_started));
                uploadingThread.start();
            } else {
                showLongUserMessage(context,
                        DictHelper.GetStringByResId(context, R.string.log_sending_too_frequently));
            }
        }catch (Exception e){
            FLog.INSTANCE.e("FLog","Error was occurred while sending log: " + e.getLocalizedMessage());

        }
    }

    /**
     * Writes every argument to logcat, wraps them in a ConfigTochkiEvent in the constructor's
     * order (distrCode right after vendorId), and hands the event to the Tochki singleton.
     */
    static public void sendEvent(Context context, String eventType, String objectId, String objectType, String eventName,
                                 String eventValue, String vendorId, String distrCode, String vendorName,
                                 String vendorAddress, String vendorGeo, String duration) {
        Log.i("agentp2", "utils SendEvent: eventType = " + eventType + " objectId = " + objectId +
                " objectType = " + objectType + " eventName = " + eventName + " eventValue = " + eventValue +
                " vendorId = " + vendorId + " vendorName = " + vendorName + " vendorAddress = " + vendorAddress +
                " vendorGeo = " + vendorGeo + " duration = " + duration + " distrCode = " + distrCode);
        ConfigTochkiEvent event = new ConfigTochkiEvent(eventType, objectId, objectType, eventName, eventValue,
                vendorId, distrCode, vendorName, vendorAddress, vendorGeo, duration);
        Tochki.getInstance().sendEvent(context, event);
    }

    /**
     * Starts an activity for the ENCODE action, with the value as ENCODE_DATA and ENCODE_TYPE
     * fixed to TEXT_TYPE, so barcodeType reaches only the debug log. Nothing catches
     * ActivityNotFoundException, so if no app handles the action the exception reaches the caller.
     */
    static public void barcode(Context context, String barcodeType, String barcodeValue) {

        Log.d("Barcode", "barcodeType = " + barcodeType + "  barcodeValue = " + barcodeValue);

        Intent intent = new Intent("ru.alleno.apzxing.client.android.ENCODE");
        intent.putExtra("ENCODE_DATA", barcodeValue);
        intent.putExtra("ENCODE_TYPE", "TEXT_TYPE");
        context.startActivity(intent);
    }

    static public void logFromConfig(String debugString) {
        // Writes the string at debug level under the CONFIG tag.
        FLog.INSTANCE.d("CONFIG", debugString);
    }

    static public void checkUpdates(Context context) {
        // Sends a broadcast with the CHECKUPDATES action and no extras; nothing waits for a reply.
        Intent intent = new Intent();
        intent.setAction("ru.alleno.action.CHECKUPDATES");
        context.sendBroadcast(intent);
    }


    /**
     * Returns defaultValue for null, blank or unparsable text; whitespace is trimmed first, so "
     * 55.7 " parses as 55.7.
     */
    static private double safeParseDouble(final String str, final double defaultValue) {
        double ret = defaultValue;

        if(str != null && !str.trim().isEmpty()){
            try{ ret = Double.parseDouble(str.trim());}
            catch (NumberFormatException e){/*NOP*/}
        }
        return ret;
    }
    /**
     * Both strings are parsed with 1000.0 as the marker for a bad value, so input that parses to
     * exactly 1000.0 is also treated as invalid. A valid pair is converted from NMEA to WGS84 and
     * opened as a geo:lat,lon URI; if no app handles geo:, a maps.google.com web URL with the same
     * coordinates is opened instead.
     */
    static public void checkCoordinatesOnMap(final Context context, final String lonNmea, final String latNmea) {
        final double dblLon = safeParseDouble(lonNmea, 1000.0);
        final double dblLat = safeParseDouble(latNmea, 1000.0);
        if(dblLon != 1000.0 && dblLat != 1000.0 ) {
            String uri = "geo:" + GPSData.convertNmeaToWgs84(dblLat) + "," + (GPSData.convertNmeaToWgs84(dblLon));
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(uri));
            try {
                context.startActivity(intent);
            } catch (ActivityNotFoundException e) {
                uri = "http://maps.google.com/maps?q=loc:" + GPSData.convertNmeaToWgs84(dblLat) + ","
                        + (GPSData.convertNmeaToWgs84(dblLon));
                intent = new Intent(Intent.ACTION_VIEW, Uri.parse(uri));
                // This fallback start is not wrapped, so if no app handles the web URL either, the
                // call throws.
                context.startActivity(intent);
            }
        }else {
            // The error goes to FLog, and the user sees a short toast with both raw strings
            // inserted into the bad_coordinates message.
            FLog.INSTANCE.e(TAG, "checkCoordinatesOnMap - bad lon or lat! lon=" + lonNmea + ", lat=" + latNmea);
            ToastCompat.makeText(context, context.getString(R.string.bad_coordinates_to_show_on_map, lonNmea, latNmea),Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Добавляет файл exchange в ArrayList:
     * - проверяет, что listFilesPaths не null
     * - проверяет, что exchange файл существует, является файлом и доступен для чтения
     * - удаляет из списка listFilesPaths файл exchange, если он там был
     * - копирует exchange файл во временную папку и добавляет копию в список
     * - после использования удаляет оригинальный exchange файл
     *
     * @return false если ошибка и true если exchange файл добавлен или путь не задан
     */
    static private boolean addExchangeFileToList(final Context context,
                                                 final ArrayList<String> listFilesPaths, final String exchangeFilePath) {
        // A null or blank path means no exchange file was requested. It returns true before the
        // try, so the finally block deletes nothing in this case.
        if (exchangeFilePath == null || exchangeFilePath.trim().isEmpty()) {
            return true;
        }
        File exchangeFile = new File(exchangeFilePath);

        try {
            if (listFilesPaths == null) {
                FLog.INSTANCE.e(TAG, "Cannot add exchange file: file list is null");
                return false;
            }

            // A missing path returns false here, and the finally block then finds nothing to
            // delete.
            if (!exchangeFile.exists() || !exchangeFile.isFile()) {
                FLog.INSTANCE.e(TAG, "Exchange file not found or is not a file: " + exchangeFilePath);
                return false;
            }

            // Проверяем, что файл можно прочитать
            if (!exchangeFile.canRead()) {
                FLog.INSTANCE.e(TAG, "Exchange file cannot be read: " + exchangeFilePath);
                return false;
            }

            // Получаем канонический путь для точного сравнения
            String exchangePath;
            try {
                // The canonical form resolves ".." segments and symbolic links, so two spellings
                // of the same file compare equal; if it fails, the absolute path is used.
                exchangePath = exchangeFile.getCanonicalPath();
            } catch (IOException e) {
                exchangePath = exchangeFile.getAbsolutePath();
            }

            // Удаляем exchange файл из списка, если он там есть
            for (int i = listFilesPaths.size() - 1; i >= 0; i--) {
                String path = listFilesPaths.get(i);
                if (path == null) {
                    continue;
                }

                File file = new File(path);
                String filePath;
                try {
                    filePath = file.getCanonicalPath();
                } catch (IOException e) {
                    filePath = file.getAbsolutePath();
                }

                if (filePath.equals(exchangePath)) {
                    listFilesPaths.remove(i);
                }
            }

            // Формируем имя для временной копии
            String exchangeName = exchangeFile.getName();
            // The name joins the file postfix, the current time in milliseconds and the original
            // name, e.g. exchange_<postfix>_<millis>_data.xml, to keep repeated copies apart.
            String tempName = "exchange_" + getFilePostfix(context) + "_"
                    + System.currentTimeMillis() + "_" + exchangeName;
            File tempFile = FileHelper.getTemporaryFile(context, tempName, true);

            // The call must leave an existing regular file; otherwise the step fails before any
            // copy is made.
            if (tempFile == null || !tempFile.isFile()) {
                FLog.INSTANCE.e(TAG, "Cannot create temporary file for exchange file: "
                        + exchangeFilePath);
                return false;
            }

            // Копируем файл
            try {
                FileHelper.copyFile(exchangeFile, tempFile);
            } catch (IOException e) {
                FLog.INSTANCE.e(TAG, "Failed to copy exchange file: " + e.getMessage());
                // Пытаемся удалить частично созданный файл
                if (tempFile.exists()) {
                    // Removes a partial copy so that no truncated exchange file stays in the
                    // temporary folder.
                    tempFile.delete();
                }
                return false;
            }

            // Добавляем копию в список
            listFilesPaths.add(tempFile.getAbsolutePath());

            return true;
        } catch (Exception e) {
            FLog.INSTANCE.e(TAG, "Failed to add exchange file: " + e.getMessage());
            return false;
        } finally {
            // Удаляем exchange файл после использования
            if (exchangeFile.exists() && exchangeFile.isFile()) {
                // Runs on every path past the blank check, on success or failure, so when the
                // exchange file existed the caller cannot expect it to survive this call.
                if (!exchangeFile.delete()) {
                    FLog.INSTANCE.e(TAG, "Cannot delete exchange file: " + exchangeFilePath);
                } else {
                    FLog.INSTANCE.i(TAG, "Exchange file deleted: " + exchangeFilePath);
                }
            }
        }
    }

    /**
     * Holds the user's free text and contact fields for a DB or log bundle and turns them,
     * together with customer and company, into comment.txt.
     */
    static public class DescriptionForSend {
        /**
         * The fields start as "" and are trimmed in toText, so setting one to null makes toText
         * throw.
         */
        public String comment = "", userName = "", userEmailOrPhone = "";

        private String valueOf(String field) {
            // Maps an empty field to "-" so that every header line shows a value.
            return field.equals("") ? "-" : field;
        }

        /**
         * Returns "" only when all five trimmed values are empty; because the customer and company
         * fallbacks are the text "null", this needs getDevice to supply empty strings at indexes 2
         * and 3. Otherwise it builds five header lines, then either <no comment> or a -----
         * separator followed by the comment.
         */
        private String toText(Context context) {
            String commentTr = comment.trim();
            String userNameTr = userName.trim();
            String userEmailOrPhoneTr = userEmailOrPhone.trim();
            String customer = getCustomerName(context).trim();
            String company = getCustomerCompany(context).trim();
            if (commentTr.equals("") && userNameTr.equals("") && userEmailOrPhoneTr.equals("") && customer.equals("") && company.equals("")) {
                return "";
            }
            String time;
            try{
                Date currentDate = new Date();
                SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
                String dateTime = dateFormat.format(currentDate);

                TimeZone timeZone = TimeZone.getDefault();
                String timeZoneID = timeZone.getID(); // Идентификатор часового пояса
                // getRawOffset is in milliseconds, and integer division keeps whole hours, so a
                // +5:30 zone (19800000 ms) shows as UTC+5. The raw offset ignores daylight saving,
                // and a negative offset keeps its minus sign through %d.
                int rawOffset = timeZone.getRawOffset() / 1000 / 3600; // Смещение от UTC в часах
                time = String.format(Locale.getDefault(), "%s %s (UTC%s%d)",
                        dateTime, timeZoneID, (rawOffset >= 0 ? "+" : ""), rawOffset);
            } catch (Exception e) {
                FLog.INSTANCE.e("DescriptionForSend", "Error: " + e.getMessage());
                time = "error";
            }

            return "User: " + valueOf(userNameTr) + "\n"
                    + "Email/phone: " + valueOf(userEmailOrPhoneTr) + "\n"
                    + "Customer: " + valueOf(customer) + "\n"
                    + "Company: " + valueOf(company) + "\n"
                    + "Time: " + time + "\n"
                    + (commentTr.isEmpty() ? "<no comment>" : "-----\n" + commentTr);
        }

        /**
         * Writes the text as UTF-8 to comment.txt in the files directory, replacing any earlier
         * one, and returns that file. An empty description or an IOException gives null, which
         * both upload paths treat as no comment.
         */
        File toFile(Context context) {
            final String textContent = toText(context);
            if(textContent.isEmpty()){ return null; }
            File file = null;
            try {
                // создаем файл
                file = new File(context.getFilesDir(), "comment.txt");
                FileOutputStream fos = new FileOutputStream(file);
                OutputStreamWriter osw = new OutputStreamWriter(fos, StandardCharsets.UTF_8);
                osw.write(textContent);
                // Closing the writer also closes the stream beneath it, so the later fos.close has
                // nothing left to release.
                osw.close();
                fos.close();
            } catch (IOException e) {
                e.printStackTrace();
                file = null;
            }
            return file;
        }
    }
}
