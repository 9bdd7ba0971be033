package ru.alleno.corestub;

import java.lang.reflect.Field;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import ru.alleno.agentp2.FTPClient;

/**
 * Core stand-in: the FTP client's status and finish callbacks report to CoreLog. A find result is
 * recorded as "path:size" per item, as the core reads it.
 */
@Implements(FTPClient.class)
public class ShadowFTPClient {

	@Implementation
	protected void OnStatus(long wrapperPtr, int code, int data1, int data2, int data3) {
		CoreLog.record("FTPClient.OnStatus", code, data1, data2, data3);
	}

	@Implementation
	protected void OnFinish(long wrapperPtr, int code, int reply, Object entity) {
		if (entity instanceof FTPClient.FTPItem[]) {
			FTPClient.FTPItem[] items = (FTPClient.FTPItem[]) entity;
			String[] found = new String[items.length];
			for (int i = 0; i < items.length; i++)
				found[i] = field(items[i], "path") + ":" + items[i].getSize();
			CoreLog.record("FTPClient.OnFinish", code, reply, found);
		} else {
			CoreLog.record("FTPClient.OnFinish", code, reply);
		}
	}

	private static Object field(Object o, String name) {
		try {
			Field f = o.getClass().getDeclaredField(name);
			f.setAccessible(true);
			return f.get(o);
		} catch (ReflectiveOperationException e) {
			return null;
		}
	}
}
