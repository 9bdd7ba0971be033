package ru.alleno.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.location.Location;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Parcelable;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.ref.WeakReference;
import java.util.Locale;

import org.json.JSONObject;

import ru.alleno.agentp2.MdmService;
import ru.alleno.agentp2.SharedStorage;
import ru.alleno.apgps.database.CoordinatesDatabaseWorker;
import ru.alleno.buisnessLogicMetrics.Metrics;
import ru.alleno.utils.Logging.FLog;
import ru.alleno.utils.exchange.FileExchange;

public class BridgeBetweenMDMAndAgentp extends BroadcastReceiver {

    private final static String TAG = "BridgeMDMAndAgentP";
    private static volatile WeakReference<BridgeBetweenMDMAndAgentp> _instanceRef;
    protected Context _context;

    static {
        System.loadLibrary("gnustl_shared");
        System.loadLibrary("ApBackgroundExchange");
        _instanceRef = new WeakReference<>(null);
    }

    public static BridgeBetweenMDMAndAgentp getInstance() {
        BridgeBetweenMDMAndAgentp instance = _instanceRef.get();
        if (instance == null) {
            synchronized (BridgeBetweenMDMAndAgentp.class) {
                instance = _instanceRef.get();
                if (instance == null) {
                    instance = new BridgeBetweenMDMAndAgentp();
                    _instanceRef = new WeakReference<>(instance);
                }
            }
        }
        return instance;
    }

    @Override
    public void onReceive(final Context context, final Intent intent) {
        _context = context;
        FLog.INSTANCE.init(_context.getApplicationContext());

        String action = intent.getAction();
        if (action != null) {
            if (action.equals("ru.alleno.action.FLOG")) {
                String flogLevel = intent.getStringExtra("level");
                String flogTag = intent.getStringExtra("tag");
                String flogMessage = intent.getStringExtra("message");

                if (flogLevel != null && flogTag != null && flogMessage != null) {
                    switch (flogLevel) {
                        case "i":
                            FLog.INSTANCE.i(flogTag, flogMessage);
                            break;
                        case "e":
                            FLog.INSTANCE.e(flogTag, flogMessage);
                            break;
                        case "w":
                            FLog.INSTANCE.w(flogTag, flogMessage);
                            break;
                        case "d":
                            FLog.INSTANCE.d(flogTag, flogMessage);
                            break;
                        default:
                            break;
                    }
                }

                return;
            }

            if (action.equals("ru.alleno.action.GPSTRACK")) {
                Uri uri = intent.getData();
                if (uri != null) {
                    String path = intent.getStringExtra("exchange_path");
                    if (path == null ||path.equals("")) {
                        path = context.getSharedPreferences("MobileTradeTrackingPreferences", Context.MODE_PRIVATE)
                                .getString("TrackingServicePreferenceTrackFilePath", "");
                        if (path == null ||path.equals("")) {
                            path = FileExchange.getExchangeFolder(context).getAbsolutePath();
                        }
                        Log.e(TAG, "Empty intent.exchange_path! Will be replaced with default: " + path);
                        FLog.INSTANCE.e(TAG,"Empty intent.exchange_path! Will be replaced with default" + path);
                    }
                    String fileName = intent.getStringExtra("exchange_name");

                    try (InputStream ins = context.getContentResolver().openInputStream(uri)) {
                        File dest = requireInside(new File(path), new File(FileHelper.tryAddSlash(path) + fileName));
                        createFileFromStream(ins, dest);
                    } catch (Exception ex) {
                        Log.e(TAG, "error create file, path: " + path + ", fileName: " + fileName);
                        Log.e(TAG, "error create file:\n" + ZUtils.errorStr(ex));
                        ex.printStackTrace();
                    }
                }

            } else if (action.equals("ru.alleno.action.GPSTRACKSOD")) {
                new SendToSODTask().execute(intent);
            } else if (action.equals("ru.alleno.action.LASTCOORDINATE")) {
                try {
                    Parcelable parcelable = intent.getParcelableExtra("last_coordinate");
                    Location lastLocation = (Location) parcelable;
                    if (lastLocation != null) {
                        CoordinatesDatabaseWorker _coordinatesDBWorker = new CoordinatesDatabaseWorker(context);
                        _coordinatesDBWorker.write(lastLocation);
                        Log.d(TAG, "writeToLastCoordDatabase: success");
                        FLog.INSTANCE.i(TAG,"writeToLastCoordDatabase: success");
                    }
                } catch (Exception ignored) {}

            } else if (action.equals("ru.alleno.action.MDMCRASHED")) {
                try {
                    Uri data = Uri.parse("content://ru.alleno.mdm.MdmProvider/GetDeviceId");
                    Cursor c = _context.getContentResolver().query(data, null, null, null, "");
                    if(c != null) {
                        c.close();
                    }

                    String mdm_exception = intent.getStringExtra("exception");
                    Log.e(TAG, "MDM crashed: " + mdm_exception);
                    FLog.INSTANCE.i(TAG,"MDM crashed:" + mdm_exception);

                    String[] companyInfo = new String[0];
                    try {
                        companyInfo = MdmService.getDevice(_context);
                    } catch (Exception ignored) {}

                    JSONObject obj = DevInfo.getInfoForMetrics(companyInfo);
                    obj.put("Наименование ошибки", mdm_exception);

                    Metrics.getInstance().logEvent("MDM crashed", obj);

                } catch (Exception ignored) { }
            } else if (action.equals("ru.alleno.action.DEVICEINFO")) {
                String deviceInfo = intent.getStringExtra("DeviceInfo");
                if (deviceInfo != null) {
                    SharedStorage.setString(context, "device_info_config", deviceInfo);
                }
            }
        }

    }

