package ru.alleno.corestub;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import ru.alleno.utils.HttpUtils;

/**
 * Core stand-in: the generic request's result reports to CoreLog. The body stream is read inside the
 * callback, as the core must (the connection closes right after it). Headers are recorded as
 * "name=[values]", sorted, the status line (null name) left out.
 */
@Implements(HttpUtils.class)
public class ShadowHttpUtils {

	@Implementation
	protected static void onResponse(int code, String message, String[][] headers, InputStream inputStream) {
		List<String> names = new ArrayList<String>();
		if (headers != null)
			for (String[] row : headers)
				if (row[0] != null)
					names.add(row[0].toLowerCase() + "=" + Arrays.toString(Arrays.copyOfRange(row, 1, row.length)));
		Collections.sort(names);
		String body = null;
		if (inputStream != null) {
			try {
				ByteArrayOutputStream out = new ByteArrayOutputStream();
				byte[] buf = new byte[4096];
				for (int n; (n = inputStream.read(buf)) > 0; )
					out.write(buf, 0, n);
				body = new String(out.toByteArray(), StandardCharsets.UTF_8);
			} catch (IOException e) {
				body = "IOException";
			}
		}
		CoreLog.record("HttpUtils.onResponse", code, message, names, body);
	}
}
