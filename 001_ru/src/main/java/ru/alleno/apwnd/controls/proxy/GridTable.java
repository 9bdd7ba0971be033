/*
 * Implements a table control on top of GridBase that stores rows as GridRow copies tagged with
 * caller-chosen long ids. An ordered list gives the display order, and a hashtable maps each id to
 * the same entry, so insert and delete update both while sorting reorders only the list. Rows go
 * in and out by copy through insertRow, setRowData and getRowData. Changing a cell, including its
 * text color, therefore means reading the row, editing the copy and writing it back. Header taps
 * pass through a GestureDetector that toggles the tapped column's sort direction. Drawing hooks
 * add frame-selection and grid-line states and apply per-cell or per-row text colors.
 */
package ru.alleno.apwnd.controls.proxy;

import android.content.Context;
import android.graphics.Rect;
import android.util.StateSet;
import android.view.GestureDetector;
import android.view.MotionEvent;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Enumeration;
import java.util.Hashtable;

import ru.alleno.apwnd.R;
import ru.alleno.apwnd.controls.GridBase;
import ru.alleno.apwnd.controls.GridElements;
import ru.alleno.apwnd.controls.IWrapped;
import ru.alleno.apwnd.controls.gridcelleditors.TextCellEditorSelector;
import ru.alleno.apwnd.events.EventHelper;
import ru.alleno.apwnd.events.EventType;
import ru.alleno.apwnd.events.GridTableEventListener;
import ru.alleno.apwnd.events.LongClickEventListener;

public class GridTable extends GridBase<GridColumn> implements IWrapped, GridHelper.ICellTemplated, IGridRowsId, IGridTextColored
{
    /**
     * Handle returned by getWrapperPtr and passed to EventHelper.NotifyEvent.
     */
    private long                              _wrapperPtr           = 0;

    /**
     * Display order: position i here is row index i in GridBase calls such as getRowId, beginEdit
     * and updateCellTemplateParams.
     */
    private ArrayList<IdGridTableRow>         _rows                 = new ArrayList<GridTable.IdGridTableRow>();
    /**
     * Holds the same IdGridTableRow objects as _rows, keyed by id. getRowIndex, setRowData,
     * getRowData and deleteRow find rows here, so each entry must also be present in _rows.
     */
    private Hashtable<Long, IdGridTableRow>   _rowsKeys             = new Hashtable<Long, IdGridTableRow>();

    /* RowId key, Hashtable (ColumnIndex, Color) value */
    private Hashtable<Long, Hashtable<Long, Long>> _cellsTextColors = new Hashtable<Long, Hashtable<Long, Long>>();

    /**
     * When true, state_frame_selection is added to both row and cell drawable states.
     */
    private boolean                           _selectByFrameOnly    = false;
    private boolean                           _showGridLines        = true;

    /**
     * Built in the constructor and handed out through getCellTemplate.
     */
    private CellTemplate                      _cellTemplate;

