/*
 * Finds which of a fixed set of print apps are installed and sends a list of content URIs to the
 * chosen one. Instances come only from getInstalledPrintAppsList, which stores the Context and a
 * click worker that calls back into the same instance. onClck then routes to print, which builds
 * an intent in one of three ways by package: a bare launch intent, a vendor print action with its
 * own extras, or a generic ACTION_SEND_MULTIPLE aimed at a matching activity. When no intent
 * results, a dialog tells the user instead.
 */
package ru.alleno.apprint.utils;

import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.util.Log;
import android.webkit.MimeTypeMap;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import ru.alleno.FileSystem.DictHelper;
import ru.alleno.apprint.R;

public class PrinterApp {

    /**
     * Package name from one PrinterApps entry; print compares it to pick an intent builder, and
     * getPrintIntent searches activity class names for it.
     */
    private String _printerAppUri;
    /**
     * Set together by setPrinterAppInfo, which only the factory calls; onClck and every intent
     * builder need them non-null.
     */
    private onClickWorker _onClickListner;
    private Context _context;

    /**
     * Packages probed by getInstalledPrintAppsList; declaration order is the order of the returned
     * list.
     */
    private enum PrinterApps {
        EPSON_URI("epson.print"),
        SAMSUNG_URI("com.sec.print.mobileprint"),
        CANON_URI("jp.co.canon.bsd.ad.pixmaprint"),
        PRINT_SHARE("com.dynamixsoftware.printershare"),
        NOKO_PRINT("com.nokoprint"),
        XINTONGHUA_PRINTER("com.xintonghua.printer");

        private String _app;
        PrinterApps(String app) {
            _app = app;
        }

        String getName() {
            return _app;
        }
    }

    private PrinterApp(String uri) {
        _printerAppUri = uri;
    }

    private interface onClickWorker {
        void worker (ArrayList<Uri> contents);
    }

    private void setPrinterAppInfo(Context context, onClickWorker onClkListner) {
        _context = context;
        _onClickListner = onClkListner;
    }

    public String getUri() {
        return _printerAppUri;
    }

    /**
     * Hands the URIs to the worker installed by the factory, which prints through this same
     * instance.
     */
    public void onClck(ArrayList<Uri> contents) {
        _onClickListner.worker(contents);
    }

    /**
     * Only hour and minute vary, so jobs started in the same minute share a name, e.g. 14:05 gives
     * "AlleNo_14_05_PrintJob".
     */
    public static String getJobName() {
        Calendar timestamp = Calendar.getInstance();
        timestamp.setTimeInMillis(System.currentTimeMillis());

        return String.format(Locale.US, "%s_%02d_%02d_%s", "AlleNo",
                timestamp.get(Calendar.HOUR_OF_DAY),
                timestamp.get(Calendar.MINUTE),
                "PrintJob");
    }
    /**
     * Content URIs get their type from the ContentResolver; any other scheme is guessed from the
     * extension in the URI string, lowercased before lookup.
     */
    public String getMimeType(Uri uri) {
        String mimeType;
        if (uri.getScheme().equals(ContentResolver.SCHEME_CONTENT)) {
            ContentResolver cr = _context.getContentResolver();
            mimeType = cr.getType(uri);
        } else {
            String fileExtension = MimeTypeMap.getFileExtensionFromUrl(uri.toString());
            mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(fileExtension.toLowerCase());
        }
        return mimeType;
    }

    private String getDocumentType(Uri uri) {
        ContentResolver cr = _context.getContentResolver();
        MimeTypeMap mime = MimeTypeMap.getSingleton();

        String documentType = null;
        if (uri != null) {
            documentType =  mime.getExtensionFromMimeType(cr.getType(uri));
        }

        if (documentType == null) {
            documentType = "text/*";
        } else if(documentType.startsWith("ima") ||
                        documentType.equals("png") ||
                        documentType.equals("jpg") ||
                        documentType.equals("jpeg")) {
            documentType = "image/*";
        } else {
            documentType = "text/*";
        }

        return documentType;
    }

    /**
     * Asks the PackageManager which activities accept the send intent and targets one whose class
     * name contains appUri; with several matches the last wins, as the loop never stops early.
     * Logs and returns null on no match. arrayContents must hold at least one URI.
     */
    private Intent getPrintIntent(ArrayList<Uri> arrayContents, String appUri) {
        Intent printIntent = new Intent();
        String documentType = getDocumentType(arrayContents.get(0));
        printIntent.setAction(Intent.ACTION_SEND_MULTIPLE);
        printIntent.addCategory(Intent.CATEGORY_DEFAULT);
        printIntent.setType(documentType);
        printIntent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, arrayContents);

