/*
 * A view that draws one string as an icon in a given typeface, sized to fit inside the padding and
 * centered; the string is "A" unless text() changes it. The typeface constructor paints light
 * gray; the attribute-set constructor paints black with the default typeface. None of the setters
 * requests a redraw, so changes show at the next onDraw.
 */
package ru.alleno.apwnd.utils;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;

public class FontIcon extends View {
    private Paint _paint;
    private Rect _rect;
    private String _text;
    private float _padding;

    private Context _context;

    public FontIcon(Context context, Typeface typeface) {
        super(context);
        this._context = context;
        _text = "A";
        _paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        _paint.setColor(Color.LTGRAY);
        _paint.setTypeface(typeface);
        _rect = new Rect();
    }

    public FontIcon(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        this._context = context;
        _text = "A";
        _paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        _paint.setColor(Color.BLACK);
        _rect = new Rect();
    }

    public FontIcon(Context context, Typeface typeface, int color, float padding) {
        this(context, typeface);
        color(color);
        padding(padding);
    }

    public void setTypeface(Typeface tf) {
        _paint.setTypeface(tf);
    }

    public void text(String symbol) {
        _text = symbol;
    }

    public String text() {
        return _text;
    }

    public void color(int color) {
        _paint.setColor(color);
    }

    public void color(String colorHtmlCode) {
        try {
            _paint.setColor(Color.parseColor(colorHtmlCode));
        } catch (IllegalArgumentException e) {
            // unparsable color code: keep the current color
        }
    }

    public int color() {
        return _paint.getColor();
    }

    public void padding(float padding) {
        _padding = padding;
    }

    public float padding() {
        return _padding;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float width = getWidth();
        float height = getHeight();

        // Padding comes off both sides: a 100 x 60 view with padding 10 leaves 80 x 40, and the
        // text is fitted to the smaller side, 40.
        float textWidth = width - (padding() * 2);
        float textHeight = height - (padding() * 2);

        TextIconSize textIconSize = TextIconSize.getTextIconSize(_text, Math.min(textHeight, textWidth), _paint);

        _paint.setTextSize(textIconSize.getTextSize());

        // drawText places the baseline at y, so the origin starts at the bottom edge and then
        // moves right and up by half the spare space. For example, text measuring 30 x 40 in that
        // view shifts 35 right and 10 up.
        canvas.translate(0, height);
        canvas.translate(_rect.left < 0 ? Math.abs(_rect.left) : 0, 0);
        canvas.translate((width - textIconSize.getWidth()) / 2, (height - Math.abs(textIconSize.getHeight())) / 2 * -1);

        canvas.drawText(_text, 0, 0, _paint);
    }
}
