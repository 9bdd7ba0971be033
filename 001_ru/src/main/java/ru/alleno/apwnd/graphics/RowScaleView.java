/*
 * Draws a scaling guide across the full view width: two translucent red outlined lines at given
 * base Y positions, and two translucent blue filled lines placed symmetrically about their
 * midpoint and spread apart by the scale factor. Every line reuses one cached Path built from
 * rectangles and double-arrow resize symbols, and that path is translated to each Y before
 * drawing. Millimetre sizes are converted to pixels once in the constructor. initialize and
 * setScale redraw only on a real change, and onSizeChanged drops the cached path so it is rebuilt
 * for the new width.
 */
package ru.alleno.apwnd.graphics;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;

import java.security.InvalidParameterException;

import ru.alleno.apwnd.system.SystemInfo;

public class RowScaleView extends View {

    /**
     * Sizes in millimetres. By their use in getResizeSymbol, ARROW_AB is each horizontal run of
     * the symbol, ARROW_H its bar thickness, ARROW_CD the stem height under each arrowhead,
     * ARROW_BC the stem width, ARROW_DE the head overhang and ARROW_AH the head height; the LINE_
     * values size the plain rectangles.
     */
    private static final float LINE_AB_MM = 2.5f
            , LINE_H_MM = 0.7f
            , ARROW_H_MM = 0.7f
            , ARROW_AH_MM = 1.0f
            , ARROW_DE_MM = 0.2f
            , ARROW_CD_MM = 0.7f
            , ARROW_BC_MM = 0.4f
            , ARROW_AB_MM = 1.8f
            , RESIZESYMBOL_MARGIN_MM = 1.0f
            , BASELINES_STROKEWIDTH_MM = 0.3f;

    private static final int BASELINES_STROKE_COLOR = Color.argb(100, 250, 0, 0)
            , TARGET_LINES_FILL_COLOR = Color.argb(100, 0, 0, 250);

    private float _baseLineY1, _baseLineY2;
    private float _scale = 1.0f;

    private Paint _baseLinesPaint = new Paint();
    private Paint _targetLinesPaint = new Paint();

    private Path _resizeSymbolPath = null;
    private Path _linePath = null;

    /**
     * Pixel equivalents of the millimetre constants, fixed at construction from the display
     * metrics.
     */
    private final float _arrow_H, _arrow_AH, _arrow_DE, _arrow_CD, _arrow_BC, _arrow_AB, _line_AB, _line_H, _resizeSymbol_Margin;

