package ru.alleno.corestub;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import ru.alleno.cashregister.AtolProtocol24;

/** Core stand-in: the ATOL protocol 2.4 driver reports device answers and errors to CoreLog. */
@Implements(AtolProtocol24.class)
public class ShadowAtolProtocol24 {

	@Implementation
	protected static void onCallbackVariables(int[] data, int driverPointer) {
		CoreLog.record("AtolProtocol24.onCallbackVariables", data, driverPointer);
	}

	@Implementation
	protected static void onCallbackInfo(int[] data, int driverPointer) {
		CoreLog.record("AtolProtocol24.onCallbackInfo", data, driverPointer);
	}
}
