/*
 * Moves exchange archives between WebDav and TExchange folders on external storage and an exchange
 * folder in the app's data directory, then hands them to APDisk. getDataFromWebDav pulls
 * FROM1C.ZIP into exchange, deletes the copied originals from WebDav, stages copies in TExchange,
 * sends them and starts the merge. sendDataToWebDav pushes To1C.zip to WebDav and sends it to
 * APDisk as ToUD.zip. Each step lists a folder, keeps the names equal to a filter ignoring case,
 * and copies or deletes through FileHelper; failed copies are logged and left out of the returned
 * lists rather than thrown.
 */
package ru.alleno.utils.exchange;

import android.content.Context;
import android.os.Environment;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Locale;

import ru.alleno.agentp2.MdmService;
import ru.alleno.utils.APDisk;
import ru.alleno.utils.FileHelper;
import ru.alleno.utils.Logging.FLog;

@SuppressWarnings("Convert2Diamond")
public class FileExchange {

    private static String TAG = "MT_Exchange";// process tag

    private Context context;
    private File webDavFolder;
    private File tExchangeFolder;
    private File exchangeFolder;

    public FileExchange(Context context) {
        this.context = context;

        this.webDavFolder = getWebDavFolder();
        this.tExchangeFolder = getTExchangeFolder();
        this.exchangeFolder = getExchangeFolder(context);
    }

    private static File getWebDavFolder() {
        String path = getFolderPath("WebDav");
        return new File(path);
    }

    private static File getTExchangeFolder() {
        String path = getFolderPath("TExchange");
        return new File(path);
    }

    /**
     * Returns a path ending in a separator: folder "WebDav" under storage root R becomes
     * "R/WebDav/".
     */
    private static String getFolderPath(String folder) {
        return String.format(Locale.US, "%s/%s/", Environment.getExternalStorageDirectory(), folder);
    }

    /**
     * This folder lives in the app's data directory rather than on external storage.
     */
    public static File getExchangeFolder(Context context) {
        String folder = "exchange";
        String path = context.getApplicationInfo().dataDir + "/" + folder;

        return new File(path);
    }

    /**
     * Filters are whole file names, not masks; checkFilter compares them ignoring case, so
     * "From1C.zip" and "FROM1C.ZIP" both match.
     */
    private static String getFrom1CFilter() {
        return "FROM1C.ZIP";
    }

    private static String getFromUDFilter() {
        return "FROMUD.ZIP";
    }

    private static String getTo1CFileName() {
        return "To1C.zip";
    }

    private static String getTo1CFilter() {
        return getTo1CFileName().toUpperCase();
    }

    private static String getToUDFileName() {
        return "ToUD.zip";
    }

    private static String getToUDFilter() {
        return getToUDFileName().toUpperCase();
    }

    public static boolean getDataFromWebDav(Context context) {

        FLog.INSTANCE.i(TAG, "WebDav java getDataFromWebDav");

        File webDavFolder = getWebDavFolder();
        File exchangeFolder = getExchangeFolder(context);
        File tExchangeFolder = getTExchangeFolder();

        ArrayList<String> files;

        // 4.1)	Скопировать все файлы датамаркетинга из папки WebDav в папку exchange по маске описанное в формализованном описании обмена.
        files = copyFiles(webDavFolder, exchangeFolder, getFrom1CFilter());
        // 4.2)	Удалить с сервера копированные файлы из папки WebDav.
        deleteFilesInFolder(webDavFolder, files);

        // 0 tells the merge that an archive was staged; it becomes 1 when no FROM1C.ZIP reached
        // TExchange.
        int answerCode = 0;

        // Stages whatever FROM1C.ZIP is in exchange now, whether or not this call just copied it
        // from WebDav.
        files = copyFiles(exchangeFolder, tExchangeFolder, getFrom1CFilter());
        // Full source paths are passed; the helper sends only their file names.
        sendArchieveToAPDisk(context, tExchangeFolder, files);

        // The list is empty when nothing was found or every copy failed; the merge still runs,
        // with answerCode 1.
        if (files.isEmpty()) {
            FLog.INSTANCE.i(TAG, "WebDav java getDataFromWebDav From1C.zip not found");
            answerCode = 1;
        }

        // 4.5)	Запустить процесс обмена с АПДиск по схеме для WebDav.
        mergeExchangeFiles(context, exchangeFolder.getAbsolutePath(), "From1C.zip", answerCode);

        // Returns true in every case; failures show only in the log and in answerCode.
        return true;
    }

