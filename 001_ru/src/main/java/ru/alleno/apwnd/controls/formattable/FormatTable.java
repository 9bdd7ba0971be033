/*
 * Wraps a RecyclerView in a FrameLayout to show a table of rows that a FormatTableAdapter holds
 * and that callers address by UUID string. Nearly every public method hands its call to the
 * adapter, sometimes after clamping or translating arguments. Row taps come back through the
 * adapter's listener: each one first goes to a native callback, then makes that row current, which
 * scrolls to it and raises a second native callback. Mode and selection changes detach and
 * reattach the adapter so existing rows are rebuilt. Visibility, enabled and selected state are
 * kept on the frame itself.
 */
package ru.alleno.apwnd.controls.formattable;

import android.content.Context;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.widget.FrameLayout;

import java.util.HashMap;
import java.util.List;

import ru.alleno.apwnd.R;
import ru.alleno.apwnd.controls.ViewMeasures;
import ru.alleno.apwnd.controls.graphics.Font;

public class FormatTable extends FrameLayout {
    /**
     * Implemented in native code; each of these receives the stored wrapper pointer and the UUID
     * of the row involved.
     */
    public native void callOnCurrentRowChanged(long wrapperPtr, String Uuid);

    public native void callOnRowClickMethodFromL9(long wrapperPtr, String Uuid);

    public native void callOnRowLongClickMethodFromL9(long wrapperPtr, String Uuid);

    public native void callOnImageClickMethodFromL9(long wrapperPtr, String Uuid);


    /**
     * Handle passed unchanged as the first argument of every native callback; it starts at 0.
     */
    private long _wrapperPtr = 0;
    private FormatTableAdapter _adapter;
    private boolean _isSelected = false;
    /**
     * Default separator flag for the addRow and replaceRow overloads that take no flag; changing
     * it affects only rows added or replaced afterwards.
     */
    private boolean _isSeparatorEnabled = true;
    /**
     * Bounds given to the positional constructors are kept here and exposed through getMeasures.
     */
    private ViewMeasures _measures = new ViewMeasures(this);
    private RecyclerView recyclerView;


    public FormatTable(Context context) {
        super(context);
        // Inflated without a parent, so the frame's default layout parameters apply when it is
        // added at the end of the constructor.
        recyclerView = (RecyclerView) LayoutInflater.from(getContext()).inflate(R.layout.customrecyclerview, null);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        recyclerView.setHasFixedSize(true);
        // For each tap kind, the matching native click callback fires before currentRow, so native
        // code sees the click first and the current-row change second.
        _adapter = new FormatTableAdapter(new IFormatTableAdapterListner() {

            @Override
            public void OnRowTap(String Uuid) {
                callOnRowClickMethodFromL9(_wrapperPtr, Uuid);
                currentRow(Uuid);
            }

            @Override
            public void OnRowLongTap(String Uuid) {
                callOnRowLongClickMethodFromL9(_wrapperPtr, Uuid);
                currentRow(Uuid);
            }

            @Override
            public void OnImageTap(String Uuid) {
                callOnImageClickMethodFromL9(_wrapperPtr, Uuid);
                currentRow(Uuid);
            }
        });

        recyclerView.setAdapter(_adapter);
        this.addView(recyclerView);
    }


    public void isSeparatorEnabled(boolean isEnabled) {
        _isSeparatorEnabled = isEnabled;
    }

    /**
     * Passes a null parent UUID on to the adapter.
     */
    public void sort(String fieldName, int sortDirection) {
        this.sort(null, fieldName, sortDirection);
    }

    public void sort(String parentUUID, String fieldName, int sortDirection) {
        // Any positive direction sorts ascending; zero and negatives sort the other way. The
        // adapter takes true for descending.
        _adapter.sort(parentUUID, fieldName, sortDirection <= 0);
    }

    /**
     * These overloads fill in a null parent and the table-wide separator flag; all of them return
     * the UUID that the adapter's addRow returns.
     */
    public String addRow(Object image, HashMap<String, Object> data, String formatString) {
        return addRow(image, data, formatString, null, _isSeparatorEnabled);
    }

