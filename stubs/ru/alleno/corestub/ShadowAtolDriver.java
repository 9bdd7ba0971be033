package ru.alleno.corestub;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import ru.alleno.cashregister.Atol.AtolDriver;

/** Core stand-in: the ATOL driver-app bridge reports its results to CoreLog. */
@Implements(AtolDriver.class)
public class ShadowAtolDriver {

	@Implementation
	protected static void onCallbackCash(double cash, long driverPointer) {
		CoreLog.record("AtolDriver.onCallbackCash", cash, driverPointer);
	}

	@Implementation
	protected static void onCallbackCheck(int checkState, long driverPointer) {
		CoreLog.record("AtolDriver.onCallbackCheck", checkState, driverPointer);
	}

	@Implementation
	protected static void onCallbackShift(int shiftState, long driverPointer) {
		CoreLog.record("AtolDriver.onCallbackShift", shiftState, driverPointer);
	}

	@Implementation
	protected static void onCallbackFfdVersion(String ffdVersion, long driverPointer) {
		CoreLog.record("AtolDriver.onCallbackFfdVersion", ffdVersion, driverPointer);
	}

	@Implementation
	protected static void onCallbackError(String error, long driverPointer) {
		CoreLog.record("AtolDriver.onCallbackError", error, driverPointer);
	}

	@Implementation
	protected static void onCallbackNoError(int resultCode, String error, long driverPointer) {
		CoreLog.record("AtolDriver.onCallbackNoError", resultCode, error, driverPointer);
	}

	@Implementation
	protected static void onCallbackInfo(int[] info, long driverPointer) {
		CoreLog.record("AtolDriver.onCallbackInfo", info, driverPointer);
	}

	@Implementation
	protected static void onCallbackVariables(int[] vars, long driverPointer) {
		CoreLog.record("AtolDriver.onCallbackVariables", vars, driverPointer);
	}
}
