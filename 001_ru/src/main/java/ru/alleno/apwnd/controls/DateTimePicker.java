/*
 * Shows a date and/or time in a view styled like a text box and lets the user pick a new value in
 * a dialog. The value is held in _value, where null means undefined, and every setter passes
 * through displayValue(), which turns it into the view's text according to the show-date,
 * show-time and two-digit-year flags. A click confirmed by TapsDetector, or a D-pad centre key
 * release, calls performTap(). That opens either the nested DateTimePickerDialog or, in alt mode,
 * a DateSlider, and both report back through setValue() and then onDateTimePickerDialogClose().
 * The nested dialog edits its own Calendar and hands the fields back only when OK is pressed.
 */
package ru.alleno.apwnd.controls;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.format.DateFormat;
import android.util.TypedValue;
import android.view.ContextMenu;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.ViewSwitcher;

import com.googlecode.melvono.widgets.DateSlider.DateSlider;
import com.googlecode.melvono.widgets.DateSlider.DateTimeSlider;
import com.googlecode.melvono.widgets.DateSlider.DefaultDateSlider;
import com.googlecode.melvono.widgets.DateSlider.TimeSlider;

import java.util.Calendar;

import ru.alleno.FileSystem.DictHelper;
import ru.alleno.apwnd.R;
import ru.alleno.apwnd.controls.graphics.Font;
import ru.alleno.apwnd.controls.graphics.Utils;
import ru.alleno.apwnd.system.SystemInfo;
import ru.alleno.apwnd.system.TapsDetector;

public class DateTimePicker extends TextView
{
	/**
	 * Extra drawable state merged in while the view is marked selected, so a state-list background
	 * can react to it.
	 */
	private static final int[] SELECTED_STATE_SET = { android.R.attr.state_selected };
	
	private Font _font = null;
	
	private boolean _isSelected = false;

    /**
     * Raised only for the length of displayValue()'s setText call and read by the input filter
     * installed in Init().
     */
    private boolean _suppressFilter = false;

	/**
	 * Current value, starting at the time the view is created; null means no date is set, in which
	 * case _undefinedDateView is shown and the dialogs start from the current time.
	 */
	private Calendar _value = Calendar.getInstance();
	
	private boolean _showTime = false;
	private boolean _showDate = true;
	
	private boolean _twoDigitsYear = true;
	
	private boolean _altMode = false;
	
	/**
	 * Text shown when _value is null; setUndefinedDateView does not redraw, so a new text appears
	 * only on the next displayValue() call.
	 */
	private String _undefinedDateView = "";
	
	private ViewMeasures _measures = new ViewMeasures(this);
	
	/**
	 * Runs once the tap detector confirms a click: focus is cleared first, then the picker is
	 * opened through performTap().
	 */
	private TapsDetector.TapsDetectorListener _tapDetectorListener = new TapsDetector.SimpleTapsDetectorListener()
	{
		@Override
		public void onClickConfirmed()
		{
			DateTimePicker.this.clearFocus();
			DateTimePicker.this.performTap();
		};
	};

	/**
	 * Field initialisers run after the superclass constructor returns, so getContext() already
	 * returns the context passed to the constructor.
	 */
	private TapsDetector _tapDetector = new TapsDetector(getContext(), _tapDetectorListener);
	
	public DateTimePicker(Context context) 
	{
		// Passing editTextStyle as the default style attribute gives this TextView the platform
		// edit-text look, although its text is only set by code.
		super(context, null, android.R.attr.editTextStyle);
		
		Init();
	}
	
	public DateTimePicker(Context context, int left, int top, int width, int height)
	{
		this(context);
		// Stores the given position and size in the ViewMeasures helper; nothing is laid out here.
		_measures.setMeasures(left, top, width, height);
	}

	public ViewMeasures getMeasures()
	{
		return _measures;
	}
	
	private void Init()
	{
		setBackgroundResource(R.drawable.selectionbox_bkg);
		
		Utils.TextView_setStartOrEndSelectorDrawable(this, R.drawable.ic_calendar_small, true);
		Utils.TextView_setSelectorTextColorDef(this);
		// Padding is applied after the background, because setting a background resource can
		// replace the view's padding with the drawable's own padding.
		Utils.setViewPaddingDef(this);
		
        setSingleLine();
		
		// Text changes are only accepted while displayValue() is writing the value
		InputFilter filter = new InputFilter()
		{
			public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend)
			{
                return _suppressFilter ?
                       null :
                       source;
			}
		};

