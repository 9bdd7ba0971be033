/*
 * Fills the bounds with a linear gradient whose direction is an angle in degrees. Colours,
 * positions, tile mode, alpha, filter and the angle's sine, cosine and tangent are kept in a
 * LinearGradientState that newDrawable copies; the shader lives only on this drawable's paint.
 * Setting colours, tile mode or angle, or changing the bounds, marks the shader dirty. draw calls
 * ensureValidRect, which rebuilds the LinearGradient only when dirty, so several changes between
 * draws cost one rebuild.
 */
package ru.alleno.apwnd.graphics;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.Shader;
import android.graphics.drawable.Drawable;

public class LinearGradientDrawable extends Drawable {
    private Paint _fillPaint;
    private LinearGradientState _state;

    /**
     * Starts true so the first draw builds the shader; a drawable made by newDrawable also starts
     * dirty, because the shader is not part of the state.
     */
    private boolean _dirty = true;

    public LinearGradientDrawable(int[] colors, float[] positions, float angle) {
        this(null);
        setColorsAndPositions(colors, positions);
        setAngle(angle);
    }

    private LinearGradientDrawable(LinearGradientState state) {
        _fillPaint = new Paint();
        _state = new LinearGradientState(state);
        _fillPaint.setStyle(Paint.Style.FILL);
        initializeFillPaint();
    }

    protected void initializeFillPaint() {
        _fillPaint.setAlpha(_state.alpha);
        _fillPaint.setColorFilter(_state.colorFilter);
    }

    protected boolean ensureValidRect() {
        Rect bounds = getBounds();
        if (bounds.isEmpty() || _state.colors == null || _state.colors.length < 2) {
            return false;
        }
        if (_dirty) {
            float x0, y0, x1, y1;

            if (_state.trigonometryCache.tgA == Double.NaN) {
                x0 = x1 = bounds.left + bounds.width() / 2;
                y0 = _state.trigonometryCache.sinA > 0.0 ? bounds.top : bounds.bottom;
                y1 = _state.trigonometryCache.sinA > 0.0 ? bounds.bottom : bounds.top;
                
            } else if (_state.trigonometryCache.tgA == 0.0) {
                // Angle 0 gives tgA 0 and cosA 1, so the gradient runs left to right through the
                // vertical centre; a negative cosine swaps the two ends.
                x0 = _state.trigonometryCache.cosA > 0.0 ? bounds.left : bounds.right;
                x1 = _state.trigonometryCache.cosA > 0.0 ? bounds.right : bounds.left;
                y0 = y1 = bounds.top + bounds.height() / 2;
                
            } else {
                // b is the intercept of the line y = x * tgA + b through the bounds' centre. The
                // centre uses integer division, so for odd sizes it sits half a pixel toward the
                // top-left.
                double b = (bounds.top + bounds.height() / 2) - (bounds.left + bounds.width() / 2) * _state.trigonometryCache.tgA;

                // The line is tested against the left edge first. If it meets that edge inside the
                // bounds it runs from the left edge to the right edge; otherwise it crosses the
                // top and bottom edges. Example: angle 45 on bounds (0,0,100,100) gives tgA about
                // 1 and b about 0, so the gradient runs from about (0,0) to (100,100).
                double y = bounds.left * _state.trigonometryCache.tgA + b;
                if (y >= bounds.top && y <= bounds.top + bounds.height()) {
                    double x = bounds.left;
                    double y0d = y, x1d = bounds.right;
                    double y1d = bounds.right * _state.trigonometryCache.tgA + b;

                    // A positive cosine means the angle points rightward, so colors[0] sits on the
                    // left edge; otherwise the end points swap and the first colour starts on the
                    // right.
                    if (_state.trigonometryCache.cosA > 0.0) {
                        x0 = (float) x;
                        y0 = (float) y0d;
                        x1 = (float) x1d;
                        y1 = (float) y1d;
                    } else {
                        x0 = (float) x1d;
                        y0 = (float) y1d;
                        x1 = (float) x;
                        y1 = (float) y0d;
                    }
                } else {
                    // Here x is solved from the line equation at the top and bottom edges; a zero
                    // tgA never reaches this branch because the earlier branch handles it.
                    double x = (bounds.top - b) / _state.trigonometryCache.tgA, y0d = bounds.top;
                    double x1d = (bounds.bottom - b) / _state.trigonometryCache.tgA, y1d = bounds.bottom;

                    // Canvas y grows downward, so a positive sine puts the first colour on the top
                    // edge and the last colour on the bottom edge.
                    if (_state.trigonometryCache.sinA > 0.0) {
                        x0 = (float) x;
                        y0 = (float) y0d;
                        x1 = (float) x1d;
                        y1 = (float) y1d;
                    } else {
                        x0 = (float) x1d;
                        y0 = (float) y1d;
                        x1 = (float) x;
                        y1 = (float) y0d;
                    }
                }
            }

            // colors and positions go straight to LinearGradient, so positions must be null or the
            // same length as colors.
            _fillPaint.setShader(new LinearGradient(x0, y0, x1, y1, _state.colors, _state.positions, _state.tileMode));
            _dirty = false;
        }

        // The shader is built only for non-empty bounds with at least two colours; otherwise the
        // drawing is skipped.
        return !bounds.isEmpty() && _state.colors != null && _state.colors.length > 0;
    }

