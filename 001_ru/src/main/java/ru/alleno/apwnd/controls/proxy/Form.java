/*
 * Android dialog form that forwards its lifecycle, orientation, key, touch, menu and barcode
 * events through EventHelper to the handle kept in _wrapperPtr. Full-screen forms report their
 * size as the display size minus two static indents that all forms share, while floating forms
 * read and write the layout parameters of _layout. initialize() must run before orientation
 * changes are forwarded, and show(boolean) calls it by default. Key-down events are buffered to
 * spot scanner input that ends with Enter, and codes from the scanner callback take the same
 * OnGetBarcode route.
 */
package ru.alleno.apwnd.controls.proxy;

import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.util.Log;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;

import ru.alleno.apwnd.R;
import ru.alleno.apwnd.barcodescanners.BarcodeScannerCallback;
import ru.alleno.apwnd.controls.IWrapped;
import ru.alleno.apwnd.controls.ViewMeasures;
import ru.alleno.apwnd.events.EventHelper;
import ru.alleno.apwnd.events.EventType;
import ru.alleno.apwnd.system.SystemInfo;

public class Form extends ru.alleno.apwnd.controls.Form implements IWrapped,
		BarcodeScannerCallback {
	/**
	 * Codes passed as the argument of OnKeyDown events, not Android key codes; all are positive,
	 * which the code > 0 check in onKeyDown relies on.
	 */
	public static final int KEYCODE_MENU = 1;
	public static final int KEYCODE_BACK = 2;
	public static final int KEYCODE_SEARCH = 3;

	// отступы контентной части формы, вычитаются из размеров экрана
	// у полноэкранной формы
	private static int contentViewHeightIndent = 0;
	/**
	 * Static, so one setting applies to every full-screen form; the setters clamp negative values
	 * to 0.
	 */
	private static int contentViewWidthIndent = 0;

	private final int ORIENTATION_PORTRAIT = 0;
	private final int ORIENTATION_LANDSCAPE = 1;

	/**
	 * Created lazily by getGlobalMenu and shared by all forms; onPrepareOptionsMenu uses it only
	 * when a form has no menu of its own.
	 */
	private static CommandBar _globalMenu = null;

	/**
	 * Captured at construction so that NotifyOrientationChanged fires only when the orientation
	 * really differs from the one the form started with.
	 */
	private int _orientation = getSystemOrientation();
	private boolean _initialized = false;
	/**
	 * Set by _onShowListener and never cleared in this class; until it is set,
	 * onPrepareOptionsMenu leaves the menu alone.
	 */
	private boolean _shown = false;
	/**
	 * Pairs Show and Hide events: Show is sent only while this is false, and Hide only while it is
	 * true, so hide() and onStop() together report at most one Hide per Show.
	 */
	private boolean _wasShowEvent = false;
	private OnShowListener _onShowListener = new OnShowListener() {
		@Override
		public void onShow(DialogInterface dialog) {
			_shown = true;
		}
	};

	/**
	 * Milliseconds, compared against KeyEvent event times.
	 */
	private static final int CHARS_READING_TIMEOUT = 1000;
	private static final int BARCODE_MINIMUM_LENGTH = 6;
	/**
	 * -1 means no reading is in progress; the next key-down then starts a new buffer.
	 */
	private long _startTimeWhenCharsReading;
	private static final String TAG = "proxy Form";
	private StringBuilder _chars;

	public Form(Context context, int left, int top, int width, int height,
			boolean fullScreen) {
		super(context, R.style.Form_FloatingStyle, fullScreen);

		_measures = new FormMeasures();
		_menu = null;
		setOnShowListener(_onShowListener);
		_cacheWindowAnimations = getWindow().getAttributes().windowAnimations;

		// left and top are ignored, because FormMeasures keeps no position; the size takes effect
		// only for a form that is not full screen.
		getMeasures().setSize(width, height);

		_chars = new StringBuilder();
		_startTimeWhenCharsReading = -1;
	}

	public Form(Context context, boolean fullScreen) {
		super(context, fullScreen);

		_measures = new FormMeasures();
		_menu = null;
		setOnShowListener(_onShowListener);
		_cacheWindowAnimations = getWindow().getAttributes().windowAnimations;

		_chars = new StringBuilder();
		_startTimeWhenCharsReading = -1;
	}

	public Form(Context context) {
		this(context, true);
	}

	public Form(Context context, int left, int top, int width, int height) {
		this(context, left, top, width, height, true);
	}

	public void XmlInitialize(String title) {
		setTitle(title);
	}

	@Override
	public void initialize() {
		// The guard makes super.initialize() and the two notifications run once, until
		// resetInitState allows another run.
		if (!_initialized) {
			_initialized = true;
			super.initialize();
			EventHelper.NotifyFormInitialize(_wrapperPtr);
			EventHelper.NotifyEvent(_wrapperPtr, EventType.Initialize);
		}
	}

	public void resetInitState() {
		_initialized = false;
	}

	public boolean isInitialized() {
		return _initialized;
	}

	public static int getContentViewHeightIndent() {
		return contentViewHeightIndent;
	}

	public static void setContentViewHeightIndent(int height) {
		contentViewHeightIndent = height >= 0 ? height : 0;
	}

	public static int getContentViewWidthIndent() {
		return contentViewWidthIndent;
	}

	public static void setContentViewWidthIndent(int width) {
		contentViewWidthIndent = width >= 0 ? width : 0;
	}

	public void setKeyboardViewMode(int value) {
		// -1 >>> 29 is 7, so mask covers every bit except the low three. The caller supplies only
		// those three bits and the rest are kept from the current mode, e.g. current 0x12 and
		// value 5 give 5 | 0x10 = 0x15.
		int mask = ~(-1 >>> 29);
		Window window = getWindow();
		int currentValue = window.getAttributes().softInputMode;
		value = (value & ~mask) | (currentValue & mask);
		window.setSoftInputMode(value);
	}

	/**
	 * Pins the form at 0,0 and ignores position setters. A full-screen form derives its size from
	 * the display, e.g. a 480-pixel-wide display with a width indent of 20 gives 460, and its size
	 * setters do nothing.
	 */
	private class FormMeasures extends ViewMeasures {
		public FormMeasures() {
			super(null);
		}

		@Override
		public int getLeft() {
			return 0;
		}

		@Override
		public void setLeft(int left) {
		}

		@Override
		public int getTop() {
			return 0;
		}

		@Override
		public void setTop(int top) {
		}

		@Override
		public int getWidth() {
			if (_fullScreenForm) {
				return SystemInfo.getDisplayWidth(Form.this.getContext())
						- getContentViewWidthIndent();
			} else {
				return _layout.getLayoutParams().width;
			}
		}

		@Override
		public void setWidth(int width) {
			if (!_fullScreenForm) {
				_layout.getLayoutParams().width = width;
				_layout.requestLayout();
			}
		}

		@Override
		public int getHeight() {
			if (_fullScreenForm) {
				return SystemInfo.getDisplayHeight(Form.this.getContext())
						- getContentViewHeightIndent();
			} else {
				return _layout.getLayoutParams().height;
			}
		}

		@Override
		public void setHeight(int height) {
			if (!_fullScreenForm) {
				_layout.getLayoutParams().height = height;
				_layout.requestLayout();
			}
		}

		@Override
		public void setLocation(int left, int top) {
		}

		@Override
		public void setSize(int width, int height) {
			if (!_fullScreenForm) {
				_layout.getLayoutParams().width = width;
				_layout.getLayoutParams().height = height;

				_layout.requestLayout();
			}
		}

		/**
		 * left and top are discarded; only the size reaches the layout.
		 */
		@Override
		public void setMeasures(int left, int top, int width, int height) {
			if (!_fullScreenForm) {
				setSize(width, height);
			}
		}

	}

	private ViewMeasures _measures;

	public ViewMeasures getMeasures() {
		return _measures;
	}

	private int getSystemOrientation() {
		return getContext().getResources().getConfiguration().orientation;
	}

	private void NotifyOrientationChanged(int orientation) {
		int systemOrientation = orientation;
		// Orientation 0 (Configuration.ORIENTATION_UNDEFINED) and repeats are ignored.
		if ((systemOrientation != 0)
				&& (systemOrientation != this._orientation)) {

			this._orientation = systemOrientation;

			// The keyboard is hidden on every real change, even before initialize().
			hideKeyboard();

			// Portrait is sent as 0 and landscape as 1; any other value updates _orientation but
			// sends nothing.
			if (_initialized) {

				if (this._orientation == Configuration.ORIENTATION_PORTRAIT) {

					EventHelper.NotifyFormOrientationChanged(_wrapperPtr, 0);
					EventHelper.NotifyEvent(_wrapperPtr,
							EventType.OnOrientationChanged, 0);

				} else if (this._orientation == Configuration.ORIENTATION_LANDSCAPE) {

					EventHelper.NotifyFormOrientationChanged(_wrapperPtr, 1);
					EventHelper.NotifyEvent(_wrapperPtr,
							EventType.OnOrientationChanged, 1);
				}
			}

		}
	}

	@Override
	protected void onConfigurationChanged(Configuration newConfig) {
		// The wrapper is told about the orientation before the base class handles the new
		// configuration, and the sizes are logged afterwards.
		NotifyOrientationChanged(newConfig.orientation);
		super.onConfigurationChanged(newConfig);
		logSize(newConfig);
	}

	private void logSize(Configuration newConfig) {
		int height = getMeasures().getHeight();
		int width = getMeasures().getWidth();
		Log.i(TAG, " onConfigurationChanged " + newConfig.orientation
				+ " :  width = " + width + ", height = " + height);
	}

	@Override
	public void onBackPressed() {
		// The wrapper can consume Back by returning Boolean true. Otherwise NotifyFormBackPressed
		// is sent instead of super.onBackPressed(), so the dialog does not close by itself here.
		Object res = EventHelper.NotifyEvent(getWrapperPtr(),
				EventType.OnKeyDown, KEYCODE_BACK);
		if (res instanceof Boolean && ((Boolean) res) == true) {
			return;
		} else {
			EventHelper.NotifyFormBackPressed(_wrapperPtr);
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		// Keys other than Menu and Search keep -1 and go straight to the base class.
		int code = -1;
		switch (keyCode) {

		case KeyEvent.KEYCODE_MENU: {
			code = KEYCODE_MENU;
			break;
		}

		case KeyEvent.KEYCODE_SEARCH: {
			code = KEYCODE_SEARCH;
			break;
		}

		}

		if (code > 0) {
			Object res = EventHelper.NotifyEvent(getWrapperPtr(),
					EventType.OnKeyDown, code);
			if (res instanceof Boolean && ((Boolean) res) == true)
				return true;
		}

		return super.onKeyDown(keyCode, event);
	}

	@Override
	public boolean onSearchRequested() {
		// Search still reaches the wrapper as KEYCODE_SEARCH through onKeyDown.
		return false; // НЕ показываем системную панель поиска
	}

	public void show(boolean isModal) {
		show(isModal, true);
	}

	public void show(boolean isModal, boolean needInitialize) {
		// initialize() is guarded, so passing true more than once is harmless.
		if (needInitialize) {
			initialize();
		}

		if (isModal)
			show();
		else
			hide();
	}

	public void bringToFront() {

	}
	
	/**
	 * show() sets the layout back to VISIBLE at its end.
	 */
	public boolean isVisible(){
		return _layout.getVisibility() == View.VISIBLE;
	}

	@Override
	public void show() {
		RequestedOrientation();
		// The layout stays hidden while orientation is synced and the dialog is shown, so the
		// wrapper hears of any orientation change before the form becomes visible.
		_layout.setVisibility(View.INVISIBLE);

		NotifyOrientationChanged(getSystemOrientation());

		super.show();		

		// Show is sent only if the dialog actually opened and no Show is still unpaired.
		if (isShowing()) {
			if (!_wasShowEvent) {
				_wasShowEvent = true;
				EventHelper.NotifyEvent(_wrapperPtr, EventType.Show);
			}
		}
		
		_layout.setVisibility(View.VISIBLE);
	}

	@Override
	public void hide() {
		// вместо super.hide() закрываем диалог
		super.dismiss();
		if (_wasShowEvent) {
			_wasShowEvent = false;
			EventHelper.NotifyEvent(_wrapperPtr, EventType.Hide);
		}
	}

	@Override
	protected void onStop() {
		if (_wasShowEvent) {
			_wasShowEvent = false;
			EventHelper.NotifyEvent(_wrapperPtr, EventType.Hide);
		}
		super.onStop();
	}

	@Override
	public long getWrapperPtr() {
		return _wrapperPtr;
	}

	public static class CommandBarButton extends MenuItemDescriptor implements
			IWrapped {
		public CommandBarButton(Context context) {
		}

		public CommandBarButton(Context context, String title) {
			this.setTitle(title);
		}

		private long _wrapperPtr = 0;

		@Override
		public long getWrapperPtr() {
			return _wrapperPtr;
		}
	}

	/**
	 * onMenuItemClick casts every item to CommandBarButton, so only CommandBarButton items may be
	 * added; the typed add and remove keep to that. Returning false leaves further handling to the
	 * caller.
	 */
	public static class CommandBar extends MenuDescriptor implements IWrapped {
		@Override
		public boolean onMenuItemClick(MenuItemDescriptor item,
				MenuItem androidItem) {
			EventHelper
					.NotifyCommandBarButtonClick(((CommandBarButton) item)
							.getWrapperPtr());
			return false;
		}

		private long _wrapperPtr = 0;

		@Override
		public long getWrapperPtr() {
			return _wrapperPtr;
		}

		public void add(CommandBarButton button) {
			super.add(button);
		}

		@Override
		public void clear() {
			super.clear();
		}

		public void remove(CommandBarButton button) {
			super.remove(button);
		}
	}

	public static CommandBar getGlobalMenu() {
		if (_globalMenu == null)
			_globalMenu = new CommandBar();

		return _globalMenu;
	}

	private CommandBar _menu;

	public CommandBar getMenu() {
		if (_menu == null)
			_menu = new CommandBar();
		return _menu;
	}

	/**
	 * Closes the options menu first so it is not left showing the old menu's items; passing null
	 * falls back to the global menu.
	 */
	public void setMenu(CommandBar menu) {
		closeOptionsMenu();
		_menu = menu;
	}

	@Override
	public final boolean onPrepareOptionsMenu(android.view.Menu menu) {
		// Only full-screen forms that have been shown fill the menu: their own menu first, then
		// the global one, else it is cleared. getMenu creates a menu lazily, so once it has been
		// called the global menu no longer applies.
		if (_fullScreenForm && _shown) {
			if (_menu != null)
				_menu.initialize(menu);
			else if (_globalMenu != null)
				_globalMenu.initialize(menu);
			else
				menu.clear();
		}

		return super.onPrepareOptionsMenu(menu);
	}

	public void setDisabled(boolean disabled) {
		_layout.setEnabled(!disabled);
	}

	public boolean getDisabled() {
		return !_layout.isEnabled();
	}

	private GestureDetector _gestureDetector = new GestureDetector(
			new GestureDetector.SimpleOnGestureListener() {

				// Returning true on down keeps the detector tracking the gesture, which
				// onLongPress needs.
				@Override
				public boolean onDown(MotionEvent e) {
					return true;
				}

				@Override
				public void onLongPress(MotionEvent e) {
					EventHelper.NotifyEvent(getWrapperPtr(),
							EventType.OnLongClick);
				}

			});

	@Override
	public boolean dispatchTouchEvent(MotionEvent event) {
		View v = getWindow().getDecorView();

		int action = event.getAction();
		// A form whose decor view is missing or not visible gets a cancel instead, both in the
		// base dispatch and in the gesture detector.
		if ((v == null) || (v.getVisibility() != View.VISIBLE))
			event.setAction(MotionEvent.ACTION_CANCEL);
		boolean handled = super.dispatchTouchEvent(event);

		handled = _gestureDetector.onTouchEvent(event) || handled;
		// The action is restored because the same MotionEvent object came from the caller.
		event.setAction(action);
		return handled;
	}

	private final int _cacheWindowAnimations;

	public void setAnimationEnabled(boolean value) {
	}

	public boolean isAnimationEnabled() {
		// A windowAnimations value of 0 means no window animation resource is set.
		return getWindow().getAttributes().windowAnimations != 0;
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		// Example: a scanner sends "*12345678*" and then Enter within one second. The trimming
		// strips the leading "*" and the trailing run, including any character Enter adds, and
		// leaves "12345678". Its length of 8 is at least 6, so it is reported. Inner punctuation
		// is kept, as in "AB-1234".
		if (event.getAction() == KeyEvent.ACTION_DOWN) {
			// A scanner types its whole code within the timeout; after a longer pause the reading
			// starts over, so keys typed by hand before it are dropped.
			if (_startTimeWhenCharsReading < 0
					|| event.getEventTime() - _startTimeWhenCharsReading > CHARS_READING_TIMEOUT) {
				_chars = new StringBuilder();
				_startTimeWhenCharsReading = event.getEventTime();
			}

			// Keys without a printable character, such as Shift, which getUnicodeChar reports as
			// 0, are not buffered.
			if (event.getUnicodeChar() != 0)
				_chars.append((char) event.getUnicodeChar()); // заносим символы в
																// буфер
			if (event.getKeyCode() == KeyEvent.KEYCODE_ENTER) {// Enter завершает
																// чтение штрихкода

				String code = _chars.toString()
						.replaceAll("[^A-Za-zА-Яа-я0-9]+$", "")
						.replaceAll("^[^A-Za-zА-Яа-я0-9]+", ""); // чистим небуквенно-цифровые символы
														// в начале и в конце
														// буфера
				// Shorter input is typed by hand, not a barcode.
				if (code.length() >= BARCODE_MINIMUM_LENGTH)
					OnGetBarcode(_wrapperPtr, code);
				// The buffer is reset after every Enter, whether or not a barcode was reported.
				_chars = new StringBuilder(); // очищаем буфер
				_startTimeWhenCharsReading = -1;

			}

		}

		// Every key still reaches the base dispatch, so buffered keys also go to the views.
		return super.dispatchKeyEvent(event);
	}

	@Override
	public void onComplite(String code) {
		Log.i("agentp2","onReceive: _wrapperPtr = "+_wrapperPtr);
		// Codes from the scanner callback are dropped while no wrapper handle is set, and they
		// skip the minimum-length check used for keyboard input.
		if (_wrapperPtr != 0)
			OnGetBarcode(_wrapperPtr, code);

	}

}
