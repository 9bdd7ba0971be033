// Stands in for the device's `logcat` binary (the host has none): the dump is the process log
// Robolectric keeps (ShadowLog), one line per entry.
package ru.alleno.corestub;

import java.io.BufferedWriter;
import java.io.IOException;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowLog;

import ru.alleno.utils.LogcatReader;

@Implements(LogcatReader.class)
public class ShadowLogcatReader {

	@Implementation
	protected static void getLogcat(BufferedWriter bw) throws IOException {
		for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
			bw.write("  VDIWEA".charAt(Math.min(item.type, 7)) + "/" + item.tag + ": " + item.msg);
			bw.newLine();
		}
	}
}
