/*
 * Adapts a generic grid row so that each cell holds a typed editor value: plain text, password,
 * number, combo-box list or date-time, each wrapped in a TextIconCellData together with an icon
 * pointer. The setCellType methods create or replace a cell's value through processCellIndex,
 * which can append a new cell, and they return the index used or -1. The getters and setters
 * unwrap the cell to its TextData and act only when that data is of the expected kind. Otherwise
 * they return null, -1 or true as a neutral answer. A row-wide text color is kept beside the cells
 * and carried over by cloneObject.
 */
package ru.alleno.apwnd.controls.proxy;

import android.content.Context;

import java.util.Arrays;
import java.util.Calendar;

import ru.alleno.apwnd.controls.GridElements;
import ru.alleno.apwnd.controls.IWrapped;
import ru.alleno.apwnd.controls.gridcelleditors.TextData;
import ru.alleno.apwnd.system.CHelper;

public class GridRow extends GridElements.GridRow implements IWrapped
{
    /**
     * Returned by getWrapperPtr; a row made by cloneObject starts again at 0.
     */
    private long _wrapperPtr = 0;
    /**
     * As an int, 0xFFFFFFFF equals -1, which GridTable.updateCellTemplateParams treats as "no row
     * color", so by default the cell template keeps its own text color.
     */
    private int _textColor = 0xFFFFFFFF;
    
    /**
     * Kept so that cloneObject can build the copy with the same context.
     */
    private Context _context;

    
    public GridRow(final Context context)
    {
        super();
        
        _context = context;
    }
    
    public long getWrapperPtr()
    {
        return _wrapperPtr;
    }

    /**
     * An empty cell is a TextIconCellData with null text data and icon 0; for such a cell
     * getCellType reports -1 and getCellText returns an empty string.
     */
    @Override
    protected Object generateEmptyCellData()
    {
        return new GridElements.TextIconCellData(null, 0);
    }

    /**
     * Codes returned by getCellType; -1 there stands for an out-of-range index or a cell with no
     * typed data.
     */
    public static final int CELLTYPE_TEXT = 1;
    public static final int CELLTYPE_PASSWORD = 2;
    public static final int CELLTYPE_NUMBER = 3;
    public static final int CELLTYPE_COMBOBOX = 4;
    public static final int CELLTYPE_DATETIME = 5;
    
    
    /**
     * Replaces the cell's data with non-password PlainTextData limited to maxLength; passing -1 as
     * number appends a new cell first. Returns the index actually written, or -1 when number was
     * out of range and nothing changed.
     */
    public int setCellTypeText(int number, int maxLength, String defaultText)
    {
        number = processCellIndex(number);
        if (number >= 0)
        {
            final TextData.PlainTextData cellData = new TextData.PlainTextData(defaultText, maxLength, false);
            setCellData(number, new GridElements.TextIconCellData(cellData, 0));    
        }
        
        return number;
    }
    
    /**
     * Same as setCellTypeText except for the password flag, which getCellType later reports as
     * CELLTYPE_PASSWORD.
     */
    public int setCellTypePassword(int number, int maxLength, String defaultText)
    {
        number = processCellIndex(number);
        if (number >= 0)
        {
            final TextData.PlainTextData cellData = new TextData.PlainTextData(defaultText, maxLength, true);
            setCellData(number, new GridElements.TextIconCellData(cellData, 0));            
        }
        
        return number;
    }

    public int setCellTypeNumber(int number, int precision, boolean allowNegative, double value)
    {
        number = processCellIndex(number);
        if (number >= 0)
        {
            // NumberData takes the value first, then precision and the sign permission, an order
            // different from this method's parameters.
            final TextData.NumberData cellData = new TextData.NumberData(value, precision, allowNegative);
            setCellData(number, new GridElements.TextIconCellData(cellData, 0));
        }
        
        return number;
    }
    
    /**
     * items must be non-null, because Arrays.asList throws on a null array. The list starts with
     * item 0 selected, and value is applied only after the data is stored in the cell; a null
     * value leaves item 0 selected.
     */
    public int setCellTypeComboBox(int number, String[] items, String value)
    {
        number = processCellIndex(number);
        if (number >= 0)
        {
            final TextData.ListData cellData = new TextData.ListData(Arrays.asList(items), 0);
            setCellData(number, new GridElements.TextIconCellData(cellData, 0));
            if (value != null) cellData.setCurrentItem(value);
        }
        
        return number;
    }