    /**
     * Handles header taps. Its _prevHandled and _column fields are set by onHeaderTouchEvent
     * before each event reaches the detector.
     */
    private GridColumn.ColumnGestureListener  _gestureListener      = new GridColumn.ColumnGestureListener() {

                                                                        @Override
                                                                        public boolean onDown(MotionEvent e)
                                                                        {
                                                                            // Returning true from onDown lets GestureDetector go
                                                                            // on and report onSingleTapUp for the same touch.
                                                                            return true;
                                                                        }

                                                                        @Override
                                                                        public boolean onSingleTapUp(MotionEvent e)
                                                                        {
                                                                            boolean isHandled = true;
                                                                            // Sorts only when the base header logic did not
                                                                            // consume the event; otherwise the tap is reported
                                                                            // as unhandled.
                                                                            if (!_prevHandled)
                                                                            {
                                                                                GridColumn.SortDirection sortDirection = null;
                                                                                // Toggle rule: Ascending becomes Descending, while
                                                                                // NotSorted or Descending becomes Ascending.
                                                                                if (_column.getSortDirection() == GridColumn.SortDirection.Ascending)
                                                                                {
                                                                                    sortDirection = GridColumn.SortDirection.Descending;
                                                                                }
                                                                                else
                                                                                {
                                                                                    sortDirection = GridColumn.SortDirection.Ascending;
                                                                                }
                                                                                // Every column is reset first, so that after the
                                                                                // sort only the tapped column shows a direction.
                                                                                for (int i = 0; i < getColumnsCount(); i++)
                                                                                {
                                                                                    getColumn(i).setSortDirection(GridColumn.SortDirection.NotSorted);
                                                                                }
                                                                                sort(_column.getIndex(),
                                                                                        (sortDirection == GridColumn.SortDirection.Ascending));
                                                                                _column.setSortDirection(sortDirection);
                                                                            }
                                                                            else
                                                                            {
                                                                                isHandled = false;
                                                                            }

                                                                            return isHandled;
                                                                        }
                                                                    };

    /**
     * Declared after _gestureListener because field initializers run in textual order; placed
     * earlier, the detector would receive a null listener.
     */
    private GestureDetector                   _gestureDetector      = new GestureDetector(_gestureListener);

    public GridTable(final Context context, final int x, final int y, final int width, final int height)
    {
        // The base gets a RelativeCellsLayout, and the cell template uses TextCellEditorSelector
        // for editors and grid_cell_background behind each cell.
        super(context, new GridElements.RelativeCellsLayout(context), x, y, width, height);

        _cellTemplate = new GridElements.TextIconCellTemplate(getContext(), TextCellEditorSelector.class);

        ((GridElements.TextIconCellTemplate) _cellTemplate).setCellBackgroundResource(R.drawable.grid_cell_background);

        // Both listener objects are created with this table, and no reference to them is kept
        // here.
        new GridTableEventListener(this);
        new LongClickEventListener(this);
    }

    public GridTable(final Context context)
    {
        this(context, 0, 0, 0, 0);
    }

    public GridTable(final Context context, final int x, final int y, final int width, final int height, final String styles)
    {
        this(context, x, y, width, height);

        // Styles are applied only after the base constructor has finished.
        GridHelper.setStyle(this, styles);
    }

    public GridTable(final Context context, final int x, final int y, final int width, final int height, final String styles, final int colCount)
    {
        this(context, x, y, width, height, styles);

        // Columns are appended after the styled constructor has run.
        GridHelper.addColumns(this, colCount);
    }

    @Override
    public CellTemplate getCellTemplate()
    {
        return _cellTemplate;
    }

    /**
     * Applies each flag through its setter, so each one takes effect and triggers a redraw as if
     * it were set at runtime.
     */
    public void XmlInitialize(final boolean isEnabled, final boolean borderVisibility, final boolean showGridLines, final boolean selectByFrameOnly,
            final boolean fastScroll)
    {
        setEnabled(isEnabled);
        GridHelper.setBorderVisibility(this, borderVisibility);
        setShowGridLines(showGridLines);
        selectRowFrameOnly(selectByFrameOnly);
        setFastScrollEnabled(fastScroll);
    }

    public void XmlInitializeSize(final int x, final int y, final int width, final int height)
    {
        getMeasures().setMeasures(x, y, width, height);
    }

    public long getWrapperPtr()
    {
        return _wrapperPtr;
    }

    public int getRowsCount()
    {
        return _rows.size();
    }

    public Object getCellData(int column, int row)
    {
        // The row index goes straight to ArrayList.get, so an index out of range throws
        // IndexOutOfBoundsException; the column index is handled by GridRow.getCellData.
        final IdGridTableRow idRow = (IdGridTableRow) _rows.get(row);
        return idRow.getRowData().getCellData(column);
    }

    public void show(boolean visible)
    {
        GridHelper.show(this, visible);
    }

