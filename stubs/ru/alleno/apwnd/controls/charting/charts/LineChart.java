// Stand-in for the repackaged chart library (not served by any registry): lines through each
// series' points, one circle per point.
package ru.alleno.apwnd.controls.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;

import java.util.List;

import ru.alleno.apwnd.controls.charting.data.Entry;
import ru.alleno.apwnd.controls.charting.data.LineData;
import ru.alleno.apwnd.controls.charting.data.LineDataSet;
import ru.alleno.apwnd.controls.charting.highlight.Highlight;
import ru.alleno.apwnd.controls.charting.interfaces.datasets.ILineDataSet;

public class LineChart extends BarLineChartBase<LineData> {

    public LineChart(Context context) {
        super(context);
    }

    @Override
    protected void collectLegendEntries(List<String> labels, List<Integer> colors) {
        for (ILineDataSet set : mData.getDataSets()) {
            labels.add(set.getLabel());
            colors.add(set.getColor(0));
        }
    }

    @Override
    protected void calcRanges() {
        mXMin = mData.getXMin() - 0.5f;
        mXMax = mData.getXMax() + 0.5f;
        mYMin = 0;
        mYMax = 0;
        for (ILineDataSet set : mData.getDataSets())
            for (int i = 0; i < set.getEntryCount(); i++) {
                mYMin = Math.min(mYMin, set.getEntryForIndex(i).getY());
                mYMax = Math.max(mYMax, set.getEntryForIndex(i).getY());
            }
    }

    @Override
    protected void drawValues(Canvas canvas) {
        for (ILineDataSet set : mData.getDataSets()) {
            int count = (int) Math.ceil(set.getEntryCount() * mPhaseX);
            Path path = new Path();
            for (int i = 0; i < count; i++) {
                Entry e = set.getEntryForIndex(i);
                if (i == 0)
                    path.moveTo(px(e.getX()), py(e.getY()));
                else
                    path.lineTo(px(e.getX()), py(e.getY()));
            }
            float width = set instanceof LineDataSet ? ((LineDataSet) set).getLineWidth() : 1f;
            mPaint.setStyle(Paint.Style.STROKE);
            mPaint.setStrokeWidth(dp(width));
            mPaint.setColor(set.getColor(0));
            canvas.drawPath(path, mPaint);
            mPaint.setStyle(Paint.Style.FILL);
            mPaint.setColor(set instanceof LineDataSet ? ((LineDataSet) set).getCircleColor() : set.getColor(0));
            for (int i = 0; i < count; i++) {
                Entry e = set.getEntryForIndex(i);
                canvas.drawCircle(px(e.getX()), py(e.getY()), dp(4), mPaint);
            }
            if (mData.isDrawValuesEnabled() && set instanceof LineDataSet) {
                LineDataSet line = (LineDataSet) set;
                mTextPaint.setTextAlign(Paint.Align.CENTER);
                mTextPaint.setTextSize(dp(line.getValueTextSize()));
                mTextPaint.setColor(line.getValueTextColor());
                for (int i = 0; i < count; i++) {
                    Entry e = set.getEntryForIndex(i);
                    canvas.drawText(line.formatValue(e.getY()), px(e.getX()), py(e.getY()) - dp(6), mTextPaint);
                }
            }
        }
    }

    /** The point nearest the tap: nearest in x, then the series nearest in y. */
    @Override
    protected Highlight getHighlightByTouchPoint(float x, float y) {
        if (mContent.isEmpty())
            return null;
        float xv = xValue(x);
        Highlight best = null;
        float bestDx = Float.MAX_VALUE, bestDy = Float.MAX_VALUE;
        for (int j = 0; j < mData.getDataSetCount(); j++) {
            ILineDataSet set = mData.getDataSetByIndex(j);
            for (int i = 0; i < set.getEntryCount(); i++) {
                Entry e = set.getEntryForIndex(i);
                float dx = Math.abs(e.getX() - xv), dy = Math.abs(py(e.getY()) - y);
                if (dx < bestDx || (dx == bestDx && dy < bestDy)) {
                    bestDx = dx;
                    bestDy = dy;
                    best = new Highlight(e.getX(), j, -1, px(e.getX()), py(e.getY()));
                }
            }
        }
        return best != null && bestDx <= 0.5f ? best : null;
    }

    @Override
    protected Entry getEntryForHighlight(Highlight h) {
        ILineDataSet set = mData.getDataSetByIndex(h.getDataSetIndex());
        if (set == null)
            return null;
        for (int i = 0; i < set.getEntryCount(); i++)
            if (set.getEntryForIndex(i).getX() == h.getX())
                return set.getEntryForIndex(i);
        return null;
    }
}
