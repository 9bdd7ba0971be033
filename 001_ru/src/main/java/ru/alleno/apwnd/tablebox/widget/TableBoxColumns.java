/*
 * Keeps an ordered list of columns tied to one adapter. Each add, remove, clear and move keeps
 * each column's adapter reference in step with membership, then calls adapter.notifySchemaChanged.
 * The adapter field must be assigned before any of those calls.
 */
package ru.alleno.apwnd.tablebox.widget;

import android.support.annotation.NonNull;

import java.security.InvalidParameterException;
import java.util.ArrayList;
import java.util.Iterator;

public class TableBoxColumns<TColumn extends ColumnBase> implements Iterable<TColumn> {
    TableBoxAdapterBase adapter;
    private ArrayList<TColumn> _columns = new ArrayList<>();

    protected TableBoxColumns() {

    }

    public void add(@NonNull TColumn column) {
        add(column, _columns.size());
    }

    /**
     * Rejects a column that already has an adapter, so a column is never in two collections at
     * once. An index above the current size makes ArrayList throw.
     */
    public void add(@NonNull TColumn column, int index) {
        if (column.adapter != null)
            throw new InvalidParameterException("Column can't has a parent adapter");

        _columns.add(index, column);
        column.adapter = adapter;

        adapter.notifySchemaChanged();
    }

    public void remove(@NonNull TColumn column) {
        // Only a column that is actually in the list is detached and announced; removing an absent
        // column does nothing.
        if (_columns.remove(column)) {
            column.adapter = null;
            adapter.notifySchemaChanged();
        }
    }

    public void removeAt(int index) {
        // Out-of-range indices are ignored silently rather than thrown.
        if (index < 0 || index >= _columns.size()) return;

        TColumn column = _columns.get(index);
        remove(column);
    }

    public void clear() {
        // Cleared columns are detached from the adapter, so add() accepts them afterwards.
        for (TColumn column : _columns)
            column.adapter = null;
        _columns.clear();
        adapter.notifySchemaChanged();
    }

    public void move(int colIndex, int newIndex) {
        if (colIndex == newIndex) return;

        // newIndex counts positions after the removal: for [A, B, C], move(0, 2) first gives [B,
        // C] and then [B, C, A].
        TColumn column = _columns.remove(colIndex);

        _columns.add(newIndex, column);

        adapter.notifySchemaChanged();
    }

    public int indexOf(TColumn column) {
        return _columns.indexOf(column);
    }

    public int getCount() {
        return _columns.size();
    }

    public int getLastIndex() {
        // Returns -1 for an empty list.
        return _columns.size() - 1;
    }

    public TColumn get(int index) {
        return _columns.get(index);
    }

    public TColumn getFirstVisibleColumn() {
        for (ColumnBase column : _columns)
            if (column.isVisible())
                return (TColumn) column;

        return null;
    }

    @Override
    public Iterator<TColumn> iterator() {
        // Returns the list's own iterator, so a removal through it skips both the detach and the
        // notification.
        return _columns.iterator();
    }
}
