package ru.alleno.apwnd.graphics;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.Shader;
import android.graphics.drawable.Drawable;

/**
 * Фон "под стеклом": заливка цветом фона и светлый блик, тающий к середине высоты.
 */
public class GlassDrawable extends Drawable {

	private final Paint _background = new Paint();
	private final Paint _gloss = new Paint(Paint.ANTI_ALIAS_FLAG);

	public GlassDrawable(int backgroundColor) {
		_background.setColor(backgroundColor);
	}

	@Override
	protected void onBoundsChange(Rect bounds) {
		super.onBoundsChange(bounds);
		_gloss.setShader(new LinearGradient(0, bounds.top, 0, bounds.centerY(),
				Color.argb(120, 255, 255, 255), Color.argb(20, 255, 255, 255), Shader.TileMode.CLAMP));
	}

	@Override
	public void draw(Canvas canvas) {
		Rect bounds = getBounds();
		canvas.drawRect(bounds, _background);
		canvas.drawRect(bounds.left, bounds.top, bounds.right, bounds.centerY(), _gloss);
	}

	@Override
	public void setAlpha(int alpha) {
		_background.setAlpha(alpha);
		invalidateSelf();
	}

	@Override
	public void setColorFilter(ColorFilter colorFilter) {
		_background.setColorFilter(colorFilter);
		_gloss.setColorFilter(colorFilter);
		invalidateSelf();
	}

	@Override
	public int getOpacity() {
		return _background.getAlpha() == 255 ? PixelFormat.OPAQUE : PixelFormat.TRANSLUCENT;
	}
}
