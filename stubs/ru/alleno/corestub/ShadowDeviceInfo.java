package ru.alleno.corestub;

import android.provider.Settings;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.nio.charset.StandardCharsets;
import java.util.UUID;

import ru.alleno.agentp2.DeviceInfo;

/** Core stand-in: the device UUID the core computes, here a name-based UUID of the ANDROID_ID. */
@Implements(DeviceInfo.class)
public class ShadowDeviceInfo {

	@Implementation
	protected String nativeGetUUIDDeviceID() {
		return deviceUuid(Settings.Secure.getString(RuntimeEnvironment.getApplication().getContentResolver(),
				Settings.Secure.ANDROID_ID));
	}

	static String deviceUuid(String androidId) {
		return UUID.nameUUIDFromBytes(String.valueOf(androidId).getBytes(StandardCharsets.UTF_8)).toString();
	}
}