    @Override
    public void draw(Canvas canvas) {
        if (ensureValidRect()) {
            canvas.drawRect(getBounds(), _fillPaint);
        }
    }

    @Override
    public void setAlpha(int alpha) {
        // Alpha and colour filter act on the paint, not on the shader, so they do not set _dirty.
        _state.alpha = alpha;
        _fillPaint.setAlpha(_state.alpha);
    }

    @Override
    public void setColorFilter(ColorFilter cf) {
        _state.colorFilter = cf;
        _fillPaint.setColorFilter(_state.colorFilter);
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSPARENT;
    }

    @Override
    public boolean isStateful() {
        return false;
    }

    /**
     * The copy constructor clones the colour and position arrays and the trigonometry cache, so a
     * drawable from newDrawable can change its colours or angle without affecting the original.
     */
    static final class LinearGradientState extends ConstantState {
        public int alpha = 255;
        public ColorFilter colorFilter;
        public int[] colors;
        public float[] positions;
        public Shader.TileMode tileMode = Shader.TileMode.CLAMP;
        public TrigonometryCache trigonometryCache = new TrigonometryCache();
        public int _changingConfigurations;

        public LinearGradientState(LinearGradientState orig) {
            if (orig != null) {
                alpha = orig.alpha;
                colorFilter = orig.colorFilter;
                colors = orig.colors.clone();
                positions = orig.positions != null ? orig.positions.clone() : null;
                tileMode = orig.tileMode;
                trigonometryCache = new TrigonometryCache(orig.trigonometryCache);
            }
        }

        @Override
        public Drawable newDrawable() {
            return new LinearGradientDrawable(this);
        }

        @Override
        public int getChangingConfigurations() {
            return _changingConfigurations;
        }
    }

    @Override
    public ConstantState getConstantState() {
        _state._changingConfigurations = super.getChangingConfigurations();
        return _state;
    }

    @Override
    protected void onBoundsChange(Rect bounds) {
        super.onBoundsChange(bounds);
        // New bounds move the gradient's end points, so the shader is rebuilt on the next draw.
        _dirty = true;
    }

    public void setColorsAndPositions(int[] colors, float[] positions) {
        // The arrays are cloned, so later edits by the caller take effect only through another
        // call. Null colours, or fewer than two, make draw paint nothing.
        _state.colors = (colors != null) ? colors.clone() : null;
        _state.positions = (positions != null) ? positions.clone() : null;
        _dirty = true;
        invalidateSelf();
    }

    public void setTileMode(Shader.TileMode tileMode) {
        _state.tileMode = tileMode;
        _dirty = true;
        invalidateSelf();
    }

    public Shader.TileMode getTileMode() {
        return _state.tileMode;
    }

    public int[] getColors() {
        return _state.colors;
    }

    public float[] getPositions() {
        return _state.positions;
    }

    public float getAngle() {
        return _state.trigonometryCache.getAngle();
    }

    public void setAngle(float angle) {
        _state.trigonometryCache.setAngle(angle);
        _dirty = true;
        invalidateSelf();
    }

    /**
     * Holds the sine, cosine and tangent of the angle, computed once per setAngle so shader
     * rebuilds do not recompute them. The defaults match an angle of 0.
     */
    private static class TrigonometryCache {
        private float _angle = 0f;

        public double sinA = 0.0;
        public double cosA = 1.0;
        public double tgA = 0;
        public double ctgA = Double.NaN;

        public TrigonometryCache() {
            this(null);
        }

        public TrigonometryCache(TrigonometryCache orig) {
            if (orig != null) {
                _angle = orig.getAngle();
                sinA = orig.sinA;
                cosA = orig.cosA;
                tgA = orig.tgA;
                ctgA = orig.ctgA;
            }
        }

        public float getAngle() {
            return _angle;
        }

        public void setAngle(float angle) {
            _angle = angle;
            // The angle is taken in degrees and converted before the trigonometric calls.
            double angleInRadians = Math.toRadians(_angle);
            sinA = Math.sin(angleInRadians);
            cosA = Math.cos(angleInRadians);
            // The tangent becomes NaN when the cosine is exactly zero, and the cotangent NaN when
            // the sine is exactly zero, instead of dividing by zero.
            tgA = cosA != 0.0 ? sinA / cosA : Double.NaN;
            ctgA = sinA != 0.0 ? cosA / sinA : Double.NaN;
        }
    }
}