    @Override
    protected int[] onCreateCellDrawableState(final Column column, final int row, final int extraSpace)
    {
        // Exactly two extra slots are requested, whatever extraSpace says, because at most two
        // states are added here.
        int states[] = super.onCreateCellDrawableState(column, row, 2);

        // pos points at the first reserved slot, and each enabled flag fills the next one. With
        // frame selection off and grid lines on, state_gridlines lands in the first reserved slot.
        int pos = states.length - 2;

        if (_selectByFrameOnly)
        {
            states[pos++] = R.attr.state_frame_selection;
        }

        if (_showGridLines)
        {
            states[pos++] = R.attr.state_gridlines;
        }

        StateSet.trimStateSet(states, pos);

        return states;
    }

    @Override
    protected int[] onCreateRowDrawableState(final int row, final int extraSpace)
    {
        // Only one slot is reserved, because grid lines do not affect row state and only frame
        // selection is added.
        final int states[] = super.onCreateRowDrawableState(row, 1);

        int pos = states.length - 1;

        if (_selectByFrameOnly)
        {
            states[pos++] = R.attr.state_frame_selection;
        }

        StateSet.trimStateSet(states, pos);

        return states;
    }

    @Override
    protected void onRowHeightChanged()
    {
        // Forwards row-height changes to the wrapper side as OnCellsHeightChanged through the
        // wrapper handle.
        EventHelper.NotifyEvent(getWrapperPtr(), EventType.OnCellsHeightChanged);
    }

    /**
     * Задает режим выделения строк - Row Frame Selection
     * 
     * @param selectRowFrameOnly - True - выделение строкой, False - строкой в фокусе и выделением текущей ячейки
     */
    public void selectRowFrameOnly(final boolean selectRowFrameOnly)
    {
        _selectByFrameOnly = selectRowFrameOnly;
        invalidate();
    }

    public void setShowGridLines(final boolean value)
    {
        _showGridLines = value;
        invalidate();
    }

    public void insertRow(final int index, final long id, final GridRow row)
    {
        IdGridTableRow idRow;
        // A clone is stored, so the caller's GridRow stays a separate object from the table's row.
        idRow = new IdGridTableRow(id, row.cloneObject());

        // A negative index or one past the count appends; index equal to the count is valid and
        // also lands at the end.
        if (index < 0 || index > getRowsCount())
        {
            _rows.add(idRow);
        }
        else
        {
            _rows.add(index, idRow);
        }

        _rowsKeys.put(id, idRow);

        // Keeps the same row current: with the current row at 2, inserting at 1 moves the current
        // row to 3. The silent setter avoids a current-cell event, and an appended row never
        // shifts it.
        if (index >= 0 && index <= getCurrentRow())
        {
            setCurrentCellSilent(getCurrentRow() + 1, getCurrentColumn());
        }

        invalidate();
    }

    public long[] deleteAllRows()
    {
        /* Удаляем все записи из Hashtable'ов с цветами ячеек */
        long rowId;
        Hashtable<Long, Long> temp;
        // Each row's inner color table is cleared before the outer table is cleared.
        for (int i = 0; i < getRowsCount(); i++)
        {
            rowId = (Long) getRowId(i);
            if (_cellsTextColors.containsKey(rowId))
            {
                temp = _cellsTextColors.get(rowId);
                temp.clear();
            }
        }
        _cellsTextColors.clear();

        // Ids are collected before the maps are cleared; they come in hashtable enumeration order,
        // not display order.
        long[] res = getRowsKeys();

        _rows.clear();
        _rowsKeys.clear();

        clearSelection();

        invalidate();

        return res;
    }

