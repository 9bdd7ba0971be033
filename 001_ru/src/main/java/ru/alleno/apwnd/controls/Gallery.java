package ru.alleno.apwnd.controls;

import android.content.Context;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.widget.SpinnerAdapter;

/**
 * Gallery that tells when a scroll or fling has settled, and keeps its adapter at hand.
 */
public class Gallery extends android.widget.Gallery {

    public interface OnFinishedScrollListener {
        void onFinishedScroll();
    }

    /** Checked once a frame until the items stop moving. */
    private static final long SETTLE_CHECK_DELAY = 16;

    SpinnerAdapter mAdapter;
    private OnFinishedScrollListener _onFinishedScrollListener;
    private int _lastPosition = Integer.MIN_VALUE;

    private final Runnable _settleCheck = new Runnable() {
        @Override
        public void run() {
            int position = getChildCount() > 0 ? getFirstVisiblePosition() * 100000 + getChildAt(0).getLeft() : 0;
            if (position != _lastPosition) {
                _lastPosition = position;
                postDelayed(this, SETTLE_CHECK_DELAY);
            } else if (_onFinishedScrollListener != null) {
                _onFinishedScrollListener.onFinishedScroll();
            }
        }
    };

    public Gallery(Context context) {
        super(context);
    }

    @Override
    public void setAdapter(SpinnerAdapter adapter) {
        mAdapter = adapter;
        super.setAdapter(adapter);
    }

    public void setOnFinishedScrollListener(OnFinishedScrollListener listener) {
        _onFinishedScrollListener = listener;
    }

    private void waitForSettle() {
        removeCallbacks(_settleCheck);
        _lastPosition = Integer.MIN_VALUE;
        postDelayed(_settleCheck, SETTLE_CHECK_DELAY);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        boolean handled = super.onTouchEvent(event);
        int action = event.getActionMasked();
        if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL)
            waitForSettle();
        return handled;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean handled = super.onKeyDown(keyCode, event);
        if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT || keyCode == KeyEvent.KEYCODE_DPAD_RIGHT)
            waitForSettle();
        return handled;
    }
}