        setFilters(new InputFilter[]{filter});
		
        // Shows the initial value, which is the creation time, as a date with a two-digit year and
        // no time.
        displayValue();
	}

	public boolean getSelected()
	{
		return _isSelected;
	}
	
	@Override
	public void setSelected(boolean isSelected)
	{
		// The flag is stored before super.setSelected, which refreshes the drawable state, so
		// onCreateDrawableState already sees the new value.
		_isSelected = isSelected;
		super.setSelected(_isSelected);
	}

	/**
	 * Hook called after either dialog delivers a value, but not when a dialog is cancelled; it
	 * does nothing here and subclasses can override it.
	 */
	protected void onDateTimePickerDialogClose()
	{
		
	}
		
	@Override
    protected int[] onCreateDrawableState(int extraSpace)
	{
		// Asks the superclass for one slot more than extraSpace, so mergeDrawableStates has room
		// for state_selected.
		int[] states = super.onCreateDrawableState(SELECTED_STATE_SET.length + extraSpace);
		if(_isSelected)
		{
			mergeDrawableStates(states, SELECTED_STATE_SET);
		}
		return states;
	}

    /**
     * Builds the format pattern from the flags and writes the result into the view, or writes the
     * undefined text when there is no value.
     */
    protected void displayValue()
    {
        // Raised around setText so the input filter treats this as an internal write, and lowered
        // again straight after.
        _suppressFilter = true;

        if(_value != null)
        {
            // With the date shown and two-digit years the pattern is "dd.MM.yy"; without two-digit
            // years an extra "yy" makes it "dd.MM.yyyy"; showing the time appends " kk:mm". For 5
            // March 2024 14:07 with all options on that gives "05.03.2024 14:07". With neither
            // date nor time shown the pattern is empty and so is the text.
            setText(DateFormat.format((showDate() ? "dd.MM.yy" : "") +
                                      (showDate() && isTwoDigitsYear() ?
                                       "" :
                                       (showDate() ?
                                        "yy" :
                                        "")) +
                                      (showTime() ? " kk:mm" : ""), _value));
        } else
        {
            setText(_undefinedDateView);
        }

        _suppressFilter = false;
    }

    public void setFont(Font font)
	{
		_font = font;
		applyFont();
	}
	
	public Font getFont()
	{
		return _font;
	}
	
	/**
	 * Takes the current text as a Spannable, or wraps it in a new SpannableString, lets the Font
	 * add its spans, sets the typeface and pixel size, and writes the text back.
	 */
	private void applyFont()
	{
		Spannable spannable;
		
		if(getText() instanceof Spannable)
			spannable = (Spannable)getText();
		else
			spannable = new SpannableString(getText().toString());
		
		if(_font != null)
		{
			setTypeface(_font.getTypeface());
			// Converts the font's base size from its own unit to pixels with the display metrics,
			// so the size follows screen density.
			setTextSize(TypedValue.COMPLEX_UNIT_PX, TypedValue.applyDimension(_font.getFontSizeUnit(), _font.getFontSizeBase(), SystemInfo.getDisplayMetrics(getContext())));
			_font.fillSpannable(spannable);
		}
		else
		{
			setTypeface(null);
			// With no font the default typeface is used at 6 points, converted to pixels.
			setTextSize(TypedValue.COMPLEX_UNIT_PX, TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_PT, (float)6.0, SystemInfo.getDisplayMetrics(getContext())));
		}
		
		// Setting the spannable again makes the font's spans take effect; the text is stored as
		// editable.
		setText(spannable, BufferType.EDITABLE);
	}

	public boolean showDate() { return _showDate; }
	public boolean showTime() { return _showTime; }
	public boolean altMode() { return _altMode; }

	/**
	 * Redraws only when the flag actually changes; the same holds for setShowTime and
	 * setTwoDigitsYear.
	 */
	public void setShowDate(boolean showDate)
	{
		if(showDate != showDate())
		{
			_showDate = showDate;
			displayValue();
		}
	}
	
	public void setShowTime(boolean showTime)
	{
		if(showTime != showTime())
		{
			_showTime = showTime;
			displayValue();
		}
	}
	
	/**
	 * Alt mode only decides which dialog the next tap opens, so nothing is redrawn.
	 */
	public void setAltMode(boolean altMode)
	{
		_altMode = altMode;
	}
	
	public boolean isTwoDigitsYear() { return _twoDigitsYear; }
	public void setTwoDigitsYear(boolean twoDigitsYear)
	{
		if(isTwoDigitsYear() != twoDigitsYear)
		{
			_twoDigitsYear = twoDigitsYear;
			displayValue();
		}
	}
		
	/**
	 * Rounds the current year down to its century: 2024 / 100 = 20 with integer division, and 20 *
	 * 100 = 2000.
	 */
	public static int getCurrentCenturyZeroYear()
	{
		Calendar date = Calendar.getInstance();
		return (date.get(Calendar.YEAR) / 100) * 100;
	}
	
	/**
	 * Returns a new Calendar built from the stored one: fields 1, 2, 5, 11, 12 and 13 are
	 * Calendar's YEAR, MONTH, DAY_OF_MONTH, HOUR_OF_DAY, MINUTE and SECOND, and milliseconds are
	 * copied separately. Changing the returned object therefore leaves the stored value unchanged.
	 */
	public Calendar getValue()
	{
		if(_value == null)
			return null;
		
		Calendar res = Calendar.getInstance();
		res.set(_value.get(1), _value.get(2), _value.get(5), _value.get(11), _value.get(12), _value.get(13));
		res.set(Calendar.MILLISECOND, _value.get(Calendar.MILLISECOND));
		
		return res;
	}
	
	/**
	 * Precondition: a value must be set, otherwise a NullPointerException is thrown.
	 */
	protected int getValueField(int field)
	{
		if(_value == null)
			throw new NullPointerException("Attempting to set the field of null date");
		return _value.get(field);
	}
	
	/**
	 * Creates a Calendar on first use if the value was undefined. Calendar is lenient by default,
	 * so out-of-range fields roll over; month 12 of 2024, for example, becomes January 2025.
	 */
	public void setValue(int year, int month, int day, int hourOfDay, int minute, int second, int millisecond)
    {
		if(_value == null)
			_value = Calendar.getInstance();
		_value.set(year, month, day, hourOfDay, minute, second);
		_value.set(Calendar.MILLISECOND, millisecond);
		displayValue();
    }
	
	/**
	 * Null clears the value and shows the undefined text. Otherwise the fields are copied one by
	 * one, so later changes to the argument do not reach the stored value.
	 */
	public void setValue(Calendar value)
	{
		if(value == null)
		{
			_value = null;
			displayValue();
		}
		else
			setValue(value.get(Calendar.YEAR),
					 value.get(Calendar.MONTH),
					 value.get(Calendar.DAY_OF_MONTH),
					 value.get(Calendar.HOUR_OF_DAY),
					 value.get(Calendar.MINUTE),
					 value.get(Calendar.SECOND),
					 value.get(Calendar.MILLISECOND));
	}

	/**
	 * Does nothing while the view is disabled; the dialog starts from the stored value, or from
	 * now when none is set.
	 */
	public void showDateDialog()
	{
        if(isEnabled())
        {
            Calendar calendar;
            if(_value == null)
                calendar = Calendar.getInstance();
            else
                calendar = _value;

            if(altMode())
            {
                // The alt dialogs receive the calendar object itself rather than its separate
                // fields.
                ShowAltDialog(calendar, showDate(), showTime());
            } else
            {
                DateTimePickerDialog dpd = new DateTimePickerDialog(getContext(),
                                                                    calendar.get(Calendar.YEAR),
                                                                    calendar.get(Calendar.MONTH),
                                                                    calendar.get(Calendar.DAY_OF_MONTH),
                                                                    calendar.get(Calendar.HOUR_OF_DAY),
                                                                    calendar.get(Calendar.MINUTE),
                                                                    showDate(),
                                                                    showTime(),
                                                                    new DateTimePickerDialog.DateTimeSetListener()
                                                                    {
                                                                        @Override
                                                                        public void onDateTimeSet(int year,
                                                                                                  int monthOfYear,
                                                                                                  int dayOfMonth,
                                                                                                  int hourOfDay,
                                                                                                  int minute)
                                                                        {
                                                                            // The dialog edits only up to minutes, so seconds
                                                                            // and milliseconds are carried over from the stored
                                                                            // value, or from the current time when none was set.
                                                                            Calendar currentDate = (_value == null) ? Calendar.getInstance() : _value;
                                                                            setValue(year,
                                                                                     monthOfYear,
                                                                                     dayOfMonth,
                                                                                     hourOfDay,
                                                                                     minute,
                                                                                     currentDate.get(Calendar.SECOND),
                                                                                     currentDate.get(Calendar.MILLISECOND));

                                                                            onDateTimePickerDialogClose();
                                                                        }

                                                                    });
                dpd.show();
            }
        }
	}
	
	/**
	 * Chooses the slider by flags: date and time, date only, or time only; with both flags false
	 * nothing is shown. The slider's Calendar replaces the stored value as a whole, including its
	 * seconds.
	 */
	public void ShowAltDialog(Calendar calendar, boolean bShowDate, boolean bShowTime)
	{
        DateSlider.OnDateSetListener l = new DateSlider.OnDateSetListener()
        {
            @Override
            public void onDateSet(DateSlider view,
                                  Calendar selectedDate)
            {
                setValue(selectedDate);
                onDateTimePickerDialogClose();
            }

        };
        
    	if(bShowDate && bShowTime)
        {
    		new DateTimeSlider(getContext(),
                    l,
                    calendar).show();
        } else if(bShowDate)
        {
    		new DefaultDateSlider(getContext(),
                    l,
                    calendar).show();
        } else if(bShowTime)
        {
    		new TimeSlider(getContext(),
                    l,
                    calendar).show();
        }        	
	}
			
	/**
	 * Public entry point used by the tap detector and the D-pad key; it only opens the dialog.
	 */
	public void performTap()
	{
		showDateDialog();
	}
	
	public String getUndefinedDateView()
	{
		return _undefinedDateView;
	}
	
	public void setUndefinedDateView(String undefinedDateValue)
	{
		_undefinedDateView = undefinedDateValue;
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event) 
	{
        // Every event goes to both the superclass and the tap detector, and the event counts as
        // handled if either of them handled it.
        boolean handled = super.onTouchEvent(event);

        handled |= _tapDetector.onTouchEvent(event);
        
        return handled;
    }
	
	@Override
	public boolean onKeyUp(final int keyCode, final KeyEvent event)
	{
		// The D-pad centre key opens the picker on release, and the event is still passed to the
		// superclass.
		if(keyCode == KeyEvent.KEYCODE_DPAD_CENTER)
			performTap();
		return super.onKeyUp(keyCode, event);
	}

	@Override
	protected void onCreateContextMenu(ContextMenu menu)
	{
		// The superclass fills in the standard text menu, which is then trimmed below.
		super.onCreateContextMenu(menu);

		// Keep only the input method switch item
		for(int i = 0; i < menu.size(); i++)
		{
			int id = menu.getItem(i).getItemId();
			if(id != android.R.id.switchInputMethod)
			{
				menu.removeItem(menu.getItem(i).getItemId());
				// Removing an item shifts the following items down one place, so the index is
				// stepped back to look at the same position again.
				i--;
			}
		}
	}

	/**
	 * Modal editor that copies the starting fields into its own Calendar, updates it from the
	 * pickers, and reports it through DateTimeSetListener only when OK is pressed.
	 */
	public static class DateTimePickerDialog extends AlertDialog implements View.OnClickListener, DatePicker.OnDateChangedListener, TimePicker.OnTimeChangedListener
	{
		private DateTimeSetListener _dateTimeSetListener;
		
		/**
		 * Starts at now; the constructor overwrites year to minute, so seconds and milliseconds
		 * keep their creation-time values and are never reported.
		 */
		private Calendar _value = Calendar.getInstance();
		
		private ViewSwitcher _switcher;
		
		private TextView _dateTimeText;

		/**
		 * Which pickers the dialog builds; together they also decide whether the mode buttons are
		 * shown.
		 */
		private boolean date;
		private boolean time;

		public DateTimePickerDialog(Context context, int year, int month, int day, int hourOfDay, int minute, boolean date, boolean time, DateTimeSetListener dateTimeSetListener)
		{
			super(context, THEME_DEVICE_DEFAULT_LIGHT);
			_value.set(year, month, day, hourOfDay, minute);
			this.date = date;
			this.time = time;
			_dateTimeSetListener = dateTimeSetListener;
		}
		
		@Override
		protected void onCreate(Bundle savedInstanceState)
		{
			super.onCreate(savedInstanceState);
			
			LinearLayout content = new LinearLayout(getContext());
			content.setOrientation(LinearLayout.VERTICAL);
			int padding = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, (float)5.0, SystemInfo.getDisplayMetrics(getContext()));
			content.setPadding(padding, padding, padding, padding);
			content.setBackgroundColor(Color.WHITE);
			
			LinearLayout modeButtons = new LinearLayout(getContext());
			modeButtons.setOrientation(LinearLayout.HORIZONTAL);
			modeButtons.setMinimumHeight((int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, (float)40.0, SystemInfo.getDisplayMetrics(getContext())));
			
			// The state list gives enabled buttons the first colour and disabled ones the second;
			// the disabled button marks the page that is currently shown. Entries are matched in
			// order, so the empty state set comes last as the catch-all.
			final Drawable BUTTON_NORMAL = new ColorDrawable(0xCAB0B0B0);
			final Drawable BUTTON_NORMAL_DISABLE = new ColorDrawable(0xFF6FC703);
			StateListDrawable d = new StateListDrawable();
			d.addState(new int[] {android.R.attr.state_enabled, -android.R.attr.state_window_focused}, BUTTON_NORMAL.getConstantState().newDrawable());
			d.addState(new int[] {-android.R.attr.state_enabled, -android.R.attr.state_window_focused}, BUTTON_NORMAL_DISABLE.getConstantState().newDrawable());
			d.addState(new int[] {android.R.attr.state_enabled}, BUTTON_NORMAL.getConstantState().newDrawable());
			d.addState(new int[] {}, BUTTON_NORMAL_DISABLE.getConstantState().newDrawable());

			if(date)
			{
				Button btnDate = new Button(getContext());
				btnDate.setId(R.id.button_date_mode);
				btnDate.setText(DictHelper.GetStringByResId(getContext(), R.string.button_date_mode_text), BufferType.EDITABLE);
				btnDate.setTextColor(Color.BLACK);
				btnDate.setBackgroundDrawable(d.getConstantState().newDrawable());
				btnDate.setOnClickListener(this);
				// The date picker is child 0 and is shown first, so its button starts disabled as
				// the active mode.
				btnDate.setEnabled(false);
				modeButtons.addView(btnDate, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.FILL_PARENT, 1.0f));
			}
			
			if(time)
			{
				Button btnTime = new Button(getContext());
				btnTime.setId(R.id.button_time_mode);
				btnTime.setText(DictHelper.GetStringByResId(getContext(), R.string.button_time_mode_text), BufferType.EDITABLE);
				btnTime.setTextColor(Color.BLACK);
				btnTime.setBackgroundDrawable(d.getConstantState().newDrawable());
				btnTime.setOnClickListener(this);
				// With only the time picker, that picker is child 0 and already shown, so its
				// button starts disabled.
				if(!date) btnTime.setEnabled(false);
				modeButtons.addView(btnTime, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.FILL_PARENT, 1.0f));
			}
			
			content.addView(modeButtons, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT)
											{
												{
													bottomMargin = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, (float)5.0, SystemInfo.getDisplayMetrics(getContext()));
													rightMargin = leftMargin = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, (float)20.0, SystemInfo.getDisplayMetrics(getContext()));
												}
											});
			
			// The mode buttons are hidden unless both pickers exist.
			if(!date || !time)
				modeButtons.setVisibility(View.GONE);
			
			_dateTimeText = new TextView(getContext());
			_dateTimeText.setTextSize(TypedValue.COMPLEX_UNIT_PX, TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, (float)18.0, SystemInfo.getDisplayMetrics(getContext())));
			_dateTimeText.setGravity(Gravity.CENTER);
			_dateTimeText.setTextColor(Color.BLACK);
			// The summary text is filled in before the pickers are created, from the initial
			// values.
			refreshDateTimeText();
			
			content.addView(_dateTimeText, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
			
			_switcher = new ViewSwitcher(getContext());
			_switcher.setId(R.id.button_datetime_mode_switcher);
			
			if(date)
			{
				DatePicker datePicker = (DatePicker) getLayoutInflater().inflate(R.layout.datepicker, null);
				// Passing this as the listener makes every date change update _value and the
				// summary text.
				datePicker.init(_value.get(Calendar.YEAR), _value.get(Calendar.MONTH), _value.get(Calendar.DAY_OF_MONTH), this);
				_switcher.addView(datePicker);
			}
			
			if(time)
			{
				TimePicker timePicker = new TimePicker(getContext());
				// A 24-hour view, to match the 24-hour hour used in the summary text.
				timePicker.setIs24HourView(true);
				timePicker.setCurrentHour(_value.get(Calendar.HOUR_OF_DAY));
				timePicker.setCurrentMinute(_value.get(Calendar.MINUTE));
				timePicker.setOnTimeChangedListener(this);
				_switcher.addView(timePicker);
			}
		
			if(date || time)
			{
				// Child 0 is the date picker when dates are shown, otherwise the time picker.
				_switcher.setDisplayedChild(0);
				content.addView(_switcher, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
				
				LinearLayout commitButtons = new LinearLayout(getContext());
				commitButtons.setOrientation(LinearLayout.HORIZONTAL);
				commitButtons.setMinimumHeight((int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, (float)40.0, SystemInfo.getDisplayMetrics(getContext())));
				
				Button button = new Button(getContext());
				button.setId(R.id.button_OK);
				button.setText(DictHelper.GetStringByResId(getContext(), android.R.string.ok), BufferType.EDITABLE);
				button.setOnClickListener(this);
				commitButtons.addView(button, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.FILL_PARENT, 1.0f)
											  {
													{
														leftMargin = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, (float)20.0, SystemInfo.getDisplayMetrics(getContext()));
														rightMargin = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, (float)1.0, SystemInfo.getDisplayMetrics(getContext()));
													}
												});
				
				button = new Button(getContext());
				button.setId(R.id.button_Cancel);
				button.setText(DictHelper.GetStringByResId(getContext(), android.R.string.cancel), BufferType.EDITABLE);
				button.setOnClickListener(this);
				commitButtons.addView(button, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.FILL_PARENT, 1.0f)
						  					  {
														{
															rightMargin = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, (float)20.0, SystemInfo.getDisplayMetrics(getContext()));
															leftMargin = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, (float)1.0, SystemInfo.getDisplayMetrics(getContext()));
														}
														});				
				
				content.addView(commitButtons, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT)
						  					   {
														{
															topMargin = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, (float)5.0, SystemInfo.getDisplayMetrics(getContext()));
														}
													});
				
				// The built layout becomes the content only when at least one picker exists.
				setContentView(content);
			}
		}
		
		/**
		 * Joins a long date, for example "Tuesday, 05.03.2024", with " 14:07"; the weekday name
		 * follows the locale. With only the time shown, the text starts with that space.
		 */
		private void refreshDateTimeText()
		{
			_dateTimeText.setText((date ?
								   DateFormat.format("EEEE, dd.MM.yyyy", _value) :
								   "").toString() +
									(time ?
									 DateFormat.format(" k:mm", _value) :
									 ""), BufferType.EDITABLE);
		}

		@Override
		public void onTimeChanged(TimePicker view, int hourOfDay, int minute)
		{
			// Keeps the date and replaces only the hour and minute; onDateChanged does the
			// reverse.
			_value.set(_value.get(Calendar.YEAR),
					   _value.get(Calendar.MONTH),
					   _value.get(Calendar.DAY_OF_MONTH),
					   hourOfDay,
					   minute);
			refreshDateTimeText();
		}

		@Override
		public void onDateChanged(DatePicker view, int year, int monthOfYear, int dayOfMonth)
		{
			_value.set(year, monthOfYear, dayOfMonth, _value.get(Calendar.HOUR_OF_DAY), _value.get(Calendar.MINUTE));
			refreshDateTimeText();
		}

		@Override
		public void onClick(View v)
		{
			int id = v.getId();
			// The mode buttons swap the shown picker: the pressed button is disabled to mark the
			// active page and the other button is enabled again. Both buttons exist only when both
			// pickers do, which is the only case in which the mode buttons are visible.
			if(id == R.id.button_date_mode)
			{
				_switcher.setDisplayedChild(0);
				v.setEnabled(false);
				findViewById(R.id.button_time_mode).setEnabled(true);
			}
			else if(id == R.id.button_time_mode)
			{
				_switcher.setDisplayedChild(1);
				v.setEnabled(false);
				findViewById(R.id.button_date_mode).setEnabled(true);
			}
			else if(id == R.id.button_OK)
			{
				// OK hands the dialog's fields to the listener and then dismisses the dialog;
				// Cancel closes it without reporting anything.
				if(_dateTimeSetListener != null)
					_dateTimeSetListener.onDateTimeSet(_value.get(Calendar.YEAR),
											_value.get(Calendar.MONTH),
											_value.get(Calendar.DAY_OF_MONTH),
											_value.get(Calendar.HOUR_OF_DAY),
											_value.get(Calendar.MINUTE));
				dismiss();
			}
			else if(id == R.id.button_Cancel)
			{
				cancel();
			}
		}

		public static interface DateTimeSetListener
		{
			public abstract void onDateTimeSet(int year, int monthOfYear,
											   int dayOfMonth, int hourOfDay, int minute);
		}
	}
}
