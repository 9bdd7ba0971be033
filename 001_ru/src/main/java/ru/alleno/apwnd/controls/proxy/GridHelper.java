/*
 * Static helpers that let an outside caller drive a grid control by index and plain int or String
 * arguments: adding and removing columns, reading and writing column data members, fonts and
 * layout heights, parsing a style string, and comparing two rows for sorting. Column creation
 * takes the default cell template from the grid through ICellTemplated. Row comparison first asks
 * the wrapper through EventHelper and only falls back to comparing cell values when no answer
 * comes back. Most setters invalidate the grid so the change is redrawn.
 */
package ru.alleno.apwnd.controls.proxy;

import android.view.View;

import ru.alleno.apwnd.R;
import ru.alleno.apwnd.controls.GridBase;
import ru.alleno.apwnd.controls.GridElements;
import ru.alleno.apwnd.controls.GridElements.RelativeCellsLayout;
import ru.alleno.apwnd.controls.GridElements.RelativeCellsLayout.RelativeCellLayoutParams;
import ru.alleno.apwnd.controls.IWrapped;
import ru.alleno.apwnd.events.EventHelper;

/**
 * Класс-помощник для сеток
 */
public class GridHelper
{
    public static void show(GridBase<GridColumn> grid, boolean value)
    {
        grid.setVisibility(value ? View.VISIBLE : View.GONE);
    }

    public static void insertColumn(GridBase<GridColumn> grid, int index, GridColumn value) 
    {
        // An index equal to the column count appends at the end; any other out-of-range index is
        // ignored without an error.
        if ((index < 0) || (index > grid.getColumnsCount())) return;
        // The grid must implement ICellTemplated or this cast throws. Cloning gives the column its
        // own template, so a later setCellTextColorCore on this column changes only this column's
        // template and not the grid's.
        GridBase.CellTemplate t = ((ICellTemplated) grid).getCellTemplate();
        value.setCellTemplate((GridBase.CellTemplate) t.cloneObject());
        grid.insertColumn(index, value);
        // These run after insertion so the stored min width, location and cell text color are
        // pushed into the layout params and template the column holds once it is in the grid; the
        // Core methods skip the layout params step when those params are null.
        value.setMinWidthCore();
        value.setLocationCore();
        value.setCellTextColorCore();
    }
    
    public static void removeColumn(GridBase<GridColumn> grid, int index) 
    {
        if ((index >= 0) && (index < grid.getColumnsCount()))
        {
            grid.removeColumn(index);
        }
    }
    
    public static String getColumnDataMember(GridColumn column)
    {
        return column.getDataMember();
    }

    public static String getColumnDataMember(DataGrid grid, int index)
    {
        return getColumnDataMember(grid.getColumn(index));
    }

    public static void setColumnDataMember(GridColumn column, String value)
    {
        column.setDataMember(value);
    }

    public static void setColumnDataMember(DataGrid grid, int index, String value)
    {
        setColumnDataMember(grid.getColumn(index), value);
    }

    public static void setStyle(GridBase<GridColumn> grid, String value)
    {
        // Tokens are split on commas and not trimmed, so "Bordered,Disabled" disables the grid but
        // "Bordered, Disabled" does not. This method can only disable the grid, never enable it.
        String[] strings = value.split(",");

        for (String element : strings)
        {
            if (element.equalsIgnoreCase("Disabled") || element.equalsIgnoreCase("Выключен")) grid.setEnabled(false);
        }
    }

    public static void addColumns(GridBase<GridColumn> grid, int count)
    {
        for (int i = 0; i < count; ++i)
        {
            // Unlike insertColumn, the grid's template object is passed without cloning.
            GridColumn column = new GridColumn(grid.getContext(), ((ICellTemplated) grid).getCellTemplate());      
            grid.addColumn(column);
        }
    }

    public static int compareGridRows(GridBase<? extends GridBase.Column> grid, GridElements.GridRow a, GridElements.GridRow b, int column, boolean colDir)
    {
        Integer cmpRes = null;

        if ((grid instanceof IWrapped) && (a instanceof GridRow) && (b instanceof GridRow))
        {
            // The rows are cloned before they are handed to the wrapper's compare handler; a
            // non-null result is used as is, and colDir is not applied to it.
            cmpRes = EventHelper.OnRowsCompare(((IWrapped) grid).getWrapperPtr(), ((GridRow) a).cloneObject(), ((GridRow) b).cloneObject(), column);
        }

        int res;

        if (cmpRes != null)
        {
            res = cmpRes;
        }
        else
        {
            Object o1 = a.getCellData(column);
            Object o2 = b.getCellData(column);

            if ((o1 == null) || (o2 == null))
            {
                // A null value sorts before a non-null one: o1 null and o2 non-null gives 0 - 1 =
                // -1, and two nulls give 0.
                res = (o1 == null ? 0 : 1) - (o2 == null ? 0 : 1);
            }
            else if (o1 instanceof Comparable)
            {
                res = ((Comparable) o1).compareTo(o2);
            }
            else if (o2 instanceof Comparable)
            {
                // Only o2 is Comparable here, so its result is negated to keep the order as o1
                // against o2.
                res = -((Comparable) o2).compareTo(o1);
            }
            else if (o1 != null)
            {
                res = o1.toString().compareTo(objectToString(o2));
            }
            else if (o2 != null)
            {
                res = o2.toString().compareTo(objectToString(o1));
            }
            else
            {
                res = 0;
            }

            // The negation covers the null ordering too, so with colDir false the nulls move to
            // the end.
            if (!colDir) res = -res;
        }

        return res;
    }

