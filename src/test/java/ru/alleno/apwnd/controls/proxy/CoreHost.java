package ru.alleno.apwnd.controls.proxy;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;

import java.lang.reflect.Field;

import org.robolectric.Robolectric;

import ru.alleno.agentp2.AgentP2;
import ru.alleno.corestub.CoreLog;
import ru.alleno.corestub.ShadowEventHelper;

/** Test side of the core: starts AgentP2 and hands the objects it creates their wrapper pointers. */
final class CoreHost {
	private CoreHost() {
	}

	static AgentP2 start() {
		CoreLog.clear();
		ShadowEventHelper.reset();
		return Robolectric.buildActivity(AgentP2.class).setup().get();
	}

	/** As the core does over JNI: writes the private _wrapperPtr of obj (searched up its classes). */
	static <T> T wrap(T obj, long ptr) {
		for (Class<?> c = obj.getClass(); c != null; c = c.getSuperclass()) {
			try {
				Field f = c.getDeclaredField("_wrapperPtr");
				f.setAccessible(true);
				f.setLong(obj, ptr);
				return obj;
			} catch (NoSuchFieldException e) {
				// look in the superclass
			} catch (IllegalAccessException e) {
				throw new AssertionError(e);
			}
		}
		throw new AssertionError("no _wrapperPtr in " + obj.getClass());
	}

	static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Lays the view tree out at the given size, as the window would. */
	static void layout(View root, int width, int height) {
		root.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
		root.layout(0, 0, width, height);
	}
}
