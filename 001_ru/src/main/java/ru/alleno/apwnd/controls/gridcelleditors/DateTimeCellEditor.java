/*
 * Edits a date/time cell value in a popup dialog, not inline. The selector first calls
 * setValue(TextData.DateTimeData), which stores the display flags and copies the cell's calendar
 * into _value. activate then opens either a slider dialog or a DateTimePicker dialog, started from
 * _value. Confirming writes the picked fields back into _value and calls endEdit on the host, and
 * cancelling calls cancelEdit. The host reads the result through getValue.
 */
package ru.alleno.apwnd.controls.gridcelleditors;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;

import com.googlecode.melvono.widgets.DateSlider.DateSlider;
import com.googlecode.melvono.widgets.DateSlider.DateTimeSlider;
import com.googlecode.melvono.widgets.DateSlider.DefaultDateSlider;
import com.googlecode.melvono.widgets.DateSlider.TimeSlider;

import java.util.Calendar;

import ru.alleno.apwnd.controls.DateTimePicker;
import ru.alleno.apwnd.controls.ICellEditor;
import ru.alleno.apwnd.controls.IEditHost;

public class DateTimeCellEditor implements ICellEditor {
    private Context _context;
    private IEditHost _editHost;
    /**
     * Working copy of the edited moment. It starts at the current time, and every setValue
     * overload changes it in place.
     */
    private Calendar _value;
    private Dialog _dialog = null;

    
    /**
     * Display flags and original value from the cell. This stays null until
     * setValue(TextData.DateTimeData) runs, so activate needs that call first.
     */
    private TextData.DateTimeData data = null;
    
    /**
     * The context is not checked, but a null host throws NullPointerException here and in
     * setEditHost.
     */
    public DateTimeCellEditor(Context context, IEditHost editHost) {
        _value = Calendar.getInstance();
        
        if (editHost == null) {
            throw new NullPointerException();
        }
        
        _context = context;
        _editHost = editHost;
    }
    
    public Context getContext() {
        return _context;
    }
    
    @Override
    public IEditHost getEditHost() {
        return _editHost;
    }
    
    public void setEditHost(IEditHost editHost) {
        if (editHost == null) {
            throw new NullPointerException();
        }
        
        _editHost = editHost;
    }
    
    @Override
    public boolean isInline() {
        return false;
    }

    @Override
    public void activate() {
        // A dialog left from an earlier activation is dismissed before a new one replaces it.
        if (_dialog != null) {
            _dialog.dismiss();
        }
        // altMode picks the slider dialogs, which get a whole Calendar. Otherwise the picker
        // dialog gets the separate fields plus the date and time flags.
        if(data.altMode()) {
            
            DateSlider.OnDateSetListener listener = new DateSlider.OnDateSetListener() {
                @Override
                public void onDateSet(DateSlider view, Calendar selectedDate) {
                    setValue(selectedDate);
                    getEditHost().endEdit();
                }
            }; 
            
            // Both flags give the combined slider, and date only or time only gives the narrower
            // slider.
            if(data.showDate() && data.showTime()) {
                _dialog = new DateTimeSlider(getContext(), listener, _value);
            }
            else if(data.showDate()) {
                _dialog = new DefaultDateSlider(getContext(), listener, _value);
            }
            else if(data.showTime()) {
                _dialog = new TimeSlider(getContext(), listener, _value);
            }
        }
        else {
            _dialog = new DateTimePicker.DateTimePickerDialog(getContext(),
                                               _value.get(Calendar.YEAR), _value.get(Calendar.MONTH), _value.get(Calendar.DAY_OF_MONTH), 
                                               _value.get(Calendar.HOUR_OF_DAY), _value.get(Calendar.MINUTE),
                                               data.showDate(), data.showTime(),
                                               new DateTimePicker.DateTimePickerDialog.DateTimeSetListener() {
                                                   @Override
                                                   public void onDateTimeSet(int year, int monthOfYear, int dayOfMonth,
                                                                             int hourOfDay, int minute) {
                                                       // The picker returns fields only down to minutes, so
                                                       // seconds and milliseconds are kept from the current
                                                       // value.
                                                       setValue(year, monthOfYear, dayOfMonth,
                                                                hourOfDay, minute, _value.get(Calendar.SECOND), _value.get(Calendar.MILLISECOND));
                                                       getEditHost().endEdit();
                                                   }
                                               });
        }
        // Closing the dialog without confirming reports a cancelled edit and leaves _value
        // unchanged.
        _dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                getEditHost().cancelEdit();
            }
        });
        _dialog.show();
        
    }

    @Override
    public void deactivate() {
        if (_dialog != null) {
            _dialog.dismiss();
        }
    }

    
    public Calendar getValue() {
        // A clone is returned so callers cannot change _value through it.
        return (Calendar)_value.clone();
    }
    
    public void setValue(int year, int month, int day, int hours, int minutes, int seconds, int ms) {
        // Calendar.set with six fields leaves milliseconds unchanged, so they are set in a
        // separate call.
        _value.set(year, month, day, hours, minutes, seconds);
        _value.set(Calendar.MILLISECOND, ms);
    }
    public void setValue(TextData.DateTimeData value) {
        // Stores the flags for activate, then copies the cell's fields rather than keeping its
        // Calendar, so editing never changes the cell's own calendar object.
        data = value;
        setValue(value.getValue().get(Calendar.YEAR),
                 value.getValue().get(Calendar.MONTH),
                 value.getValue().get(Calendar.DAY_OF_MONTH),
                 value.getValue().get(Calendar.HOUR_OF_DAY),
                 value.getValue().get(Calendar.MINUTE),
                 value.getValue().get(Calendar.SECOND),
                 value.getValue().get(Calendar.MILLISECOND));
    }
    public void setValue(Calendar value) {
        setValue(value.get(Calendar.YEAR),
                 value.get(Calendar.MONTH),
                 value.get(Calendar.DAY_OF_MONTH),
                 value.get(Calendar.HOUR_OF_DAY),
                 value.get(Calendar.MINUTE),
                 value.get(Calendar.SECOND),
                 value.get(Calendar.MILLISECOND));
    }
    
    public boolean isShowing() {
        // This is false before the first activate and after the dialog closes. The selector uses
        // it to decide whether the cached editor can be reused.
        return _dialog != null && _dialog.isShowing(); 
    }
}
