package ru.alleno.agentp2;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.media.AsyncPlayer;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.webkit.MimeTypeMap;

import java.io.File;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import ru.alleno.FileSystem.DictHelper;
import ru.alleno.utils.ActivityResultListener;
import ru.alleno.utils.DateTimeValidator;
import ru.alleno.utils.ExternalStorageHelper;
import ru.alleno.utils.FileHelper;
import ru.alleno.utils.RebootLogUtlis;

public class SystemUtils
{
	/**
	 * Forwards network broadcasts to native code only when the settings differ from the previous
	 * broadcast; the first broadcast is always forwarded.
	 */
	public static class NetworkReceiver extends BroadcastReceiver
	{
		private NetworkSettings	lastSettings	= null;
		
		@Override
		public void onReceive(Context context, Intent intent)
		{
			NetworkSettings currentSettings = SystemUtils.getCurrentNetworkSettings(context);
			
			// Relies on NetworkSettings.equals comparing by content, so repeated broadcasts with
			// the same state are dropped.
			if (lastSettings == null || !currentSettings.equals(lastSettings))
			{
				SystemUtils.onNetworkSettingsChange(currentSettings);
			}

			// Stored even when unchanged, so the next comparison is against the latest state.
			lastSettings = currentSettings;
		}
	}
	
	/**
	 * Callback for {@link UiThreadHelper#processPendingUiEvents}: tells native code that the
	 * pending UI events are processed.
	 */
	public static class OnUiEventsProcessedHandler implements UiThreadHelper.UiCallback
	{
		@Override
		public void onUiEventsProcessed()
		{
			SystemUtils.callOnUiEventsProcessedHandler();
		}
	}

	/**
	 * Private class-helper for open file in external application. Implements
	 * {@link ActivityResultListener} to catch result from external app.
	 */
	private static class onExternalAppFinishListener implements ActivityResultListener
	{
		private Context	_context;
		private long	_functHandler;
		private long	_wrapperPtr;
		private int		_requestCode;

		onExternalAppFinishListener(Context context, int requestCode, long wrapperPtr,
		    long functHandler)
		{
			_context = context;
			_functHandler = functHandler;
			_wrapperPtr = wrapperPtr;
			_requestCode = requestCode;
		}

		@Override
		public void onActivityResult(int requestCode, int resultCode, Intent data)
		{
			// Other results reach every registered listener, so only the code generated for this
			// launch is handled.
			if (requestCode == _requestCode)
			{
				if (_context instanceof AgentP2) // stop listening once the own result has arrived
					((AgentP2)_context).unregisterActivityResultListener(this);

				// Reports success for any resultCode; only a failure to start the app reports
				// false.
				SystemUtils.onFinishExternalApp(_wrapperPtr, _functHandler, true);
			}
		}
	}

	/** Delay in milliseconds between call {@link System#exit(int)} and start external app. */
	private static final int	EXTERNAL_APP_RUN_DELAY_MS	= 300;
	
	private static final int	RESULT_FROM_APP_REQUEST_CODE = 7467;

	/** Minimum request code for start external app. */
	private static final int	FINISH_EXTERNAL_APP_CODE_MIN = 3000;
	/** Maximum request code for start external app. */
	private static final int	FINISH_EXTERNAL_APP_CODE_MAX = 4000;

	/**
	 * Shared mutable counter with no synchronization; calls are expected on one thread.
	 */
	private static int			_requestCodeCounter			= FINISH_EXTERNAL_APP_CODE_MIN;							
	private static AsyncPlayer	_asyncPlayer				= new AsyncPlayer("agentAsyncPlayer");

	/** Shared storage key for the resanta flag. */
	public static final String	RESANTA_FLAG				= "resanta_flag";

	/** Key for the device info config. */
	public static final String	DEVICE_INFO_CONFIG			= "device_info_config";

	/**
	 * Generate request code for starting external app. Need to catch result in
	 * {@link AgentP2#onActivityResult(int, int, Intent)}.
	 * 
	 * @return integer request code.
	 */
	private static int getRequestCode()
	{
		// reset counter
		if (_requestCodeCounter >= FINISH_EXTERNAL_APP_CODE_MAX)
		{
			// Codes cycle through 3000..3999: after 3999 is handed out the counter reaches 4000
			// and the next call returns 3000 again.
			_requestCodeCounter = FINISH_EXTERNAL_APP_CODE_MIN;
			Log.w("agentp2", "Request code is greater than maximum value");
		}

		return _requestCodeCounter++;
	}