    public void deleteRow(final long id)
    {
        // The current row's id is captured before removal, because afterwards getCurrentRow may
        // point at another row. With no current row, getRowId yields -1.
        long currRowId = (Long) getRowId(getCurrentRow());

        // For an unknown id, remove returns null, and ArrayList.remove(null) finds nothing, so the
        // rows stay unchanged.
        IdGridTableRow idRow = _rowsKeys.remove(id);
        _rows.remove(idRow);

        recalcCurrentCell();

        /* Удаляем запись из Hashtable'ов с цветами ячеек */
        Hashtable<Long, Long> temp;
        if (_cellsTextColors.containsKey(id))
        {
            temp = _cellsTextColors.get(id);
            temp.clear();
            _cellsTextColors.remove(id);
        }

        // The change event fires only when the deleted row was the current one.
        if (currRowId == id)
        {
            invokeCurrentCellChanged(getCurrentRow(), getCurrentColumn());
        }

        invalidate();
    }

    /**
     * Returns -1 for an unknown id; otherwise the position is found by a linear search of _rows.
     */
    public int getRowIndex(final long id)
    {
        int res = -1;
        if (_rowsKeys.containsKey(id))
        {
            res = _rows.indexOf(_rowsKeys.get(id));
        }
        return res;
    }

    /**
     * Gives -1 for an index out of range, following getRowId.
     */
    public long getRowIdent(final int rowIndex)
    {
        return (Long) getRowId(rowIndex);
    }

    public void setRowData(final long id, final GridRow rowData)
    {
        // The id must exist, because _rowsKeys.get returns null for an unknown id and the next
        // line would throw; check with checkRowId first.
        IdGridTableRow idr = _rowsKeys.get(id);
        idr.setRowData(rowData.cloneObject());

        invalidate();
    }

    public void getRowData(final long id, final GridRow rowData)
    {
        IdGridTableRow idr = _rowsKeys.get(id);
        // Copies out into the caller's row; the text color is transferred separately after the
        // cells.
        rowData.copyData(idr.getRowData());
        rowData.setTextColor(idr.getRowData().getTextColor());
    }

    @Override
    public int getCellTextColor(final long rowId, final int columnIndex)
    {
        int res;
        // An unknown id gives -1, the same value that updateCellTemplateParams treats as "no color
        // set".
        if (!checkRowId(rowId))
        {
            res = -1;
        }
        else
        {
            final GridRow rowData = new GridRow(getContext());
            getRowData(rowId, rowData);
            res = rowData.getCellTextColor(columnIndex);
        }

        return res;
    }

    @Override
    public void setCellTextColor(final long rowId, final int columnIndex, final int value)
    {
        if (checkRowId(rowId))
        {
            // Read-modify-write: getRowData fills a copy, so the color must be written back with
            // setRowData or the stored row would not change. Unknown ids are ignored.
            final GridRow rowData = new GridRow(getContext());
            getRowData(rowId, rowData);
            rowData.setCellTextColor(columnIndex, value);
            setRowData(rowId, rowData);
        }
    }

    public long[] getRowsKeys()
    {
        // Keys come in hashtable enumeration order, which does not follow display order.
        Enumeration<Long> keys = _rowsKeys.keys();
        long[] res = new long[_rowsKeys.size()];
        int i = 0;
        while (keys.hasMoreElements())
        {
            res[i++] = keys.nextElement();
        }

        return res;
    }

    /**
     * Переход в режим редактирования ячейки
     * 
     * @param id - Id строки
     * @param colIndex - номер колонки
     */
    public void beginEditById(final long id, final int colIndex)
    {
        if (colIndex >= 0 && colIndex < getColumnsCount())
        {
            // For an unknown id, idRow is null and indexOf returns -1, which is passed to
            // beginEdit as the row.
            final IdGridTableRow idRow = _rowsKeys.get(id);
            beginEdit(colIndex, _rows.indexOf(idRow));
        }
    }

    public boolean checkRowId(final long rowId)
    {
        return _rowsKeys.containsKey(rowId);
    }

    @Override
    public Object getRowId(int index)
    {
        // Always yields a boxed Long, -1 outside the row range, so the (Long) casts in this class
        // succeed.
        return index < 0 || index >= getRowsCount() ? (long) -1 : _rows.get(index).getId();
    }

