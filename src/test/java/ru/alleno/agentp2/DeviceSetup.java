package ru.alleno.agentp2;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ProviderInfo;
import android.os.PowerManager;

import java.io.IOException;
import java.util.List;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSettings;

import ru.alleno.licenseserver.LicenseServerStandIn;
import ru.alleno.mdm.MdmProvider;
import ru.alleno.utils.PackageUtils;
import ru.alleno.utils.PermissionsHelper;

/**
 * The host's part of a start, for the start command and the tests: the MDM app stand-in installed,
 * the refusing licence server stand-in running with every online address setting pointed at it, and
 * the device settings a user changes by hand.
 */
public final class DeviceSetup {
	private DeviceSetup() {
	}

	/**
	 * The shared refusing server: started once per JVM (the address settings are read once per
	 * sandbox, so every sandbox gets the same server).
	 */
	public static String startLicenseServer() throws IOException {
		String url = System.getProperty("ru.alleno.standin.url");
		if (url == null) {
			url = new LicenseServerStandIn().start().url();
			System.setProperty("ru.alleno.standin.url", url);
		}
		pointSettingsAt(url);
		return url;
	}

	/** Every address setting of the licensing jobs points at url. */
	public static void pointSettingsAt(String url) {
		System.setProperty("ru.alleno.licensing.url", url);
		System.setProperty("ru.alleno.aponline.url", url);
		System.setProperty("ru.alleno.aponline.reserve.url", url);
		System.setProperty("ru.alleno.mt.settings.url", url);
		System.setProperty("ru.alleno.geocoding.url", url);
		System.setProperty("ru.alleno.support.ftp.host", "127.0.0.1");
		System.setProperty("ru.alleno.support.ftp.port", "1");
	}

	/** Installs the MDM app stand-in: package ru.alleno.mdm with its provider, permissions granted. */
	public static void installMdm() {
		Application app = RuntimeEnvironment.getApplication();
		ProviderInfo provider = new ProviderInfo();
		provider.authority = "ru.alleno.mdm.MdmProvider";
		provider.packageName = "ru.alleno.mdm";
		provider.name = MdmProvider.class.getName();
		provider.exported = true;

		PackageInfo info = new PackageInfo();
		info.packageName = "ru.alleno.mdm";
		info.applicationInfo = new ApplicationInfo();
		info.applicationInfo.packageName = "ru.alleno.mdm";
		provider.applicationInfo = info.applicationInfo;
		info.providers = new ProviderInfo[]{provider};
		@SuppressWarnings("unchecked")
		List<String> permissions = PackageUtils.getPermissionsArray();
		info.requestedPermissions = permissions.toArray(new String[0]);
		info.requestedPermissionsFlags = new int[permissions.size()];
		for (int i = 0; i < permissions.size(); i++)
			info.requestedPermissionsFlags[i] = PackageInfo.REQUESTED_PERMISSION_GRANTED;
		shadowOf(app.getPackageManager()).installPackage(info);
		Robolectric.buildContentProvider(MdmProvider.class).create(provider);
	}

	/** What a user does in Settings: grants the app's permissions, overlay, battery whitelist. */
	public static void putDeviceInOrder(Context context) {
		Application app = RuntimeEnvironment.getApplication();
		shadowOf(app).grantPermissions(PermissionsHelper.getListPermissionsDenied(context));
		ShadowSettings.setCanDrawOverlays(true);
		PowerManager pm = (PowerManager) app.getSystemService(Context.POWER_SERVICE);
		shadowOf(pm).setIgnoringBatteryOptimizations(app.getPackageName(), true);
	}
}
