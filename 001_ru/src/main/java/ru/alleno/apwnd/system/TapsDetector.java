package ru.alleno.apwnd.system;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

/**
 * Class to detect different taps from the list of:
 * - single tap (up),
 * - double tap,
 * - click,
 * - long click.<br>
 * Movement beyond the touch slop cancels tap detection.<br>
 * Values from android.view.ViewConfiguration are used.
 *
 */
public class TapsDetector {
	
    
    /**
     * Duration in milliseconds we will wait to see if a touch event
     * is a tap or a scroll. If the user does not move within this interval, it is
     * considered to be a tap.
     */
    private static final int TAP_TIMEOUT = ViewConfiguration.getTapTimeout();;
    
    /**
     * Time after the up of a single tap. If the user does another tap
     * within this interval, it is considered to be a double tap.
     */
    private static final int DOUBLE_TAP_TIMEOUT = ViewConfiguration.getDoubleTapTimeout();
    
    /**
     * The time between the action being held down and it's considered as
     * a long click. It's added to TAP_TIMEOUT.
     */
    private static final int LONGPRESS_TIMEOUT = ViewConfiguration.getLongPressTimeout();
    
    /**
     * Our main logic handler
     */
    private TapsHandler _handler = new TapsHandler();
    
    /**
     * Did we just receive a "down" tap?
     */
    private boolean _tapInProgress = false;
    
    /**
     * Were we clicked?
     */
    private boolean _clickInProgress = false;

    /**
     * Is long click in progress?
     */
    private boolean _longClickInProgress = false;
    
    /**
     * Is double click in progress right now?
     */
    private boolean _doubleClickInProgress = false;
    
    /**
     * Last touched point's coordinates
     */
    private float _lastX = -1, _lastY = -1;
    
    /**
     * First touched point coordinates for double tap processing
     */
    private float _doubleClickFirstTouchX = -1, _doubleClickFirstTouchY = -1;
    
    /**
     * Listener to process different taps
     */
    private TapsDetectorListener _listener;
    
    /**
     * Handler message codes
     */
    private static final int LONG_PRESS = 1;

	private static final int DOUBLE_CLICK_CANCEL = 3;

	/**
	 * Read per instance from the context's ViewConfiguration, so the value follows screen density,
	 * unlike the static timeouts.
	 */
	private final int TOUCH_SLOPE;

	private final int DOUBLE_TAP_SLOPE;
    
    public TapsDetector(Context context, TapsDetectorListener listener) {
        if (listener == null) {
            // Fails fast here, so every later callback can use the listener without a null check.
            throw new NullPointerException();
        }
        _listener = listener;
        
    	final ViewConfiguration configuration = ViewConfiguration.get(context);
    	TOUCH_SLOPE = configuration.getScaledTouchSlop();
		DOUBLE_TAP_SLOPE = configuration.getScaledDoubleTapSlop();
       
        // Init fields' values
        resetState();
    }
    
    /**
     * Reset all flags and last coordinates to default state.
     */
    private void resetState() {
    	_tapInProgress = false;
    	_clickInProgress = false;
    	_longClickInProgress = false;
    	_doubleClickInProgress = false;
    	_lastX = -1;
    	_lastY = -1;
    }
    
