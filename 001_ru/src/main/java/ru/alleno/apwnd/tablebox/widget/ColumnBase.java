/*
 * Base type for one table column. The package calls the four non-abstract methods, and each one
 * only forwards to its matching protected hook, so subclasses supply per-row measuring and drawing
 * while the package-private entry points stay fixed. RowSchema.reset reads isVisible and
 * getLocation: it skips invisible columns and uses the location to place each visible one in the
 * schema tree.
 */
package ru.alleno.apwnd.tablebox.widget;

import android.graphics.Canvas;

public abstract class ColumnBase {

    /**
     * Where RowSchema.reset places a column relative to the previous visible one; the first
     * visible column is always treated as NewScrollColumn whatever it returns.
     */
    public enum Location {
        NewColumn,
        NewScrollColumn,
        NewRow,
        NewScrollRow,
        SameRow
    }

    /**
     * Package-private and null until code in this package assigns it; getAdapter returns it as is.
     */
    TableBoxAdapterBase adapter = null;

    void measureCellWidth(final IRow row, final SharedMetrics layoutModel, RowSpecificMetrics cellLayoutModel) {
        onMeasureCellWidth(row, layoutModel, cellLayoutModel);
    }

    void measureCellHeight(final IRow row, final SharedMetrics layoutModel, RowSpecificMetrics cellLayoutModel) {
        onMeasureCellHeight(row, layoutModel, cellLayoutModel);
    }

    void drawCellBackground(Canvas canvas, IRow row, SharedMetrics layoutModel, RowSpecificMetrics cellLayoutModel) {
        onDrawCellBackground(canvas, row, layoutModel, cellLayoutModel);
    }

    void drawCell(Canvas canvas, IRow row, SharedMetrics layoutModel, RowSpecificMetrics cellLayoutModel) {
        onDrawCell(canvas, row, layoutModel, cellLayoutModel);
    }

    protected abstract void onMeasureCellWidth(final IRow row, final SharedMetrics layoutModel, RowSpecificMetrics cellLayoutModel);

    protected abstract void onMeasureCellHeight(final IRow row, final SharedMetrics layoutModel, RowSpecificMetrics cellLayoutModel);

    protected abstract void onDrawCellBackground(Canvas canvas, IRow row, SharedMetrics layoutModel, RowSpecificMetrics cellLayoutModel);

    protected abstract void onDrawCell(Canvas canvas, IRow row, SharedMetrics layoutModel, RowSpecificMetrics cellLayoutModel);

    public abstract Location getLocation();

    public abstract boolean isVisible();

    public TableBoxAdapterBase getAdapter() {
        return adapter;
    }
}