    public int setCellTypeDateTime(int number, boolean isTwoDigitsYear, boolean showTime, boolean showDate, short[] dateTime)
    {
        number = processCellIndex(number);
        if (number >= 0)
        {
            // The cell starts at the current moment from Calendar.getInstance and is replaced only
            // when dateTime is supplied.
            final TextData.DateTimeData cellData = new TextData.DateTimeData(Calendar.getInstance(), isTwoDigitsYear, showTime, showDate, false);
            setCellData(number, new GridElements.TextIconCellData(cellData, 0));
            if (dateTime != null)
            {
                final Calendar value = Calendar.getInstance();
                // dateTime needs at least 8 elements: 0 year, 1 month counted from 1 (so 1 becomes
                // Calendar's month 0), 3 day, 4 hour, 5 minute, 6 second, 7 millisecond; element 2
                // is not read.
                value.set(dateTime[0], dateTime[1] - 1, dateTime[3], dateTime[4], dateTime[5], dateTime[6]);
                value.set(Calendar.MILLISECOND, dateTime[7]);
                cellData.setValue(value);
            }
        }
        
        return number;
    }
    

    /**
     * Normalizes a cell index. With 3 cells: -1 appends a cell and returns 3, 1 returns 1, and 5
     * or -2 returns -1 so the caller writes nothing.
     */
    private int processCellIndex(int number)
    {
        if (number == -1)
        {
            // addCell must run before getCellsCount so that the new last index is the one
            // returned.
            addCell();
            number = getCellsCount() - 1;
        }
        else if (!(number >= 0 && number < getCellsCount()))
        {
            number = -1;
        }
        
        return number;
    }
    

    /**
     * A PlainTextData cell is split into text or password by its flag. Any other data, null data
     * or an index out of range gives -1.
     */
    public int getCellType(int number)
    {
        if (number >= 0 && number < getCellsCount())
        {
            Object cellData = getCellData(number);
            // Unwrapping lets every accessor accept both a TextIconCellData and a bare TextData
            // stored directly in the cell; the methods below repeat this step.
            if (cellData instanceof GridElements.TextIconCellData)
            {
                cellData = ((GridElements.TextIconCellData) cellData).getTextData();
            }
            
            if (cellData instanceof TextData.PlainTextData)
            {
                return ((TextData.PlainTextData) cellData).isPassword() ? CELLTYPE_PASSWORD : CELLTYPE_TEXT;
            }
            else if (cellData instanceof TextData.NumberData)
            {
                return CELLTYPE_NUMBER;
            }
            else if (cellData instanceof TextData.DateTimeData)
            {
                return CELLTYPE_DATETIME;
            }
            else if (cellData instanceof TextData.ListData)
            {
                return CELLTYPE_COMBOBOX;
            }
        }
        
        return -1;
    }

    /**
     * Only plain text (setText) and list (setCurrentItem) cells take a string; other kinds and
     * out-of-range indexes are ignored without error.
     */
    public void setCellValueString(int number, String value)
    {
        if (number >= 0 && number < getCellsCount())
        {
            Object cellData = getCellData(number);
            if (cellData instanceof GridElements.TextIconCellData)
            {
                cellData = ((GridElements.TextIconCellData) cellData).getTextData();
            }
            
            if (cellData instanceof TextData.PlainTextData)
            {
                ((TextData.PlainTextData) cellData).setText(value);
            }
            else if (cellData instanceof TextData.ListData)
            {
                ((TextData.ListData) cellData).setCurrentItem(value);
            }
        }
    }
    

    /**
     * value follows the same layout as in setCellTypeDateTime and is read without a null check, so
     * it must be a full 8-element array whenever the cell holds date-time data.
     */
    public void setCellValueDateTime(int number, short[] value)
    {
        if (number >= 0 && number < getCellsCount())
        {
            Object cellData = getCellData(number);
            if (cellData instanceof GridElements.TextIconCellData)
            {
                cellData = ((GridElements.TextIconCellData) cellData).getTextData();
            }
            
            if (cellData instanceof TextData.DateTimeData)
            {
                final Calendar dateTime = Calendar.getInstance();
                dateTime.set(value[0], value[1] - 1, value[3], value[4], value[5], value[6]);
                dateTime.set(Calendar.MILLISECOND, value[7]);
                ((TextData.DateTimeData) cellData).setValue(dateTime);
            }
        }
    }
    

