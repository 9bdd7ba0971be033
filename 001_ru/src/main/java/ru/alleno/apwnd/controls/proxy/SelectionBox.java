/*
 * Makes a text control, built on the base SelectionBox, whose look depends on a show style, a
 * multiline flag and gesture-sign bits, and which reports user actions as events. Touches go to
 * the base view first and, while the control is enabled, to a TapsDetector whose callbacks raise
 * OnLongClick, OnDoubleClick and Press for the owner given by getWrapperPtr. The setters for
 * style, enabled state and gesture signs rerun initializeBackground. That method rebuilds the
 * background, side drawable, line mode, text colors and padding. Text edits raise OnTextChanged
 * unless the base class reports changes as suppressed.
 */
package ru.alleno.apwnd.controls.proxy;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import ru.alleno.apwnd.R;
import ru.alleno.apwnd.controls.IWrapped;
import ru.alleno.apwnd.controls.graphics.Utils;
import ru.alleno.apwnd.events.EventType;

public class SelectionBox extends ru.alleno.apwnd.controls.SelectionBox implements IWrapped
{
	/**
	 * Show styles that choose the side icon; NONE or any unknown value gives no icon.
	 */
	private final static int SHOWSTYLE_NONE = 0;
	private final static int SHOWSTYLE_COMBOBOX = 1;
	private final static int SHOWSTYLE_SELECTION = 2;
	private final static int SHOWSTYLE_NUMBER_SELECTION = 3;
	private final static int SHOWSTYLE_DATE_SELECTION = 4;

	private final static int BACKGROUND_ID_SIGN = 1;
	private final static int BACKGROUND_ID_TAPANDHOLD = 2;
	private final static int BACKGROUND_ID_DOUBLETAP = 3;

	private final static int GESTURES_MARGIN = -8;

	/**
	 * Gesture signs are bit flags to be ORed together; only the TAPANDHOLD bit changes the drawn
	 * badge.
	 */
	public final static int GESTURE_SIGN_NONE       = 0x00000000; 
	public final static int GESTURE_SIGN_TAPANDHOLD = 0x00000002;
	public final static int GESTURE_SIGN_DOUBLETAP  = 0x00000004;

	private long _wrapperPtr = 0;
	private Drawable _background;

	private int _showStyle = SHOWSTYLE_NONE;
	private boolean _multiline = false;

	private int _gesturesSigns = GESTURE_SIGN_NONE;
	private BitmapDrawable _doubleTapSign;

	/**
	 * Turns raw touch events passed on from onTouchEvent into tap, long-press and double-tap
	 * callbacks.
	 */
	private ru.alleno.apwnd.system.TapsDetector _tapDetector;

	public SelectionBox(Context context, int x, int y, int width, int height) {
		super(context, x, y, width, height);

		_tapDetector = new ru.alleno.apwnd.system.TapsDetector(context, new ru.alleno.apwnd.system.TapsDetector.TapsDetectorListener() {
			@Override
			public boolean onDown(MotionEvent e) {
				return true;
			}

			// A single tap up raises nothing; a press is reported through onClickConfirmed.
			@Override
			public void onSingleTapUp(MotionEvent upEvent) {	
			}

			@Override
			public void onLongClick() {
				ru.alleno.apwnd.events.EventHelper.NotifyEvent(getWrapperPtr(), EventType.OnLongClick);
			}

			@Override
			public void onDoubleTap() {
				ru.alleno.apwnd.events.EventHelper.NotifyEvent(getWrapperPtr(), EventType.OnDoubleClick);
			}

			@Override
			public void onClickConfirmed() {
				ru.alleno.apwnd.events.EventHelper.NotifyEvent(getWrapperPtr(), EventType.Press);
			}
		});
		
		initializeBackground();
		setMultiline(false);
	}

	public SelectionBox(Context context) {
		this(context, 0, 0, 0, 0);
	}

