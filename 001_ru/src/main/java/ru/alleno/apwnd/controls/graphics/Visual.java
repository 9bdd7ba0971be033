/*
 * Implements a lightweight tree of drawable, touchable nodes painted inside a single Android view.
 * Each Visual is placed relative to its parent's content area, which is the parent's area less its
 * background drawable's padding. By default a node sits at 0,0 and fills the rest of its parent.
 * VisualView owns the root node. Its dispatchDraw clips and translates the canvas and walks the
 * tree recursively. Invalidation requests climb parent by parent, offset at each step, until the
 * root turns them into a view invalidate. Touch and key events enter at the root and descend to
 * the top-most visible child.
 */
package ru.alleno.apwnd.controls.graphics;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.view.KeyEvent;
import android.view.MotionEvent;

import java.security.InvalidParameterException;
import java.util.ArrayList;

import ru.alleno.apwnd.widget.ExactLayout;

public class Visual {

    /**
     * Bounds are expressed in the parent's content coordinates and built from the overridable
     * left, top, width and height.
     */
    public final Rect getBounds() {
        return new Rect(getLeft(), getTop(), getLeft()+getWidth(), getTop()+getHeight());
    }

    public int getLeft() {
        return 0;
    }

    public int getTop() {
        return 0;
    }

    /**
     * By default a node fills its parent from its own offset; for example, left 0 under a 300 px
     * wide parent gives a width of 300. A detached node reports 0.
     */
    public int getWidth() {
        return _parent != null ? _parent.getWidth() - getLeft() : 0;
    }

    public int getHeight() {
        return _parent != null ? _parent.getHeight() - getTop() : 0;
    }

    private ArrayList<Visual> _children = new ArrayList<>();
    private Visual _parent = null; // if parent != null it contains this object
    /**
     * Holds the child that took the current gesture on ACTION_DOWN; the later events of that
     * gesture go straight to it.
     */
    private Visual _motionTarget = null;
    private boolean _visible = true;

    private Drawable _backgroundDrawable = null;
    public Drawable getBackgroundDrawable() {
        return _backgroundDrawable;
    }
    public void setBackgroundDrawable(Drawable backgroundDrawable) {
        _backgroundDrawable = backgroundDrawable;
        invalidate();
    }

    public Visual getVisualAtPoint(int x, int y) {
        Visual retVal = null;
        // Scans from the last-added child, which is drawn on top, so overlapping children resolve
        // to the top-most visible one. Returns null when no visible child contains the point.
        for (int i = _children.size() - 1; i >= 0; --i) {
            Visual visual = _children.get(i);
            if (visual.isVisible() && visual.containsPoint(x, y)) {
                retVal = visual;
                break;
            }
        }
        return retVal;
    }

    public boolean containsPoint(int x, int y) {
        return getBounds().contains(x, y);
    }

    private Rect getContentPadding() {
        Rect padding = new Rect(0, 0, 0, 0);
        if (_backgroundDrawable != null)
            _backgroundDrawable.getPadding(padding);
        return padding;
    }

    /**
     * Expects the canvas to be already translated to this node's origin. The canvas is saved and
     * restored, so the caller's clip and translation survive the call.
     */
    private void draw(Canvas canvas) {

        canvas.save();

        Rect padding = new Rect(0,0,0,0);

        if (_backgroundDrawable != null)
        {
            int left = getLeft();
            int top = getTop();
            // The canvas is already at the visual's origin, so the bounds start at 0,0.
            _backgroundDrawable.setBounds(0, 0, getWidth(), getHeight());
            // A stateful background gets getDrawableState() before drawing, which is an empty set
            // by default.
            if (_backgroundDrawable.isStateful())
                _backgroundDrawable.setState(getDrawableState());

            _backgroundDrawable.draw(canvas);
            _backgroundDrawable.getPadding(padding);
        }

        // Children and both hooks draw only inside the background's padding, and all of them are
        // skipped when clipRect reports an empty clip. For example, a 100x40 visual with 8 px
        // padding on each side gets a clip from 8,8 to 92,32.
        if (canvas.clipRect(padding.left, padding.top, getWidth()-padding.right, getHeight()-padding.bottom)) {
            canvas.translate(padding.left, padding.top);
            onPreDraw(canvas);

            // Children are drawn in list order, so later ones cover earlier ones, each inside its
            // own clipped and translated frame. onDraw then paints over all of them.
            for (Visual visual : getDirtyVisuals(canvas.getClipBounds())) {
                Rect bounds = visual.getBounds();
                canvas.save();

                canvas.clipRect(bounds);

                canvas.translate(bounds.left, bounds.top);
                visual.draw(canvas);
                canvas.restore();
            }
            onDraw(canvas);
        }

        canvas.restore();
    }

    public int[] getDrawableState() {
        return new int[0];
    }