    /**
     * Ignored unless the cell holds NumberData.
     */
    public void setCellValueDouble(int number, double doubleValue)
    {
        if (number >= 0 && number < getCellsCount())
        {
            Object cellData = getCellData(number);
            if (cellData instanceof GridElements.TextIconCellData)
            {
                cellData = ((GridElements.TextIconCellData) cellData).getTextData();
            }
            
            if (cellData instanceof TextData.NumberData)
            {
                ((TextData.NumberData) cellData).setValue(doubleValue);
            }
        }
    }
    
    
    /**
     * Returns a String for text, password and list cells, a Double for number cells and CHelper's
     * boxed form for date-time cells; an empty cell or an out-of-range index gives null.
     */
    public Object getCellValue(int number)
    {
        if (number >= 0 && number < getCellsCount())
        {
            Object cellData = getCellData(number);
            if (cellData instanceof GridElements.TextIconCellData)
            {
                cellData = ((GridElements.TextIconCellData) cellData).getTextData();
            }
            
            if (cellData instanceof TextData.PlainTextData)
            {
                return ((TextData.PlainTextData)cellData).getText().toString();
            }
            else if (cellData instanceof TextData.NumberData)
            {
                return new Double(((TextData.NumberData)cellData).getValue());
            }
            else if (cellData instanceof TextData.ListData)
            {
                return ((TextData.ListData)cellData).getCurrentValue().toString();
            }
            else if (cellData instanceof TextData.DateTimeData)
            {
                return CHelper.boxDateTimeValue(((TextData.DateTimeData) cellData).getValue());
            }
        }
        
        return null;
    }
    
    
    /**
     * Uses the TextData's own toString. It returns "" for a cell without text data but null for an
     * index out of range, so callers can tell the two apart.
     */
    public String getCellText(int number)
    {
        if (number >= 0 && number < getCellsCount())
        {
            Object cellData = getCellData(number);
            if (cellData instanceof GridElements.TextIconCellData)
            {
                cellData = ((GridElements.TextIconCellData) cellData).getTextData();
            }
            
            return cellData != null ? cellData.toString() : "";
        }
        
        return null;
    }
    

