/*
 * Slides a view in or out by moving its bottom margin between its current value and minus its
 * height. A listener set on the base class in the constructor captures the margins and direction
 * when the animation starts, restores state when it ends, then forwards each event to the caller's
 * listener. The direction comes from the view's visibility at start.
 */
package ru.alleno.apwnd.widget;

import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Transformation;

import java.security.InvalidParameterException;

public class ExpandCollapseAnimation extends Animation {
	/**
	 * Start and end margins are set at animation start; the restore margin is the bottom margin to
	 * put back after a collapse.
	 */
	private int _startMargin, _endMargin, _restoreMargin;
	private ViewGroup.MarginLayoutParams _targetLayoutParams;
	private View _targetView;
	private AnimationListener _animationListener = null;
	private boolean _fromVisibleToGone;
	
	public ExpandCollapseAnimation(final View targetView) {
		if (targetView == null) {
			throw new  NullPointerException();
		} else {
			_targetView = targetView;
			// Internal listener prepares and restores the view state, then forwards events to the user's listener
			super.setAnimationListener(new AnimationListener() {
				
				@Override
				public void onAnimationStart(Animation animation) {
					initializeAnimation();
					if (_animationListener != null)
						_animationListener.onAnimationStart(animation);
				}
				
				@Override
				public void onAnimationRepeat(Animation animation) {
					if (_animationListener != null)
						_animationListener.onAnimationRepeat(animation);
				}
				
				@Override
				public void onAnimationEnd(Animation animation) {
					resetAnimation();
					if (_animationListener != null)
						_animationListener.onAnimationEnd(animation);
				}
			});
		}
	}
	
	public ExpandCollapseAnimation(final View targetView, final long duration) {
		this(targetView);
		setDuration(duration);
	}
	
	private void resetAnimation() {
		// After a collapse, the view is hidden and its original bottom margin is put back, so a
		// later expand can end at that margin.
		if (_fromVisibleToGone) {
			_targetView.setVisibility(View.GONE);
			_targetLayoutParams.bottomMargin = _restoreMargin;
		} else {
			_targetView.setVisibility(View.VISIBLE);
		}
		
		// With the params cleared, applyTransformation does nothing until the next start.
		_targetLayoutParams = null;
		_endMargin = 0;
		_startMargin = 0;
		_restoreMargin = 0;
	}
	
	private void initializeAnimation() {
		ViewGroup.LayoutParams layoutParams = _targetView.getLayoutParams();
		if (layoutParams == null || !(layoutParams instanceof ViewGroup.MarginLayoutParams)) {
			throw new InvalidParameterException("targetView layout params must be MarginLayoutParams");
		} else {
			_targetLayoutParams = (ViewGroup.MarginLayoutParams) layoutParams;
		}
		
		_restoreMargin = _targetLayoutParams.bottomMargin;
		
		// Only VISIBLE means collapse; INVISIBLE or GONE means expand.
		_fromVisibleToGone = _targetView.getVisibility() == View.VISIBLE;
		if (_fromVisibleToGone) {
			_startMargin = _targetLayoutParams.bottomMargin;
			// For example, with bottom margin 8 and height 100, a collapse runs from 8 to -100.
			_endMargin = -_targetView.getHeight();
		} else {
			_startMargin = - _targetView.getHeight();
			_endMargin = _targetLayoutParams.bottomMargin;
		}
		_targetLayoutParams.bottomMargin = _startMargin;
		_targetView.setVisibility(View.VISIBLE);
		_targetView.requestLayout();
	}
	
	@Override
	public void setAnimationListener(final AnimationListener animationListener) {
		// Overridden to store the caller's listener, so the internal listener stays registered.
		_animationListener = animationListener;
	}
	
	@Override
	protected void applyTransformation(float interpolatedTime, final Transformation transformation) {
		if (_targetLayoutParams != null) {
			// With margins 8 and -100 at interpolatedTime 0.5, the margin is 8 + (int)(-54) = -46.
			_targetLayoutParams.bottomMargin = _startMargin + (int)((_endMargin - _startMargin) * interpolatedTime);
			_targetView.requestLayout();
		}
	}

}
