package ru.alleno.corestub;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import ru.alleno.SMTClient.SMTClient;

/**
 * Core stand-in: the SMT client's status (direction, type, values) and finish (direction, code)
 * report to CoreLog.
 */
@Implements(SMTClient.class)
public class ShadowSMTClient {

	@Implementation
	protected void NativeOnFinish(long ptr, int from, int resultCode) {
		CoreLog.record("SMTClient.NativeOnFinish", from, resultCode);
	}

	@Implementation
	protected void NativeOnStatus(long ptr, int from, int typeStatus, Object[] params) {
		CoreLog.record("SMTClient.NativeOnStatus", from, typeStatus, params);
	}
}
