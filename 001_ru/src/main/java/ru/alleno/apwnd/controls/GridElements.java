/*
 * Provides the building blocks of a table-like grid control: row storage for cell values with
 * per-cell text colors, a layout that packs visible columns into side-by-side strips of stacked
 * rows, cell templates that paint text (or an icon plus text) on a Canvas, and the text-box
 * editors those templates open. RelativeCellsLayout.reset rebuilds chains of ColumnContainer and
 * CellDefinition objects from the grid's columns and their RelativeCellLayoutParams, and the
 * RowDefinition instances answer cell bounds from those chains. TextCellTemplate draws layered
 * backgrounds and then text, and hands editing to a TextCellEditorSelectorBase that it creates by
 * reflection. TextIconCellTemplate draws the icon first and narrows the text area. All text
 * templates share one static TextPaint.
 */
package ru.alleno.apwnd.controls;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.text.Layout;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.TextView;

import java.security.InvalidParameterException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import ru.alleno.apwnd.R;
import ru.alleno.apwnd.controls.GridBase.CellTemplate;
import ru.alleno.apwnd.controls.GridBase.CellsLayoutBase;
import ru.alleno.apwnd.controls.GridBase.Column;
import ru.alleno.apwnd.controls.graphics.Font;
import ru.alleno.apwnd.controls.gridcelleditors.TextBoxCellEditor;
import ru.alleno.apwnd.graphics.ManagedBitmaps;
import ru.alleno.apwnd.system.Colors;
import ru.alleno.apwnd.system.ICloneable;
import ru.alleno.apwnd.system.SystemInfo;
import ru.alleno.apwnd.widget.ExactLayout;
import ru.alleno.apwnd.wrappers.CellDataWrapper;
import ru.alleno.apwnd.wrappers.L9Helper;

final public class GridElements {

    /**
     * Keeps two parallel lists, cell values and text colors; each insert, remove and clear touches
     * both, so their lengths stay equal and every new cell starts with white text.
     */
    public static class GridRow implements ICloneable {

        private ArrayList<Object> _cellsData = new ArrayList<Object>();
        private ArrayList<Integer> _cellsColor = new ArrayList<Integer>();

        /**
         * Hook for subclasses: the no-argument addCell stores whatever this returns, which is null
         * here.
         */
        protected Object generateEmptyCellData() {
            return null;
        }

        /**
         * Later cells shift right in both lists; an index above the current count makes ArrayList
         * throw IndexOutOfBoundsException.
         */
        public void insertCell(int index, Object data) {
            _cellsData.add(index, data);
            _cellsColor.add(index, Color.WHITE);
        }

        public void addCell(Object data) {
            insertCell(getCellsCount(), data);
        }

        public void addCell() {
            addCell(generateEmptyCellData());
        }

        public void removeCell(int cellIndex) {
            _cellsData.remove(cellIndex);
            _cellsColor.remove(cellIndex);
        }

        public void clear() {
            _cellsData.clear();
            _cellsColor.clear();
        }

        /**
         * Unlike getCellData this has no bounds check, so an out-of-range index throws.
         */
        public void setCellData(int cellIndex, Object data) {
            _cellsData.set(cellIndex, data);
        }

        /**
         * An index at or past the end yields null instead of throwing; only the upper bound is
         * tested, so a negative index still throws.
         */
        public Object getCellData(int cellIndex) {
            return cellIndex < _cellsData.size() ? _cellsData.get(cellIndex) : null;
        }

        /**
         * Indices outside the row are silently ignored rather than throwing.
         */
        public void setCellTextColor(int cellIndex, int color) {
            if (cellIndex >= 0 && cellIndex < _cellsColor.size()) {
                _cellsColor.set(cellIndex, color);
            }
        }

        public void setCellTextColor(int cellIndex, int r, int g, int b) {
            setCellTextColor(cellIndex, Color.rgb(r, g, b));
        }

        /**
         * Same upper-bound-only rule as getCellData, falling back to white for cells past the end.
         */
        public int getCellTextColor(int cellIndex) {
            return cellIndex < _cellsColor.size() ? _cellsColor.get(cellIndex) : Color.WHITE;
        }

        public int getCellsCount() {
            return _cellsData.size();
        }

        @Override
        public GridRow cloneObject() {
            GridRow res = new GridRow();

            res.copyData(this);

            return res;
        }

        /**
         * Clears this row, then appends the source cells in order, cloning ICloneable values and
         * sharing all other values by reference.
         */
        public void copyData(GridRow from) {
            clear();

            int index = 0;

            for (Object cellData : from._cellsData) {
                Object newCellData = cellData instanceof ICloneable
                        ? ((ICloneable) cellData).cloneObject()
                        : cellData;

                addCell(newCellData);

                // addCell has just reset this position to white, so the source color at the same
                // index is copied over it.
                setCellTextColor(index, from.getCellTextColor(index));

                index++;
            }
        }
    }

    /**
     * Arranges the visible columns into containers, which are vertical strips laid left to right.
     * Each container holds rows, and each row is a chain of cells placed side by side. A column's
     * CellLocation picks where it goes: NewColumn opens a new container, NextRow opens a new row
     * in the current container, and SameColumn appends the column to the current row.
     */
    public static class RelativeCellsLayout extends CellsLayoutBase {

        public enum CellLocation {
            NewColumn,
            NextRow,
            SameColumn,
            Invisible
        }

        /**
         * Initial minimum width of every cell; getCellBounds multiplies it directly into pixel
         * widths.
         */
        private static final int DEFAULT_COLWIDTH = 70;
        /**
         * Converted from millimetres in getDefaultRowHeight. The same value also serves as a plain
         * 5-unit minimum column width, and doubled it gives the initial 10-pixel minimum cell
         * height.
         */
        private static final int DEFAULTROWHEIGHT_MM = 5;
        private static final int MINIMUM_COLUMN_WIDTH = DEFAULTROWHEIGHT_MM;
        private Context _context;

        private int _minimumCellHeight = DEFAULTROWHEIGHT_MM * 2;
        /**
         * Field order matters here: _minimumCellHeight is already 10 when these initializers run,
         * so both RowDefinitions start at that height.
         */
        private RowDefinition _rowDefinition = new RowDefinition();
        private RowDefinition _headerDefinition = new RowDefinition();

        /**
         * Negative disables the mode. Otherwise, while the body cell height is at or below this
         * value, NextRow cells are laid out as NewColumn; see isIgnoreNextRow and getCellLocation.
         */
        private int _maxCellHeightWhenIgnoreNextRow = -1;

        public Context getContext() {
            return _context;
        }

        /**
         * Normally 5 mm converted to pixels through the display metrics; at an xdpi of 160 that is
         * 5 / 25.4 * 160 ≈ 31.5, truncated to 31. When Build.MODEL and Build.PRODUCT both equal
         * "sdk", low, medium and high densities instead get fixed heights of 20, 30 and 40 pixels,
         * and any other density falls through to the millimetre conversion.
         */
        private int getDefaultRowHeight() {
            if (android.os.Build.MODEL.equals("sdk") && android.os.Build.PRODUCT.equals("sdk")) {
                switch (SystemInfo.getDisplayMetrics(getContext()).densityDpi) {
                    case DisplayMetrics.DENSITY_LOW:
                        return 20;
                    case DisplayMetrics.DENSITY_MEDIUM:
                        return 30;
                    case DisplayMetrics.DENSITY_HIGH:
                        return 40;
                }
            }
            return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_MM, DEFAULTROWHEIGHT_MM, SystemInfo.getDisplayMetrics(getContext()));
        }

