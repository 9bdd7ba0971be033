/*
 * List adapter that builds each item as a FrameLayout holding a custom-drawn TableRowLayout and an
 * optional overlay view, plus a separate header row. Measuring, drawing and hit testing of cells
 * go through one shared RowLayout, while each row view keeps its own metrics for each schema node.
 * A horizontal drag on a row scrolls the scrollable node found under the touch and then
 * invalidates every row and the header, so they stay aligned. suspendLayout and resumeLayout keep
 * a counter; while it is positive, refresh requests are only recorded and are issued once when it
 * drops back to zero.
 */
package ru.alleno.apwnd.tablebox.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.os.Handler;
import android.util.Log;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.Scroller;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Hashtable;

import ru.alleno.apwnd.utils.IDisposable;

public abstract class TableBoxAdapterBase extends BaseAdapter {

    private final Context _context;
    private final RowLayout _rowLayout;
    private final TableBoxColumns<? extends ColumnBase> _columns;
    /**
     * Each TableRowLayout made by getView is appended here, so invalidation, padding and data
     * disposal reach every row view; the header is not in this list.
     */
    private final ArrayList<TableRowLayout> _tableRowLayouts = new ArrayList<TableRowLayout>();
    /**
     * Nesting depth of suspendLayout calls; layout counts as suspended while this is above zero.
     */
    private int _suspendLayoutMutex = 0;
    /**
     * Set when a refresh is asked for during suspension; resumeLayout then issues a single
     * notifyDataSetChanged for all of them.
     */
    private boolean _dataSetRefreshRequested = false;
    private TableRowLayout _headerView;
    private final int _minimumFlingVelocity;
    private final int _touchSlop;
    /**
     * One shared params object that makes the row view fill its FrameLayout.
     */
    private final ViewGroup.LayoutParams _rowLayoutViewlayoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
    /**
     * Padding applied to the header and every row through applyRowPadding.
     */
    private int _rowPaddingLeft;
    private int _rowPaddingRight;
    private int _rowPaddingTop;
    private int _rowPaddingBottom;

    public TableBoxAdapterBase(Context context) {
        _context = context;
        _rowLayout = new RowLayout(this);
        // createColumns runs inside this constructor, before a subclass's own field initializers,
        // so it must not rely on them.
        _columns = createColumns();
        _columns.adapter = this;

        // The header is built with zero padding because setRowPadding has not run yet.
        _headerView = new TableRowLayout();

        // Device-scaled thresholds that the row touch handling uses to start a drag and to start a
        // fling.
        ViewConfiguration vc = ViewConfiguration.get(_context);
        _minimumFlingVelocity = vc.getScaledMinimumFlingVelocity();
        _touchSlop = vc.getScaledTouchSlop();
    }

    public View getHeaderView() {
        return _headerView;
    }

    public void refreshHeader() {
        if (_headerView != null) {
            _headerView.requestLayout();
            _headerView.invalidate();
        }
    }

    public Context getContext() {
        return _context;
    }

    /**
     * A reused convertView must be one this method produced: a FrameLayout whose child 0 is the
     * TableRowLayout and whose optional child 1 is the overlay.
     */
    @Override
    public final View getView(int position, View convertView, ViewGroup parent) {
        final TableRowLayout rowLayoutView;

        View overlayView = null;
        if (convertView == null) {
            rowLayoutView = new TableRowLayout();
            _tableRowLayouts.add(rowLayoutView);
            convertView = new FrameLayout(getContext());
            ((FrameLayout)convertView).addView(rowLayoutView, _rowLayoutViewlayoutParams);
        } else {
            rowLayoutView = (TableRowLayout) ((FrameLayout)convertView).getChildAt(0);

            // The old overlay is detached and passed to getOverlayView as its convertView, so a
            // subclass can recycle it.
            if (((FrameLayout)convertView).getChildCount() > 1) {
                overlayView = ((FrameLayout)convertView).getChildAt(1);
                ((FrameLayout)convertView).removeViewAt(1);
            }
        }
        rowLayoutView._rowPosition = position;

        // If getOverlayView throws, the failure is only logged, and overlayView still holds the
        // detached old overlay, which is then added back.
        try{
            overlayView = getOverlayView(position, overlayView, parent);
        } catch (Exception e){
            Log.d("TABLE", "getView: error " + e.toString());
        }
        if (overlayView != null)
            ((FrameLayout)convertView).addView(overlayView, 1);

        // The row now shows a different position, so it must measure again.
        rowLayoutView.requestLayout();
        return convertView;
    }

    protected View getOverlayView(int position, View convertView, ViewGroup parent) {
        return null;
    }

