package ru.alleno.corestub;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import ru.alleno.cashregister.DatecsDP150.wrapper.KKMPortWrapper;

/** Core stand-in: the Datecs DP-150 wrapper reports its results to CoreLog. */
@Implements(KKMPortWrapper.class)
public class ShadowKKMPortWrapper {

	@Implementation
	protected static void onCallbackVariables(int[] data, long driverObjectPointer) {
		CoreLog.record("KKMPortWrapper.onCallbackVariables", data, driverObjectPointer);
	}

	@Implementation
	protected static void onCallbackInfo(int[] data, long driverObjectPointer) {
		CoreLog.record("KKMPortWrapper.onCallbackInfo", data, driverObjectPointer);
	}

	@Implementation
	protected static void onCallbackCheck(int check, long driverObjectPointer) {
		CoreLog.record("KKMPortWrapper.onCallbackCheck", check, driverObjectPointer);
	}

	@Implementation
	protected static void onCallbackShift(int shift, long driverObjectPointer) {
		CoreLog.record("KKMPortWrapper.onCallbackShift", shift, driverObjectPointer);
	}

	@Implementation
	protected static void onCallbackCash(double cash, long driverObjectPointer) {
		CoreLog.record("KKMPortWrapper.onCallbackCash", cash, driverObjectPointer);
	}

	@Implementation
	protected static void onCallbackError(String message, long driverObjectPointer) {
		CoreLog.record("KKMPortWrapper.onCallbackError", message, driverObjectPointer);
	}

	@Implementation
	protected static void onCallbackNoError(int statusCode, String message, long driverObjectPointer) {
		CoreLog.record("KKMPortWrapper.onCallbackNoError", statusCode, message, driverObjectPointer);
	}
}
