package ru.alleno.corestub;

import java.lang.reflect.Field;

/**
 * Stand-in for the native core's side of creating controls: the core builds a proxy object and
 * writes its wrapper pointer into the private field _wrapperPtr (JNI SetLongField); this does the
 * same by reflection.
 */
public final class Core {
	private Core() {
	}

	public static <T> T wrap(T control, long wrapperPtr) {
		for (Class<?> c = control.getClass(); c != null; c = c.getSuperclass()) {
			try {
				Field f = c.getDeclaredField("_wrapperPtr");
				f.setAccessible(true);
				f.setLong(control, wrapperPtr);
				return control;
			} catch (NoSuchFieldException e) {
				// look in the superclass
			} catch (IllegalAccessException e) {
				throw new IllegalStateException(e);
			}
		}
		throw new IllegalArgumentException(control.getClass() + " has no _wrapperPtr");
	}
}
