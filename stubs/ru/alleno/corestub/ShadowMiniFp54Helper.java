package ru.alleno.corestub;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import ru.alleno.cashregister.MiniFp54Helper;

/** Core stand-in: the simple Mini-FP54 driver reports its result or error code to CoreLog. */
@Implements(MiniFp54Helper.class)
public class ShadowMiniFp54Helper {

	@Implementation
	protected static void onSuccess(byte[] result, int driverObjectPointer) {
		CoreLog.record("MiniFp54Helper.onSuccess", result, driverObjectPointer);
	}

	@Implementation
	protected static void onError(int errorCode, int driverObjectPointer) {
		CoreLog.record("MiniFp54Helper.onError", errorCode, driverObjectPointer);
	}
}
