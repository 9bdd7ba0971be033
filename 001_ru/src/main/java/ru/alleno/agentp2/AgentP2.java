package ru.alleno.agentp2;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.app.FragmentActivity;
import android.widget.Toast;

import com.google.gson.JsonObject;

import java.io.File;
import java.io.Serializable;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import ru.alleno.agentp2.AndroidGo.AndroidGo;
import ru.alleno.dialogs.NotificationAlertDialog;
import ru.alleno.licensing.data.Models.Cryptograph;
import ru.alleno.licensing.data.Storages.LicenseSharedPreferencesMDMWrapper;
import ru.alleno.licensing.domain.LicenseMessageHandler;
import ru.alleno.licensing.domain.Licensing;
import ru.alleno.licensing.domain.emergencyMode.EmergencyMode;
import ru.alleno.licensing.presentation.dialogs.RestoreDeviceIdFormDialog;
import ru.alleno.licensing.restore.DeviceIdRestoringService.DeviceIdRestoringService;
import ru.alleno.licensing.restore.DeviceIdRestoringService.RestoredIds;
import ru.alleno.signature.ConfigurationSignature;
import ru.alleno.apwnd.barcodescanners.BarcodeScannersManager;
import ru.alleno.apwnd.utils.BrandingHelper;
import ru.alleno.apwnd.utils.IExternalContextProvider;
import ru.alleno.utils.ActivityResultListener;
import ru.alleno.utils.AsyncCall;
import ru.alleno.utils.ConfigurationHelper;
import ru.alleno.utils.ConfigurationInfo;
import ru.alleno.utils.FileHelper;
import ru.alleno.utils.GetIDCallback;
import ru.alleno.utils.Logging.FLog;
import ru.alleno.utils.RebootLogReceiver;

/**
 * Главная activity приложения: запускает проверки старта, лицензию и основной поток ядра.
 */
