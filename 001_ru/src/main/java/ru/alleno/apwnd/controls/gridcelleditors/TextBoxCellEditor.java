/*
 * Inline text editor drawn inside the grid cell: a borderless, single-line TextBox that is shown
 * and focused on activate and hidden on deactivate. The host reads its text when the edit is
 * committed, and the host reference can never be set to null.
 */
package ru.alleno.apwnd.controls.gridcelleditors;

import android.content.Context;
import android.widget.TextView;

import java.lang.reflect.Field;
import java.util.Arrays;

import ru.alleno.apwnd.R;
import ru.alleno.apwnd.controls.ICellEditor;
import ru.alleno.apwnd.controls.IEditHost;
import ru.alleno.apwnd.controls.TextBox;

public class TextBoxCellEditor extends TextBox implements ICellEditor {
    private IEditHost _editHost;
    
    public TextBoxCellEditor(Context context, IEditHost editHost) {
        this(context, editHost, 0, 0, 0, 0);
    }


    public TextBoxCellEditor(Context context, IEditHost editHost, int left, int top, int width, int height) {
        super(context, left, top, width, height);
        
        setEditHost(editHost);
        
        // With no background drawable, the cell's own background shows through.
        setBackgroundDrawable(null);
        setSingleLine();
    }  

    
    @Override
    protected int[] onCreateDrawableState(int extraSpace) {
        // Two extra slots are requested for the selected and editing states merged below, because
        // mergeDrawableStates needs that free room in the array.
        final int[] drawableState = super.onCreateDrawableState(extraSpace + 2);
        if (!Arrays.asList(new int[][]{drawableState}).contains(android.R.attr.state_selected)) {
            mergeDrawableStates(drawableState, new int[]{android.R.attr.state_selected});
        }
        // The editing state lets color state lists style the box differently while it is being
        // edited.
        return mergeDrawableStates(drawableState, new int[]{R.attr.state_editing});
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
        return true;
    }

    @Override
    public void activate() {
        setVisibility(VISIBLE);
        requestFocus();
        
        setTextColor(getResources().getColor(R.color.textboxcelleditor));
        
        // Reset the cursor drawable so the default text-colored cursor is used
        try {
            // Any failure in this reflective access is ignored, so activation goes on with the
            // normal cursor.
            Field field = TextView.class.getDeclaredField("mCursorDrawableRes");
            field.setAccessible(true);
            field.set(this, 0);
        } 
        catch (Exception e) { }
        
        // Selecting all the text lets typing replace the old value at once.
        selectAll();
    }

    @Override
    public void deactivate() {
        // GONE takes the box out of layout, not just out of sight.
        setVisibility(GONE);
    }

    
}
