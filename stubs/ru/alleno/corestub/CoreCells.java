package ru.alleno.corestub;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Stand-in for the native core's cell store: the values the core hands to the Java layer by
 * pointer (table rows, their members, appearances, icons). A cell is a plain value (String,
 * Integer, Double, Boolean...) or a structure (a Map of member name to value, each member a cell
 * of its own). Pointers are handed out by the store and never reused; the reference counts follow
 * CellDataWrapper.incCellRef/freeCell.
 */
public final class CoreCells {
	private static final Map<Long, Object> values = new HashMap<Long, Object>();
	private static final Map<Long, Map<String, Long>> members = new HashMap<Long, Map<String, Long>>();
	private static final Map<Long, Integer> refs = new HashMap<Long, Integer>();
	private static long nextPtr = 0x1000;
	/** The first pointer of the current session: cells of earlier sessions are gone with them. */
	private static long sessionStart = nextPtr;
	/** The icon size the core's settings choose (one of 16, 32, 48, 72, 96, 144). */
	public static int activeIconSize = 32;
	public static int defaultIconSize = 32;

	private CoreCells() {
	}

	/** Stores a value (a Map becomes a structure whose members are cells) and returns its pointer. */
	public static synchronized long put(Object value) {
		long ptr = nextPtr;
		nextPtr += 0x10;
		if (value instanceof Map) {
			Map<String, Long> m = new LinkedHashMap<String, Long>();
			for (Map.Entry<?, ?> e : ((Map<?, ?>) value).entrySet())
				m.put(String.valueOf(e.getKey()), put(e.getValue()));
			members.put(ptr, m);
		} else {
			values.put(ptr, value);
		}
		return ptr;
	}

	public static synchronized boolean exists(long ptr) {
		return values.containsKey(ptr) || members.containsKey(ptr);
	}

	/** The plain value of a cell; null for a structure or an unknown pointer. */
	public static synchronized Object value(long ptr) {
		return values.get(ptr);
	}

	public static synchronized long memberPtr(long ptr, Object member) {
		Map<String, Long> m = members.get(ptr);
		Long p = (m != null && member != null) ? m.get(member.toString()) : null;
		return p != null ? p : 0;
	}

	public static synchronized Object memberValue(long ptr, Object member) {
		long p = memberPtr(ptr, member);
		return p != 0 ? values.get(p) : null;
	}

	public static synchronized void set(long ptr, Object value) {
		if (!exists(ptr))
			throw new IllegalArgumentException("no cell " + ptr);
		values.put(ptr, value);
	}

	public static synchronized void incRef(long ptr) {
		Integer r = refs.get(ptr);
		refs.put(ptr, r == null ? 1 : r + 1);
	}

	public static synchronized void freeRef(long ptr) {
		// A wrapper of an earlier session freed late (by its finalizer) refers to no cell of this one
		if (ptr < sessionStart)
			return;
		Integer r = refs.get(ptr);
		if (r == null || r <= 0)
			throw new IllegalStateException("cell " + ptr + " freed more often than referenced");
		refs.put(ptr, r - 1);
	}

	/** References the Java layer holds on the cell. */
	public static synchronized int refs(long ptr) {
		Integer r = refs.get(ptr);
		return r == null ? 0 : r;
	}

	/** Sum of all references still held. */
	public static synchronized int liveRefs() {
		int n = 0;
		for (int r : refs.values())
			n += r;
		return n;
	}

	public static synchronized void clear() {
		values.clear();
		members.clear();
		refs.clear();
		sessionStart = nextPtr;
		activeIconSize = 32;
		defaultIconSize = 32;
	}
}