public class AgentP2 extends FragmentActivity implements Serializable, RestoreDeviceIdFormDialog.RestoreDialogListener,
		IExternalContextProvider {

	private static boolean mtStarted = false;
	private static boolean checkWebDawParametersStopped = false;

	private final List<ActivityResultListener> activityResultListeners = new ArrayList<ActivityResultListener>();

	/** Передаёт ядру изменения сети; регистрируется после запуска ядра. */
	private final SystemUtils.NetworkReceiver networkReceiver = new SystemUtils.NetworkReceiver();
	private boolean networkReceiverRegistered = false;
	/** Журнал перезагрузок: выключение с Android 9 доходит только до приёмника, зарегистрированного в коде. */
	private final RebootLogReceiver rebootLogReceiver = new RebootLogReceiver();

	/** Контекст активного окна сканера штрихкодов (BarcodeScannerActivity). */
	public Context scannerContext;
	/** Использовать ли новый сканер (ScannerPlus), по результату проверки его лицензии. */
	public boolean newScannerToUse;

	/** Останавливает ядро. */
	public static native void KillJNI();

	/** Запускает основной поток ядра. */
	private native void StartMT();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		FLog.INSTANCE.init(this);
		ExceptionHandler.setupCrashHandler(this);
		AndroidGo.instance.init(this);
		EmergencyMode.getInstance().init(this);
		Cryptograph.INSTANCE.init(this);
		LicenseSharedPreferencesMDMWrapper.init(getApplicationContext());
		BrandingHelper.gatherBrandData(this);
		BarcodeScannersManager.instance.init(this);
		registerReceiver(rebootLogReceiver, new IntentFilter(Intent.ACTION_SHUTDOWN));

		new NotificationAlertDialog(this, this).show();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Проверки стартового списка повторяются после возврата из настроек.
		if (NotificationAlertDialog.isNADStarted()) {
			NotificationAlertDialog.resetListView(this, new GetIDCallback() {
				@Override
				public void call() {
				}
			});
		}
	}

	/**
	 * Запуск после стартовых проверок: конфигурация, затем проверка лицензии, которая запускает ядро
	 * (run) или показывает активацию. Может вызываться повторно (перезапуск после активации).
	 */
	public static void Launch(AgentP2 a) {
		ConfigurationHelper helper = new ConfigurationHelper(a);
		helper.LoadConfigFile();
		helper.LoadFonts();
		helper.LoadPictures();
		helper.LoadDataBaseFile();

		String configDir = helper.getConfigurationDirPath();
		if (StaticSettings.VERIFY_SIGNATURE && !ConfigurationSignature.VerifySignature(configDir)) {
			FLog.INSTANCE.e("AgentP2", "Launch: configuration signature is invalid");
			a.finishAffinity();
			return;
		}

		ConfigurationInfo info = ConfigurationInfo.getInstance();
		JsonObject confJson = new JsonObject();
		confJson.addProperty("id", nonNull(info.GetId()));
		confJson.addProperty("version", nonNull(info.GetVersion()));
		confJson.addProperty("description", nonNull(info.GetDescription()));
		confJson.addProperty("descriptionEN", nonNull(info.GetDescriptionEN()));
		confJson.addProperty("configurationDirPath", configDir);
		confJson.addProperty("productVersion", nonNull(a.GetProductVersion()));
		confJson.addProperty("md5ConfigDirPath", md5OfFolder(new File(configDir)));

		LicenseMessageHandler.instance.checkLicenseAndRun(a, confJson);
	}

	private static String nonNull(String value) {
		return value == null ? "" : value;
	}

	/** MD5 (hex) содержимого файлов папки конфигурации, по порядку имён. */
	static String md5OfFolder(File dir) {
		try {
			MessageDigest digest = MessageDigest.getInstance("MD5");
			File[] files = dir.listFiles();
			if (files != null) {
				Arrays.sort(files);
				for (File f : files) {
					if (!f.isFile())
						continue;
					digest.update(f.getName().getBytes("UTF-8"));
					byte[] bytes = FileHelper.getFileBytes(f);
					if (bytes != null)
						digest.update(bytes);
				}
			}
			StringBuilder hex = new StringBuilder();
			for (byte b : digest.digest())
				hex.append(String.format("%02x", b & 0xFF));
			return hex.toString();
		} catch (Exception e) {
			FLog.INSTANCE.e("AgentP2", "md5OfFolder: " + e.getMessage());
			return "";
		}
	}

	/**
	 * Восстановление идентификатора устройства (форма в окне активации): запрос к сервису в фоне;
	 * при успехе идентификатор сохраняется и лицензия проверяется заново.
	 */
	@Override
	public void onRestoreDeviceRequested(final String email, final String licenseOrActivationCode) {
		new AsyncCall(new AsyncCall.DoInBackgroundOperation() {
			@Override
			public Object doInBackground(Object... data) {
				try {
					return new DeviceIdRestoringService(AgentP2.this, email, licenseOrActivationCode).call();
				} catch (Exception e) {
					return null;
				}
			}
		}, new AsyncCall.OnPostExecuteOperation() {
			@Override
			public void onPostExecute(Object result) {
				if (result == null) {
					Toast.makeText(AgentP2.this, R.string.restore_form_error, Toast.LENGTH_LONG).show();
					return;
				}
				getSharedPreferences("RestoredDevice", Context.MODE_PRIVATE).edit()
						.putString("restoredDeviceId", ((RestoredIds) result).getDeviceId()).apply();
				Licensing.instance.verificationTask().execute();
			}
		}).execute();
	}

	/** Окно сканера штрихкодов, если оно открыто: сообщения ядра показываются поверх него. */
	@Override
	public Context externalContext() {
		return scannerContext;
	}

	/** Запуск основного потока ядра; повторный вызов только регистрирует приёмник сети этого окна. */
	public void run() {
		synchronized (AgentP2.class) {
			if (mtStarted) {
				registerNetworkReceiver();
				return;
			}
			mtStarted = true;
		}
		StartMT();
		registerNetworkReceiver();
		// Окно поверх других держит процесс живым; без разрешения на оверлей его не показать.
		if (android.os.Build.VERSION.SDK_INT < 23 || Settings.canDrawOverlays(this))
			startService(new Intent(this, AgentP2Fly.class));
	}

	private void registerNetworkReceiver() {
		if (!networkReceiverRegistered) {
			registerReceiver(networkReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
			networkReceiverRegistered = true;
		}
	}

	@Override
	protected void onDestroy() {
		BarcodeScannersManager.instance.onDestroy();
		unregisterReceiver(rebootLogReceiver);
		if (networkReceiverRegistered) {
			unregisterReceiver(networkReceiver);
			networkReceiverRegistered = false;
		}
		super.onDestroy();
	}

	public static boolean isMTStarted() {
		return mtStarted;
	}

	public static void setCheckWebDawParametersStopped() {
		checkWebDawParametersStopped = true;
	}

	public static boolean isAppRunningIn64BitMode(Context context) {
		return android.os.Process.is64Bit();
	}

	public String GetProductVersion() {
		try {
			return getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			return "";
		}
	}

	public void registerActivityResultListener(ActivityResultListener listener) {
		synchronized (activityResultListeners) {
			if (!activityResultListeners.contains(listener))
				activityResultListeners.add(listener);
		}
	}

	public void unregisterActivityResultListener(ActivityResultListener listener) {
		synchronized (activityResultListeners) {
			activityResultListeners.remove(listener);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Listeners may unregister themselves while being called, so a copy is walked.
		List<ActivityResultListener> listeners;
		synchronized (activityResultListeners) {
			listeners = new ArrayList<ActivityResultListener>(activityResultListeners);
		}
		for (ActivityResultListener listener : listeners)
			listener.onActivityResult(requestCode, resultCode, data);
	}
}
