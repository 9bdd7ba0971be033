// Stand-in for the swipe layout library (com.daimajia.swipe, not served by Maven Central): a
// FrameLayout whose last child (the surface) is dragged sideways to pull out the bottom view
// registered for that edge; only the members the app calls.
package com.daimajia.swipe;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;

public class SwipeLayout extends FrameLayout {

    public enum DragEdge { Left, Top, Right, Bottom }

    public enum ShowMode { LayDown, PullOut }

    public enum Status { Middle, Open, Close }

    public interface SwipeListener {
        void onStartOpen(SwipeLayout layout);

        void onOpen(SwipeLayout layout);

        void onStartClose(SwipeLayout layout);

        void onClose(SwipeLayout layout);
    }

    private final EnumMap<DragEdge, View> _dragEdges = new EnumMap<DragEdge, View>(DragEdge.class);
    private final List<SwipeListener> _listeners = new ArrayList<SwipeListener>();
    private ShowMode _showMode = ShowMode.PullOut;
    private final int _touchSlop;
    private float _downX;
    private float _startOffset;
    private boolean _dragging;
    private DragEdge _currentEdge;

    public SwipeLayout(Context context) {
        this(context, null);
    }

    public SwipeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        _touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setShowMode(ShowMode mode) {
        _showMode = mode;
    }

    public ShowMode getShowMode() {
        return _showMode;
    }

    /** Registers the view pulled out from the edge; null clears the edge. */
    public void addDrag(DragEdge edge, View bottom) {
        if (bottom == null)
            _dragEdges.remove(edge);
        else
            _dragEdges.put(edge, bottom);
    }

    public void addSwipeListener(SwipeListener listener) {
        _listeners.add(listener);
    }

    public View getSurfaceView() {
        return getChildCount() > 0 ? getChildAt(getChildCount() - 1) : null;
    }

    public Status getOpenStatus() {
        View surface = getSurfaceView();
        if (surface == null || surface.getTranslationX() == 0)
            return Status.Close;
        return Math.abs(surface.getTranslationX()) >= openDistance(_currentEdge) ? Status.Open : Status.Middle;
    }

    public void open(boolean smooth) {
        DragEdge edge = _dragEdges.containsKey(DragEdge.Left) ? DragEdge.Left
                : _dragEdges.containsKey(DragEdge.Right) ? DragEdge.Right : null;
        if (edge == null || getSurfaceView() == null)
            return;
        if (getOpenStatus() != Status.Open)
            for (SwipeListener l : new ArrayList<SwipeListener>(_listeners))
                l.onStartOpen(this);
        _currentEdge = edge;
        moveSurface(edge == DragEdge.Left ? openDistance(edge) : -openDistance(edge));
        for (SwipeListener l : new ArrayList<SwipeListener>(_listeners))
            l.onOpen(this);
    }

    public void close(boolean smooth) {
        if (getSurfaceView() == null)
            return;
        boolean wasOpen = getOpenStatus() != Status.Close;
        if (wasOpen)
            for (SwipeListener l : new ArrayList<SwipeListener>(_listeners))
                l.onStartClose(this);
        moveSurface(0);
        if (wasOpen)
            for (SwipeListener l : new ArrayList<SwipeListener>(_listeners))
                l.onClose(this);
    }

    private float openDistance(DragEdge edge) {
        View bottom = edge != null ? _dragEdges.get(edge) : null;
        return bottom != null && bottom.getWidth() > 0 ? bottom.getWidth() : getWidth() / 3f;
    }

    private void moveSurface(float offset) {
        getSurfaceView().setTranslationX(offset);
        if (_showMode == ShowMode.PullOut && _currentEdge != null) {
            View bottom = _dragEdges.get(_currentEdge);
            if (bottom != null)
                bottom.setTranslationX(_currentEdge == DragEdge.Left ? offset - openDistance(_currentEdge) : offset + openDistance(_currentEdge));
        }
    }

    /** A closed layout shows its surface alone; a bottom view is drawn only while pulled out. */
    @Override
    protected boolean drawChild(Canvas canvas, View child, long drawingTime) {
        if (child != getSurfaceView() && getOpenStatus() == Status.Close)
            return false;
        return super.drawChild(canvas, child, drawingTime);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (_dragEdges.isEmpty() || getSurfaceView() == null)
            return false;
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                _downX = ev.getX();
                _startOffset = getSurfaceView().getTranslationX();
                _dragging = false;
                break;
            case MotionEvent.ACTION_MOVE:
                if (Math.abs(ev.getX() - _downX) > _touchSlop) {
                    _dragging = true;
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                break;
        }
        return _dragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (!_dragging)
            return super.onTouchEvent(ev);
        float offset = _startOffset + ev.getX() - _downX;
        DragEdge edge = offset > 0 ? DragEdge.Left : DragEdge.Right;
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_MOVE:
                if (_dragEdges.containsKey(edge)) {
                    _currentEdge = edge;
                    float max = openDistance(edge);
                    moveSurface(Math.max(-max, Math.min(max, offset)));
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                _dragging = false;
                if (_dragEdges.containsKey(edge) && Math.abs(offset) > openDistance(edge) / 2)
                    open(true);
                else
                    close(true);
                return true;
        }
        return true;
    }
}