	/**
	 * Try to extract mime type of file from url {@link String}. Not very
	 * reliably. Example data://myPath/file.txt ---> text/plain, data://myPath/doc.pdf --->
	 * application/pdf
	 * 
	 * @param url
	 *            path to file in file system
	 * @return String - mime type from file path
	 */
	private static String getMimeType(String url)
	{
		String type = null;
		// Works from the text after the last dot, e.g. "doc.pdf" gives "pdf"; returns null when no
		// type is known.
		String extension = MimeTypeMap.getFileExtensionFromUrl(url);
		if (extension != null)
		{
			MimeTypeMap mime = MimeTypeMap.getSingleton();
			type = mime.getMimeTypeFromExtension(extension);
		}
		return type;
	}

	/**
	 * Open a web link in a browser chosen by user, or open/share a file in an
	 * external app.
	 * 
	 * @param context
	 *            current {@link Context} of launched {@link AgentP2}
	 * @param path
	 *            path to file for open
	 * @param wrapperPtr
	 *            pointer to JAVA_event calling process
	 * @param handler
	 *            pointer to callback funct C++ process
	 */
	public static void openInExternalApp(Context context, String path, long wrapperPtr,
	    long handler, String mimeType, boolean exitAfterRunExternal)
	{
		Intent curIntent;
		String title;
		boolean isShare;

		// A path starting with http or https goes to a browser chooser with no result listener, so
		// the native callback is not invoked for links.
		if (path.indexOf("https://") == 0 | path.indexOf("http://") == 0)
		{
			Intent intent;
			intent = new Intent(Intent.ACTION_VIEW);
			intent.setData(Uri.parse(path));
			title = DictHelper.GetStringByResId(context, R.string.chooser_browsers_title);
			curIntent = Intent.createChooser(intent, title);
			((AgentP2)context).startActivity(curIntent);
		} else 
		{
			// A file whose path contains "To1C.zip" is shared with ACTION_SEND; every other file
			// is opened with ACTION_VIEW.
			isShare = path.contains("To1C.zip");
			title = "";
			
			// get URI using FileProvider
			Uri uri = FileHelper.getURIUsingFileProvider(path, context);
			// create intent based on file type
			Intent intent;
			if (isShare)
			{
				intent = new Intent(android.content.Intent.ACTION_SEND);
				title = DictHelper.GetStringByResId(context, R.string.chooser_send_title);
				intent.setType("application/zip");
				intent.putExtra(Intent.EXTRA_STREAM, uri);
			} else
			{
				intent = new Intent();
				intent.setAction(android.content.Intent.ACTION_VIEW);
				// An empty mimeType means guess from the file extension; mimeType must not be
				// null.
				intent.setDataAndType(uri, (mimeType.equals("")) ? getMimeType(path) : mimeType);
			}

			// From Android N the receiving app needs an explicit read grant for the FileProvider
			// URI.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
			{
				intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
			}
			// Each launch gets its own code, so the listener answers only for its own launch.
			final int listenerRequestCode = getRequestCode();
			onExternalAppFinishListener listener = new onExternalAppFinishListener(context,
			    listenerRequestCode, wrapperPtr, handler);

			try
			{
				if (context instanceof AgentP2)
				{
					((AgentP2)context).registerActivityResultListener(listener);
					// The registered listener is only used when the app is started for a result;
					// on the exit path it is never triggered.
					if (isShare)
					{
						curIntent = Intent.createChooser(intent, title);
					} else
					{
						curIntent = intent;
					}
					if (!exitAfterRunExternal)
					{
						((AgentP2)context).startActivityForResult(curIntent, listenerRequestCode);
					} else
					{
						// The alarm starts the app 300 ms after now, so the launch still happens
						// after System.exit ends this process.
						PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, curIntent, 0);
						AlarmManager alarm = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);
						alarm.set(AlarmManager.RTC, System.currentTimeMillis() + EXTERNAL_APP_RUN_DELAY_MS, pendingIntent);

						ExitApp();
					}
				}
			} catch (ActivityNotFoundException e)
			{
				// If no app can handle the intent, the listener is removed and native code is told
				// the launch failed.
				if (context instanceof AgentP2)
					((AgentP2)context).unregisterActivityResultListener(listener);
				onFinishExternalApp(wrapperPtr, handler, false);
			}
		}
	}

	/** Completely exit from {@link AgentP2}. */
	public static void ExitApp()
	{
		System.exit(0);
	}

	/**
	 * Check existing of any app which can handle provided {@link Intent}.
	 * 
	 * @param context working context
	 * @param intent intent to check
	 * @return true if some app exists, otherwise false
	 */
	public static boolean isIntentHasActivities(final Context context, final Intent intent)
	{
		PackageManager packageManager = context.getPackageManager();
		List<ResolveInfo> activities = packageManager.queryIntentActivities(intent, 0);
		
		// An empty list means startActivity with this intent would throw
		// ActivityNotFoundException.
		boolean isIntentSafe = activities.size() != 0;
		return isIntentSafe;
	}



	/**
	 * Return current SSID of Wifi network
	 * @param context
	 * @return current SSID
	 */
	private static String getCurrentSsid(Context context)
	{
		// Returns "" when Wi-Fi info is unavailable.
		String ssid = "";
		
		WifiManager wifiManager = (WifiManager)context.getSystemService(Context.WIFI_SERVICE);
		if (wifiManager != null)
		{
			WifiInfo wifiInfo = wifiManager.getConnectionInfo();
			if (wifiInfo != null)
				ssid = wifiInfo.getSSID();
		}
		
		return ssid;
	}

	/** @return ip address of WiFi network */
	private static String getWifiIpAddress(Context context)
	{
		String ipAddress = "";

		WifiManager wifiManager = (WifiManager)context.getSystemService(Context.WIFI_SERVICE);
		if (wifiManager != null)
		{
			WifiInfo wifiInfo = wifiManager.getConnectionInfo();
			if (wifiInfo != null)
			{
				int ip = wifiInfo.getIpAddress();
				ipAddress = (ip & 0xFF) + "." + ((ip >> 8) & 0xFF) + "." + ((ip >> 16) & 0xFF) + "." + ((ip >> 24) & 0xFF );
			}
		}
		return ipAddress;
	}

	/** @return data mobile operator name */
	private static String getOperatorName(Context context)
	{
		TelephonyManager telephonyManager = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
		String operatorName = "";
		if (telephonyManager != null)
		{
			operatorName = telephonyManager.getNetworkOperatorName();
		}

		return operatorName;
	}

	/**
	 * Play an audio file.
	 * 
	 * @param context
	 *            - application context
	 * @param filename
	 *            - path to file
	 */
	public static boolean playAudioFile(Context context, String filename)
	{
		boolean res = false;
		File file = new File(filename);
		if (file.exists())
		{

			// One shared player, so a new call replaces any sound still playing; a missing file
			// returns false.
			_asyncPlayer.play(context, Uri.fromFile(file), false, AudioManager.STREAM_MUSIC);
			res = true;
		}
		return res;
	}

	/**
	 * Return {@link NetworkSettings} with actual data.
	 * 
	 * @param context
	 *            app context needed to call system function
	 * @return current network settings
	 */
	public static NetworkSettings getCurrentNetworkSettings(Context context)
	{
		// Fields stay at NetworkSettings defaults when there is no active network; IP and SSID are
		// filled only for a connected Wi-Fi network.
		NetworkSettings currentSettings = new NetworkSettings();

		ConnectivityManager conn = (ConnectivityManager)context
		    .getSystemService(Context.CONNECTIVITY_SERVICE);

		NetworkInfo networkInfo = conn.getActiveNetworkInfo();
		if (networkInfo != null)
		{
			currentSettings.setConnectionState(networkInfo.isConnected());
			if (networkInfo.isConnected())
			{
				currentSettings.setConnectionType(networkInfo.getTypeName());

				if (networkInfo.getType() == ConnectivityManager.TYPE_WIFI)
				{
					currentSettings.setIpAddress(getWifiIpAddress(context));
					currentSettings.setWifiConnectionName(getCurrentSsid(context));
				}

			}
		}
		
		currentSettings.setOperatorName(getOperatorName(context));

		return currentSettings;
	}

	private static native void onFinishExternalApp(long wrapperPtr, long functHandler, boolean bRes);

	public static native void onNetworkSettingsChange(NetworkSettings currentSettings);

	public static native void callOnUiEventsProcessedHandler();

	public native static void OnActivityResultReceived(String param);

	/**
	 * Return path to internal app folder.
	 * @param context
	 *            App context
	 * @return absolute path of the app's internal files directory
	 */
	public static String getInternalAppFolder(Context context)
	{
		return context.getFilesDir().getAbsolutePath();
	}
	
	/**
	 * create TimeChange event log file.
	 */
	public static void makeTimeChangesLog(Context context)
	{
		try
		{
			DateTimeValidator validator = DateTimeValidator.INSTANCE;
			validator.init(context);
			validator.createTimeChangeEventLogFile();
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
		}
		
	}
	
	/**
	 * create Reboot event log file.
	 */
	public static void makeRebootLog(Context context)
	{
		try
		{
			RebootLogUtlis rebootLog = RebootLogUtlis.INSTANCE;
			rebootLog.init(context);
			rebootLog.createRebootEventLogFile();
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
		}
	}
	
	/**
	 * Activate features (TimeChange event log file and Reboot event log file).
	 */
	public static void activateResantaFeatures(Context context, String activateFlag)
	{
		// Only "0" or "1" are stored and applied; any other value is ignored.
		if (activateFlag.equals("0") || activateFlag.equals("1"))
		{
			// save activate flag to shared storage
			SharedStorage.setString(context, RESANTA_FLAG, activateFlag);

			// save activate flag to DateTimeValidator
			DateTimeValidator.INSTANCE.applyActivateFlag(activateFlag);
			
			// save activate flag to RebootLog
			RebootLogUtlis.INSTANCE.applyActivateFlag(activateFlag);
		}
	}

	/**
	 * Returns all available external app directories.
	 * @param context
	 * @return all available external app directories (including SD card),
	 *           null when they couldn't be obtained.
	 */
	public static String[] getExternalAppFolders(Context context)
	{
		String[] results = null;

		// Called through reflection so the code still loads on APIs below 19; any failure returns
		// null.
		if (android.os.Build.VERSION.SDK_INT >= 19)
		{
			try
			{
				Method mGetFilesDirs = context.getClass().getMethod("getExternalFilesDirs", String.class);
				File[] dirs = (File[])mGetFilesDirs.invoke(context, "");
				if (dirs != null)
				{
					List<String> list = new ArrayList<String>();
					for (int i = 0; i < dirs.length; i++)
					{
						// Entries are null for storage that is currently unavailable, so these are
						// skipped.
						if (dirs[i] != null)
						{
							list.add(dirs[i].getAbsolutePath());
						}
					}
					results = new String[list.size()];
					list.toArray(results);
				}
			} catch (NoSuchMethodException e)
			{
				e.printStackTrace();
			} catch (InvocationTargetException e)
			{
				e.printStackTrace();
			} catch (IllegalAccessException e)
			{
				e.printStackTrace();
			} catch (Exception e)
			{
				e.printStackTrace();
			}
		}
		else
		{
			// APIs below 19 use the helper instead.
			results = ExternalStorageHelper.getExternalFilesDirs();
		}

		return results;
	}

	/**
	 * Return the date the package was installed or last updated.
	 * @param context a application context.
	 * @return date formatted as yyyy/MM/dd/kk/mm/ss.
	 */
    public static String getInstallationDate (Context context) {

    	long lastModified = 0;
    	try
		{
			// The install date falls back to the APK file's modification time on API 8 and below.
			if (android.os.Build.VERSION.SDK_INT > 8)
			{
				PackageInfo pi = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
				lastModified = pi.lastUpdateTime;
			} else
			{
				ApplicationInfo ai = context.getPackageManager().getApplicationInfo(context.getPackageName(), 0);
				String sAppFile = ai.sourceDir;
				lastModified = (new File(sAppFile)).lastModified();
			}
		} catch (PackageManager.NameNotFoundException e)
		{
		}
	
	// "kk" gives a 1-24 hour; an unknown package leaves lastModified at 0, which formats the
	// epoch.
	SimpleDateFormat formatter = new SimpleDateFormat("yyyy/MM/dd/kk/mm/ss");
	return formatter.format(new Date(lastModified));
    }

	public static String getFullStackTrace(Exception e)
	{
		StringBuilder stacktrace = new StringBuilder(e.toString() + '\n');
		for (final StackTraceElement el : e.getStackTrace())
		{
			stacktrace.append(el.toString() + '\n');
		}
		return stacktrace.toString();
	}

	/**
	 * Starts the launch activity of packageName with "param"; an "param" string from an OK result
	 * is passed to native code.
	 */
	public static void startActivityForResult(final Context context, String packageName,
			String param)
	{
		final ActivityResultListener listener = new ActivityResultListener()
		{
			@Override
			public void onActivityResult(int requestCode, int resultCode, Intent data)
			{
				if (requestCode != RESULT_FROM_APP_REQUEST_CODE)
					return;
				((AgentP2) context).unregisterActivityResultListener(this);
				if (resultCode == Activity.RESULT_OK && data != null)
				{
					String resultData = data.getStringExtra("param");
					if (resultData != null)
					{
						OnActivityResultReceived(resultData);
					}
				}
			}
		};

		((AgentP2)context).registerActivityResultListener(listener);
		// If the package has no launch intent, the listener stays registered and nothing starts.
		Intent fmIntent = context.getPackageManager().getLaunchIntentForPackage(packageName);
		if (fmIntent != null)
		{
			// Clears the launcher flags, since new-task flags would stop a result from being
			// delivered.
			fmIntent.setFlags(0);
			fmIntent.putExtra("param", param);
			((AgentP2)context).startActivityForResult(fmIntent, RESULT_FROM_APP_REQUEST_CODE);
		}
	}
}
