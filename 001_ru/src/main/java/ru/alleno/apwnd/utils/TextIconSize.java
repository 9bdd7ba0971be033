/*
 * Scales a string's font size so its drawn bounds fit an icon square, returning that size with the
 * measured extent; instances come only from getTextIconSize.
 */
package ru.alleno.apwnd.utils;

import android.graphics.Paint;
import android.graphics.Rect;

public class TextIconSize {
    private float _textSize;
    private float _width;
    private float _height;

    private TextIconSize(float textSize )
    {
        setTextSize(textSize);
    }
        private TextIconSize(float textSize, float width, float height )
        {
        setTextSize(textSize);
        setWidth(width);
        setHeight(height);
        }

    public float getTextSize() {
        return _textSize;
    }

    private void setTextSize(float textSize) {
        this._textSize = textSize;
    }
    public float getWidth() {
    return _width;
}

    private void setWidth(float width) {
        this._width = width;
    }

    public float getHeight() {
    return _height;
}

    private void setHeight(float height) {
        this._height = height;
    }


    /**
     * Measures at size 100, then scales linearly so the larger bounds side becomes iconSize:
     * bounds 50×80 with iconSize 40 give 100×40/80 = 50. After re-measuring, width is the right
     * edge (left plus width) and height is bottom plus height. The Paint keeps the new text size.
     */
    public static TextIconSize getTextIconSize(String symbolResult, float iconSize, Paint paint) {
    float textSize = 100;
    Rect charRect = new Rect();
    paint.setTextSize(textSize);
    paint.getTextBounds(symbolResult, 0, symbolResult.length(), charRect);
    textSize = textSize * (iconSize / Math.max(charRect.width(), charRect.height()));
    paint.setTextSize(textSize);
    paint.getTextBounds(symbolResult, 0, symbolResult.length(), charRect);
    return new TextIconSize (textSize, charRect.left + charRect.width(), charRect.bottom + charRect.height() );
}
}
