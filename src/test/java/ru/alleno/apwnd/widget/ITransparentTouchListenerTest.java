package ru.alleno.apwnd.widget;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ITransparentTouchListenerTest {

	static class Target extends View implements ITransparentTouchListener {
		float lastX = -1;

		Target(Context context) {
			super(context);
		}

		@Override
		public boolean onTransparentTouchEvent(MotionEvent ev) {
			lastX = ev.getX();
			return true;
		}
	}

	@Test
	public void moveReachesADirectChildInItsCoordinates() {
		Context context = RuntimeEnvironment.getApplication();
		FrameLayout parent = new FrameLayout(context);
		Target target = new Target(context);
		parent.addView(target);
		target.layout(20, 0, 60, 40);
		ITransparentTouchListener.TransparentTouchDispatcher dispatcher = new ITransparentTouchListener.TransparentTouchDispatcher(parent);

		dispatcher.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 30, 10, 0));
		dispatcher.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 35, 10, 0));

		assertEquals(15f, target.lastX, 0f);
	}
}