    public TableBoxColumns<? extends ColumnBase> getColumns() {
        return _columns;
    }

    /**
     * Receives the row's touch events in padded content coordinates. Returning true on ACTION_DOWN
     * keeps the later events of that gesture coming, until a horizontal scroll starts.
     */
    protected boolean onRowTouchEvent(MotionEvent ev, IRow row, ColumnBase clickedColumn) {
        return false;
    }

    protected abstract TableBoxColumns<? extends ColumnBase> createColumns();

    /**
     * The result plus top and bottom padding becomes the row view's measured height.
     */
    protected abstract int measureRowHeight(IRow row);

    protected int measureRowDataMinHeight(IRow row) {
        return 0;
    }

    /**
     * Clips to the cells area, with width from the shared RowLayout and height from this row, so
     * nothing is painted past the cells. onDraw has already moved the origin past the padding.
     * Throws for any row this adapter did not create.
     */
    protected void onDrawRowBackground(Canvas canvas, IRow row) {
        if (row instanceof TableRowLayout) {
            final TableRowLayout rowView = (TableRowLayout) row;
            int cellsMeasuredHeight = rowView.getCellsMeasuredHeight();
            int cellsMeasuredWidth = _rowLayout.getMeasuredWidth();
            canvas.save();
            if (canvas.clipRect(0, 0, cellsMeasuredWidth, cellsMeasuredHeight)) {
                _rowLayout.drawBackground(canvas, rowView);
            }
            canvas.restore();
        } else {
            throw new IllegalArgumentException("row is not belong to the adapter");
        }
    }

    /**
     * Same clip and type check as the background pass; this one draws the cell contents.
     */
    protected void onDrawRow(Canvas canvas, IRow row) {
        if (row instanceof TableRowLayout) {
            final TableRowLayout rowView = (TableRowLayout) row;
            int cellsMeasuredHeight = rowView.getCellsMeasuredHeight();
            int cellsMeasuredWidth = _rowLayout.getMeasuredWidth();
            canvas.save();
            if (canvas.clipRect(0, 0, cellsMeasuredWidth, cellsMeasuredHeight)) {
                _rowLayout.draw(canvas, rowView);
            }
            canvas.restore();
        } else {
            throw new IllegalArgumentException("row is not belong to the adapter");
        }
    }

    /**
     * Disposes every per-node data object and each row's own data, then empties the per-node maps
     * so getRowSpecificMetrics recreates zeroed entries. The header is not in _tableRowLayouts and
     * is left alone.
     */
    void clearRowSpecificData() {
        for (TableRowLayout rowLayout : _tableRowLayouts) {
            for (RowSpecificMetrics rowSpecificMetrics : rowLayout._rowSpecificMetrics.values()) {
                if (rowSpecificMetrics.data != null) {
                    rowSpecificMetrics.data.Dispose();
                }
            }
            rowLayout._rowSpecificMetrics.clear();
            if (rowLayout._data != null) {
                rowLayout._data.Dispose();
            }
        }
    }

    /**
     * While suspended, the redraw is only flagged; resumeLayout turns that flag into a
     * data-set-changed notification.
     */
    public void invalidateTableRowLayouts() {
        if (!isLayoutSuspended()) {
            for (TableRowLayout rowLayout : _tableRowLayouts) {
                rowLayout.invalidate();
            }
        } else {
            _dataSetRefreshRequested = true;
        }
    }

    /**
     * Marks every row's heights stale and redraws each one.
     */
    void notifyDataChanged() {
        for (TableRowLayout rowLayout : _tableRowLayouts) {
            rowLayout.notifyDataChanged();
        }
    }

    /**
     * The schema rebuild comes first, so the header and list refreshes that follow use the new
     * tree.
     */
    public void notifySchemaChanged() {
        _rowLayout.notifySchemaChanged();
        refreshHeader();
        notifyDataSetChanged();
    }

    public void notifyWidthsChanged() {
        _rowLayout.notifyWidthsChanged();
        refreshHeader();
        notifyDataSetChanged();
    }

    public void notifyHeightsChanged() {
        notifyDataSetChanged();
    }

    /**
     * During suspension the request is deferred rather than dropped.
     */
    @Override
    public void notifyDataSetChanged() {
        if (!isLayoutSuspended()) {
            super.notifyDataSetChanged();
        } else {
            _dataSetRefreshRequested = true;
        }
    }

    @Override
    public void notifyDataSetInvalidated() {
        if (!isLayoutSuspended()) {
            super.notifyDataSetInvalidated();
        } else {
            _dataSetRefreshRequested = true;
        }
    }

