/*
 * A ViewFlipper that slides children in from the side matching the direction of travel, and turns
 * horizontal flings into next or previous. One listener is told whenever the displayed child
 * actually changes. Touch events go to a gesture detector first. When a fling switches the child,
 * the children get a cancel event instead of the original.
 */
package ru.alleno.apwnd.widget;

import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ViewAnimator;
import android.widget.ViewFlipper;

import ru.alleno.apwnd.R;

public class TabsSwipeView extends ViewFlipper {
	/**
	 * Distance in pixels, velocity in pixels per second, and the largest allowed
	 * vertical-to-horizontal ratio of a fling.
	 */
	public static final int SWIPE_MIN_DISTANCE = 300;

	public static final int SWIPE_THRESHOLD_VELOCITY = 800;

	public static final float SWIPE_MAX_TAN = 0.5f;

	public interface OnDisplayedChildChangedListener {
		public void onDisplayedChildChanged(ViewAnimator v, int oldDisplayedChild);
	}

	private Animation _slideLeftIn, _slideLeftOut, _slideRightIn, _slideRightOut;

	private OnDisplayedChildChangedListener _onDisplayedChildChangedListener = null;

	private SwipeGestureListener _gestureListener = new SwipeGestureListener();

	private GestureDetector _gestureDetector = new GestureDetector(_gestureListener);

	public TabsSwipeView(Context context) {
		super(context);

		setFocusableInTouchMode(true);

		initAnimations();
	}

	private void initAnimations() {
		_slideLeftIn = AnimationUtils.loadAnimation(getContext(), R.anim.slide_left_in);
		_slideLeftOut = AnimationUtils.loadAnimation(getContext(), R.anim.slide_left_out);
		_slideRightIn = AnimationUtils.loadAnimation(getContext(), R.anim.slide_right_in);
		_slideRightOut = AnimationUtils.loadAnimation(getContext(), R.anim.slide_right_out);
	}

	protected Animation getSlideLeftIn() {
		return _slideLeftIn;
	}

	protected Animation getSlideLeftOut() {
		return _slideLeftOut;
	}

	protected Animation getSlideRightIn() {
		return _slideRightIn;
	}

	protected Animation getSlideRightOut() {
		return _slideRightOut;
	}

	public void setOnDisplayedChildChangedListener(OnDisplayedChildChangedListener onDisplayedChildChangedListener) {
		_onDisplayedChildChangedListener = onDisplayedChildChangedListener;
	}

	/**
	 * Returning true keeps the current in and out animations rather than choosing the slides
	 * below.
	 */
	protected boolean beforeChangeDisplayedChild() {
		return false;
	}

	@Override
	public void setDisplayedChild(int whichChild) {
		int oldDisplayedChild = getDisplayedChild();

		if (!beforeChangeDisplayedChild()) {
			// Moving to a higher index slides left, as when going to the next tab.
			if (oldDisplayedChild < whichChild) {
				super.setInAnimation(_slideLeftIn);
				super.setOutAnimation(_slideLeftOut);
			} else {
				super.setInAnimation(_slideRightIn);
				super.setOutAnimation(_slideRightOut);
			}
		}

		super.setDisplayedChild(whichChild);

		// The index is read again after the call, and the listener fires only if the displayed
		// child really changed.
		if ((oldDisplayedChild != getDisplayedChild()) && (_onDisplayedChildChangedListener != null))
			_onDisplayedChildChangedListener.onDisplayedChildChanged(this, oldDisplayedChild);
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// Reset for each event so the flag reflects only this event.
		_gestureListener._tabSwitched = false;
		boolean handled = _gestureDetector.onTouchEvent(ev);
		if (_gestureListener._tabSwitched) {
			// The children get a cancel instead of the event, so a fling that switched tabs is not
			// also handled as a click or scroll inside the page.
			MotionEvent cancelEvent = MotionEvent.obtain(ev);
			cancelEvent.setAction(MotionEvent.ACTION_CANCEL);
			super.dispatchTouchEvent(cancelEvent);
		} else
			handled |= super.dispatchTouchEvent(ev);
		return handled;
	}

	private class SwipeGestureListener extends GestureDetector.SimpleOnGestureListener {
		private boolean _tabSwitched = false;

		public SwipeGestureListener() {}

		@Override
		public boolean onDown(MotionEvent e) {
			return true;
		}

		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
			boolean handled = false;
			// Rejects steep gestures: a move of 100px down and 150px across gives 0.67, above 0.5,
			// so it is not a swipe.
			if ((Math.abs(e1.getY() - e2.getY()) / Math.abs(e1.getX() - e2.getX())) > SWIPE_MAX_TAN) return false;
			// The lower of half the width and 300px; a width of 480 gives 240.
			final float minDistance = Math.min(TabsSwipeView.this.getMeasuredWidth() * 0.5f, SWIPE_MIN_DISTANCE);
			if ((e1.getX() - e2.getX() > minDistance) && (Math.abs(velocityX) > SWIPE_THRESHOLD_VELOCITY)) {
				// showNext goes through setDisplayedChild, so the slide animation and change
				// listener apply to swipes too.
				TabsSwipeView.this.showNext();
				_tabSwitched = handled = true;
			} else if ((e2.getX() - e1.getX() > minDistance) && (Math.abs(velocityX) > SWIPE_THRESHOLD_VELOCITY)) {
				TabsSwipeView.this.showPrevious();
				_tabSwitched = handled = true;
			}
			return handled;
		}
	}
}