    /**
     * The clip bounds arrive in content coordinates, the same space as child bounds, so only
     * visible children that touch the redrawn area are returned.
     */
    protected Iterable<Visual> getDirtyVisuals(Rect clipBounds) {
        ArrayList<Visual> res = new ArrayList<>();
        for (Visual child : _children) {
            if (child.isVisible() && Rect.intersects(child.getBounds(), clipBounds))
                res.add(child);
        }
        return res;
    }

    protected void onPreDraw(Canvas canvas) {
    }

    protected void onDraw(Canvas canvas) {
    }

    protected void onChildAdded(Visual addedVisual) {
    }

    protected void onChildRemoved(Visual removedVisual) {
    }

    protected void onParentChanged(Visual oldParent) {
    }

    protected boolean verifyNewChild(Visual visual) {
        return true;
    }

    public final Visual getParent() { return _parent; }

    /**
     * Rejects null and any visual that already has a parent. A visual refused by verifyNewChild is
     * ignored without an error. The parent link is set before both hooks run, so they see the
     * finished link.
     */
    public final void addVisual(Visual visual) {
        if (visual == null)
            throw new NullPointerException();
        if (visual._parent != null)
            throw new InvalidParameterException("Visual must have the only parent");
        if (verifyNewChild(visual)) {
            _children.add(visual);
            Visual oldParent = visual.getParent();
            visual._parent = this;
            // The callback runs on the added visual with the old parent, which is always null here
            // because of the check above.
            visual.onParentChanged(oldParent);
            onChildAdded(visual);
            invalidate();
        }
    }

    public final void removeChild(Visual visual) {
        if (_children.contains(visual)) {
            // The bounds are read before detaching, because the default width and height drop to 0
            // once the parent is gone. The area captured here is then invalidated.
            Rect rect = visual.getBounds();
            visual._parent = null;
            visual.onParentChanged(this);
            _children.remove(visual);
            invalidate(rect);
            onChildRemoved(visual);
        }
    }

    public final void removeChildAt(int index) {
        // An index outside the list throws IndexOutOfBoundsException.
        removeChild(_children.get(index));
    }

    public final Visual getChild(int index) {
        return _children.get(index);
    }

    public final int getChildrenCount() {
        return _children.size();
    }

    public final boolean contains(Visual visual) { return _children.contains(visual); }

    public final int indexOf(Visual visual) {
        return _children.indexOf(visual);
    }

    public final void invalidate() {
        invalidate(new Rect(0, 0, getWidth(), getHeight()));
    }

    public final void invalidate(Rect dirty) {
        invalidateInternal(dirty);
    }

    /**
     * Converts the dirty rectangle from this node's coordinates into the parent's by adding this
     * node's left and top, then passes it up. A node without a parent ends the chain, except for
     * VisualView's root, which overrides this method.
     */
    protected void invalidateInternal(Rect dirty) {
        Rect childDirty = new Rect(dirty);
        childDirty.offset(getLeft(), getTop());
        if (_parent != null)
            _parent.invalidate(childDirty);
    }

    // returns bool. Handled or not
    public boolean dispatchTouchEvent(MotionEvent event) {
        boolean retVal = false;
        int action = event.getAction();
        // Child bounds lie inside the content area, so touch coordinates are shifted by this
        // padding before hit-testing and before forwarding to a child.
        Rect padding = getContentPadding();

        // A new gesture drops any previous target and offers the event to children from the
        // top-most down.
        if (action == MotionEvent.ACTION_DOWN) { // new focus processing
            if (_motionTarget != null)
                _motionTarget = null;
            for (int i = getChildrenCount() - 1; i >= 0; --i) {
                Visual visual = getChild(i);
                if (visual.isVisible() && visual.getBounds().contains((int) event.getX() - padding.left, (int)event.getY() - padding.top)) {
                    int xOffset = visual.getLeft() + padding.left;
                    int yOffset = visual.getTop() + padding.top;
                    // Moves the event into the child's own coordinates. For example, with
                    // padding.left 10, child left 50 and a touch at x 70, the hit test uses 60 and
                    // the child sees x 10.
                    event.offsetLocation(-xOffset, -yOffset); // visual-view in view coordinate system
                    retVal = visual.dispatchTouchEvent(event); // true if handled
                    if (retVal) {
                        _motionTarget = visual;
                        return true;
                    } else {
                        // Undoes the shift, so the next sibling or this node's own onTouchEvent
                        // sees the original coordinates.
                        event.offsetLocation(xOffset, yOffset); // visual-view in view coordinate system
                    }
                }
            }
        }

        boolean action2 = (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL);
        Visual target = _motionTarget;
        // With no child target, this node handles the event itself.
        if (target == null) {
            retVal = onTouchEvent(event);
        }
        else {
            // The target is cleared before the final UP or CANCEL is forwarded, so the next
            // gesture starts with a fresh hit test.
            if (action2) {
                _motionTarget = null;
            }
            event.offsetLocation(-target.getLeft() - padding.left, -target.getTop() - padding.top); // visual-view in view coordinate system
            retVal = target.dispatchTouchEvent(event);
        }
        return retVal;
    }