    private static String objectToString(Object object)
    {
        return object == null ? null : object.toString();
    }

    public static void setBorderVisibility(GridBase<? extends GridBase.Column> grid, boolean value)
    {
        if (value)
        {
            grid.setBackgroundResource(R.drawable.grid_background_border);
        }
        else
        {
            grid.setBackgroundResource(R.drawable.treegrid_default);
        }

        // The grid is repainted only when recalcScroll reports true.
        if (grid.recalcScroll())
        {
            grid.invalidate();
        }
    }

    public static int getColumnsCount(GridBase<? extends GridBase.Column> grid)
    {
        return grid.getColumnsCount();
    }

    public static int getRowsCount(GridBase<? extends GridBase.Column> grid)
    {
        return grid.getRowsCount();
    }

    public static native int getDataGridRowsCount(long dataGridWrapperPtr);

    public static boolean isBorderVisible(GridBase<? extends GridBase.Column> grid)
    {
        return grid.isBordered();
    }

    public static void setColumnLocation(GridBase<? extends GridBase.Column> grid, int columnIndex, int location)
    {
        RelativeCellsLayout.CellLocation a = null;

        // The codes 1, 2 and 3 are the same as GridColumn's location constants.
        if (location == 1) a = RelativeCellsLayout.CellLocation.SameColumn;
        else if (location == 2) a = RelativeCellsLayout.CellLocation.NextRow;
        else if (location == 3) a = RelativeCellsLayout.CellLocation.NewColumn;

        // This writes to the layout params directly, so the location stored in the GridColumn is
        // not changed, and a later setLocationCore on that column applies its stored value again.
        RelativeCellLayoutParams p = ((RelativeCellLayoutParams) grid.getColumn(columnIndex).getCellLayoutParams());
        p.setLocation(a);
        grid.invalidate();
    }

    public static int getRowCellHeight(GridBase<? extends GridBase.Column> grid)
    {
        // The grid's layout manager must be a RelativeCellsLayout, or this cast throws; the same
        // holds for the other height accessors.
        GridBase.CellsLayoutBase lm = grid.getCellsLayoutManager();
        return ((RelativeCellsLayout) lm).getCellHeight();
    }

    public static void setRowCellHeight(GridBase<? extends GridBase.Column> grid, int value)
    {
        GridBase.CellsLayoutBase lm = grid.getCellsLayoutManager();
        ((RelativeCellsLayout) lm).setCellHeight(value);
        grid.invalidate();
    }

    public static int getHeaderCellHeight(GridBase<? extends GridBase.Column> grid)
    {
        GridBase.CellsLayoutBase lm = grid.getCellsLayoutManager();
        return ((RelativeCellsLayout) lm).getHeaderCellHeight();
    }

    public static void setHeaderCellHeight(GridBase<? extends GridBase.Column> grid, int value)
    {
        GridBase.CellsLayoutBase lm = grid.getCellsLayoutManager();
        ((RelativeCellsLayout) lm).setHeaderCellHeight(value);
        grid.invalidate();
    }

    public static void setColumnFont(GridBase<? extends GridBase.Column> grid, int index, Font value)
    {
        ((GridColumn) grid.getColumn(index)).setFont(value);
    }

    public static long getColumnFont(GridBase<? extends GridBase.Column> grid, int index)
    {
        // Returns the font's wrapper address, or 0 when the column has no font set.
        Font res = (Font) ((GridColumn) grid.getColumn(index)).getFont();
        return res != null ? res.getWrapperPtr() : 0;
    }

    public static int getMaxCellHeightWhenIgnoreNextRow(GridBase<? extends GridBase.Column> grid)
    {
        GridBase.CellsLayoutBase lm = grid.getCellsLayoutManager();
        return ((RelativeCellsLayout) lm).getMaxCellHeightWhenIgnoreNextRow();
    }

    public static void setMaxCellHeightWhenIgnoreNextRow(GridBase<? extends GridBase.Column> grid, int value)
    {
        GridBase.CellsLayoutBase lm = grid.getCellsLayoutManager();
        ((RelativeCellsLayout) lm).setMaxCellHeightWhenIgnoreNextRow(value);
    }

    /**
     * Grids implement this to provide the default cell template that addColumns and insertColumn
     * give to new columns.
     */
    public interface ICellTemplated
    {
        GridBase.CellTemplate getCellTemplate();
    }
}