    /**
     * Sorts the caller's array in place, then marks only the row views whose position is in it.
     * Example: {7, 3} becomes {3, 7}, and rows at positions 3 and 7 redraw. A null array refreshes
     * the whole list.
     */
    public void invalidateData(int[] rows) {
        if (rows != null) {
            Arrays.sort(rows);
            for (TableRowLayout rowLayout : _tableRowLayouts) {
                if (Arrays.binarySearch(rows, rowLayout.getPosition()) >= 0) {
                    rowLayout.notifyDataChanged();
                }
            }
        } else {
            notifyDataSetChanged();
        }
    }


    /**
     * Rows created later pick up these values in their constructor through applyRowPadding.
     */
    public void setRowPadding(int left, int top, int right, int bottom) {
        _rowPaddingLeft = left;
        _rowPaddingTop = top;
        _rowPaddingRight = right;
        _rowPaddingBottom = bottom;

        _headerView.applyRowPadding();
        for (TableRowLayout rowLayout : _tableRowLayouts) {
            rowLayout.applyRowPadding();
        }
    }

    /**
     * One row view. It is both the IRow passed to subclass callbacks and the descriptor RowLayout
     * uses to fetch this row's per-node metrics.
     */
    class TableRowLayout extends View implements IRow, IRow.IRowDescriptor {

        /**
         * Stays -1 until getView assigns a position; the header always keeps -1.
         */
        private int _rowPosition = -1;

        public TableRowLayout(){
            super(_context);

            setDrawingCacheEnabled(true);

            _flingScroller = new FlingScroller(getContext());
            applyRowPadding();
        }

        private void applyRowPadding() {
            setPadding(_rowPaddingLeft, _rowPaddingTop, _rowPaddingRight, _rowPaddingBottom);
        }


        @Override
        public int getPosition() {
            return _rowPosition;
        }

        /**
         * Keyed by schema node; entries are created on first request and emptied by
         * clearRowSpecificData.
         */
        private Hashtable<RowSchema.SchemaItem, RowSpecificMetrics> _rowSpecificMetrics = new Hashtable<RowSchema.SchemaItem, RowSpecificMetrics>();
        int cellsMeasuredHeight = 0;
        /**
         * Cleared whenever the row's data changes or it is measured again.
         */
        boolean heightsMeasured = false;

        @Override
        public int getCellsMeasuredWidth() {
            return _rowLayout.getMeasuredWidth();
        }

        @Override
        public int getCellsMeasuredHeight() {
            return cellsMeasuredHeight;
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            // Outside suspension, heights are marked stale; during suspension only the deferred
            // refresh is flagged.
            if (!isLayoutSuspended()) {
                heightsMeasured = false;
            } else {
                _dataSetRefreshRequested = true;
            }
            // Resolves to this row's own notifyDataChanged, not the adapter's, so only this row is
            // marked stale and invalidated.
            notifyDataChanged();

            int specWidthSize = MeasureSpec.getSize(widthMeasureSpec);
            int cellsMeasuredWidth = specWidthSize;
            // Cells are measured against the spec width minus horizontal padding. Example: 480
            // with 8 and 8 of padding leaves 464 for RowLayout.
            _rowLayout.measure(this, cellsMeasuredWidth - getPaddingLeft() - getPaddingRight());

            // The reported width is the full spec width, whatever RowLayout measured.
            cellsMeasuredWidth = specWidthSize;

            // Holds top plus bottom padding, added to both heights. Example: measureRowHeight 40
            // with 4 and 4 of padding gives 48 before the minimum and resolveSize.
            int paddingLeft = getPaddingTop() + getPaddingBottom();
            int cellsMeasuredHeight = this.cellsMeasuredHeight + paddingLeft;
            int measuredHeight = measureRowHeight(this) + paddingLeft;

            cellsMeasuredWidth = Math.max(getSuggestedMinimumWidth(), cellsMeasuredWidth);
            measuredHeight = Math.max(getSuggestedMinimumHeight(), measuredHeight);

            setMeasuredDimension(
                    resolveSize(cellsMeasuredWidth, widthMeasureSpec),
                    resolveSize(measuredHeight, heightMeasureSpec));
        }

