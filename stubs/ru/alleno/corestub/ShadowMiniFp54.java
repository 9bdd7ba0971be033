package ru.alleno.corestub;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import ru.alleno.cashregister.MiniFp54;

/** Core stand-in: the queued Mini-FP54 driver reports answers and errors to CoreLog. */
@Implements(MiniFp54.class)
public class ShadowMiniFp54 {

	@Implementation
	protected static void onCallbackInfo(int[] answerInfo, int objectPointer) {
		CoreLog.record("MiniFp54.onCallbackInfo", answerInfo, objectPointer);
	}
}
