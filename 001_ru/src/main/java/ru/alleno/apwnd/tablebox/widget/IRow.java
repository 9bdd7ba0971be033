/*
 * Read-only view of one table row given to adapter callbacks: its list position, its measured
 * sizes and one attached disposable data object.
 */
package ru.alleno.apwnd.tablebox.widget;

import ru.alleno.apwnd.utils.IDisposable;

public interface IRow {

    /**
     * Lets layout code fetch the metrics this row keeps for a given schema node.
     */
    public static interface IRowDescriptor {
        public RowSpecificMetrics getRowSpecificMetrics(RowSchema.SchemaItem schemaItem);
    }

    public int getPosition();

    public int getCellsMeasuredWidth();

    public int getCellsMeasuredHeight();

    public int getMeasuredWidth();

    public int getMeasuredHeight();

    public IDisposable getData();

    public void setData(IDisposable data);

}
