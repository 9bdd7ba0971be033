package ru.alleno.corestub;

import android.content.Context;
import android.provider.Settings;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import ru.alleno.utils.DevInfo;

/** Core stand-in: the device UUID the core computes, the same as for DeviceInfo. */
@Implements(DevInfo.class)
public class ShadowDevInfo {

	@Implementation
	protected String nativeGetUUIDDeviceID(Context context) {
		return ShadowDeviceInfo.deviceUuid(Settings.Secure.getString(context.getContentResolver(),
				Settings.Secure.ANDROID_ID));
	}
}
