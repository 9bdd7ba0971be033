/*
 * Lets the user pick one entry from a list of strings in a single-choice popup dialog. The
 * selector fills the items and the selected index, and activate shows the list with that index
 * checked. A tap stores the tapped index and ends the edit on the host, while cancelling reports a
 * cancelled edit instead. The host then reads the chosen index through getCurrentItem.
 */
package ru.alleno.apwnd.controls.gridcelleditors;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.widget.ArrayAdapter;

import java.util.ArrayList;
import java.util.Collection;

import ru.alleno.apwnd.R;
import ru.alleno.apwnd.controls.ICellEditor;
import ru.alleno.apwnd.controls.IEditHost;

public class ListCellEditor implements ICellEditor {
    private Context _context;
    private IEditHost _editHost;
    private ArrayList<CharSequence> _items = new ArrayList<CharSequence>();
    /**
     * Index into _items. It is not range-checked when set, so getCurrentValue throws if the index
     * lies outside the list.
     */
    private int _currentItem;
    private AlertDialog _listDialog;
    
    public ListCellEditor(Context context, IEditHost editHost) {
        if (context == null) {
            throw new NullPointerException();
        }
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
        // Closes any dialog still open from an earlier activation, so only one list is shown at a
        // time.
        deactivate();
        
        AlertDialog.Builder dlgBuilder = new AlertDialog.Builder(getContext());
        // Each row uses the combobox_item layout, and _currentItem is the row shown as checked.
        ArrayAdapter<CharSequence> itemsAdapter = new ArrayAdapter<CharSequence>(getContext(), R.layout.combobox_item, _items);
        dlgBuilder.setSingleChoiceItems(itemsAdapter, _currentItem, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                _currentItem = which;
                getEditHost().endEdit();
            }
            
        });
        dlgBuilder.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                getEditHost().cancelEdit();
            }
        });
        _listDialog = dlgBuilder.show();
    }

    @Override
    public void deactivate() {
        if (_listDialog != null) {
            _listDialog.dismiss();
            // Clearing the field makes isShowing return false and makes a repeated deactivate do
            // nothing.
            _listDialog = null;
        }
    }
    
    public int getCurrentItem() {
        return _currentItem;
    }
    public CharSequence getCurrentValue() {
        return _items.get(getCurrentItem());
    }
    public void setCurrentItem(int currentItem) {
        _currentItem = currentItem;
    }
    public void setCurrentValue(CharSequence value) {
        // Example: with items [a, b, c], the value "c" selects index 2, and an unknown value falls
        // back to index 0.
        int index = _items.indexOf(value);
        if (index < 0) {
            index = 0;
        }
        setCurrentItem(index);
    }
    
    public Collection<? extends CharSequence> getItems() {
        // Returns the internal list itself, not a copy.
        return _items;
    }
    public void setItems(Collection<? extends CharSequence> items) {
        // A null collection just leaves the list empty.
        _items.clear();
        if (items != null) {
            _items.addAll(items);
        }
    }
    
    public boolean isShowing() {
        return _listDialog != null && _listDialog.isShowing();
    }
}