    /**
     * Processes a touch event and notifies the listener about detected taps.
     * <br><br>
     * Returns the result of the listener's onDown for a down event,
     * true otherwise.
     */
    public boolean onTouchEvent(MotionEvent event){
    	boolean continueProcessing = true;
    	switch (event.getAction()) {
        case MotionEvent.ACTION_DOWN:
        	// If the listener declines the down event, no state is set and no timers start, so the
        	// later up event reports nothing for this gesture.
        	continueProcessing = _listener.onDown(event);
        	if(continueProcessing) {
        		_handler.removeMessages(LONG_PRESS);
        		// A new down cancels the pending double-click timeout, so onClickConfirmed for the
        		// first tap does not fire while the second tap may still make a double tap.
        		_handler.removeMessages(DOUBLE_CLICK_CANCEL);
        		_tapInProgress = true;
        		_clickInProgress = true;
        		_longClickInProgress = false;
                _handler.sendEmptyMessageDelayed(LONG_PRESS, LONGPRESS_TIMEOUT + TAP_TIMEOUT);	// long press is basically a tap with several more pause delays
                if(_doubleClickInProgress) {
                	// A second down farther than DOUBLE_TAP_SLOPE from the first tap cannot form a
                	// double tap; it is handled as a new single tap.
                	if(Math.abs(event.getX() - _doubleClickFirstTouchX) > DOUBLE_TAP_SLOPE 
                			|| Math.abs(event.getY() - _doubleClickFirstTouchY) > DOUBLE_TAP_SLOPE) {
                		_doubleClickInProgress = false;
                	}
                }
                // Remember this touched point coordinates
            	_lastX = event.getX();
            	_lastY = event.getY();
        	}
            break;
        case MotionEvent.ACTION_MOVE:
        	// Moving beyond TOUCH_SLOPE from the down point clears all flags and timers, so the up
        	// event then fires no callbacks.
        	if(Math.abs(event.getX() - _lastX) > TOUCH_SLOPE
        			|| Math.abs(event.getY() - _lastY) > TOUCH_SLOPE) {
            	_handler.removeMessages(LONG_PRESS);
            	_handler.removeMessages(DOUBLE_CLICK_CANCEL);
        		resetState();
        	}
        	break;
        case MotionEvent.ACTION_UP:
        	// This is not a long click
        	_handler.removeMessages(LONG_PRESS);
        	_handler.removeMessages(DOUBLE_CLICK_CANCEL);
        	boolean startDoubleClickMark = false;
        	if(_tapInProgress) {
        		_listener.onSingleTapUp(event);
        	}
        	// After a long press the up event confirms nothing. With a double tap pending it fires
        	// onDoubleTap; on a first tap it waits for a second one. onClickConfirmed here runs
        	// only when the tap flag was cleared but the click flag was still set.
        	if(!_longClickInProgress) {
        		if(_doubleClickInProgress && _tapInProgress) {
        			_listener.onDoubleTap();
        		} else if(_tapInProgress) {
        			startDoubleClickMark = true;
        		} else if(_clickInProgress) {
        			_listener.onClickConfirmed();
        		}
        	}
        	resetState();
        	// Set after resetState, which would otherwise clear the pending double-tap mark.
        	_doubleClickInProgress = startDoubleClickMark;
        	if(startDoubleClickMark) {
        		_doubleClickFirstTouchX = event.getX();
        		_doubleClickFirstTouchY = event.getY();
        		// If no second down comes within DOUBLE_TAP_TIMEOUT, the handler confirms the
        		// single click.
        		_handler.sendEmptyMessageDelayed(DOUBLE_CLICK_CANCEL, DOUBLE_TAP_TIMEOUT);
        	}
            break;
        case MotionEvent.ACTION_CANCEL:
        	_handler.removeMessages(LONG_PRESS);
        	_handler.removeMessages(DOUBLE_CLICK_CANCEL);
            resetState();
            break;
        default:
        	break;
    	}
    	return continueProcessing;
    }

	/**
	 * Non-static inner class, so messages change this detector's state directly. Created on the
	 * constructing thread's Looper, so callbacks run on that thread.
	 */
	private class TapsHandler extends Handler {
        
        @Override  
        public void handleMessage(Message msg)  {
            switch (msg.what) {
            case LONG_PRESS:
            	_longClickInProgress = true;
            	// The long press clears the tap flag, so the following up fires neither
            	// onSingleTapUp nor a double tap.
            	_doubleClickInProgress = false; // not only confirm long click, but also reset double click
            	_tapInProgress = false;
                _listener.onLongClick();
                break;
            case DOUBLE_CLICK_CANCEL:
            	_doubleClickInProgress = false; // double click is no longer possible
            	_listener.onClickConfirmed();
                break;
            default:
            }
        }
        
    }
	
	public static class SimpleTapsDetectorListener implements TapsDetectorListener {
		
		public boolean onDown (MotionEvent event) {
			// Process by default
			return true;
		}
		public void onSingleTapUp (MotionEvent event) {}
		public void onClickConfirmed() {}
		public void onDoubleTap() {}
		public void onLongClick() {}
		
	}
	
	public interface TapsDetectorListener {
		
		/**
		 * @param event
		 * @return <i>true</i>, if event is to be processed further,
		 * <i>false</i> otherwise.
		 */
		public boolean onDown (MotionEvent event);
		public void onSingleTapUp (MotionEvent event);
		public void onClickConfirmed();
		public void onDoubleTap();
		public void onLongClick();
		
	}
    
}
