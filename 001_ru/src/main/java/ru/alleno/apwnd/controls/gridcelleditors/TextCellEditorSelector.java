/*
 * Chooses and sets up the editor for a text cell from the kind of TextData it holds, then writes
 * the edited result back. Read-only data gets no editor, and date/time and list data get popup
 * dialog editors. Other kinds go to the base class, and this class sets up plain text and numbers
 * through setTextBoxData. After the edit, setData copies the editor's result into the original
 * data or into a clone of it. The dialog editors are cached and reused, but a fresh one is made
 * while the cached one is still open.
 */
package ru.alleno.apwnd.controls.gridcelleditors;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.text.InputFilter;
import android.text.method.PasswordTransformationMethod;

import ru.alleno.apwnd.R;
import ru.alleno.apwnd.controls.GridBase;
import ru.alleno.apwnd.controls.GridElements;
import ru.alleno.apwnd.controls.ICellEditor;
import ru.alleno.apwnd.controls.IEditHost;
import ru.alleno.apwnd.controls.TextBox;

public class TextCellEditorSelector extends GridElements.TextCellEditorSelectorBase {
    /**
     * Cached popup editors, created on first use by getDateTimeEditor and getListEditor.
     */
    private DateTimeCellEditor _dateTimeEditor = null;
    private ListCellEditor _listEditor = null;

    private Drawable _listDataBackground = null;
    
    
    public TextCellEditorSelector(Context context, GridElements.TextCellTemplate textCellTemplate) {
        super(context, textCellTemplate);
        
        // Loaded once here and returned for every list cell.
        _listDataBackground = getContext().getResources().getDrawable(R.drawable.grid_cell_list_data_background);
    }
    
    
    
    @Override
    public ICellEditor getEditor(IEditHost editHost, GridBase.Column column, int row, boolean pressed, Rect bounds, Object data, Drawable background, Integer hAlign, Integer vAlign, Object cellTemplateParams) {
        // Data that is not TextData, and TextData kinds other than the two dialog kinds, go to the
        // base selector.
        if (data instanceof TextData) {
            if (((TextData)data).isReadonly()) {
                // Read-only cells get no editor.
                return null;
            }
            
            if (data instanceof TextData.DateTimeData) {
                return getDateTimeEditor(editHost, column, row, (TextData.DateTimeData)data, bounds, background, cellTemplateParams);
            }
            else if (data instanceof TextData.ListData) {
                return getListEditor(editHost, (TextData.ListData)data, bounds);
            }
        }
        
        return super.getEditor(editHost, column, row, pressed, bounds, data, background, hAlign, vAlign, cellTemplateParams);
    }

    @Override
    public Drawable getDataBackground(Object data) {
        if (data instanceof TextData.ListData) {
            return _listDataBackground;
        }
        return super.getDataBackground(data);
    }
    
    
    
    protected DateTimeCellEditor getDateTimeEditor(IEditHost editHost, GridBase.Column column, int row, TextData.DateTimeData data, Rect bounds, Drawable background, Object cellTemplateParams) {
        if (_dateTimeEditor == null) {
            _dateTimeEditor = generateDateTimeEditor(editHost);
        }
        
        DateTimeCellEditor res;
        // A cached editor whose dialog is still showing belongs to an edit in progress, so a new
        // editor is made and not cached. The host and data are then set on whichever editor is
        // returned.
        if (_dateTimeEditor.isShowing()) {
            res = generateDateTimeEditor(editHost);
        }
        else {
            res = _dateTimeEditor;
        }
        res.setEditHost(editHost);
        setDateTimeEditorData(res, data);
        return res;
    }
    /**
     * Factory hook that subclasses can override to supply a different DateTimeCellEditor.
     */
    protected DateTimeCellEditor generateDateTimeEditor(IEditHost editHost) {
        return new DateTimeCellEditor(getContext(), editHost);
    }
    protected void setDateTimeEditorData(DateTimeCellEditor dateTimeEditor, TextData.DateTimeData data) {
        dateTimeEditor.setValue(data);
    }

