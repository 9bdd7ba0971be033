/*
 * Draws one bitmap picked from an array of alternatives, centred in the drawable's bounds, at its
 * own size or, in Resize mode, scaled to fit. The bitmaps, active index, alpha and colour filter
 * live in an IconDrawableState. getConstantState hands that state out, and newDrawable copies it
 * into a fresh drawable whose paint is set from it. adjustToHeight picks the index whose height
 * best suits a target height and can make it active.
 */
package ru.alleno.apwnd.graphics;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

public class IconDrawable extends Drawable {
    public enum DrawMethod {
        Resize, Crop, Overlap
    }

    private Paint _paint;
    /**
     * The draw method is kept outside the shared state, so a drawable made through newDrawable
     * always starts in Overlap mode.
     */
    private DrawMethod _drawMethod;
    private IconDrawableState _state;

    public IconDrawable(Bitmap[] bitmaps) {
        this((IconDrawableState) null);
        // A null array becomes an empty one, so getActiveBitmap returns null and draw paints
        // nothing. The array is cloned, so later writes to the caller's array do not reach this
        // drawable.
        _state.bitmaps = bitmaps != null ? bitmaps.clone() : new Bitmap[0];
    }

    private IconDrawable(IconDrawableState state) {
        _paint = new Paint();
        _drawMethod = DrawMethod.Overlap;
        _state = new IconDrawableState(state);
        initializePaint();
    }

    private void initializePaint() {
        _paint.setAlpha(_state.alpha);
        _paint.setColorFilter(_state.colorFilter);
    }

    @Override
	public void draw(Canvas canvas) {
	    Bitmap bitmap = getActiveBitmap();
	    if (bitmap != null) {
	        Rect bounds = getBounds();
	        if (getDrawMethod() == DrawMethod.Resize) {
	            // The larger of the two ratios is used so both dimensions scale by the same
	            // factor and the bitmap fits. Example: a 100x50 bitmap in 50x50 bounds gives
	            // max(2.0, 1.0) = 2.0, so it is drawn at 50x25.
	            float scale = Math.max(bitmap.getWidth() / ((float) getBounds().width()), bitmap.getHeight() / ((float) getBounds().height()));
	            bitmap = ManagedBitmaps.createScaledBitmap(
	                    getActiveBitmap(),
	                    Math.round(bitmap.getWidth() / scale),
	                    Math.round(bitmap.getHeight() / scale),
	                    false);
	        }

	        // Crop and Overlap skip the branch above, so the bitmap is drawn at its own size and
	        // may extend past the bounds. For 50x50 bounds at the origin and a 50x25 bitmap, left
	        // = 0 and top = 25 / 2 = 12.5.
	        canvas.drawBitmap(
	                bitmap,
	                bounds.left + ((bounds.width() - bitmap.getWidth()) / 2.0f),
	                bounds.top + ((bounds.height() - bitmap.getHeight()) / 2.0f),
	                _paint);
	    }

    }

    /**
     * Returns the index of the bitmap best matching height, or -1 when there are none. A bitmap no
     * taller than height is preferred, and among those the one with the least spare space wins; if
     * none fits, the one that overshoots least is taken. Example: height 40 with heights {48, 32,
     * 36}. Index 0 starts at delta -8, index 2 gives 4 and replaces it, and index 1 gives 8 and
     * does not, so 2 is returned. On equal deltas index 0 is kept.
     */
    public int adjustToHeight(int height, boolean changeActiveBitmap) {
        int activeBitmap, deltaHeight, softestDelta;
        if (_state.bitmaps.length > 0) {
            Bitmap bm;
            activeBitmap = 0;
            softestDelta = height - _state.bitmaps[0].getHeight();
            for (int i = _state.bitmaps.length - 1; i > 0; i--) {
                bm = _state.bitmaps[i];
                deltaHeight = height - bm.getHeight();
                // While the best so far is too tall, any larger delta is closer or fits. Once a
                // fitting bitmap is found, only fitting ones with less slack replace it.
                if (softestDelta < 0) {
                    if (deltaHeight > softestDelta) {
                        softestDelta = deltaHeight;
                        activeBitmap = i;
                    }
                } else if (deltaHeight >= 0 && deltaHeight < softestDelta) {
                    softestDelta = deltaHeight;
                    activeBitmap = i;
                }
            }
            if (changeActiveBitmap) {
                setActiveBitmap(activeBitmap);
            }
        } else {
            activeBitmap = -1;
        }
        return activeBitmap;
    }

    public void setDrawMethod(DrawMethod method) {
        _drawMethod = method;
    }

    public DrawMethod getDrawMethod() {
        return _drawMethod;
    }

    public Bitmap getActiveBitmap() {
        return _state.bitmaps.length > 0 ? _state.bitmaps[_state.activeBitmap] : null;
    }

    /**
     * Indices outside the array are ignored, and passing the current index again skips
     * invalidateSelf.
     */
    public void setActiveBitmap(int bitmap) {
        if (_state.activeBitmap != bitmap && bitmap >= 0 && bitmap < _state.bitmaps.length) {
            _state.activeBitmap = bitmap;
            invalidateSelf();
        }
    }

    public Bitmap[] getBitmaps() {
        return _state.bitmaps;
    }

    @Override
	public void setAlpha(int alpha) {
        // The shared state and _paint are both updated; a drawable built from the state picks up
        // the new alpha and filter through its own paint.
        _state.alpha = alpha;
        _paint.setAlpha(alpha);
    }

    @Override
	public void setColorFilter(ColorFilter cf) {
        _state.colorFilter = cf;
        _paint.setColorFilter(cf);
    }

    @Override
	public int getOpacity() {

	    return 0;
	}

    static final class IconDrawableState extends ConstantState {
        public int changingConfigurations;
        public int alpha = 255;
        public ColorFilter colorFilter = null;
        public Bitmap[] bitmaps = null;
        public int activeBitmap = 0;

        public IconDrawableState(IconDrawableState orig) {
            if (orig != null) {
                alpha = orig.alpha;
                colorFilter = orig.colorFilter;
                bitmaps = orig.bitmaps.clone();
                activeBitmap = orig.activeBitmap;
            }
        }

        @Override
        public Drawable newDrawable() {
            return new IconDrawable(this);
        }

        @Override
        public int getChangingConfigurations() {
            return changingConfigurations;
        }
    }

    @Override
    public ConstantState getConstantState() {

        _state.changingConfigurations = super.getChangingConfigurations();
        return _state;
    }
}
