/*
 * Builds a tree that says how visible columns are arranged in a row: scroll containers hold
 * columns, columns hold column rows, and column rows hold cells. Each node carries SharedMetrics.
 * Every constructor adds the new node to its owner's list and then creates its own first child, so
 * a new container, column or column row is never empty. reset rebuilds the whole tree from the
 * column list.
 */
package ru.alleno.apwnd.tablebox.widget;

import java.util.ArrayList;

class RowSchema {


    static abstract class SchemaItem {
        public SchemaItem owner = null;
        public final SharedMetrics sharedMetrics = new SharedMetrics();

        protected SchemaItem(SchemaItem owner) {
            this.owner = owner;
        }
    }

    static abstract class ScrollableSchemaItem extends SchemaItem {

        /**
         * Horizontal offset, kept by scrollTo within [min(0, measuredWidth - width), 0].
         */
        public int scrollX = 0;

        protected ScrollableSchemaItem(SchemaItem owner) {
            super(owner);
        }

        /**
         * Clamps x, stores it and reports whether the offset moved. Example: measuredWidth 200 and
         * width 500 give a bound of -300, so scrollTo(-400) stores -300 and scrollTo(50) stores 0.
         * When measuredWidth is at least width, the bound is 0 and nothing can scroll.
         */
        public boolean scrollTo(int x) {
            boolean isChanged = false;
            int minScrollX = Math.min(0, this.sharedMetrics.measuredWidth - this.sharedMetrics.width);
            x = Math.min(0, Math.max(x, minScrollX));
            if (this.scrollX != x) {
                isChanged = true;
            }
            this.scrollX = x;

            return isChanged;
        }

        public boolean scrollBy(int deltaX) {
            return scrollTo(scrollX + deltaX);
        }
    }

    static class Cell extends SchemaItem {
        public final ColumnBase col;

        public Cell(ColumnBase col, ColumnRow owner) {
            super(owner);
            owner.cells.add(this);
            this.col = col;
        }
    }

    static class ColumnRow extends ScrollableSchemaItem {
        public final ArrayList<Cell> cells = new ArrayList<Cell>();
        public final boolean isHorizontallyScrolled;

        public ColumnRow(boolean isHorizontallyScrolled, ColumnBase col, Column owner) {
            super(owner);
            owner.rows.add(this);
            this.isHorizontallyScrolled = isHorizontallyScrolled;
            new Cell(col, this);
        }

        /**
         * Rows built without horizontal scrolling stay at offset 0 whatever x is asked for.
         */
        @Override
        public boolean scrollTo(int x) {
            return super.scrollTo(isHorizontallyScrolled ? x : 0);
        }
    }

    static class Column extends SchemaItem {
        public final ArrayList<ColumnRow> rows = new ArrayList<ColumnRow>();

        public Column(ColumnBase col, ScrollableContainer owner) {
            super(owner);
            owner.columns.add(this);
            new ColumnRow(false, col, this);
        }
    }

    static class ScrollableContainer extends ScrollableSchemaItem {
        public final ArrayList<Column> columns = new ArrayList<Column>();

        public ScrollableContainer(ColumnBase col) {
            super(null);
            new Column(col, this);
        }


    }

    public final ArrayList<ScrollableContainer> scrollColumns = new ArrayList<ScrollableContainer>();

    /**
     * Invisible columns are skipped and do not affect placement. Example: visible A, then B with
     * SameRow, then C with NewRow gives one container whose single column has a row with cells A
     * and B, followed by a second row holding C.
     */
    public void reset(Iterable<? extends ColumnBase> columns) {
        scrollColumns.clear();
        boolean first = true;
        for (ColumnBase col : columns) {
            if (col.isVisible()) {
                // the first visible column always opens a new scroll container
                switch (first ? ColumnBase.Location.NewScrollColumn : col.getLocation()) {
                    case NewScrollColumn: {
                        scrollColumns.add(new ScrollableContainer(col));
                        break;
                    }
                    case NewColumn: {
                        new Column(col, lastItem(scrollColumns));
                        break;
                    }
                    case NewRow:
                        new ColumnRow(false, col, lastItem(lastItem(scrollColumns).columns));
                        break;
                    case NewScrollRow:
                        new ColumnRow(true, col, lastItem(lastItem(scrollColumns).columns));
                        break;
                    case SameRow:
                        new Cell(col, lastItem(lastItem(lastItem(scrollColumns).columns).rows));
                        break;
                }
                first = false;
            }
        }
    }

    /**
     * Throws on an empty list. reset only calls it after the first visible column has made a
     * container, and every container, column and row starts with one child.
     */
    private static <T> T lastItem(ArrayList<T> array) {
        return array.get(array.size() - 1);
    }
}
