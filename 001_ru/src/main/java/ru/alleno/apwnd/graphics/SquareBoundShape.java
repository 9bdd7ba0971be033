/*
 * Wraps another Shape and draws it inside the largest centred square that fits the resize area,
 * optionally capped by a maximum side and optionally clipped to that square. onResize computes the
 * square and resizes the inner shape to it; draw then translates the canvas to the square's
 * corner.
 */
package ru.alleno.apwnd.graphics;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.shapes.Shape;

public class SquareBoundShape extends Shape {
    private Shape _shape;
    private RectF _bounds = new RectF();
    /**
     * A negative value means the side is not capped.
     */
    private float _maxSide = -1; //in pixels

    private boolean _clipToBounds = false;

    public SquareBoundShape(Shape shape) {
        if (shape == null)
            throw new NullPointerException();
        _shape = shape;
    }

    public SquareBoundShape(Shape shape, float maxSidePixels) {
        this(shape);
        setMaxSide(maxSidePixels);
    }

    @Override
    public void draw(Canvas canvas, Paint paint) {
        canvas.save();
        // clipRect returns false when the resulting clip is empty, and then nothing is drawn.
        if (!_clipToBounds || canvas.clipRect(_bounds)) {
            canvas.translate(_bounds.left, _bounds.top);
            _shape.draw(canvas, paint);
        }
        canvas.restore();
    }

    @Override
    protected void onResize(float width, float height) {
        float minSide = Math.min(width, height);
        if (_maxSide >= 0)
            minSide = Math.min(minSide, _maxSide);
        // Example: 200 x 100 with no cap gives side 100, left 49.5 and top -0.5; the extra -1
        // shifts the square half a pixel up-left.
        float left = (width - minSide - 1) / 2;
        float top = (height - minSide - 1) / 2;
        _bounds.set(left, top, left + minSide, top + minSide);
        _shape.resize(minSide, minSide);
    }

    public void setMaxSide(float maxSidePixels) {
        _maxSide = maxSidePixels;
    }

    public float getMaxSide() {
        return _maxSide;
    }

    public void setClipToBounds(boolean clip) {
        _clipToBounds = clip;
    }

    public boolean isClipToBounds() {
        return _clipToBounds;
    }
}
