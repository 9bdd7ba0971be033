package ru.alleno.apwnd.graphics;

import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.Xfermode;
import android.graphics.drawable.Drawable;

/**
 * Изображение из двух слоёв: маска рисуется первой, источник накладывается на неё с режимом
 * смешивания (например, SRC_IN: цвет источника виден только там, где нарисована маска).
 */
public class CombinedDrawable extends Drawable implements Drawable.Callback {

    /**
     * Чьи отступы возвращает изображение.
     */
    public enum PaddingMode {
        Source,
        Mask,
    }

    private CombinedState _state;
    private boolean _mutated = false;

    public CombinedDrawable(Drawable source, Drawable mask) {
        this(new CombinedState(source, mask, null, PaddingMode.Mask), null);
    }

    private CombinedDrawable(CombinedState state, Resources res) {
        _state = state;
        if (res != null) {
            _state = new CombinedState(newDrawable(state.source, res), newDrawable(state.mask, res),
                    state.xfermode, state.paddingMode);
        }
        _state.source.setCallback(this);
        _state.mask.setCallback(this);
    }

    private static Drawable newDrawable(Drawable d, Resources res) {
        ConstantState cs = d.getConstantState();
        return cs != null ? cs.newDrawable(res) : d;
    }

    public Drawable getSource() {
        return _state.source;
    }

    public Drawable getMask() {
        return _state.mask;
    }

    public void setXfermode(Xfermode xfermode) {
        _state.xfermode = xfermode;
        invalidateSelf();
    }

    public void setPaddingMode(PaddingMode paddingMode) {
        _state.paddingMode = paddingMode;
    }

    @Override
    public void draw(Canvas canvas) {
        Rect b = getBounds();
        int layer = canvas.saveLayer(b.left, b.top, b.right, b.bottom, null);
        _state.mask.draw(canvas);
        Paint paint = new Paint();
        paint.setXfermode(_state.xfermode);
        canvas.saveLayer(b.left, b.top, b.right, b.bottom, paint);
        _state.source.draw(canvas);
        canvas.restoreToCount(layer);
    }

    @Override
    protected void onBoundsChange(Rect bounds) {
        _state.source.setBounds(bounds);
        _state.mask.setBounds(bounds);
    }

    @Override
    public boolean isStateful() {
        return _state.source.isStateful() || _state.mask.isStateful();
    }

    @Override
    protected boolean onStateChange(int[] state) {
        boolean changed = _state.source.setState(state);
        changed |= _state.mask.setState(state);
        if (changed)
            invalidateSelf();
        return changed;
    }

    @Override
    public boolean getPadding(Rect padding) {
        return (_state.paddingMode == PaddingMode.Source ? _state.source : _state.mask).getPadding(padding);
    }

    @Override
    public int getIntrinsicWidth() {
        return Math.max(_state.source.getIntrinsicWidth(), _state.mask.getIntrinsicWidth());
    }

    @Override
    public int getIntrinsicHeight() {
        return Math.max(_state.source.getIntrinsicHeight(), _state.mask.getIntrinsicHeight());
    }

    @Override
    public void setAlpha(int alpha) {
        _state.source.setAlpha(alpha);
    }

    @Override
    public void setColorFilter(ColorFilter cf) {
        _state.source.setColorFilter(cf);
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }

    @Override
    public Drawable mutate() {
        if (!_mutated && super.mutate() == this) {
            _state = new CombinedState(_state.source.mutate(), _state.mask.mutate(), _state.xfermode, _state.paddingMode);
            _mutated = true;
        }
        return this;
    }

    @Override
    public ConstantState getConstantState() {
        return _state;
    }

    @Override
    public void invalidateDrawable(Drawable who) {
        invalidateSelf();
    }

    @Override
    public void scheduleDrawable(Drawable who, Runnable what, long when) {
        scheduleSelf(what, when);
    }

    @Override
    public void unscheduleDrawable(Drawable who, Runnable what) {
        unscheduleSelf(what);
    }

    static final class CombinedState extends ConstantState {
        final Drawable source;
        final Drawable mask;
        Xfermode xfermode;
        PaddingMode paddingMode;

        CombinedState(Drawable source, Drawable mask, Xfermode xfermode, PaddingMode paddingMode) {
            this.source = source;
            this.mask = mask;
            this.xfermode = xfermode;
            this.paddingMode = paddingMode;
        }

        @Override
        public Drawable newDrawable() {
            return new CombinedDrawable(this, Resources.getSystem());
        }

        @Override
        public Drawable newDrawable(Resources res) {
            return new CombinedDrawable(this, res);
        }

        @Override
        public int getChangingConfigurations() {
            return source.getChangingConfigurations() | mask.getChangingConfigurations();
        }
    }
}
