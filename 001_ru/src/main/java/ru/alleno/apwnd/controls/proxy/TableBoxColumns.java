/*
 * Column list for TableBox that adds getWrapperPtr through IWrapped, returning a field that starts
 * at 0; all list behaviour comes from the base TableBoxColumns.
 */
package ru.alleno.apwnd.controls.proxy;

import ru.alleno.apwnd.controls.IWrapped;
import ru.alleno.apwnd.tablebox.widget.ColumnBase;

/**
 * Расширенный список колонок таблицы TableBox
 */
public class TableBoxColumns<TColumn extends ColumnBase>
        extends ru.alleno.apwnd.tablebox.widget.TableBoxColumns<TColumn> implements IWrapped {
    private long _wrapperPtr = 0;

    @Override
    public long getWrapperPtr() {
        return _wrapperPtr;
    }

}
