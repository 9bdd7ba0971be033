package ru.alleno.agentp2;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import ru.alleno.apwnd.barcodescanners.BarcodeScannersManager;
import ru.alleno.apwnd.utils.BrandingHelper;
import ru.alleno.apwnd.utils.IExternalContextProvider;
import ru.alleno.utils.ActivityResultListener;

/**
 * Главная activity приложения: запускает проверки старта, лицензию и основной поток ядра.
 */
public class AgentP2 extends FragmentActivity implements Serializable, IExternalContextProvider {

	private static boolean mtStarted = false;
	private static boolean checkWebDawParametersStopped = false;

	private final List<ActivityResultListener> activityResultListeners = new ArrayList<ActivityResultListener>();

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
		BrandingHelper.gatherBrandData(this);
		BarcodeScannersManager.instance.init(this);
	}

	@Override
	protected void onDestroy() {
		BarcodeScannersManager.instance.onDestroy();
		super.onDestroy();
	}

	/** Окно сканера штрихкодов, если оно открыто: сообщения ядра показываются поверх него. */
	@Override
	public Context externalContext() {
		return scannerContext;
	}

	/** Запуск основного потока ядра; повторный вызов ничего не делает. */
	public void run() {
		synchronized (AgentP2.class) {
			if (mtStarted)
				return;
			mtStarted = true;
		}
		StartMT();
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