    public void setDisabled(final boolean value)
    {
        setEnabled(!value);
    }

    public boolean isDisabled()
    {
        return !isEnabled();
    }

    /**
     * Сортировка таблицы по выбранной колонке
     * 
     * @param colIndex - номер колонки
     * @param asc - флаг порядка сортировки (по убыванию/увеличению)
     */
    public void sort(final int colIndex, final boolean asc)
    {
        // Collections.sort is stable, so rows that compare equal keep their relative order. Only
        // _rows is reordered, and an out-of-range column does nothing.
        if (colIndex >= 0 && colIndex < getColumnsCount())
        {
            Collections.sort(_rows, new Comparator<IdGridTableRow>() {
                @Override
                public int compare(IdGridTableRow row1, IdGridTableRow row2)
                {
                    return GridHelper.compareGridRows(GridTable.this, row1.getRowData(), row2.getRowData(), colIndex, asc);
                }
            });

            invalidate();
        }
    }

    @Override
    protected void updateCellTemplateParams(final Object params, final Column column, final int rowIndex, final boolean isSelected, final boolean hasFocus,
            final Rect dirtyRect, final Object cellData)
    {
        // rowIndex below 0 marks a header cell, which gets the header font.
        super.updateCellTemplateParams(params, column, rowIndex, isSelected, hasFocus, dirtyRect, cellData);

        final boolean isTextCellParams = params instanceof GridElements.TextCellTemplate.TextCellParams;

        if (rowIndex < 0 && isTextCellParams)
        {
            ((GridElements.TextCellTemplate.TextCellParams) params).setTextFont(getHeaderFont());
        }

        /* Изменение цвета текста ячейки */
        if (rowIndex >= 0 && isTextCellParams)
        {
            long rowId = (Long) getRowId(rowIndex);

            if (rowId != -1)
            {
                // A fresh copy of the row is made for each drawn cell, to read its colors.
                final GridRow rowData = new GridRow(getContext());
                getRowData(rowId, rowData);
                
                // Precedence is the cell color, then the row color, then the template default,
                // with -1 meaning unset at each level. With cell -1 and row 0xFF0000FF, the row
                // color is used; a row left at its default 0xFFFFFFFF is -1, so nothing is set.
                int textColor = rowData.getCellTextColor(column.getIndex());
                if (textColor == -1)
                {
                    textColor = rowData.getTextColor();
                }

                if (textColor != -1)
                {
                    ((GridElements.TextCellTemplate.TextCellParams) params).setTextColor(textColor);
                }
            }
        }
    }

    @Override
    protected boolean onHeaderTouchEvent(final MotionEvent event, final Column column)
    {
        boolean isHandled = false;

        _gestureListener._prevHandled = false;
        // The base handler runs first, and its result is stored so that the tap handler can skip
        // sorting when the base already used the event.
        _gestureListener._prevHandled = super.onHeaderTouchEvent(event, column);
        _gestureListener._column = (GridColumn) column;

        isHandled = _gestureDetector.onTouchEvent(event);

        // The event counts as handled if either the detector or the base consumed it.
        isHandled = isHandled || _gestureListener._prevHandled;

        return isHandled;
    }

    /**
     * Pairs an id with the table's own row copy. The same object sits in both _rows and _rowsKeys,
     * so setRowData on it updates both views at once.
     */
    class IdGridTableRow
    {
        private long    _id      = 0;
        private GridRow _rowData = null;

        public IdGridTableRow(final long id, final GridRow rowData)
        {
            setId(id);
            setRowData(rowData);
        }

        public long getId()
        {
            return _id;
        }

        public void setId(final long id)
        {
            _id = id;
        }

        public GridRow getRowData()
        {
            return _rowData;
        }

        public void setRowData(final GridRow rowData)
        {
            _rowData = rowData;
        }
    }

}