        /**
         * Two passes, each clipped to the padded content rectangle and moved so callbacks draw
         * from 0,0. The background goes first so the cells paint over it, and each pass has its
         * own save and restore so clips do not leak.
         */
        @Override
        protected void onDraw(Canvas canvas) {
            super.onDraw(canvas);

            int left = getPaddingLeft();
            int top = getPaddingTop();
            int right = getMeasuredWidth() - getPaddingRight();
            int bottom = getMeasuredHeight() - getPaddingBottom();

            canvas.save();
            if (canvas.clipRect(left, top, right, bottom)) {
                canvas.translate(left, top);
                onDrawRowBackground(canvas, this);
            }
            canvas.restore();

            canvas.save();
            if (canvas.clipRect(left, top, right, bottom)) {
                canvas.translate(left, top);
                onDrawRow(canvas, this);
            }
            canvas.restore();
        }

        @Override
        public RowSpecificMetrics getRowSpecificMetrics(RowSchema.SchemaItem schemaItem) {
            if (!_rowSpecificMetrics.containsKey(schemaItem)) {
                _rowSpecificMetrics.put(schemaItem, new RowSpecificMetrics());
            }
            return _rowSpecificMetrics.get(schemaItem);
        }

        /**
         * Runs a Scroller animation and applies its x offset to one scrollable node. The Runnable
         * reposts itself on the handler until the animation finishes or abort clears the target.
         */
        private class FlingScroller {
            private Scroller _scroller;

            private RowSchema.ScrollableSchemaItem _scroll;
            /**
             * Bound to the looper of the thread that builds the row.
             */
            private Handler _flingHandler = new Handler();
            private Runnable _flingAction = new Runnable() {
                @Override
                public void run() {
                    if (_scroll != null && _scroller.computeScrollOffset()) {
                        // Rows and the header are redrawn only when the clamped offset actually
                        // changed.
                        if (_scroll.scrollTo(_scroller.getCurrX())) {
                            invalidateTableRowLayouts();
                            if (_headerView != null) {
                                _headerView.invalidate();
                            }
                        }
                        _flingHandler.post(this);
                    }
                }
            };

            public FlingScroller(Context context) {
                _scroller = new Scroller(context);
            }

            /**
             * Clearing _scroll also stops a run that is already posted, because run checks it
             * first.
             */
            public void abort() {
                _scroller.abortAnimation();
                _scroll = null;
            }

            /**
             * The x range is [min(0, measuredWidth - width), 0], the same as scrollTo, so fling
             * positions are never clamped differently; y stays 0. The first step runs right away.
             */
            public void fling(RowSchema.ScrollableSchemaItem scroll, float velocityX) {
                _scroll = scroll;
                if (_scroll != null) {
                    _scroller.fling(_scroll.scrollX, 0, (int) velocityX, 0
                            , Math.min(0, scroll.sharedMetrics.measuredWidth - scroll.sharedMetrics.width), 0
                            , 0, 0);
                    _flingAction.run();
                }
            }
        }

        private FlingScroller _flingScroller;
        /**
         * Filled on ACTION_DOWN and kept for the whole gesture; cleared on up or cancel.
         */
        private RowLayout.HitTestResult _hitTestResult = new RowLayout.HitTestResult();
        private boolean _isScrolling;
        private float _lastX;
        private boolean _touchCaptured;
        private VelocityTracker _velocityTracker;