    public static boolean clearWebDavUserParameters(Context context) {

        FLog.INSTANCE.i(TAG, "WebDav java clearWebDavUserParameters");

        MdmService.clearWebDawParameters(context);

        return true;
    }

    public static boolean sendDataToWebDav(Context context) {

        FLog.INSTANCE.i(TAG, "WebDav java sendDataToWebDav");

        File webDavFolder = getWebDavFolder();
        File tExchangeFolder = getTExchangeFolder();
        File exchangeFolder = getExchangeFolder(context);

        // This is the case-insensitive copy to WebDav; its result list only decides the delete
        // below.
        ArrayList<String> webDavFiles = copyFiles(exchangeFolder, webDavFolder, getTo1CFilter());

        String fileName = getToUDFileName();
        // This uses the exact-case name "To1C.zip", unlike the filtered copy above, and renames
        // the file on copy: exchange/To1C.zip becomes TExchange/ToUD.zip.
        String sourceFileName = String.format(Locale.US, "%s/%s/", exchangeFolder, getTo1CFileName());
        String destinationFileName = String.format(Locale.US, "%s/%s/", tExchangeFolder, getToUDFileName());

        boolean copied = copyFile(sourceFileName, destinationFileName);

        String answerPath = tExchangeFolder.getAbsolutePath();

        FLog.INSTANCE.i(TAG, "sendArchieveToAPDisk => " + fileName);

        // APDisk receives the TExchange folder and the name ToUD.zip, not a full path.
        if (copied)
            APDisk.getInstance().sendArchieveToAPDisk(context, answerPath, fileName, false);

        // The source archive is removed only if both copies above succeeded.
        if (copied && !webDavFiles.isEmpty())
            deleteFile("To1C.zip", exchangeFolder.getPath());

        FLog.INSTANCE.i(TAG, "WebDav java sendDataToWebDav");

        return true;
    }

    /**
     * Returns the source paths of files copied successfully, which getDataFromWebDav then deletes
     * from the source folder. Each name is cut after the directory path and its separator: with
     * source "/s/WebDav" (length 9, so 10 characters cut), "/s/WebDav/FROM1C.ZIP" gives
     * "FROM1C.ZIP". This expects listed paths to begin with the absolute directory path.
     */
    private static ArrayList<String> copyFiles(File sourceDirectory, File destinationDirectory, String filter) {
        ArrayList<String> files = getFilteredFilesList(sourceDirectory, filter);
        ArrayList<String> copiedFiles = new ArrayList<String>();

        String sourcePath = sourceDirectory.getAbsolutePath();
        int sourcePathLen = sourceDirectory.getAbsolutePath().length() + 1;

        for (String filePath : files) {

            String fileName = filePath.substring(sourcePathLen);

            FLog.INSTANCE.i(TAG, "copy file : " + fileName);

            boolean result = copyFile(fileName, sourcePath, destinationDirectory.getAbsolutePath());

            if (result)
                copiedFiles.add(filePath);

        }

        return copiedFiles;
    }

    /**
     * A missing folder or a null list from FileHelper both give an empty list, so callers can loop
     * without null checks.
     */
    private static ArrayList<String> getFilesList(File sourceDirectory) {
        ArrayList<String> files = new ArrayList<String>();
        if (sourceDirectory.exists()) {
            files = FileHelper.getFilesInDir(sourceDirectory);
            if (files == null) {
                return new ArrayList<String>();
            }
        }

        return files;
    }