        private int getDefaultHeaderHeight() {
            // The 1.0 factor leaves the header height equal to the row height after the int cast.
            return (int) (getDefaultRowHeight() * 1.0);
        }

        /**
         * Both heights go through the setters, so they are clamped to the minimum. With the
         * ignore-next-row threshold still at -1, setCellHeight does not trigger reset here.
         */
        public RelativeCellsLayout(Context context) {
            super();
            _context = context;
            setCellHeight(getDefaultRowHeight());
            setHeaderCellHeight(getDefaultHeaderHeight());
        }

        /**
         * One vertical strip of the layout. It is doubly linked to its neighbours, _rowsHeads
         * holds the first CellDefinition of each row, and _width stays 0 until layout runs.
         */
        private class ColumnContainer {

            ColumnContainer prev = null;
            ColumnContainer next = null;
            private int _width = 0;

            private ArrayList<CellDefinition> _rowsHeads = new ArrayList<CellDefinition>();

            /**
             * Recursively sums the widths of all earlier containers; with earlier widths 100 and
             * 150, the third container starts at 250. Each call costs one step per earlier
             * container.
             */
            public int getLeft() {
                return prev == null ? 0 : prev.getLeft() + prev.getWidth();
            }

            public int getWidth() {
                return _width;
            }

            /**
             * Sums the minimum widths along each row and takes the widest sum as the container
             * width. It then gives every cell in a row widthFactor = widest / rowSum, so each row
             * stretches to the full width. Example: row sums 140 and 70 give width 140 and factors
             * 1.0 and 2.0. It also stamps each cell's rowIndex.
             */
            public void layout() {
                int maxWidth = 0;
                int[] widths = new int[_rowsHeads.size()];
                Arrays.fill(widths, 0);

                for (int i = 0; i < _rowsHeads.size(); i++) {
                    CellDefinition curr = _rowsHeads.get(i);
                    while (curr != null) {
                        RelativeCellLayoutParams lp = (RelativeCellLayoutParams) curr.column.getCellLayoutParams();

                        widths[i] += lp.getMinWidth();
                        // getCellBounds uses rowIndex for the top edge and the padding checks, so
                        // it must be refreshed on every layout.
                        curr.rowIndex = i;
                        curr = curr.next;
                    }

                    maxWidth = Math.max(maxWidth, widths[i]);
                }

                for (int i = 0; i < _rowsHeads.size(); i++) {
                    float k = (float) maxWidth / widths[i];

                    CellDefinition curr = _rowsHeads.get(i);
                    while (curr != null) {
                        curr.widthFactor = k;
                        curr = curr.next;
                    }
                }

                _width = maxWidth;
            }

            /**
             * Linking into the previous container here is what lets getLeft and getFullRowWidth
             * walk the chain.
             */
            public ColumnContainer(ColumnContainer prev) {
                this.prev = prev;
                if (prev != null) {
                    prev.next = this;
                }
            }
        }

        /**
         * Placement of one visible column. prev and next link neighbours inside the same row,
         * layout fills widthFactor and rowIndex, and reset fills heightFactor.
         */
        private class CellDefinition {

            CellDefinition prev = null;
            CellDefinition next = null;
            float widthFactor = 1;
            int heightFactor = 1;
            int rowIndex;
            ColumnContainer container;
            Column column;

            public CellDefinition(ColumnContainer container, Column column) {
                this.container = container;
                this.column = column;
            }
        }
        /**
         * Head of the container chain; it stays null when no grid is attached or no column is
         * visible. _cellsDefs maps each visible column to its definition for bounds lookups and
         * resizing.
         */
        private ColumnContainer _headColumnContainer = null;
        private HashMap<Column, CellDefinition> _cellsDefs = new HashMap<Column, CellDefinition>();

        @Override
        public IRowDefinition getRowDefinition() {
            return _rowDefinition;
        }

        @Override
        public IRowDefinition getHeaderRowDefinition() {
            return _headerDefinition;
        }

        @Override
        protected void onChange(ChangeAction action, Column changedColumn) {
            switch (action) {
                case ColumnAdded:
                    reset();
                case ColumnRemoved:
                case ColumnVisibilityChanged:
                    reset();
                    break;
            }
        }

        /**
         * Cell geometry for one kind of row. The layout keeps one instance for body rows and one
         * for the header, which share the container chains but each have their own cell height.
         */
        private class RowDefinition implements IRowDefinition {

            private int _cellHeight;

            public RowDefinition() {
                _cellHeight = _minimumCellHeight;
            }

            @Override
            public void getCellBounds(int column, Rect rowPadding, Rect cellBounds) {
                Column col = getGrid().getColumn(column);

                if (col.isVisible()) {
                    CellDefinition cellDef = _cellsDefs.get(col);
                    RelativeCellLayoutParams lp = (RelativeCellLayoutParams) col.getCellLayoutParams();

                    cellBounds.left = getCellLeft(cellDef);
                    cellBounds.top = cellDef.rowIndex * _cellHeight;
                    if (cellDef.next != null) {
                        cellBounds.right = (int) (cellBounds.left + lp.getMinWidth() * cellDef.widthFactor);
                    } else {
                        cellBounds.right = cellDef.container.getWidth();
                    }

                    cellBounds.bottom = cellBounds.top + cellDef.heightFactor * _cellHeight;

                    cellBounds.offset(cellDef.container.getLeft(), 0);

                    // Padding is applied only on the outer edges of the whole row: the first cell
                    // of the first container, the top row, the last container and the last row of
                    // each container.
                    if (rowPadding != null) {
                        if (cellDef.container.prev == null && cellDef.prev == null) {
                            cellBounds.left += rowPadding.left;
                        }
                        if (cellDef.rowIndex == 0) {
                            cellBounds.top += rowPadding.top;
                        }
                        if (cellDef.container.next == null) {
                            cellBounds.right -= rowPadding.right;
                        }
                        // The last row of a shorter container is compared against its own row
                        // count, because reset stretches that row down to the bottom of the full
                        // row.
                        if (cellDef.rowIndex == cellDef.container._rowsHeads.size() - 1) {
                            cellBounds.bottom -= rowPadding.bottom;
                        }
                    }
                } else {
                    cellBounds.setEmpty();
                }
            }

            @Override
            public int getFullRowHeight() {
                return getMaxRowsCount() * _cellHeight;
            }

            @Override
            public int getFullRowWidth() {
                int width = 0;
                ColumnContainer container = _headColumnContainer;

                while (container != null) {
                    width += container.getWidth();
                    container = container.next;
                }

                return width;
            }

            @Override
            public void resizeToFullRowHeight(int fullRowHeight) {
                int newCellHeight = fullRowHeight / getMaxRowsCount();
                _cellHeight = Math.max(_minimumCellHeight, newCellHeight);

                reset();
            }
        }

        @Override
        public CellLayoutParams getDefaultCellParams() {
            return new RelativeCellLayoutParams();
        }

        @Override
        protected void attachToGrid(GridBase<? extends Column> grid) {
            super.attachToGrid(grid);
            reset();
        }

        @Override
        protected void detachFromGrid() {
            super.detachFromGrid();
            reset();
        }