    protected ListCellEditor getListEditor(IEditHost editHost, TextData.ListData data,  Rect bounds) {
        if (_listEditor == null) {
            _listEditor = generateListEditor(editHost);
        }
        
        ListCellEditor res;
        // Same reuse rule as in getDateTimeEditor.
        if (_listEditor.isShowing()) {
            res = generateListEditor(editHost);
        }
        else {
            res = _listEditor;
        }
        res.setEditHost(editHost);
        setListEditorData(res, data);
        return res;
    }
    protected ListCellEditor generateListEditor(IEditHost editHost) {
        return new ListCellEditor(getContext(), editHost);
    }
    protected void setListEditorData(ListCellEditor listEditor, TextData.ListData data) {
        listEditor.setItems(data.getItems());
        listEditor.setCurrentItem(data.getCurrentItem());
    }
    
    
    @Override
    protected void setTextBoxData(TextBoxCellEditor textBoxEditor, Object data) {
        // The box is reused across cells, so the text, length filter, password transformation and
        // number mask from the last cell are cleared first.
        textBoxEditor.setText("");
        textBoxEditor.setValidator(null);
        textBoxEditor.setTransformationMethod(null);
        textBoxEditor.setMaskValidator(null);
        
        if (data instanceof TextData.PlainTextData) {
            int maxLen = ((TextData.PlainTextData)data).getMaxLength();
            // A max length of 0 or less means no length limit.
            if (maxLen > 0) {
                textBoxEditor.setValidator(new InputFilter.LengthFilter(maxLen));
            }
            if (((TextData.PlainTextData)data).isPassword()) {
                textBoxEditor.setTransformationMethod(PasswordTransformationMethod.getInstance());
            }
            
            
            textBoxEditor.setText(((TextData.PlainTextData)data).getText());
        }
        else if (data instanceof TextData.NumberData) {
            // The number mask is built from the data's sign flag and precision.
            textBoxEditor.setMaskValidator(new TextBox.NumberMaskValidator(((TextData.NumberData)data).hasSign(), ((TextData.NumberData)data).getPrecision()));
            
            textBoxEditor.setText(((TextData.NumberData)data).toString());
        }
        else {
            super.setTextBoxData(textBoxEditor, data);
        }
    }
    @Override
    protected Object setData(ICellEditor editor, Object originalData, boolean updateOriginalData) {
        Object res;
        if (originalData instanceof TextData) {
            // When updateOriginalData is true the data is changed in place. Otherwise a clone is
            // filled, so the original stays unchanged.
            if (updateOriginalData) {
                res = originalData;
            }
            else {
                res = ((TextData)originalData).cloneObject();
            }
            
            
            // Each branch casts the editor to the type handed out for that kind of data, so an
            // editor of another type throws ClassCastException.
            if (res instanceof TextData.PlainTextData) {
                ((TextData.PlainTextData)res).setText(((TextBoxCellEditor)editor).getText());
            }
            else if (res instanceof TextData.NumberData) {
                // Text that is still not a number after trimming, such as "1.2.3", makes
                // parseDouble throw NumberFormatException.
                String t = ((TextBoxCellEditor)editor).getText().toString();
				// A trailing decimal point such as "12." is dropped before parsing. An empty text or
				// a lone sign commits 0.
				if (t.endsWith(".")) t = t.substring(0, t.length() - 1);
                ((TextData.NumberData)res).setValue(t.matches("[-+]?") ? 0 : Double.parseDouble(t));
            }
            else if (res instanceof TextData.DateTimeData) {
                ((TextData.DateTimeData)res).setValue(((DateTimeCellEditor)editor).getValue());
            }
            else if (res instanceof TextData.ListData) {
                ((TextData.ListData)res).setCurrentItem(((ListCellEditor)editor).getCurrentItem());
            }
        }
        else {
            // Data that is not TextData is handled by the base selector.
            res = super.setData(editor, originalData, updateOriginalData);
        }
        
        return res;
    }
}
