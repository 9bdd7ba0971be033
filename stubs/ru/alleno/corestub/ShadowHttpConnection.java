package ru.alleno.corestub;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import ru.alleno.agentp2.HttpConnection;

/** Core stand-in: the form request's result reports to CoreLog. */
@Implements(HttpConnection.class)
public class ShadowHttpConnection {

	@Implementation
	protected void nativeOnGetResponse(long wrapperPtr, int conditionCode, String response) {
		CoreLog.record("HttpConnection.nativeOnGetResponse", wrapperPtr, conditionCode, response);
	}
}
