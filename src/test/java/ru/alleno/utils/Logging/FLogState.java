package ru.alleno.utils.Logging;

import java.lang.reflect.Field;
import java.util.concurrent.atomic.AtomicBoolean;

/** Tests' part: FLog keeps its first context and folder for the process; this drops them, so the next init binds it anew. */
public final class FLogState {
	private FLogState() {
	}

	public static void reset() throws Exception {
		set("_context", null);
		set("logsDirectory", null);
		set("eventsQueue", null);
		set("currentDayOfMonth", 0);
		set("currentFileFullPath", "");
		set("inProgress", new AtomicBoolean(false));
	}

	static void set(String field, Object value) throws Exception {
		Field f = FLog.class.getDeclaredField(field);
		f.setAccessible(true);
		f.set(FLog.INSTANCE, value);
	}
}