        @Override
        public boolean onTouchEvent(MotionEvent ev) {
            // Shifts the event into padded content coordinates so hit testing matches the drawing
            // origin.
            ev.setLocation(ev.getX() - getPaddingLeft(), ev.getY() - getPaddingTop());
            // Any event with more than one pointer is handled as a cancel, which ends scrolling
            // and resets the gesture.
            int action = ev.getPointerCount() == 1 ? ev.getAction() : MotionEvent.ACTION_CANCEL;
            boolean reset = false;
            if (action != MotionEvent.ACTION_CANCEL) {
                if (_velocityTracker == null) {
                    _velocityTracker = VelocityTracker.obtain();
                }
                _velocityTracker.addMovement(ev);
            }
            // For events after DOWN, the column comes from the hit test made at DOWN.
            ColumnBase clickedColumn = _hitTestResult.cell != null ? _hitTestResult.cell.col : null;

            switch (action) {
                case MotionEvent.ACTION_DOWN:
                    // A new touch stops any running fling before recording the start point.
                    _flingScroller.abort();
                    hitTest((int) ev.getX(), (int) ev.getY(), _hitTestResult);
                    clickedColumn = _hitTestResult.cell != null ? _hitTestResult.cell.col : null;

                    _isScrolling = false;
                    _lastX = ev.getX();
                    _touchCaptured = false;
                    break;
                case MotionEvent.ACTION_MOVE:
                    float scrolled = ev.getX() - _lastX;
                    if (_isScrolling) {
                        // Moves under one pixel are not applied, and _lastX is kept, so they add
                        // up until they reach a pixel.
                        if (Math.abs(scrolled) >= 1) {
                            onScroll(scrolled);
                            _lastX = ev.getX();
                        }
                    } else {
                        // Scrolling starts only once the drag passes touch slop, and then applies
                        // the whole delta. Example: with slop 16, a 10px move does nothing and a
                        // 20px move scrolls 20. The parent is asked not to intercept, and a
                        // captured touch receives a cancel.
                        if (Math.abs(scrolled) > _touchSlop) {
                            onScroll(scrolled);
                            _isScrolling = true;
                            ViewParent parent = getParent();
                            if (parent != null) {
                                parent.requestDisallowInterceptTouchEvent(true);
                            }
                            _lastX = ev.getX();
                            // a captured touch is cancelled once horizontal scrolling starts
                            ev.setAction(MotionEvent.ACTION_CANCEL);
                            if (_touchCaptured) {
                                TableBoxAdapterBase.this.onRowTouchEvent(ev, this, clickedColumn);
                            }
                            ev.setAction(MotionEvent.ACTION_MOVE);
                        }
                    }
                    break;
                case MotionEvent.ACTION_UP:
                    reset = true;
                    if (_isScrolling) {
                        // Velocity in pixels per second; a fling starts only above the device
                        // minimum.
                        _velocityTracker.computeCurrentVelocity(1000);
                        float vx = _velocityTracker.getXVelocity();
                        if (Math.abs(vx) > _minimumFlingVelocity) {
                            onFling(vx);
                        }
                    }
                    break;
                case MotionEvent.ACTION_CANCEL:
                    reset = true;
                    _isScrolling = false;
                    break;
            }

            // While not scrolling, DOWN asks the subclass whether to capture, and later events are
            // forwarded only if it did. After scrolling starts, the subclass gets nothing more.
            if (!_isScrolling) {
                if (action == MotionEvent.ACTION_DOWN) {
                    _touchCaptured = TableBoxAdapterBase.this.onRowTouchEvent(ev, this, clickedColumn);
                } else if (_touchCaptured) {
                    TableBoxAdapterBase.this.onRowTouchEvent(ev, this, clickedColumn);
                }
            }
            // After up or cancel, the hit test and velocity tracker are dropped so the next DOWN
            // starts fresh.
            if (reset) {
                _hitTestResult.cell = null;
                _hitTestResult.scroll = null;
                if (_velocityTracker != null) {
                    _velocityTracker.recycle();
                }
                _velocityTracker = null;
                _isScrolling = false;
                _lastX = 0;
            }
            // Always consumes the event, so the row gets the whole gesture.
            return true;
        }

        /**
         * Drags move only the node found at DOWN; if none was hit, nothing scrolls. The delta is
         * cut to an int, so 3.7 scrolls by 3.
         */
        private void onScroll(float scrolled) {
            RowSchema.ScrollableSchemaItem scroll = _hitTestResult.scroll;
            if (scroll != null) {
                if (scroll.scrollBy((int) scrolled)) {
                    invalidateTableRowLayouts();
                    if (_headerView != null) {
                        _headerView.invalidate();
                    }
                }
            }
        }

        /**
         * With no scrollable node under the touch, fling does nothing.
         */
        private void onFling(float vx) {
            RowSchema.ScrollableSchemaItem scroll = _hitTestResult.scroll;
            _flingScroller.fling(scroll, vx);
        }

        public void hitTest(int x, int y, RowLayout.HitTestResult result) {
            _rowLayout.hitTest(this, x, y, result);
        }

        public IDisposable getData() {
            return _data;
        }

        public void setData(IDisposable data) {
            _data = data;
        }

        private IDisposable _data;

        /**
         * Marks heights stale and schedules a redraw of this row only.
         */
        public void notifyDataChanged() {
            heightsMeasured = false;

            invalidate();
        }
    }

    /**
     * Calls nest; each one needs a matching resumeLayout.
     */
    public void suspendLayout() {
        _suspendLayoutMutex++;
    }

    /**
     * Extra calls leave the counter at 0. On reaching zero with a pending request, it calls
     * BaseAdapter's notifyDataSetChanged directly, skipping this class's override, so requests
     * from notifyDataSetInvalidated and invalidateTableRowLayouts also become a data-set-changed
     * notification.
     */
    public void resumeLayout() {
        --_suspendLayoutMutex;
        if (_suspendLayoutMutex <= 0) {
            _suspendLayoutMutex = 0;
            if (_dataSetRefreshRequested) {
                super.notifyDataSetChanged();
            }
            _dataSetRefreshRequested = false;
        }
    }

    public boolean isLayoutSuspended() {
        return _suspendLayoutMutex > 0;
    }
}