    /**
     * This getter and the precision, sign and date-time getters below return null unless the cell
     * has the matching kind, so callers must check before unboxing.
     */
    public Integer getCellTextMaxLength(int number)
    {
        if (number >= 0 && number < getCellsCount())
        {
            Object cellData = getCellData(number);
            if (cellData instanceof GridElements.TextIconCellData)
            {
                cellData = ((GridElements.TextIconCellData) cellData).getTextData();
            }
            
            if (cellData instanceof TextData.PlainTextData)
            {
                return ((TextData.PlainTextData) cellData).getMaxLength();
            }
        }
        
        return null;
    }
    
    
    public Integer getCellNumberPrecision(int number)
    {
        if (number >= 0 && number < getCellsCount())
        {
            Object cellData = getCellData(number);
            if (cellData instanceof GridElements.TextIconCellData)
            {
                cellData = ((GridElements.TextIconCellData) cellData).getTextData();
            }
            
            if (cellData instanceof TextData.NumberData)
            {
                return ((TextData.NumberData) cellData).getPrecision();
            }
        }
        
        return null;
    }
    
    
    public Boolean getCellNumberHasSign(int number)
    {
        if (number >= 0 && number < getCellsCount())
        {
            Object cellData = getCellData(number);
            if (cellData instanceof GridElements.TextIconCellData)
            {
                cellData = ((GridElements.TextIconCellData) cellData).getTextData();
            }
            
            if (cellData instanceof TextData.NumberData)
            {
                return ((TextData.NumberData) cellData).hasSign();
            }
        }
        
        return null;
    }
    
    
    public Boolean getCellDateTimeIsFullYear(int number)
    {
        if (number >= 0 && number < getCellsCount())
        {
            Object cellData = getCellData(number);
            if (cellData instanceof GridElements.TextIconCellData)
            {
                cellData = ((GridElements.TextIconCellData) cellData).getTextData();
            }
            
            if (cellData instanceof TextData.DateTimeData)
            {
                // Inverted flag: true means the year is not shown with two digits.
                return !((TextData.DateTimeData) cellData).isTwoDigitsYear();
            }
        }
        
        return null;
    }
    
    
    public Boolean getCellDateTimeShowTime(int number)
    {
        if (number >= 0 && number < getCellsCount())
        {
            Object cellData = getCellData(number);
            if (cellData instanceof GridElements.TextIconCellData)
            {
                cellData = ((GridElements.TextIconCellData) cellData).getTextData();
            }
            
            if (cellData instanceof TextData.DateTimeData)
            {
                return ((TextData.DateTimeData) cellData).showTime();
            }
        }
        
        return null;
    }
    
    
    /**
     * Builds a new array from each list item's toString, so changing the returned array leaves the
     * cell untouched.
     */
    public String[] getListDataItems(int number)
    {
        if (number >= 0 && number < getCellsCount())
        {
            Object cellData = getCellData(number);
            if (cellData instanceof GridElements.TextIconCellData)
            {
                cellData = ((GridElements.TextIconCellData) cellData).getTextData();
            }
            
            if (cellData instanceof TextData.ListData)
            {
                final int itemsCount = ((TextData.ListData) cellData).getCount();
                final String[] items = new String[itemsCount];
                for (int i = 0; i < itemsCount; i++)
                {
                    items[i] = ((TextData.ListData) cellData).getItem(i).toString();
                }
                return items;
            }
        }
        
        return null;
    }
    
    
    /**
     * Works on any TextData kind; a cell without text data keeps no read-only state.
     */
    public void setCellReadOnly(int number, boolean readOnly)
    {
        if (number >= 0 && number < getCellsCount())
        {
            Object cellData = getCellData(number);
            if (cellData instanceof GridElements.TextIconCellData)
            {
                cellData = ((GridElements.TextIconCellData) cellData).getTextData();
            }
            
            if (cellData instanceof TextData)
            {
                ((TextData) cellData).setReadonly(readOnly);
            }
        }
    }
    
    
    /**
     * Applies the same flag to every cell in the row.
     */
    public void setCellReadOnly(boolean readOnly)
    {
        for (int i = 0; i < getCellsCount(); i++)
        {
            Object cellData = getCellData(i);
            if (cellData instanceof GridElements.TextIconCellData)
            {
                cellData = ((GridElements.TextIconCellData) cellData).getTextData();
            }
            
            if (cellData instanceof TextData)
            {
                ((TextData) cellData).setReadonly(readOnly);
            }
        }
    }
    
    
    /**
     * An out-of-range index or a cell without TextData reports true, so such cells count as not
     * editable.
     */
    public boolean isCellReadOnly(int number)
    {
        if (number >= 0 && number < getCellsCount())
        {
            Object cellData = getCellData(number);
            if (cellData instanceof GridElements.TextIconCellData)
            {
                cellData = ((GridElements.TextIconCellData) cellData).getTextData();
            }
            
            if (cellData instanceof TextData)
            {
                return ((TextData) cellData).isReadonly();
            }
        }
        
        return true;
    }
    
    
    /**
     * The color is stored only when it differs from the current one.
     */
    public void setTextColor(int textColor)
    {
        if (_textColor != textColor)
        {
            _textColor = textColor;
            // FIXME update cells
        }
    }
    
    /**
     * @return ARGB color saved in AARRGGBB form
     */
    public int getTextColor()
    {
        return _textColor;
    }
    
    /**
     * Unlike the other accessors, columnIndex goes straight to getCellData with no range test
     * here; the icon changes only when the cell is a TextIconCellData, and its text data is kept.
     */
    public void setCellIcon(final int columnIndex, final long iconPtr)
    {
        final Object cellData = getCellData(columnIndex);
        if (cellData instanceof GridElements.TextIconCellData)
        {
            ((GridElements.TextIconCellData) cellData).setIconPtr(iconPtr);
        }
    }
    
    /**
     * Same range test that the other accessors perform inline.
     */
    public boolean checkCellIndex(final int index) 
    {
        return index >= 0 && index < getCellsCount();
    }
    
    /**
     * GridTable stores and returns rows through this copy. copyData takes the cells, and the row
     * text color is set on the copy explicitly.
     */
    @Override
    public GridRow cloneObject()
    {
        GridRow res = new GridRow(_context);
        res.copyData(this);
        
        res.setTextColor(getTextColor());
        
        return res;
    }
    
}