    public String addRow(Object image, HashMap<String, Object> data, String formatString, String parentUUID) {
        return addRow(image, data, formatString, parentUUID, _isSeparatorEnabled);
    }

    public String addRow(Object image, HashMap<String, Object> data, String formatString, boolean isSeparatorEnabled) {
        return addRow(image, data, formatString, null, isSeparatorEnabled);
    }

    public String addRow(Object image, HashMap<String, Object> data, String formatString, String parentUUID, boolean isSeparatorEnabled) {
        return _adapter.addRow(image, data, formatString, parentUUID, isSeparatorEnabled);
    }

    public void clearAll() {
        _adapter.clearAll();
    }

    public boolean replaceRow(String Uuid, Object image, HashMap<String, Object> data, String formatString) {
        return _adapter.replaceRow(Uuid, image, data, formatString, _isSeparatorEnabled);
    }

    public boolean replaceRow(String Uuid, Object image, HashMap<String, Object> data, String formatString, boolean isSeparatorEnabled) {
        return _adapter.replaceRow(Uuid, image, data, formatString, isSeparatorEnabled);
    }

    public boolean changeSeparatorState(String Uuid, boolean isSeparatorEnabled) {
        return _adapter.changeSeparatorState(Uuid, isSeparatorEnabled);
    }

    public boolean changeIcon(String Uuid, Object image) {
        return _adapter.changeIcon(Uuid, image);
    }

    public boolean changeData(String Uuid, HashMap<String, Object> data) {
        return _adapter.changeData(Uuid, data);
    }

    public boolean changeFormatString(String Uuid, String formatString) {
        return _adapter.changeFormatString(Uuid, formatString);
    }

    public void setMatrix(String Uuid, int color, String text) {
        _adapter.setMatrix(Uuid, color, text);
    }

    public void setRowColor(String Uuid, int color) {
        _adapter.setRowColor(Uuid, color);
    }

    public void removeMatrix(String Uuid) {
        _adapter.removeMatrix(Uuid);
    }

    public boolean deleteRow(String Uuid) {
        return _adapter.deleteRow(Uuid);
    }

    public HashMap<String, Object> getRowData(String Uuid) {
        return _adapter.getRowData(Uuid);
    }

    /**
     * Negative sizes are clamped to zero; for example rowSize(-5, 200, -1) reaches the adapter as
     * (0, 200, 0).
     */
    public void rowSize(int minHeight, int maxHeight, int imageWidth) {
        _adapter.rowSize(minHeight < 0 ? 0 : minHeight, maxHeight < 0 ? 0 : maxHeight, imageWidth < 0 ? 0 : imageWidth);
    }

    /**
     * Detaching and reattaching the adapter makes the RecyclerView drop its current row views
     * before the layout manager is replaced. Modes 2 and 3 need columnCount of at least 1, because
     * GridLayoutManager rejects smaller span counts.
     */
    public void changeMode(int mode, int columnCount) {
        recyclerView.setAdapter(null);
        recyclerView.setAdapter(_adapter);
        switch (mode) {
            case 2:
                recyclerView.setLayoutManager(new GridLayoutManager(getContext(), columnCount));
                _adapter.setMode(FormatTableMode.LINETABLE);
                break;
            case 3:
                recyclerView.setLayoutManager(new GridLayoutManager(getContext(), columnCount));
                _adapter.setMode(FormatTableMode.IMAGETABLE);
                break;
            // Any other mode value, such as 0 or 1, gives a single-column list in TREE mode, and
            // columnCount is ignored.
            default:
                recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
                _adapter.setMode(FormatTableMode.TREE);
                break;
        }
    }

    /**
     * A position of -1 means the adapter does not know the UUID, and then nothing happens. For a
     * known row that is not laid out on screen, findViewHolderForAdapterPosition returns null, so
     * the adapter receives a null holder.
     */
    public void expandCollapseRow(String Uuid, boolean isExpand) {
        int position = _adapter.getRowPosition(Uuid);
        if (position != -1) {
            FormatTableViewHolder holder = (FormatTableViewHolder) recyclerView.findViewHolderForAdapterPosition(position);
            _adapter.expandCollapseRow(Uuid, isExpand, holder);
        }
    }