        PackageManager pm = _context.getPackageManager();
        List<ResolveInfo> activityList = pm.queryIntentActivities(printIntent, 0);
        boolean isAppFound = false;
        for(ResolveInfo app : activityList) {
            if(app.activityInfo.name.contains(appUri)){
                ActivityInfo activity = app.activityInfo;
                ComponentName name = new ComponentName(activity.applicationInfo.packageName, activity.name);
                printIntent.addCategory(Intent.CATEGORY_LAUNCHER);
                printIntent.setFlags((Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED));
                printIntent.setComponent(name);
                isAppFound = true;
            }
        }
        if(!isAppFound) {
            printIntent = null;
            Log.e("agentp2_print", "getPrintIntent: App NOT Found");
        }

        return printIntent;
    }

    /**
     * Only an exact "image/jpeg" type on the first URI counts as PHOTO, so a PNG goes as DOCUMENT
     * with option DOCUMENT_PRINT.
     */
    private Intent getSamsungPrintIntent(ArrayList<Uri> arrayContents) {
        Intent printIntent = new Intent("com.sec.print.mobileprint.action.PRINT"); // Samsung printer intent
        String contentType;
        if ("image/jpeg".equals(getMimeType(arrayContents.get(0)))) {
            contentType = "PHOTO";
        } else {
            contentType = "DOCUMENT";
        }

        printIntent.putExtra("com.sec.print.mobileprint.extra.MULTIPLE_CONTENTS", arrayContents);
        printIntent.putExtra("com.sec.print.mobileprint.extra.CONTENT_TYPE", contentType); // "PHOTO" or "DOCUMENT"
        printIntent.putExtra("com.sec.print.mobileprint.extra.OPTION_TYPE", String.format(Locale.US, "%s_PRINT", contentType)); // "PHOTO" -> "PHOTO_PRINT"
        printIntent.putExtra("com.sec.print.mobileprint.extra.AUTO_RETURN", "TRUE");
        printIntent.putExtra("com.sec.print.mobileprint.extra.JOB_NAME", getJobName());

        return printIntent;
    }

    /**
     * Opens the package's launcher activity without attaching the URIs; a null launch intent ends
     * in the dialog in print.
     */
    private Intent getXintonghuaPrintIntent(ArrayList<Uri> arrayContents) {
        Intent printIntent = _context.getPackageManager().getLaunchIntentForPackage(PrinterApps.XINTONGHUA_PRINTER.getName());

        return printIntent;
    }
    /**
     * getPackageInfo throws NameNotFoundException for a missing package, which skips it, so the
     * list holds only installed apps and may be empty.
     */
    public static List<PrinterApp> getInstalledPrintAppsList(Context context) {
        List<PrinterApp> printerApps = new ArrayList<>();

        for (PrinterApps appUri : PrinterApps.values()) {
            final PrinterApp pApp = new PrinterApp(appUri.getName());

            try {
                context.getPackageManager().getPackageInfo(appUri.getName(), 0);
            } catch (PackageManager.NameNotFoundException e) {
                continue;
            }

            // The worker captures pApp, so each listed entry prints with its own package and
            // Context.
            pApp.setPrinterAppInfo(context, new onClickWorker() {
                @Override
                public void worker(ArrayList<Uri> contents) {
                    pApp.print(contents);
                }
            });

            printerApps.add(pApp);
        }
        return printerApps;
    }

    /**
     * Picks the builder by exact package match, then starts the activity with URI read permission
     * or, on a null intent, shows a non-cancelable dialog whose OK button only closes it.
     */
    private void print(ArrayList<Uri> arrayContents) {
        Intent printIntent;
        if (getUri().equals(PrinterApps.XINTONGHUA_PRINTER.getName())) {
            printIntent = getXintonghuaPrintIntent(arrayContents);
        } else if (getUri().equals(PrinterApps.SAMSUNG_URI.getName())) {
            printIntent = getSamsungPrintIntent(arrayContents);
        } else  {
            printIntent = getPrintIntent(arrayContents, getUri());
        }
        if (printIntent != null) {
            printIntent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            _context.startActivity(printIntent);
        } else {
            AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(_context);
            dialogBuilder.setMessage(DictHelper.GetStringByResId(_context, R.string.no_intent_application_was_found_message))
                    .setCancelable(false)
                    .setPositiveButton(DictHelper.GetStringByResId(_context, R.string.button_OK),
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int id) {
                                    dialog.cancel();
                                }
                            });
            AlertDialog dialog = dialogBuilder.create();
            dialog.show();
        }
    }

}
