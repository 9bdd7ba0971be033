// Stand-in for the repackaged chart library (not served by any registry): bars, side by side in
// groups or stacked, growing from zero.
package ru.alleno.apwnd.controls.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;

import java.util.List;

import ru.alleno.apwnd.controls.charting.data.BarData;
import ru.alleno.apwnd.controls.charting.data.BarDataSet;
import ru.alleno.apwnd.controls.charting.data.BarEntry;
import ru.alleno.apwnd.controls.charting.data.Entry;
import ru.alleno.apwnd.controls.charting.highlight.Highlight;
import ru.alleno.apwnd.controls.charting.interfaces.datasets.IBarDataSet;

public class BarChart extends BarLineChartBase<BarData> {
    private boolean mDrawValueAboveBar = true;
    private boolean mFitBars = false;

    public BarChart(Context context) {
        super(context);
    }

    public void setDrawValueAboveBar(boolean enabled) {
        mDrawValueAboveBar = enabled;
    }

    /** The x range ends exactly at the outer bars' edges. */
    public void setFitBars(boolean enabled) {
        mFitBars = enabled;
    }

    /** See {@link BarData#groupBars}. */
    public void groupBars(float fromX, float groupSpace, float barSpace) {
        if (mData != null) {
            mData.groupBars(fromX, groupSpace, barSpace);
            notifyDataSetChanged();
        }
    }

    private static String[] stackLabels(IBarDataSet set) {
        return set instanceof BarDataSet ? ((BarDataSet) set).getStackLabels() : new String[0];
    }

    private static boolean stacked(IBarDataSet set) {
        return set instanceof BarDataSet && ((BarDataSet) set).isStacked();
    }

    @Override
    protected void collectLegendEntries(List<String> labels, List<Integer> colors) {
        for (IBarDataSet set : mData.getDataSets()) {
            if (stacked(set)) {
                String[] stack = stackLabels(set);
                for (int k = 0; k < stack.length; k++) {
                    labels.add(stack[k]);
                    colors.add(set.getColor(k));
                }
            } else {
                labels.add(set.getLabel());
                colors.add(set.getColor(0));
            }
        }
    }

    @Override
    protected void calcRanges() {
        float half = mData.getBarWidth() / 2;
        float margin = mFitBars ? 0 : half / 2;
        mXMin = mData.getXMin() - half - margin;
        mXMax = mData.getXMax() + half + margin;
        mYMin = 0;
        mYMax = 0;
        for (IBarDataSet set : mData.getDataSets())
            for (int i = 0; i < set.getEntryCount(); i++) {
                BarEntry e = set.getEntryForIndex(i);
                float pos = 0, neg = 0;
                if (e.isStacked())
                    for (float v : e.getYVals()) {
                        if (v >= 0) pos += v; else neg += v;
                    }
                else if (e.getY() >= 0)
                    pos = e.getY();
                else
                    neg = e.getY();
                mYMax = Math.max(mYMax, pos);
                mYMin = Math.min(mYMin, neg);
            }
    }

    @Override
    protected void drawValues(Canvas canvas) {
        float half = mData.getBarWidth() / 2;
        mPaint.setStyle(Paint.Style.FILL);
        mTextPaint.setTextAlign(Paint.Align.CENTER);
        for (IBarDataSet set : mData.getDataSets()) {
            BarDataSet bars = set instanceof BarDataSet ? (BarDataSet) set : null;
            for (int i = 0; i < set.getEntryCount(); i++) {
                BarEntry e = set.getEntryForIndex(i);
                float l = px(e.getX() - half), r = px(e.getX() + half);
                float[] segments = e.isStacked() ? e.getYVals() : new float[] { e.getY() };
                float pos = 0, neg = 0;
                for (int k = 0; k < segments.length; k++) {
                    float v = segments[k] * mPhaseY;
                    float from = v >= 0 ? pos : neg, to = from + v;
                    if (v >= 0) pos = to; else neg = to;
                    mPaint.setColor(set.getColor(e.isStacked() ? k : i));
                    canvas.drawRect(l, py(Math.max(from, to)), r, py(Math.min(from, to)), mPaint);
                    if (mData.isDrawValuesEnabled() && bars != null && e.isStacked() && v != 0) {
                        mTextPaint.setTextSize(dp(bars.getValueTextSize()));
                        mTextPaint.setColor(bars.getValueTextColor());
                        canvas.drawText(bars.formatValue(segments[k]), (l + r) / 2,
                                (py(from) + py(to)) / 2 + mTextPaint.getTextSize() / 3, mTextPaint);
                    }
                }
                if (mData.isDrawValuesEnabled() && bars != null && !e.isStacked()) {
                    mTextPaint.setTextSize(dp(bars.getValueTextSize()));
                    mTextPaint.setColor(bars.getValueTextColor());
                    float top = py(e.getY() * mPhaseY);
                    float y = mDrawValueAboveBar ? top - dp(3) : top + mTextPaint.getTextSize();
                    canvas.drawText(bars.formatValue(e.getY()), (l + r) / 2, y, mTextPaint);
                }
            }
        }
    }

    @Override
    protected Highlight getHighlightByTouchPoint(float x, float y) {
        if (mContent.isEmpty())
            return null;
        float xv = xValue(x), yv = yValue(y), half = mData.getBarWidth() / 2;
        for (int j = 0; j < mData.getDataSetCount(); j++) {
            IBarDataSet set = mData.getDataSetByIndex(j);
            for (int i = 0; i < set.getEntryCount(); i++) {
                BarEntry e = set.getEntryForIndex(i);
                if (Math.abs(xv - e.getX()) > half)
                    continue;
                if (!e.isStacked())
                    return new Highlight(e.getX(), j, -1, px(e.getX()), py(e.getY()));
                // the segment whose range holds the touched value; the nearest end one otherwise
                float[] vals = e.getYVals();
                float pos = 0, neg = 0;
                int nearest = 0;
                for (int k = 0; k < vals.length; k++) {
                    float from = vals[k] >= 0 ? pos : neg, to = from + vals[k];
                    if (vals[k] >= 0) pos = to; else neg = to;
                    if (yv >= Math.min(from, to) && yv <= Math.max(from, to))
                        return new Highlight(e.getX(), j, k, px(e.getX()), py(Math.max(from, to)));
                    if (yv > to)
                        nearest = k;
                }
                return new Highlight(e.getX(), j, nearest, px(e.getX()), py(e.getY()));
            }
        }
        return null;
    }

    @Override
    protected Entry getEntryForHighlight(Highlight h) {
        IBarDataSet set = mData.getDataSetByIndex(h.getDataSetIndex());
        if (set == null)
            return null;
        for (int i = 0; i < set.getEntryCount(); i++)
            if (set.getEntryForIndex(i).getX() == h.getX())
                return set.getEntryForIndex(i);
        return null;
    }
}