        /**
         * Walks the grid's columns in index order, skipping hidden ones, and rebuilds the
         * container chain and the column-to-definition map. Each container is laid out as soon as
         * the next one starts, because layout needs that container's complete row list. The last
         * container is laid out after the loop, and then scrolling is recalculated. Height factors
         * are assigned only once every container exists, because they depend on the overall
         * maximum row count.
         */
        private void reset() {
            CellDefinition currCellDef = null;
            boolean firstVisibleColumn = true;
            ColumnContainer currContainer = null;

            _headColumnContainer = null;

            GridBase<? extends Column> grid = getGrid();

            if (grid != null) {
                for (int i = 0; i < grid.getColumnsCount(); i++) {
                    Column column = grid.getColumn(i);

                    if (column.isVisible()) {

                        RelativeCellLayoutParams lp = (RelativeCellLayoutParams) column.getCellLayoutParams();

                        // The first visible column always opens a container whatever its location,
                        // since there is no current row yet for it to join.
                        if (firstVisibleColumn || lp.getLocation() == CellLocation.NewColumn) {
                            if (currContainer != null) {
                                currContainer.layout();
                            }
                            currContainer = new ColumnContainer(currContainer);
                            currCellDef = new CellDefinition(currContainer, column);
                            currContainer._rowsHeads.add(currCellDef);
                        } else {
                            // SameColumn appends to the current row's chain; NextRow starts a new
                            // row head in the current container.
                            switch (lp.getLocation()) {
                                case SameColumn:
                                    currCellDef.next = new CellDefinition(currContainer, column);
                                    currCellDef.next.prev = currCellDef;
                                    currCellDef = currCellDef.next;
                                    break;

                                case NextRow:
                                    currCellDef = new CellDefinition(currContainer, column);
                                    currContainer._rowsHeads.add(currCellDef);
                                    break;
                            }
                        }

                        // Only the first container created becomes the head; later ones are
                        // reached through the next links.
                        if (firstVisibleColumn) {
                            _headColumnContainer = currContainer;
                        }

                        _cellsDefs.put(currCellDef.column, currCellDef);

                        firstVisibleColumn = false;
                    }
                }

                if (currContainer != null) {
                    currContainer.layout();
                }

                grid.recalcScroll();
            }

            int maxRows = getMaxRowsCount();

            for (ColumnContainer container = _headColumnContainer ;container != null; container = container.next) {
                int rows = container._rowsHeads.size();

                // the last row of a container stretches over the remaining rows
                for (int i = 0; i < rows; i++) {
                    CellDefinition curr = container._rowsHeads.get(i);
                    while (curr != null) {
                        curr.heightFactor = i == rows - 1 ? maxRows - i : 1;
                        curr = curr.next;
                    }
                }

            }
        }

        /**
         * Never returns less than 1, even with no containers, so the division in
         * resizeToFullRowHeight always has a positive divisor.
         */
        public int getMaxRowsCount() {
            int rowsCount = 1;
            for (ColumnContainer container = _headColumnContainer; container != null; container = container.next) {
                rowsCount = Math.max(rowsCount, container._rowsHeads.size());
            }

            return rowsCount;
        }

        /**
         * Recursively adds the scaled widths of the cells before this one in its row, truncating
         * to int at each level; the result is relative to the container. Example: earlier cells of
         * min 70 and 50 with factor 1.5 put the third cell at 105 + 75 = 180.
         */
        private int getCellLeft(CellDefinition cellDef) {
            float f = cellDef.prev == null
                    ? 0
                    : getCellLeft(cellDef.prev) +
                    ((RelativeCellLayoutParams) cellDef.prev.column.getCellLayoutParams()).getMinWidth()
                            * cellDef.prev.widthFactor;

            return (int) f;
        }

        /**
         * Per-column layout settings. Changing either value rebuilds the owning layout, and only
         * when the value actually differs.
         */
        public class RelativeCellLayoutParams extends CellLayoutParams {

            private int _minWidth = DEFAULT_COLWIDTH;
            private CellLocation _location = CellLocation.NewColumn;

            public int getMinWidth() {
                return _minWidth;
            }

            public void setMinWidth(int minWidth) {
                if (_minWidth != minWidth) {
                    _minWidth = minWidth;

                    RelativeCellsLayout.this.reset();
                    RelativeCellsLayout.this.getGrid().recalcScroll();
                }
            }

            public CellLocation getLocation() {
                // Reads through the layout so that ignore-next-row mode can report NextRow as
                // NewColumn. The stored value stays NextRow, so leaving the mode restores the row.
                return RelativeCellsLayout.this.getCellLocation(this);
            }

            public void setLocation(CellLocation location) {
                RelativeCellsLayout.this.setCellLocation(this, location);
            }
        }

        protected CellLocation getCellLocation(RelativeCellLayoutParams cellLayoutParams) {
            // Only NextRow is remapped; NewColumn and SameColumn pass through unchanged in either
            // mode.
            return isIgnoreNextRow() && cellLayoutParams._location == CellLocation.NextRow
                    ? CellLocation.NewColumn
                    : cellLayoutParams._location;
        }

        /**
         * Equal values are ignored, so repeated assignment does not rebuild the layout.
         */
        protected void setCellLocation(RelativeCellLayoutParams cellLayoutParams, CellLocation location) {
            if (cellLayoutParams._location != location) {
                cellLayoutParams._location = location;

                reset();
                getGrid().recalcScroll();
            }
        }

        @Override
        public void resizeColumn(ResizeGesture resizeGesture, int column, float delta) {
            CellDefinition cellDef = _cellsDefs.get(getGrid().getColumn(column));

            int fullWidth = cellDef.container.getWidth();

            if (cellDef.next == null) {
                HashMap<RelativeCellLayoutParams, Integer> newWidths = new HashMap<RelativeCellLayoutParams, Integer>();
                for (CellDefinition rowHead : cellDef.container._rowsHeads) {
                    for (CellDefinition curr = rowHead; curr != null; curr = curr.next) {
                        RelativeCellLayoutParams lp = (RelativeCellLayoutParams) curr.column.getCellLayoutParams();

                        int newWidth = (int) (lp._minWidth + delta * ((double) lp._minWidth / fullWidth));

                        if (newWidth < MINIMUM_COLUMN_WIDTH) {
                            return;
                        }

                        newWidths.put(lp, newWidth);
                    }
                }
                for (Map.Entry<RelativeCellLayoutParams, Integer> entry : newWidths.entrySet()) {
                    entry.getKey()._minWidth = entry.getValue();
                }
            } else {
                RelativeCellLayoutParams lp = (RelativeCellLayoutParams) cellDef.column.getCellLayoutParams();
                RelativeCellLayoutParams lpNext = (RelativeCellLayoutParams) cellDef.next.column.getCellLayoutParams();

                int totalWidth = lp._minWidth + lpNext._minWidth;

                // Both widths are clamped to the minimum while the pair's total stays the same.
                // Widths 70 and 50 with delta 30 become 100 and 20. With delta 60, the neighbour
                // would drop to -10, so it becomes 5 and the cell becomes 115.
                int newWidth = (int) Math.max(MINIMUM_COLUMN_WIDTH, lp._minWidth + delta);
                int newWidthNext = totalWidth - newWidth;
                if (newWidthNext < MINIMUM_COLUMN_WIDTH) {
                    newWidthNext = MINIMUM_COLUMN_WIDTH;
                    newWidth = totalWidth - newWidthNext;
                }

                if (lp._minWidth != newWidth && lpNext._minWidth != newWidthNext) {

                    lp._minWidth = newWidth;
                    lpNext._minWidth = newWidthNext;
                }
            }

            reset();
        }