    private static File requireInside(File base, File dest) throws IOException
    {
        String basePath = base.getCanonicalPath();
        if (!basePath.endsWith(File.separator)) {
            basePath += File.separator;
        }
        if (!dest.getCanonicalPath().startsWith(basePath)) {
            throw new IOException("File is outside of folder " + base);
        }
        return dest;
    }

    private static void createFileFromStream(InputStream ins, File dest)
    {
        try(OutputStream os = new FileOutputStream(dest)) {
            byte[] buffer = new byte[4096];
            int length;
            while((length = ins.read(buffer)) > 0) {
                os.write(buffer, 0, length);
            }
            os.flush();
        } catch (Exception ex) {
                Log.e(TAG, "createFileFromStream error:\n" + ZUtils.errorStr(ex));
                ex.printStackTrace();
        }
    }

    private class SendToSODTask extends AsyncTask<Intent, Void, Void> {

        private void proccessSODErrorLogging(int result) {
            String error = null;
            switch (result) {
                case 1:
                    error = "FileIOError";
                    break;
                case 2:
                    error = "Timeout";
                    break;
                case 3:
                    error = "SocketError";
                    break;
                case 4:
                    error = "ConnectError";
                    break;
                case 5:
                    error = "ZeroSocket";
                    break;
                case 6:
                    error = "CRCError";
                    break;
                case 7:
                    error = "Error";
                    break;
                case 8:
                    error = "ProtocolError";
                    break;
                case 9:
                    error = "FileNotFound";
                    break;
                case 10:
                    error = "UserBreak";
                    break;
                case 11:
                    error = "NoAuthorization";
                    break;
                case 12:
                    error = "NoDataOnServer";
                    break;
                case 13:
                    error = "NoConnectToServer";
                    break;
                case 14:
                    error = "DirectoryNotFound";
                    break;
                case 15:
                    error = "LastError";
                    break;
            }

            if (error != null) {
                Log.d(TAG, "TrackingSenderToUS_SOD:" + error);
                FLog.INSTANCE.i(TAG, "TrackingSenderToUS_SOD:" + error);
            }

        }

        @Override
        protected Void doInBackground(Intent... incomeIntent) {
            Intent intent = incomeIntent[0];
            Uri uri = intent.getData();

            if (uri == null) {
                Log.e(TAG, "doInBackground - uri is null!");
                return null;
            }

            String fileName = intent.getStringExtra("exchange_name");
            String address = intent.getStringExtra("server_address");
            String ppc_guid = intent.getStringExtra("ppc_guid");
            int port = intent.getIntExtra("port", 80);

            try (InputStream ins = _context.getContentResolver().openInputStream(uri)) {
                File dest = requireInside(_context.getCacheDir(),
                        new File(String.format(Locale.US, "%s/%s", _context.getCacheDir(), fileName)));
                createFileFromStream(ins, dest);
                int result = Send(address, port, dest.getAbsolutePath(), ppc_guid);
                if (result == 0) {
                    Intent internalIntent = new Intent("ru.alleno.action.GPSTRACKSODRESULT");
                    internalIntent.putExtra("result", result);
                    _context.sendBroadcast(internalIntent);
                }

                proccessSODErrorLogging(result);

                if (dest.exists() && !dest.delete()) {
                    Log.d(TAG, "TrackingSenderToUS_SOD: An error occurred while deleting tracking file");
                    FLog.INSTANCE.e(TAG, "TrackingSenderToUS_SOD: An error occurred while deleting tracking file");
                }

            } catch (Exception ex) {
                Log.e(TAG, "doInBackground - error create file:\n" + ex.getMessage());
                ex.printStackTrace();
            }

            return null;
        }
    }

    public void DownloadFile(Context context, String destination, String fileName)
    {
        Intent intent = new Intent();
        intent.setAction("ru.alleno.action.DOWNLOAD_FILE");
        intent.putExtra("destination", destination);
        intent.putExtra("fileName", fileName);

        FLog.INSTANCE.i(TAG,"ru.alleno.action.DOWNLOAD_FILE --> [" +destination+ "] " + fileName);
        ImplicitBroadcastSender.sendImplicitBroadcast(context.getApplicationContext(), intent);
    }


    public native int Send(String address, int port, String fileName, String ppcGuid) ;
}
