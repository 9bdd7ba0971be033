package ru.alleno.apwnd.controls.proxy;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import org.robolectric.Robolectric;

import ru.alleno.agentp2.AgentP2;
import ru.alleno.apwnd.widget.ExactLayout;
import ru.alleno.corestub.CoreCells;
import ru.alleno.corestub.CoreGrids;
import ru.alleno.corestub.CoreLog;
import ru.alleno.corestub.CoreTables;
import ru.alleno.corestub.ShadowEventHelper;

/** Test host: a started AgentP2 whose screen is an exact-position layout, as a form's client area. */
public final class GridTestHost {
	final AgentP2 activity;
	final ExactLayout screen;

	GridTestHost() {
		CoreLog.clear();
		CoreCells.clear();
		CoreGrids.clear();
		CoreTables.clear();
		ShadowEventHelper.reset();
		activity = Robolectric.buildActivity(AgentP2.class).setup().visible().get();
		screen = new ExactLayout(activity);
		activity.setContentView(screen);
	}

	/** Puts a control on the screen at the position it holds and lays the screen out. */
	<T extends View> T show(T control) {
		screen.addView(control);
		idle();
		return control;
	}

	void idle() {
		shadowOf(Looper.getMainLooper()).idle();
		screen.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
		screen.layout(0, 0, 480, 800);
	}

	/** A finger gesture on the view: down at the first point, moves through the others, up at the last. */
	static void gesture(View v, float... xy) {
		long t = SystemClock.uptimeMillis();
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, xy[0], xy[1], 0));
		for (int i = 2; i < xy.length; i += 2) {
			t += 20;
			v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, xy[i], xy[i + 1], 0));
		}
		t += 20;
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, xy[xy.length - 2], xy[xy.length - 1], 0));
	}

	/** Saves a picture of the activity's screen to target/screens/name.png and returns it. */
	public static android.graphics.Bitmap snapshot(android.app.Activity activity, String name) throws java.io.IOException {
		View decor = activity.getWindow().getDecorView();
		android.graphics.Bitmap bmp = android.graphics.Bitmap.createBitmap(Math.max(1, decor.getWidth()), Math.max(1, decor.getHeight()),
				android.graphics.Bitmap.Config.ARGB_8888);
		decor.draw(new android.graphics.Canvas(bmp));
		java.io.File out = new java.io.File("target/screens", name + ".png");
		out.getParentFile().mkdirs();
		try (java.io.FileOutputStream fos = new java.io.FileOutputStream(out)) {
			bmp.compress(android.graphics.Bitmap.CompressFormat.PNG, 100, fos);
		}
		return bmp;
	}
}
