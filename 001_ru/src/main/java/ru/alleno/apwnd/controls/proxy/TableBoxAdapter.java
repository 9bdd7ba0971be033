package ru.alleno.apwnd.controls.proxy;

import android.content.Context;
import android.view.View;

import ru.alleno.apwnd.tablebox.widget.ColumnBase;
import ru.alleno.apwnd.tablebox.widget.TableBoxAdapterBase;

/**
 * Расширенный класс для создания источника данных TableBox
 */
public abstract class TableBoxAdapter extends TableBoxAdapterBase{
    /**
     * -1 means that no row is selected.
     */
    private int                 _selectedRow     = -1;
    private TableBoxColumn      _selectedColumn = null;

    public TableBoxAdapter(Context context) {
        super(context);
    }

    /**
     * @return текущий выбранный номер строка
     */
    public int getSelectedRow() {
        return _selectedRow;
    }

    /**
     * Возвращает колонку текущего выбранного элемента TableBox
     * @return текущая колонка
     */
    public TableBoxColumn getSelectedColumn() {
        return _selectedColumn;
    }

    /**
     * Устанавливает текущую выбранную строку и колонку TableBox
     * @param row текущая строка таблицы tableBox
     * @param column текущая колонка таблицы tableBox
     */
    public void setSelectedCell(int row, TableBoxColumn column) {
        // A repeated selection of the same cell, or a row past the data with the same column,
        // skips the redraw, but onSelectingCell is still called every time.
        boolean update = true;
        int oldSelectedRow = _selectedRow;
        ColumnBase oldSelectedColumn = _selectedColumn;

        if (column == _selectedColumn && (row == _selectedRow || row >= getCount()))
            update = false;
        if (update) {
            // A row past the end of the data keeps the old row while the column still changes; -1
            // is accepted and clears the row.
            if (row < getCount())
                _selectedRow = row;
            _selectedColumn = column;
            invalidateTableRowLayouts();
            View header = getHeaderView();
            if (header != null)
                header.invalidate();
        }
        onSelectingCell(oldSelectedRow, oldSelectedColumn);

    }

    public void invalidateLayout() {
        invalidateTableRowLayouts();
    }

    protected void onSelectingCell(int oldRowIndex, ColumnBase oldColumnIndex) {
    }

    /**
     * Очищает выбранную строку и колонку TableBox
     */
    public void clearSelection() {
        setSelectedCell(-1, null);
    }
}