    public static ArrayList<String> getFilteredFilesList(File sourceDirectory, String filter) {
        ArrayList<String> files = getFilesList(sourceDirectory);
        ArrayList<String> filteredFiles = new ArrayList<String>();
        if (sourceDirectory.exists()) {

            int sourcePathLen = sourceDirectory.getAbsolutePath().length() + 1;
            for (String filePath : files) {
                String fileName = filePath.substring(sourcePathLen);

                FLog.INSTANCE.i(TAG, "Check file : " + fileName + " path :" + filePath);

                if (checkFilter(filter, fileName)) {

                    FLog.INSTANCE.i(TAG, "add file [" + fileName + "] to filtered list");

                    filteredFiles.add(filePath);
                }
            }

        }
        return filteredFiles;
    }

    /**
     * A null name or filter throws inside the try; the exception is logged and the file counts as
     * not matching.
     */
    private static boolean checkFilter(String filter, String fileName) {

        boolean res = false;

        FLog.INSTANCE.i(TAG, "check file : \"" + fileName + "\" Filter [" + filter + "] ");

        try {
            res = fileName.toUpperCase().equals(filter.toUpperCase());

            return res;
        } catch (Exception e) {
            FLog.INSTANCE.e(TAG, "check file : \"" + fileName + "\" Filter [" + filter + "] Exception : " + e.getMessage());
        }

        return res;
    }

    private static boolean copyFile(String fileName, String sourcePath, String destinationPath) {

        String destinationFileName = String.format(Locale.US, "%s/%s/", destinationPath, fileName);
        String sourceFileName = String.format(Locale.US, "%s/%s/", sourcePath, fileName);

        return copyFile(sourceFileName, destinationFileName);
    }

    /**
     * Only IOException is turned into false; other exceptions from FileHelper reach the caller.
     */
    private static boolean copyFile(String sourceFileName, String destinationFileName) {

        boolean res = true;

        File destFile = new File(destinationFileName);
        File sourceFile = new File(sourceFileName);

        try {
            FileHelper.copyFile(sourceFile, destFile);
        } catch (IOException e) {
            res = false;
            FLog.INSTANCE.i(TAG, "Error copy file : " + sourceFileName + " to " + destinationFileName);
        }

        return res;
    }

    /**
     * Cuts only the directory length, not the separator, so each name keeps its leading slash,
     * e.g. "/FROM1C.ZIP". deleteFile then builds "dir//FROM1C.ZIP/", which java.io.File reduces to
     * "dir/FROM1C.ZIP". A null list or a missing folder deletes nothing.
     */
    private static void deleteFilesInFolder(File folder, ArrayList<String> files) {

        if (folder.exists()) {
            if (files != null) {
                String sourcePath = folder.getAbsolutePath();
                int sourcePathLen = sourcePath.length();

                for (String filePath : files) {

                    FLog.INSTANCE.i(TAG, "delete " + filePath);

                    FLog.INSTANCE.i(TAG, "Delete file name " + filePath.substring(sourcePathLen));

                    deleteFile(filePath.substring(sourcePathLen), sourcePath);

                }

            }
        }
    }

    /**
     * Any exception is logged and swallowed, so a failed delete never stops the exchange.
     */
    private static void deleteFile(String fileName, String sourcePath) {
        try {
            String sourceFileName = String.format(Locale.US, "%s/%s/", sourcePath, fileName);

            File sourceFile = new File(sourceFileName);

            FileHelper.deleteFile(sourceFile);
        } catch (Exception e) {
            FLog.INSTANCE.i(TAG, "Error delete file : " + fileName + " from " + sourcePath);
        }
    }

    private static void sendArchieveToAPDisk(Context context, File tExchangeFolder, ArrayList<String> filesList) {
        for (String filePath : filesList) {
            FLog.INSTANCE.i(TAG, "sendArchieveToAPDisk => " + filePath);
            APDisk.getInstance().sendArchieveToAPDisk(context, tExchangeFolder.getAbsolutePath(), new File(filePath).getName(), false);
        }
    }

    /**
     * Passes APDisk the folder and archive name to merge; answerCode reports whether staging found
     * an archive.
     */
    private static void mergeExchangeFiles(Context context, String filePath, String fileName, int answerCode) {
        FLog.INSTANCE.i(TAG, "mergeExchangeFiles filePath = " + filePath);

        APDisk apDiskObj = APDisk.getInstance();

        apDiskObj.mergeExchangeFiles(context, filePath, fileName, answerCode);
    }


}
