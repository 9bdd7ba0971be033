package ru.alleno.corestub;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import ru.alleno.agentp2.NetworkSettings;
import ru.alleno.agentp2.SystemUtils;

/** Core stand-in: SystemUtils' callbacks into the core are recorded in CoreLog. */
@Implements(SystemUtils.class)
public class ShadowSystemUtils {

	@Implementation
	protected static void onFinishExternalApp(long wrapperPtr, long functHandler, boolean bRes) {
		CoreLog.record("SystemUtils.onFinishExternalApp", wrapperPtr, functHandler, bRes);
	}

	@Implementation
	protected static void onNetworkSettingsChange(NetworkSettings s) {
		CoreLog.record("SystemUtils.onNetworkSettingsChange", s.getConnectionState(), s.getConnectionType(),
				s.getIpAddress(), s.getWifiConnectionName(), s.getOperatorName());
	}

	@Implementation
	protected static void callOnUiEventsProcessedHandler() {
		CoreLog.record("SystemUtils.callOnUiEventsProcessedHandler");
	}

	@Implementation
	protected static void OnActivityResultReceived(String param) {
		CoreLog.record("SystemUtils.OnActivityResultReceived", param);
	}
}