        public int getCellHeight() {
            // Body row height; the header height is kept separately in _headerDefinition.
            return _rowDefinition._cellHeight;
        }

        private boolean isIgnoreNextRow() {
            // Example: with a threshold of 40, a 35 px cell height turns the mode on and 45 px
            // turns it off.
            return _maxCellHeightWhenIgnoreNextRow >= 0 && getCellHeight() <= _maxCellHeightWhenIgnoreNextRow;
        }

        public void setCellHeight(int cellHeight) {
            // Clamps to the minimum and rebuilds only when the new height moves across the
            // ignore-next-row threshold and so flips the mode; other height changes leave the
            // chains as they are.
            boolean ignoreNextRow = isIgnoreNextRow();

            _rowDefinition._cellHeight = Math.max(_minimumCellHeight, cellHeight);

            if (ignoreNextRow != isIgnoreNextRow()) {
                reset();
            }
        }

        public int getHeaderCellHeight() {
            return _headerDefinition._cellHeight;
        }

        public void setHeaderCellHeight(int headerCellHeight) {
            // Header height does not affect ignore-next-row mode, so it is clamped without a
            // rebuild.
            _headerDefinition._cellHeight = Math.max(_minimumCellHeight, headerCellHeight);
        }

        public int getMinimumCellHeight() {
            return _minimumCellHeight;
        }

        public void setMinimumCellHeight(int minimumCellHeight) {
            // Re-applying both heights through their setters clamps them to the new minimum;
            // raising it to 40 lifts a 30 px height to 40, while lowering it leaves existing
            // heights unchanged.
            _minimumCellHeight = minimumCellHeight;

            setCellHeight(getCellHeight());
            setHeaderCellHeight(getHeaderCellHeight());
        }

        public int getMaxCellHeightWhenIgnoreNextRow() {
            return _maxCellHeightWhenIgnoreNextRow;
        }

