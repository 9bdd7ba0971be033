/*
 * Holds display settings for one field (data member, row limit, font and background color). Each
 * change is reported to listeners through PropertyChangeSupport as an indexed event whose index is
 * the field index. The public string constants are the property names those events carry.
 */
package ru.alleno.apwnd.utils;

import android.graphics.Color;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;

import ru.alleno.apwnd.controls.IWrapped;
import ru.alleno.apwnd.controls.graphics.Font;

public class FieldSettings implements IWrapped {
    public static final String DATAMEMBER = "DataMember";
    public static final String MAXROW = "MaxRow";
    public static final String FONT = "Font";
    public static final String BACKGROUNDCOLOR = "BackgroundColor";

    private long _wrapperPtr = 0;
    private String _dataMember;
    private int _fieldInedx;
    /**
     * Defaults are one row and a white background until a setter changes them.
     */
    private int _maxRow = 1;
    private Font _font;
    private int _backgroundColor = Color.WHITE;

    private PropertyChangeSupport changes = new PropertyChangeSupport(this);

    //region setter
    public void setDataMember(String value) {
        if (_dataMember != value) {
            // The event fires before the field is assigned, so a listener that calls the getter
            // during the event still reads the old value.
            changes.fireIndexedPropertyChange(DATAMEMBER, getFieldInedx(), _dataMember, value);
            _dataMember = value;
        }
    }


    public void setMaxRow(int val) {
        if (_maxRow != val) {
            // Uses the same order as setDataMember: listeners are told first, then the value
            // changes.
            changes.fireIndexedPropertyChange(MAXROW, getFieldInedx(), _maxRow, val);
            _maxRow = val;
        }
    }

    public void setFont(Font val) {
        if (_font != val) {
            changes.fireIndexedPropertyChange(FONT, getFieldInedx(), _font, val);
            _font = val;
        }
    }

    public void setBackgroundColor(int val) {
        if (_backgroundColor != val) {
            changes.fireIndexedPropertyChange(BACKGROUNDCOLOR, getFieldInedx(), _backgroundColor, val);
            _backgroundColor = val;
        }
    }
    //endregion

    //region getter
    public String getDataMember() {
        return _dataMember;
    }

    public int getMaxRow() {
        return _maxRow;
    }

    public Font getFont() {
        return _font;
    }

    public int getBackgroundColor() {
        return _backgroundColor;
    }
    //endregion

    @Override
    public long getWrapperPtr() {
        return _wrapperPtr;
    }

    /**
     * Listeners registered here receive every property, told apart by property name and index.
     */
    public void addPropertyChangeListener(PropertyChangeListener listener) {
        changes.addPropertyChangeListener(listener);
    }

    public void removePropertyChangeListener(PropertyChangeListener listener) {
        changes.removePropertyChangeListener(listener);
    }

    public int getFieldInedx() {
        return _fieldInedx;
    }

    /**
     * Fires no event; the index only tags events raised by later setter calls.
     */
    public void setFieldInedx(int val) {
        _fieldInedx = val;
    }
}