    public boolean isExpand(String Uuid) {
        return _adapter.isExpand(Uuid);
    }

    public void expandAfterTap(int mode) {
        _adapter.expandAfterTap(mode);
    }

    public void setFont(Font font) {
        _adapter.setFont(font);
    }

    public boolean isRootRow(String Uuid) {
        return _adapter.isRootRow(Uuid);
    }

    public int getChildCount(String Uuid) {
        return _adapter.getChildCount(Uuid);
    }

    public String getParentRow(String Uuid) {
        return _adapter.getParentRow(Uuid);
    }

    public String currentRow() {
        return _adapter.currentRow();
    }

    /**
     * The adapter decides whether the row becomes current. On success the list scrolls only if the
     * row has a position, but the native current-row callback fires either way. On failure the
     * method neither scrolls nor notifies.
     */
    public boolean currentRow(String Uuid) {
        if (_adapter.currentRow(Uuid)) {
            int position = _adapter.getRowPosition(Uuid);
            if (position != -1) recyclerView.scrollToPosition(position);
            callOnCurrentRowChanged(_wrapperPtr, Uuid);
            return true;
        } else return false;
    }

    public int getRowLevel(String Uuid) {
        return _adapter.getRowLevel(Uuid);
    }

    public ViewMeasures getMeasures() {
        return _measures;
    }

    /**
     * Stores the bounds in _measures only; the frame's layout parameters are left unchanged.
     */
    public FormatTable(Context context, int left, int top, int width, int height) {
        this(context);
        _measures.setMeasures(left, top, width, height);
    }

    /**
     * Properties are split on commas without trimming, so "Visible,Disabled" disables the table
     * but "Visible, Disabled" does not, because that token starts with a space. Matching ignores
     * case, and either of the two literals turns the table off.
     */
    public FormatTable(Context context, int left, int top, int width, int height, String properties) {
        this(context, left, top, width, height);
        String splittedProperties[] = properties.split(",");
        for (String splittedProperty : splittedProperties) {
            if (splittedProperty.equalsIgnoreCase("Disabled") || splittedProperty.equalsIgnoreCase("Выключен"))
                this.setEnabled(false);
        }
    }

    public void show(boolean visible) {
        // GONE rather than INVISIBLE, so a hidden table takes no space in its parent's layout.
        this.setVisibility(visible ? VISIBLE : GONE);
    }

    public boolean isVisible() {
        return this.getVisibility() == VISIBLE;
    }

    public boolean getDisabled() {
        return !this.isEnabled();
    }

    public void setDisabled(boolean disabled) {
        this.setEnabled(!disabled);
    }

    public boolean getSelected() {
        return _isSelected;
    }

    /**
     * _isSelected mirrors the flag, so getSelected returns the value last passed through this
     * override.
     */
    @Override
    public void setSelected(boolean selected) {
        this._isSelected = selected;
        super.setSelected(_isSelected);
    }

    public List<FormatTableRow> getDataset() {
        return _adapter.getDataset();
    }

    /**
     * Rebinding the adapter and clearing the recycled view pool stops holders built for the
     * previous mode from being reused. The mode is set before the full refresh, so every row is
     * rebound under the new mode.
     */
    public void selectMode(boolean isSelectedMode) {
        recyclerView.setAdapter(null);
        recyclerView.setAdapter(_adapter);
        recyclerView.getRecycledViewPool().clear();
        _adapter.selectMode(isSelectedMode);
        _adapter.notifyDataSetChanged();
    }

    public void HighlightCurrentRow(boolean isHighlight) {
        _adapter.HighlightCurrentRow(isHighlight);
    }

    public void setCheck(boolean isChecked) {
        _adapter.setCheck(isChecked);
    }

    public void setRowCheck(String rowUUID, boolean checkMode) {
        _adapter.setRowCheck(rowUUID, checkMode);
    }
}