    public boolean onTouchEvent(MotionEvent event) {
        return false;
    }


    /**
     * Offers the key to visible children from the top-most down and stops at the first that
     * handles it. The base node handles nothing itself, so a leaf returns false.
     */
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        boolean retVal = false;
        for (int i = getChildrenCount() - 1; i >= 0; --i) {
            Visual visual = getChild(i);
            if (visual.isVisible() && visual.onKeyDown(keyCode, event)) {
                retVal = true;
                break;
            }
        }
        return retVal;
    }
    public boolean onKeyUp(int keyCode, KeyEvent event)
    {
        boolean retVal = false;
        for (int i = getChildrenCount() - 1; i >= 0; --i) {
            Visual visual = getChild(i);
            if (visual.isVisible() && visual.onKeyUp(keyCode, event)) {
                retVal = true;
                break;
            }
        }
        return retVal;
    }

    public boolean isVisible()
    {
        return _visible;
    }

    public void setVisible(boolean visible)
    {
        // Only a real change triggers a redraw, and it is the parent that gets invalidated.
        if (_visible != visible) {
            _visible = visible;
            if (_parent != null)
                _parent.invalidate();
        }
    }

    /**
     * Hosts the root Visual. The anonymous root sizes itself to the view's measured size minus the
     * view's padding.
     */
    public static class VisualView extends ExactLayout {
        private Visual _visual = new Visual() {

            public int getWidth() {
                return VisualView.this.getMeasuredWidth()
                        - (VisualView.this.getPaddingLeft() + VisualView.this.getPaddingRight());
            }

            public int getHeight() {
                return VisualView.this.getMeasuredHeight()
                        - (VisualView.this.getPaddingTop() + VisualView.this.getPaddingBottom());
            }

            // Ends the upward invalidation chain: the rectangle is shifted by the view's padding
            // into view coordinates, and that part of the view is invalidated.
            protected void invalidateInternal(Rect argRect) {
                Rect rect = new Rect(argRect);
                rect.offset(VisualView.this.getPaddingLeft(), VisualView.this.getPaddingTop());
                VisualView.this.invalidate(rect);
            }
        };

        protected Visual getVisual() {
            return _visual;
        }

        public VisualView(Context context) {
            super(context);
            // Being focusable in touch mode lets the view receive key events. With
            // FOCUS_AFTER_DESCENDANTS, the view takes focus itself only when no descendant wants
            // it.
            setFocusable(true);
            setFocusableInTouchMode(true);
            setDescendantFocusability(FOCUS_AFTER_DESCENDANTS);
        }

        /**
         * The visual tree is drawn first, clipped to the padded area, and super.dispatchDraw then
         * draws child views on top of it.
         */
        protected void dispatchDraw(Canvas canvas) {

            Rect rect = new Rect();
            rect.left = getPaddingLeft();
            rect.top = getPaddingTop();
            rect.right = getMeasuredWidth() - getPaddingRight();
            rect.bottom = getMeasuredHeight() - getPaddingBottom();

            int saveCount = canvas.save();
            if (canvas.clipRect(rect)) {
                canvas.translate(rect.left, rect.top);
                _visual.draw(canvas);
            }
            canvas.restoreToCount(saveCount);

            super.dispatchDraw(canvas);
        }

        public boolean dispatchTouchEvent(MotionEvent ev) {

            // Child views get the event first; while the view is enabled, the visual tree gets it
            // too. The result is true if either of them handles it.
            boolean retVal = super.dispatchTouchEvent(ev);
            if (isEnabled())
                retVal |= _visual.dispatchTouchEvent(ev);
            return retVal;
        }

        // keys

        @Override
        public boolean onKeyDown(int keyCode, KeyEvent event) {
            // While the view is enabled, keys go only to the visual tree; when it is disabled, the
            // view's default key handling runs.
            return isEnabled() ? _visual.onKeyDown(keyCode, event) : super.onKeyDown(keyCode, event);
        }

        @Override
        public boolean onKeyUp(int keyCode, KeyEvent event) {
            return  isEnabled() ? _visual.onKeyUp(keyCode, event) : super.onKeyUp(keyCode, event);
        }

        public void setEnabled(boolean enabled) {

            // The view redraws only when the enabled state actually changes.
            boolean oldVal = isEnabled();
            super.setEnabled(enabled);
            if (oldVal != enabled)
                invalidate();
        }
    }
}
