/*
 * Wraps the base date-time picker so a native wrapper can drive it through its pointer. The
 * constructors attach a view event listener, and XmlInitialize and XmlInitializeSize then apply
 * the state flags and the measures. Date values cross the boundary as short arrays packed and
 * unpacked by CHelper. The dialog-close hook reports OnDateEdited back to the wrapper.
 */
package ru.alleno.apwnd.controls.proxy;

import android.content.Context;
import android.view.View;

import java.util.Calendar;

import ru.alleno.apwnd.controls.IWrapped;
import ru.alleno.apwnd.events.EventHelper;
import ru.alleno.apwnd.events.EventType;
import ru.alleno.apwnd.events.ViewEventListener;
import ru.alleno.apwnd.system.CHelper;

public class DateTimePicker extends ru.alleno.apwnd.controls.DateTimePicker implements IWrapped {

	public DateTimePicker(Context context, int x, int y, int width, int height) {
		super(context, x, y, width, height);
		// The XML constructor delegates here, so it gets this listener too.
		new ViewEventListener<DateTimePicker>(this);
	}

	public DateTimePicker(Context context)
	{
	   this(context, 0, 0, 0, 0);	
	}
	
	/**
	 * Начальная настройка элемента интерфейса.
	 * 
	 * @param enabled Признак доступности.
	 * @param isFullYear Признак отображения года четырьмя цифрами.
	 * @param showTime Признак отображения времени.
	 * @param showDate Признак отображения даты.
	 * @param altFormatMode Признак альтернативного режима.
	 */
	public void XmlInitialize(boolean enabled, boolean isFullYear, boolean showTime, boolean showDate, boolean altFormatMode)
	{
    	// Установка состояния доступности
    	setEnabled(enabled);
    	setFullYear(isFullYear);
    	setShowTime(showTime);
    	setShowDate(showDate);
    	setAltMode(altFormatMode);
	}

    public void XmlInitializeSize(int X, int Y, int Width, int Height) {
        getMeasures().setMeasures(X, Y, Width, Height);
    }
    
	public void show(boolean visible) {
	    setVisibility(visible ? View.VISIBLE : View.GONE);
	}
	
	public boolean isVisible() {
		return (getVisibility() == View.VISIBLE);
	}

	public boolean getDisabled()
	{
		return !isEnabled(); 
	}
	
	public void setDisabled(boolean value)
	{
		this.setEnabled(!value); 
	}
	
	
	public boolean isFullYear()
	{
		// Full year is the inverse of the base two-digit flag, so this getter and setFullYear stay
		// consistent with setTwoDigitsYear.
		return !isTwoDigitsYear();
	}
	
	public void setFullYear(boolean value)
	{
		setTwoDigitsYear(!value);
	}
	
	public short[] getRawData()
	{
		Calendar val = getValue();
		// A null value gives null rather than an array; otherwise the Calendar is packed into
		// shorts.
		return val == null ? null : CHelper.boxDateTimeValue(val);
	}
	
	public void setRawData(short[] value)
	{
		// The reverse of getRawData: null clears the value, and an array is unpacked into a
		// Calendar.
		setValue(value == null ? null : CHelper.unboxDateTimeValue(value));
	}

    private long _wrapperPtr = 0L;
	@Override
	public long getWrapperPtr() {
		return _wrapperPtr;
	}

	/**
	 * Overrides the base hook to send OnDateEdited to the wrapper identified by getWrapperPtr.
	 */
	@Override
	protected void onDateTimePickerDialogClose()
	{
		// Уведомляет обёртку о завершении редактирования даты
    	EventHelper.NotifyEvent(getWrapperPtr(), EventType.OnDateEdited);
	}
}