        public void setMaxCellHeightWhenIgnoreNextRow(int maxCellHeightWhenIgnoreNextRow) {
            // Always rebuilds, since changing the threshold can switch NextRow columns to
            // NewColumn or back.
            this._maxCellHeightWhenIgnoreNextRow = maxCellHeightWhenIgnoreNextRow;
            reset();
        }

    }

    /**
     * Produces text-box editors for a TextCellTemplate. Subclasses must keep the (Context,
     * TextCellTemplate) constructor, because TextCellTemplate creates selectors by reflection with
     * exactly those parameter types.
     */
    public static class TextCellEditorSelectorBase {

        public TextCellEditorSelectorBase(Context context, TextCellTemplate textCellTemplate) {
            if (context == null) {
                throw new NullPointerException();
            }

            if (textCellTemplate == null) {
                throw new NullPointerException();
            }

            _context = context;
            _cellTemplate = textCellTemplate;
        }
        private Context _context;
        private TextCellTemplate _cellTemplate;
        /**
         * One cached editor, reused while it is not attached to a parent view.
         */
        private TextBoxCellEditor _textBoxEditor = null;

        public Context getContext() {
            return _context;
        }

        /**
         * Always returns a text box; selected, x and y are not used by this base version.
         */
        public ICellEditor getEditor(IEditHost editHost, Column column, int row, boolean selected, Rect cellBounds, Object data, Drawable background, Integer x, Integer y, Object cellTemplateParams) {
            return getTextBoxEditor(editHost, column, row, data, cellBounds, background, cellTemplateParams);
        }

        /**
         * Hook for a per-value background; TextCellTemplate.getDataBackground draws whatever this
         * returns, and null draws nothing.
         */
        public Drawable getDataBackground(Object data) {
            return null;
        }

        /**
         * Styles the editor like the drawn cell. When the template params implement
         * ICellTextAppearance, their font, color and alignment win; otherwise the template
         * defaults are used, and the template's color list is resolved against the grid's drawable
         * state for the cell. Finally it positions the editor over the cell through ExactLayout
         * params.
         */
        protected void initializeTextViewEditor(TextView editor, Column column, int row, Rect cellBounds, Drawable background, Object cellTemplateParams) {
            editor.setPadding(0, 0, 0, 0);
            // newDrawable gives the editor its own drawable instance, so setting its bounds and
            // state does not disturb the drawable the grid uses to paint cells.
            editor.setBackgroundDrawable(background != null ? background.getConstantState().newDrawable() : null);

            TextCellTemplate.ICellTextAppearance ta = cellTemplateParams instanceof TextCellTemplate.ICellTextAppearance ? (TextCellTemplate.ICellTextAppearance) cellTemplateParams : null;

            Font font = ta != null ? ta.getTextFont() : _cellTemplate.getTextFont();

            if (font != null) {
                editor.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                        TypedValue.applyDimension(
                                font.getFontSizeUnit(),
                                font.getFontSizeBase(),
                                SystemInfo.getDisplayMetrics(getContext())));
            }

            GridBase<? extends Column> grid = column.getGrid();

            // A column with no grid resolves the color list against an empty state.
            int[] cellState = new int[0];
            if (grid != null) {
                cellState = grid.getCellDrawableState(column, row);
            }
            editor.setTextColor(ta != null ? ta.getTextColor() : _cellTemplate.getTextColor().getColorForState(cellState, _cellTemplate.getTextColor().getDefaultColor()));
            editor.setTypeface(font != null ? font.getTypeface() : null);
            editor.setGravity(TextCellTemplate.getViewGravity(ta != null ? ta.getTextAlign() : _cellTemplate.getTextAlign()));

            editor.setLayoutParams(new ExactLayout.LayoutParams(cellBounds.left, cellBounds.top, cellBounds.width(), cellBounds.height()));
        }

        protected TextBoxCellEditor getTextBoxEditor(IEditHost editHost, Column column, int row, Object data, Rect cellBounds, Drawable background, Object cellTemplateParams) {
            if (_textBoxEditor == null) {
                _textBoxEditor = generateTextBoxEditor(editHost);
            }

            // A cached editor that already has a parent is still in use, so a fresh editor is
            // created and returned without being cached.
            TextBoxCellEditor editor = _textBoxEditor.getParent() == null ? _textBoxEditor : generateTextBoxEditor(editHost);

            editor.setEditHost(editHost);

            initializeTextViewEditor(editor, column, row, cellBounds, background, cellTemplateParams);

            setTextBoxData(editor, data);
            // The text is set before selectAll so that the whole new value is selected.
            editor.selectAll();

            return editor;
        }

        protected TextBoxCellEditor generateTextBoxEditor(IEditHost editHost) {
            return new TextBoxCellEditor(_context, editHost);
        }

        protected void setTextBoxData(TextBoxCellEditor editor, Object data) {
            // Null data opens an empty editor; EDITABLE lets the user change the text in place.
            editor.setText(data != null ? data.toString() : "", TextView.BufferType.EDITABLE);
        }

        protected Object setData(ICellEditor editor, Object originalData, boolean updateOriginalData) {
            // Returns the typed text as a String and ignores originalData; the cast expects an
            // editor produced by this selector.
            return ((TextBoxCellEditor) editor).getText().toString();
        }
    }

    /**
     * Paints one cell as stacked backgrounds (template, per-cell params, per-value) followed by
     * wrapped text, and delegates editing to its selector.
     */
    public static class TextCellTemplate extends CellTemplate {

        public enum TextAlign {

            LEFT,
            RIGHT,
            CENTER;
        }

        /**
         * Shared by every template instance; drawText resets its color, size and typeface on each
         * call before drawing.
         */
        private static TextPaint _textPaint = new TextPaint();
        private TextAlign _textAlign = TextAlign.LEFT;
        private Font _textFont = null;
        private Drawable _cellBackgroundDrawable = null;
        private Paint _cellBackgroundPaint = new Paint();
        private Context _context;
        protected TextCellEditorSelectorBase _cellEditorSelector;
        private ColorStateList _textColor;

        /**
         * A null selector class gives the base selector. Otherwise the class is built reflectively
         * from (Context, TextCellTemplate), and any reflective failure, including an exception
         * inside that constructor, is rethrown as InvalidParameterException carrying the cause's
         * message. Default background, text color and font are loaded only after the selector
         * exists.
         */
        public TextCellTemplate(Context context, Class<? extends TextCellEditorSelectorBase> cellEditorSelectorClass) {
            _cellBackgroundPaint.setStyle(Paint.Style.FILL);

            _textPaint.setAntiAlias(true);

            if (context == null) {
                throw new NullPointerException();
            }

            _context = context;

            // The failure is kept and rethrown after the catch block, so the selector field is
            // never left half-built in a returned object.
            Exception thrownExc = null;
            try {
                _cellEditorSelector = cellEditorSelectorClass == null
                        ? new TextCellEditorSelectorBase(context, this)
                        : cellEditorSelectorClass.getDeclaredConstructor(new Class<?>[]{Context.class, TextCellTemplate.class})
                        .newInstance(context, this);
            } catch (Exception e) {
                e.printStackTrace();

                thrownExc = e;
            }

            if (thrownExc != null) {
                throw new InvalidParameterException("Invalid parameter \'cellEditorSelectorClass\': " + thrownExc.getMessage());
            }

            _cellBackgroundDrawable = getContext().getResources().getDrawable(R.drawable.grid_cell_background);
            _textColor = Colors.getColor(getContext().getResources(), Colors.ColorId.grid_cell_text);
            _textFont = new Font(getContext());
        }

        public Drawable getCellBackground() {
            return _cellBackgroundDrawable;
        }

        public void setCellBackgroundDrawable(Drawable cellBackground) {
            _cellBackgroundDrawable = cellBackground;
        }

        public void setCellBackgroundResource(int resId) {
            _cellBackgroundDrawable = getContext().getResources().getDrawable(resId);
        }

        public TextCellTemplate(Context context) {
            this(context, null);
        }

        @Override
        public Object cloneObject() {
            TextCellTemplate template = new TextCellTemplate(getContext());
            template._cellEditorSelector = _cellEditorSelector;

            template.setTextAlign(getTextAlign());
            template.setTextColor(getTextColor());
            template.setTextFont(getTextFont());
            template.setCellBackgroundDrawable(getCellBackground());

            return template;
        }

        public Context getContext() {
            return _context;
        }

        public TextAlign getTextAlign() {
            return _textAlign;
        }

        public void setTextAlign(TextAlign textAlign) {
            this._textAlign = textAlign;
        }

        @Override
        public ColorStateList getTextColor() {
            return _textColor;
        }

        @Override
        public void setTextColor(int textColor) {
            _textColor = ColorStateList.valueOf(textColor);
        }

        @Override
        public void setTextColor(ColorStateList textColor) {
            if (textColor == null) {
                throw new NullPointerException();
            }

            _textColor = textColor;
        }

        /**
         * Per-cell text overrides; when cell params implement it, they replace the template's own
         * alignment, color and font.
         */
        public static interface ICellTextAppearance {

            TextAlign getTextAlign();

            int getTextColor();

            Font getTextFont();

            boolean isSingleLine();
        }

        /**
         * Pixel text size by screen density (10, 15 or 24), with 10 for any other density;
         * drawText uses it only when no Font is supplied.
         */
        private float getDefaultTextSize() {
            switch (SystemInfo.getDisplayMetrics(getContext()).densityDpi) {
                case DisplayMetrics.DENSITY_LOW:
                    return 10f;
                case DisplayMetrics.DENSITY_MEDIUM:
                    return 15f;
                case DisplayMetrics.DENSITY_HIGH:
                    return 24f;
            }

            return 10;
        }

        public Font getTextFont() {
            return _textFont;
        }

        public void setTextFont(Font font) {
            // Null is replaced by a fresh default Font, so this template's font is never null.
            _textFont = font == null ? new Font(getContext()) : font;
        }

        @Override
        protected void onDrawCell(Canvas canvas, Column column, int row, boolean selected, boolean editing, Rect cellBounds, Object data, Object cellTemplateParams) {
            drawBackground(canvas, getCellBackground(), column, row, cellBounds, selected);

            if (cellTemplateParams instanceof ICellAppearance) {
                drawBackground(canvas, ((ICellAppearance) cellTemplateParams).getBackground(), column, row, cellBounds, selected);
            }

            if (!editing) {
                drawBackground(canvas, getDataBackground(data), column, row, cellBounds, selected);

                ICellTextAppearance textAppearance = null;
                if (cellTemplateParams instanceof ICellTextAppearance) {
                    textAppearance = (ICellTextAppearance) cellTemplateParams;
                }

                drawCellTextData(canvas, column, row, selected, editing, cellBounds, data, textAppearance, 0);
            }
        }

        protected Drawable getDataBackground(Object data) {
            return _cellEditorSelector != null ? _cellEditorSelector.getDataBackground(data) : null;
        }

        public void drawCellTextData(Canvas canvas, Column column, int row, boolean selected, boolean editing, Rect cellBounds, Object textData, ICellTextAppearance textAppearance, int gridIconSize) {
            // The appearance comes from the argument or from template defaults for the cell's
            // state. An appearance color of -1 is replaced by Color.BLACK. The wrapping width is
            // reduced by gridIconSize: a 200 px cell with icon size 48 wraps text at 152 px.
            int color = -1;

            ICellTextAppearance ta = textAppearance != null ? textAppearance : getDefaultCellParamsCore(column, row, selected, editing);

            if (color == -1) {
                color = ta.getTextColor();
            }

            if (color == -1) {
                color = Color.BLACK;
            }

            drawText(canvas, textData != null ? textData.toString() : null, color, ta.getTextFont(), ta.getTextAlign(), cellBounds.height(), cellBounds.width() - gridIconSize, ta.isSingleLine());
        }

        /**
         * Draws at (0, 0, width, height), so the canvas must already be translated to the cell
         * origin. The caller's cellBounds is overwritten with the padded inner rect in its
         * original coordinates. Example: bounds (10, 20, 110, 60) with 2 px padding on every side
         * become (12, 22, 108, 58), and the canvas is clipped and translated by 2, 2. A null
         * drawable changes nothing.
         */
        public static void drawBackground(Canvas canvas, Drawable cellBackground, Column column, int row, Rect cellBounds, boolean selected) {
            if (cellBackground != null) {
                int[] state = new int[0];

                GridBase<? extends Column> grid = column.getGrid();
                if (grid != null) {
                    state = grid.getCellDrawableState(column, row);
                }

                Rect backgroundBounds = new Rect(0, 0, cellBounds.width(), cellBounds.height());

                drawBackgroundDrawable(canvas, cellBackground, state, backgroundBounds);

                backgroundBounds.offset(cellBounds.left, cellBounds.top);

                cellBounds.set(backgroundBounds);
            }
        }

        /**
         * Draws with the full bounds and only then clips and translates to the padded area. This
         * method neither saves nor restores, so callers must bracket it with canvas.save and
         * canvas.restore to undo the change.
         */
        public static void drawBackgroundDrawable(Canvas canvas, Drawable d, int[] state, Rect bounds) {
            if (d != null) {

                prepareDrawable(d, state, bounds);

                d.draw(canvas);

                if (canvas.clipRect(bounds)) {
                    canvas.translate(bounds.left, bounds.top);
                }
            }
        }

        public static void prepareDrawable(Drawable d, int[] state, Rect bounds) {
            // Bounds and state are applied before the rect is shrunk, so the drawable still covers
            // the full area while the caller gets back the inner, padded rect in the same object.
            if (d != null) {
                d.setBounds(bounds);

                if (d.isStateful()) {
                    d.setState(state);
                }

                Rect padding = new Rect(0, 0, 0, 0);

                if (d.getPadding(padding)) {
                    bounds.set(bounds.left + padding.left, bounds.top + padding.top, bounds.right - padding.right, bounds.bottom - padding.bottom);
                }
            }
        }

        public static void applyDrawable(Drawable d, int[] state, Canvas canvas, Rect bounds) {
            // Same clipping and translation as drawBackgroundDrawable, without drawing; it leaves
            // the canvas positioned inside the drawable's padding.
            if (d != null) {
                prepareDrawable(d, state, bounds);

                if (canvas.clipRect(bounds)) {
                    canvas.translate(bounds.left, bounds.top);
                }
            }
        }

        public void drawText(Canvas canvas, String text, int currentTextColor, Font textFont, TextAlign textAlign, int cellHeight, int cellWidth, boolean isSingleLine) {
            // The shared paint is reset first so settings from an earlier call or another template
            // never leak in. Nothing is drawn for null text or a width of zero or less. A Font
            // sets size and typeface and adds its spans, and StaticLayout wraps at cellWidth with
            // spacing multiplier 1 and no extra spacing. Text that fits is centred vertically;
            // taller text starts at the top.
            _textPaint.setColor(currentTextColor);
            _textPaint.setTextSize(getDefaultTextSize());
            _textPaint.setTypeface(null);

            if (text != null && cellWidth > 0) {
                Spannable spannable = new SpannableString(text.toString());

                if (textFont != null) {
                    _textPaint.setTextSize(
                            TypedValue.applyDimension(
                                    textFont.getFontSizeUnit(),
                                    textFont.getFontSizeBase(),
                                    SystemInfo.getDisplayMetrics(getContext())));

                    _textPaint.setTypeface(textFont.getTypeface());

                    textFont.fillSpannable(spannable);
                }

                Layout.Alignment alignment = textAlign == TextAlign.LEFT
                        ? Layout.Alignment.ALIGN_NORMAL
                        : textAlign == TextAlign.CENTER
                        ? Layout.Alignment.ALIGN_CENTER
                        : textAlign == TextAlign.RIGHT
                                ? Layout.Alignment.ALIGN_OPPOSITE
                                : Layout.Alignment.ALIGN_NORMAL;

                StaticLayout textLayout = new StaticLayout(spannable, _textPaint, cellWidth,
                        alignment, 1, 0, false);

                // save and restore confine the centring translation to this call, leaving the
                // caller's canvas offset unchanged.
                canvas.save();
                if (textLayout.getHeight() <= cellHeight) {
                    // Example: a 22 px layout in a 40 px cell is shifted down by ceil(9.0) = 9 px.
                    canvas.translate(0, (float) Math.ceil((cellHeight - textLayout.getHeight()) / 2.0f));
                }

                textLayout.draw(canvas);

                canvas.restore();
            }
        }

        @Override
        protected boolean supportsEdit() {
            return true;
        }

        @Override
        protected final ICellEditor onPrepareEditor(IEditHost editHost, Column column, int row, boolean selected, Rect cellBounds, Object data, Integer x, Integer y, Object cellTemplateParams) {
            return prepareEditor(editHost, column, row, selected, cellBounds, data, getCellBackground(), x, y, cellTemplateParams);
        }

        protected ICellEditor prepareEditor(IEditHost editHost, Column column, int row, boolean selected, Rect cellBounds, Object data, Drawable background, Integer x, Integer y, Object cellTemplateParams) {
            return _cellEditorSelector.getEditor(editHost, column, row, selected, cellBounds, data, background, x, y, cellTemplateParams);
        }

        /**
         * Maps alignment to view gravity, vertically centred like the drawn text; LEFT and any
         * other value fall to the default branch.
         */
        public static int getViewGravity(TextAlign textAlign) {
            switch (textAlign) {
                case RIGHT:
                    return Gravity.RIGHT | Gravity.CENTER_VERTICAL;
                case CENTER:
                    return Gravity.CENTER;
                default:
                    return Gravity.LEFT | Gravity.CENTER_VERTICAL;
            }
        }

        @Override
        protected Object extractDataFromEditor(ICellEditor editor, Object originalData, boolean updateOriginalData) {
            // With no selector the original value is kept unchanged.
            return _cellEditorSelector != null ? _cellEditorSelector.setData(editor, originalData, updateOriginalData) : originalData;
        }

        @Override
        protected TextCellParams getDefaultCellParams(Column column, int row, boolean selected, boolean editing, Rect cellBounds, Object cellData) {
            return getDefaultCellParamsCore(column, row, selected, editing);
        }

        /**
         * Text color is the state list resolved against the grid's drawable state for the cell, or
         * its default color when the column has no grid. Bounds and cell data play no part, the
         * background is null and single-line stays false.
         */
        private TextCellParams getDefaultCellParamsCore(Column column, int row, boolean selected, boolean editing) {
            GridBase<? extends Column> grid = column.getGrid();

            int textColor = getTextColor().getDefaultColor();

            if (grid != null) {
                textColor = getTextColor().getColorForState(
                        grid.getCellDrawableState(column, row),
                        textColor);
            }

            return new TextCellParams(textColor, _textAlign, _textFont, null);
        }

        /**
         * Mutable bundle that serves both as ICellAppearance and as ICellTextAppearance; the
         * no-argument form gives black, left-aligned text with no font and no background.
         */
        public static class TextCellParams implements ICellAppearance, ICellTextAppearance {

            private int _textColor = Color.BLACK;
            private TextAlign _textAlign = TextAlign.LEFT;
            private Font _textFont = null;
            private boolean _singleLine = false;
            private Drawable _background = null;

            public TextCellParams(int textColor, TextAlign textAlign, Font textFont, Drawable background) {
                this._textColor = textColor;
                this._textAlign = textAlign;
                this._textFont = textFont;
                this._background = background;
            }

            public TextCellParams() {
                this(Color.BLACK, TextAlign.LEFT, null, null);
            }

            @Override
            public int getTextColor() {
                return _textColor;
            }

            public void setTextColor(int textColor) {
                this._textColor = textColor;
            }

            @Override
            public TextAlign getTextAlign() {
                return _textAlign;
            }

            public void setTextAlign(TextAlign textAlign) {
                this._textAlign = textAlign;
            }

            @Override
            public Font getTextFont() {
                return _textFont;
            }

            public void setTextFont(Font textFont) {
                this._textFont = textFont;
            }

            @Override
            public boolean isSingleLine() {
                return _singleLine;
            }

            public void setSingleLine(boolean singleLine) {
                this._singleLine = singleLine;
            }

            @Override
            public Drawable getBackground() {
                return _background;
            }

            public void setBackground(Drawable background) {
                this._background = background;
            }
        }
    }

    /**
     * Cells whose value is TextIconCellData with a non-zero icon pointer get a bitmap icon plus
     * text in the remaining area; any other value is drawn by TextCellTemplate.
     */
    public static class TextIconCellTemplate extends TextCellTemplate {

        protected static final int ICONCELLMARGIN = 0;
        private Drawable _textBackground = null;
        private Paint _iconPaint = new Paint(Paint.FILTER_BITMAP_FLAG | Paint.DITHER_FLAG);
        private IconAlign _iconAlign = IconAlign.LEFT;
        /**
         * 0.4 mm in pixels, about 2.5 px at an xdpi of 160. Field initializers run after the super
         * constructor returns, so getContext already has a value here.
         */
        protected final float ICONDATAMARGIN = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_MM, 0.4f, getContext().getResources().getDisplayMetrics());

        public TextIconCellTemplate(Context context, Class<? extends TextCellEditorSelectorBase> cellEditorSelectorClass) {
            super(context, cellEditorSelectorClass);
        }

        public TextIconCellTemplate(Context context) {
            this(context, null);
        }

        @Override
        public Object cloneObject() {
            TextIconCellTemplate template = new TextIconCellTemplate(getContext());
            template._cellEditorSelector = _cellEditorSelector;

            template.setTextAlign(getTextAlign());
            template.setTextColor(getTextColor());
            template.setTextFont(getTextFont());
            template.setCellBackgroundDrawable(getCellBackground());
            template.setTextBackgroundDrawable(getTextBackground());
            template.setIconAlign(getIconAlign());

            return template;
        }

        public Drawable getTextBackground() {
            return _textBackground;
        }

        public void setTextBackgroundDrawable(Drawable textBackgroundDrawable) {
            _textBackground = textBackgroundDrawable;
        }

        public void setTextBackgroundResource(int resId) {
            setTextBackgroundDrawable(getContext().getResources().getDrawable(resId));
        }

        public enum IconAlign {

            LEFT,
            RIGHT,
            CENTER
        }

        /**
         * Lets per-cell params replace the icon stored in the cell value; an override with pointer
         * 0 means no icon is drawn.
         */
        public static interface ICellTextIconParams {

            boolean isOverrideIcon();

            long getOverrideIconPtr();
        }

        public IconAlign getIconAlign() {
            return _iconAlign;
        }

        public void setIconAlign(IconAlign _leftCellAlign) {
            this._iconAlign = _leftCellAlign;
        }

        @Override
        protected void onDrawCell(Canvas canvas,
                Column column, int row, boolean selected, boolean editing,
                Rect cellBounds, Object data, Object cellTemplateParams) {
            if (data instanceof TextIconCellData) {
                long iconPtr = cellTemplateParams instanceof ICellTextIconParams
                        && ((ICellTextIconParams) cellTemplateParams).isOverrideIcon()
                        ? ((ICellTextIconParams) cellTemplateParams).getOverrideIconPtr()
                        : ((TextIconCellData) data).getIconPtr();

                //icon first
                if (iconPtr != 0) {
                    int leftSize = 0;

                    GridBase<? extends Column> grid = column.getGrid();
                    int gridIconSize = grid.getIconSize();

                    Bitmap icon = L9Helper.getIconFromCell(iconPtr, gridIconSize);

                    if (icon != null) {
                        // Grid icon size 32 gives 32 px icons, 72 gives 72, both 96 and 144 give
                        // 96, and any other size gives 48.
                        if (gridIconSize == 32) {
                            icon = ManagedBitmaps.createScaledBitmap(icon, 32, 32, false);
                        } else if (gridIconSize == 72) {
                            icon = ManagedBitmaps.createScaledBitmap(icon, 72, 72, false);
                        } else if (gridIconSize == 96 || gridIconSize == 144) {
                            icon = ManagedBitmaps.createScaledBitmap(icon, 96, 96, false);
                        } else {
                            icon = ManagedBitmaps.createScaledBitmap(icon, 48, 48, false);
                        }

                        canvas.drawBitmap(icon, getIconLeft(cellBounds.width(), icon.getWidth()), (cellBounds.height() - icon.getHeight()) / 2, _iconPaint);

                        // The text is shifted right by this width whatever the icon alignment; it
                        // stays 0 when no bitmap was returned.
                        leftSize = icon.getWidth();
                    }

                    //text next
                    drawBackground(canvas, getCellBackground(), column, row, cellBounds, selected);

                    if (cellTemplateParams instanceof ICellAppearance) {
                        drawBackground(canvas, ((ICellAppearance) cellTemplateParams).getBackground(), column, row, cellBounds, selected);
                    }

                    Object textData = ((TextIconCellData) data).getTextData();

                    // The icon width is passed as 0 because it is added separately through
                    // leftSize.
                    Rect textArea = getTextArea(cellBounds.width(), cellBounds.height(), 0);

                    // save and restore undo the clip and translation done here and inside the
                    // nested drawBackground calls.
                    canvas.save();
                    // An empty intersection makes clipRect return false, and then no text or text
                    // background is drawn.
                    if (canvas.clipRect(textArea)) {
                        canvas.translate(textArea.left + leftSize, textArea.top);

                        // Moves textArea into cell coordinates so drawBackground can write the
                        // padded text bounds back in the same coordinate space.
                        textArea.offset(cellBounds.left + leftSize, cellBounds.top);

                        drawBackground(canvas, getTextBackground(), column, row, textArea, selected);

                        if (!editing) {
                            drawBackground(canvas, getDataBackground(textData), column, row, textArea, selected);

                            TextCellTemplate.ICellTextAppearance textAppearance = null;
                            if (cellTemplateParams instanceof TextCellTemplate.ICellTextAppearance) {
                                textAppearance = (TextCellTemplate.ICellTextAppearance) cellTemplateParams;
                            }

                            // Passing gridIconSize makes drawText wrap the text at the area width
                            // minus the icon size.
                            drawCellTextData(canvas, column, row, selected, editing, textArea, textData, textAppearance, gridIconSize);
                        }
                    }
                    canvas.restore();
                } else {
                    super.onDrawCell(canvas, column, row, selected, editing, cellBounds, ((TextIconCellData) data).getTextData(), cellTemplateParams);
                }

            } else {
                super.onDrawCell(canvas, column, row, selected, editing, cellBounds, data, cellTemplateParams);
            }
        }

        public Rect getTextArea(int cellWidth, int cellHeight, int iconWidth) {
            // Starts from the whole cell and cuts the icon width plus margins from the icon's
            // side; CENTER leaves the area whole. The float margin is truncated by the compound
            // assignment: width 200, icon 48 and margin 2.5 with LEFT give left = (int)(48 + 2.5)
            // = 50.
            Rect textArea = new Rect(0, 0, cellWidth, cellHeight);

            switch (getIconAlign()) {
                case LEFT:
                    textArea.left += iconWidth + ICONCELLMARGIN + ICONDATAMARGIN;
                    break;

                case RIGHT:
                    textArea.right -= ICONDATAMARGIN + iconWidth + ICONCELLMARGIN;
                    break;
            }

            return textArea;
        }

        protected int getIconLeft(int cellWidth, int iconWidth) {
            // Example: cell 200 and icon 48 give 152 for RIGHT, 76 for CENTER and 0 for LEFT.
            switch (getIconAlign()) {
                case RIGHT:
                    return cellWidth + ICONCELLMARGIN - iconWidth;

                case CENTER:
                    return (cellWidth - iconWidth) / 2 + ICONCELLMARGIN;

                default:
                    return ICONCELLMARGIN;
            }
        }

        @Override
        protected ICellEditor prepareEditor(IEditHost editHost, Column column, int row, boolean selected, Rect cellBounds, Object data, Drawable background, Integer x, Integer y, Object cellTemplateParams) {
            Object textData = data;
            Rect textArea = cellBounds;
            Drawable textBackground = background;

            if (data != null && data instanceof TextIconCellData) {
                textData = ((TextIconCellData) data).getTextData();

                if (((TextIconCellData) data).getIconPtr() != 0) {
                    Drawable cellBackground = getCellBackground();
                    int[] state = new int[0];

                    GridBase<? extends Column> grid = column.getGrid();
                    if (grid != null) {
                        state = grid.getCellDrawableState(column, row);
                    }

                    Rect bounds = new Rect(cellBounds);

                    // prepareDrawable is used only to shrink bounds, but it also sets bounds and
                    // state on the shared drawable.
                    prepareDrawable(cellBackground, state, bounds);

                    if (cellTemplateParams instanceof ICellAppearance) {
                        Drawable d = ((ICellAppearance) cellTemplateParams).getBackground();
                        prepareDrawable(d, state, bounds);
                    }

                    textArea = getTextArea(bounds.width(), bounds.height(), grid.getIconSize());
                    textArea.offset(bounds.left, bounds.top);

                    prepareDrawable(getTextBackground(), state, textArea);

                    textBackground = getDataBackground(textData);
                }
            }

            return super.prepareEditor(editHost, column, row, selected, textArea, textData, textBackground, x, y, cellTemplateParams);
        }

        @Override
        protected Object extractDataFromEditor(ICellEditor editor, Object originalData, boolean updateOriginalData) {
            if (originalData instanceof TextIconCellData) {
                Object textData = super.extractDataFromEditor(editor, ((TextIconCellData) originalData).getTextData(), updateOriginalData);

                if (updateOriginalData) {
                    ((TextIconCellData) originalData).setTextData(textData);
                } else {
                    long iconPrt = ((TextIconCellData) originalData).getIconPtr();

                    originalData = new TextIconCellData(textData, iconPrt);
                }
            } else {
                originalData = super.extractDataFromEditor(editor, originalData, updateOriginalData);
            }

            return originalData;
        }

        /**
         * setOverrideIconPtr turns the override on and cleanOverrideIcon turns it off, so an
         * override of 0 hides the value's icon during drawing.
         */
        public static class TextIconCellParams extends TextCellParams implements ICellTextIconParams {

            private boolean _isOverrideIcon = false;
            private long _overrideIconPtr = 0;
            private int _iconSize = 0;

            public TextIconCellParams() {
                super();
            }

            public TextIconCellParams(TextCellParams textCellParams) {
                // Copies color, alignment, font and background from the given params; the override
                // stays off.
                super(textCellParams.getTextColor(), textCellParams.getTextAlign(), textCellParams.getTextFont(), textCellParams.getBackground());
            }

            @Override
            public boolean isOverrideIcon() {
                return _isOverrideIcon;
            }

            @Override
            public long getOverrideIconPtr() {
                return _overrideIconPtr;
            }

            public void setOverrideIconPtr(long overrideIconPtr) {
                _isOverrideIcon = true;
                _overrideIconPtr = overrideIconPtr;
            }

            public void cleanOverrideIcon() {
                _isOverrideIcon = false;
                _overrideIconPtr = 0;
            }

            public TextIconCellParams(TextCellParams textCellParams, long overrideIconPtr) {
                this(textCellParams);

                setOverrideIconPtr(overrideIconPtr);
            }

            public void setIconSize(int size) {
                _iconSize = size;
            }
            public int getIconSize() {
                return _iconSize;
            }
        }

        @Override
        protected TextIconCellParams getDefaultCellParams(Column column, int row, boolean selected, boolean editing, Rect cellBounds, Object cellData) {
            Rect textArea = cellBounds;
            Object textData = cellData;

            if (cellData instanceof TextIconCellData) {
                long iconPrt = ((TextIconCellData) cellData).getIconPtr();

                GridBase<? extends Column> grid = column.getGrid();
                if (iconPrt != 0) {
                    textArea = getTextArea(cellBounds.width(), cellBounds.height(), grid.getIconSize());
                    textArea.offset(cellBounds.left, cellBounds.top);

                    textData = ((TextIconCellData) cellData).getTextData();
                }
            }

            return new TextIconCellParams(super.getDefaultCellParams(column, row, selected, editing, textArea, textData));
        }
    }

    /**
     * Pairs a text value with an icon pointer; a pointer of 0 means no icon and triggers no
     * incCellRef or freeCell calls.
     */
    public static class TextIconCellData implements ICloneable, Comparable<TextIconCellData> {

        /**
         * This initial empty value is always replaced by the constructor argument.
         */
        private Object _textData = "";
        private long _iconPtr;

        /**
         * Every instance built with a non-zero pointer calls incCellRef once for it, and that
         * includes clones.
         */
        public TextIconCellData(Object textData, long iconPrt) {
            this._textData = textData;

            if (iconPrt != 0) {
                CellDataWrapper.incCellRef(iconPrt);
            }

            this._iconPtr = iconPrt;
        }

        public Object getTextData() {
            return _textData;
        }

        public void setTextData(Object textData) {
            this._textData = textData;
        }

        public long getIconPtr() {
            return _iconPtr;
        }

        /**
         * Takes a reference on the new pointer before releasing the one on the old pointer, so
         * the count never drops to zero when both are the same pointer.
         */
        public void setIconPtr(long iconPtr) {
            if (iconPtr != 0) {
                CellDataWrapper.incCellRef(iconPtr);
            }

            if (_iconPtr != 0) {
                CellDataWrapper.freeCell(_iconPtr);
            }

            this._iconPtr = iconPtr;
        }

        @Override
        public TextIconCellData cloneObject() {
            Object data = getTextData();

            if (data instanceof ICloneable) {
                data = ((ICloneable) data).cloneObject();
            }

            return new TextIconCellData(data, getIconPtr());
        }

        @Override
        public int compareTo(TextIconCellData o) {
            return o == null
                    ? 1
                    : _textData instanceof Comparable
                    ? ((Comparable) _textData).compareTo(o.getTextData())
                    : 0;
        }
    }

    /**
     * Extra background from per-cell params, drawn above the template background and inside its
     * padding.
     */
    public interface ICellAppearance {

        Drawable getBackground();
    }
}