    public RowScaleView(Context context) {
        super(context);
        setDrawingCacheEnabled(true);

        DisplayMetrics metrics = SystemInfo.getDisplayMetrics(getContext());
        _arrow_H = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_MM, ARROW_H_MM, metrics);
        _arrow_AH = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_MM, ARROW_AH_MM, metrics);
        _arrow_DE = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_MM, ARROW_DE_MM, metrics);
        _arrow_CD = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_MM, ARROW_CD_MM, metrics);
        _arrow_BC = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_MM, ARROW_BC_MM, metrics);
        _arrow_AB = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_MM, ARROW_AB_MM, metrics);

        _line_AB = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_MM, LINE_AB_MM, metrics);
        _line_H = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_MM, LINE_H_MM, metrics);

        _resizeSymbol_Margin = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_MM, RESIZESYMBOL_MARGIN_MM, metrics);

        _baseLinesPaint.setStyle(Paint.Style.STROKE);
        _baseLinesPaint.setAntiAlias(true);
        _baseLinesPaint.setColor(BASELINES_STROKE_COLOR);
        _baseLinesPaint.setStrokeWidth(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_MM, BASELINES_STROKEWIDTH_MM, metrics));

        _targetLinesPaint.setStyle(Paint.Style.FILL);
        _targetLinesPaint.setAntiAlias(true);
        _targetLinesPaint.setColor(TARGET_LINES_FILL_COLOR);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        //draw base
        drawLine(canvas, _baseLineY1, _baseLinesPaint);
        drawLine(canvas, _baseLineY2, _baseLinesPaint);

        // Example: base lines at 100 and 300 with scale 1.5 give center 200 and dist 200 * 1.5 *
        // 0.5 = 150, so target lines at 50 and 350; with scale 1 they coincide with the base
        // lines.
        float center = Math.abs(_baseLineY1 + _baseLineY2) / 2;
        float dist = Math.abs(_baseLineY1 - _baseLineY2) * _scale * 0.5f;

        float t1 = center - dist;
        float t2 = center + dist;

        // The same path is filled here, while the base paint only strokes its outline.
        drawLine(canvas, t1, _targetLinesPaint);
        drawLine(canvas, t2, _targetLinesPaint);
    }

    private void drawLine(Canvas canvas, float y, Paint paint) {
        Path linePath = getLinePath();
        // save and restore keep the translation from piling up across the four calls made by
        // onDraw.
        canvas.save();
        canvas.translate(0, y);
        canvas.drawPath(linePath, paint);
        canvas.restore();
    }

    /**
     * Equals the width traced by getResizeSymbol: two ARROW_AB runs plus the ARROW_BC stem, 1.8 +
     * 1.8 + 0.4 = 4 mm.
     */
    private float getResizeSymbolWidth_mm() {
        //fixed width estimate
        return 4;
    }

    /**
     * Built lazily from the current view width on first use and kept until onSizeChanged clears
     * it; every rect spans y 0 to _line_H.
     */
    private Path getLinePath() {
        if (_linePath == null) {
            final int displayWidth = getWidth();
            final float resizeSymbolWidth = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_MM,
                    getResizeSymbolWidth_mm(), SystemInfo.getDisplayMetrics(getContext()));
            final float resizeSymbolAndMarginsPixelWidth = resizeSymbolWidth + 2f * _resizeSymbol_Margin;
            final Path resizeSymbol = getResizeSymbol();

            _linePath = new Path();
            // The wide layout needs room for two symbols with their margins plus three rects.
            // Example at 10 px per mm: rect 25, symbol plus margins 40 + 2 * 10 = 60, threshold 2
            // * 60 + 3 * 25 = 195; a 400 px width gives rects 0-25, 85-315 and 375-400, with
            // symbols starting at 35 and 325.
            if (displayWidth >= 2 * resizeSymbolAndMarginsPixelWidth + 3 * _line_AB) {
                //rect, resizeSymbol, rect, resizeSymbol, rect
                float x1 = 0;

                //first part
                _linePath.addRect(x1, 0, x1 + _line_AB, _line_H, Path.Direction.CW);
                x1 += _line_AB;
                _linePath.addPath(resizeSymbol, x1 + _resizeSymbol_Margin, 0);
                //second part
                x1 += resizeSymbolAndMarginsPixelWidth;
                float x2 = displayWidth;
                x2 -= _line_AB + resizeSymbolAndMarginsPixelWidth;
                _linePath.addRect(x1, 0, x2, _line_H, Path.Direction.CW);
                // Places the second symbol one margin to the left of the last rect.
                x2 = displayWidth - (_line_AB + _resizeSymbol_Margin + resizeSymbolWidth);
                _linePath.addPath(resizeSymbol, x2, 0);
                //third part
                x2 = displayWidth - _line_AB;
                _linePath.addRect(x2, 0, displayWidth, _line_H, Path.Direction.CW);
            } else {
                //resizeSymbol, with side rects if there is space
                //calculate side margin width if any space is
                float sideMarginWidth = displayWidth > resizeSymbolAndMarginsPixelWidth ?
                        (((float) displayWidth) - resizeSymbolAndMarginsPixelWidth) / 2 : 0f;
                //draw side rects around the symbol
                if (sideMarginWidth > 0)
                    _linePath.addRect(0, 0, sideMarginWidth, _line_H, Path.Direction.CW);
                // With the same 60 px symbol plus margins, a 100 px width gives side rects 0-20
                // and 80-100 and the symbol at 30; at 60 px or less only the symbol is added,
                // offset by its margin.
                _linePath.addPath(resizeSymbol, sideMarginWidth + _resizeSymbol_Margin, 0);
                if (sideMarginWidth > 0) {
                    float x = ((float) displayWidth) - sideMarginWidth;
                    _linePath.addRect(x, 0, displayWidth, _line_H, Path.Direction.CW);
                }
            }
        }

        return _linePath;
    }

    /**
     * Built once as a closed outline starting at the origin: a bar _arrow_H tall and 2 * _arrow_AB
     * + _arrow_BC wide, with a stem and arrowhead rising from the middle of its top edge and a
     * mirrored pair hanging from its bottom edge. The lower cap gets negated parameters, so
     * addArrowCap traces it right to left and downward.
     */
    private Path getResizeSymbol() {
        if (_resizeSymbolPath == null) {
            _resizeSymbolPath = new Path();
            _resizeSymbolPath.rLineTo(_arrow_AB, 0);
            _resizeSymbolPath.rLineTo(0, -1f * _arrow_CD);
            addArrowCap(_resizeSymbolPath, _arrow_AH, _arrow_DE, _arrow_BC);
            _resizeSymbolPath.rLineTo(0, _arrow_CD);
            _resizeSymbolPath.rLineTo(_arrow_AB, 0);
            _resizeSymbolPath.rLineTo(0, _arrow_H);
            _resizeSymbolPath.rLineTo(-1f * _arrow_AB, 0);
            _resizeSymbolPath.rLineTo(0, _arrow_CD);
            addArrowCap(_resizeSymbolPath, -1f * _arrow_AH, -1f * _arrow_DE, -1f * _arrow_BC);
            _resizeSymbolPath.rLineTo(0, -1f * _arrow_CD);
            // Absolute move back to the bar's bottom-left corner; close then draws the left edge
            // up to the origin.
            _resizeSymbolPath.lineTo(0, _arrow_H);
            _resizeSymbolPath.close();
        }
        return _resizeSymbolPath;
    }

    /**
     * Appends an arrowhead at the current point: steps out by leftGap, climbs to an apex
     * arrowDistance away over the middle of leftBase, descends the other side and steps back in by
     * leftGap, ending leftBase further along. Negative values mirror it. Example from x 0 with gap
     * 2, base 4, distance 10: x goes to -2, apex at 2, then 6, ending at 4.
     */
    private void addArrowCap(Path arrow, float arrowDistance, float leftGap, float leftBase) {
        final float signumAH = Math.signum(arrowDistance);
        // Mixed signs throw; all three zero passes because signum of zero is zero.
        if (Math.signum(leftGap) != signumAH || Math.signum(leftBase) != signumAH)
            throw new InvalidParameterException("All arrow parameters must have the same signs");
        arrow.rLineTo(-1f * leftGap, 0);
        arrow.rLineTo(leftBase / 2 + leftGap, -1f * arrowDistance);
        arrow.rLineTo(leftBase / 2 + leftGap, arrowDistance);
        arrow.rLineTo(-1f * leftGap, 0);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        _linePath = null; //path must be recalculated
    }

    /**
     * Passing the same three values again skips invalidate, so no redraw is queued.
     */
    public void initialize(float baseLineY1, float baseLineY2, float scale) {
        if (baseLineY1 != _baseLineY1 || baseLineY2 != _baseLineY2 || scale != _scale) {
            _baseLineY1 = baseLineY1;
            _baseLineY2 = baseLineY2;
            _scale = scale;
            invalidate();
        }
    }

    public float getScale() {
        return _scale;
    }

    public void setScale(float scale) {
        if (scale != _scale) {
            _scale = scale;
            invalidate();
        }
    }
}
