package ru.alleno.corestub;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Stand-in for the native core (C++, not in this repository): the one log where the core's shadows
 * record every call the Java layer makes into the core (events, results, errors), with its arguments,
 * for tests and runs to read. Entries look like "AgentP2.StartMT[]".
 */
public final class CoreLog {
	private static final List<String> entries = new ArrayList<String>();

	private CoreLog() {
	}

	public static synchronized void record(String call, Object... args) {
		entries.add(call + Arrays.deepToString(args));
	}

	public static synchronized List<String> entries() {
		return new ArrayList<String>(entries);
	}

	/** Entries that start with prefix, e.g. "EventHelper.". */
	public static synchronized List<String> find(String prefix) {
		List<String> found = new ArrayList<String>();
		for (String e : entries)
			if (e.startsWith(prefix))
				found.add(e);
		return found;
	}

	public static synchronized void clear() {
		entries.clear();
	}
}