	/**
	 * 
	 * Applies background and paddings for control looks
	 * 
	 */
	private void initializeBackground() {
		{
			setBackgroundResource(R.drawable.selectionbox_bkg);
		}

		// Add a side drawable depending on the ShowStyle	
		int iImageButtonRes = 0;
		switch (_showStyle) {
		case SHOWSTYLE_COMBOBOX:
			iImageButtonRes = R.drawable.ic_combo_box;
			break;
		case SHOWSTYLE_SELECTION:
			iImageButtonRes = R.drawable.ic_more_horiz;
			break;
		case SHOWSTYLE_NUMBER_SELECTION:
			iImageButtonRes = R.drawable.ic_numbers_small;
			break;
		case SHOWSTYLE_DATE_SELECTION:
			iImageButtonRes = R.drawable.ic_calendar_small;
			break;
		default:
			break;
		}
		// The badge is chosen by masking, e.g. signs 0x6 & 0x2 == 0x2 adds the corner badge, while
		// 0x4 alone does not.
		if (iImageButtonRes != 0) {
			if ((_gesturesSigns & GESTURE_SIGN_TAPANDHOLD) == GESTURE_SIGN_TAPANDHOLD) {
				Utils.TextView_setStartOrEndSelectorDrawable(this, iImageButtonRes, R.drawable.ic_menu_corner_badge, true);
			} else {
				Utils.TextView_setStartOrEndSelectorDrawable(this, iImageButtonRes, true);
			}
		} else {
			if ((_gesturesSigns & GESTURE_SIGN_TAPANDHOLD) == GESTURE_SIGN_TAPANDHOLD) {
				Utils.TextView_setStartOrEndSelectorDrawable(this, R.drawable.ic_menu_corner_badge, true);
			} else {
				Utils.TextView_setStartOrEndSelectorDrawable(this, 0, true);
			}
		}

		// Run again by setShowStyle, setDisabled and setGestureSigns, so the line mode set by
		// setMultiline is kept.
		setSingleLine(!_multiline);

		Utils.TextView_setSelectorTextColorDef(this);

		Utils.setViewPaddingDef(this);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// The base view handles the event first, so its own behavior is kept; a disabled box skips
		// gesture detection, and a true result from either handler marks the event handled.
		boolean handled = super.onTouchEvent(event);

		if (isEnabled()) {
			handled |= _tapDetector.onTouchEvent(event);
		}
		return handled;
	}

	@Override
	protected void onTextChanged(CharSequence text, int start, int before,
			int after) {
		super.onTextChanged(text, start, before, after);
		if (!isTextChangeSuppressed()) {
			ru.alleno.apwnd.events.EventHelper.NotifyEvent(this.getWrapperPtr(), EventType.OnTextChanged);
		}
	}

	/**
	 * The style is applied last, so its initializeBackground call sees the enabled state and
	 * multiline flag already set.
	 */
	public void XmlInitialize(boolean enabled, String text, boolean multiline, int showStyle) {
		setEnabled(enabled);
		setText(text);
		setMultiline(multiline);
		setShowStyle(showStyle);
	}

	public void XmlInitializeSize(int x, int y, int width, int height) {
		this.getMeasures().setMeasures(x, y, width, height);
	}

	/**
	 * Returns a plain String copy, so any spans in the text are left out.
	 */
	@Override
	public String getText() {
		return super.getText().toString();
	}

	public void setText(String text) {
		super.setText(text, TextView.BufferType.EDITABLE);
	}

	public void show(boolean show) {
		setVisibility(show ? View.VISIBLE : View.GONE);
	}

	public boolean isVisible() {
		return getVisibility() == View.VISIBLE;
	}

	public boolean getDisabled() {
		return !isEnabled();
	}

	/**
	 * Reruns initializeBackground so the background and drawables are rebuilt after the enabled
	 * change.
	 */
	public void setDisabled(boolean disabled) {
		setEnabled(!disabled);
		initializeBackground();
	}

	public void setShowStyle(int showStyle) {
		_showStyle = showStyle;
		initializeBackground();
	}

	public int getShowStyle() {
		return _showStyle;
	}

	public void setMultiline(boolean multiLine) {
		_multiline = multiLine;
		setSingleLine(!multiLine);
	}

	public boolean isMultiline() {
		return _multiline;
	}

	public int getGesturesSigns() {
		return _gesturesSigns;
	}

	/**
	 * Rebuilds only when the bits change, so passing the current value again does nothing.
	 */
	public void setGestureSigns(int gestureSigns) {
		if (gestureSigns != _gesturesSigns)
		{
			_gesturesSigns = gestureSigns;
			initializeBackground();
		}
	}

	@Override
	public long getWrapperPtr() {
		return this._wrapperPtr;
	}
}
