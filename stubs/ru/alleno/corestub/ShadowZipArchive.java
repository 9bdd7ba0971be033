package ru.alleno.corestub;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import ru.alleno.zipArchive.ZipArchive;

/** Core stand-in: the unzip progress, error and end callbacks report to CoreLog. */
@Implements(ZipArchive.class)
public class ShadowZipArchive {

	@Implementation
	protected void onEnd(long pCallback) {
		CoreLog.record("ZipArchive.onEnd", pCallback);
	}

	@Implementation
	protected void onError(long pCallback, int code) {
		CoreLog.record("ZipArchive.onError", pCallback, code);
	}

	@Implementation
	protected void onUnzipping(long pCallback, int percent) {
		CoreLog.record("ZipArchive.onUnzipping", pCallback, percent);
	}
}
