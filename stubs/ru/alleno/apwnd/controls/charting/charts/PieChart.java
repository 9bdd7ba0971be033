// Stand-in for the repackaged chart library (not served by any registry): a pie (a ring when it
// has a hole) whose slices start at the top and go clockwise.
package ru.alleno.apwnd.controls.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;

import java.util.List;

import ru.alleno.apwnd.controls.charting.data.Entry;
import ru.alleno.apwnd.controls.charting.data.PieData;
import ru.alleno.apwnd.controls.charting.data.PieDataSet;
import ru.alleno.apwnd.controls.charting.data.PieEntry;
import ru.alleno.apwnd.controls.charting.highlight.Highlight;

public class PieChart extends Chart<PieData> {
    private static final float START_ANGLE = 270f;
    private boolean mDrawCenterText = true;
    private boolean mDrawHole = true;
    private float mHoleRadiusPercent = 50f;
    private boolean mDrawSliceText = true;
    private boolean mUsePercentValues = false;
    private final RectF mCircle = new RectF();

    public PieChart(Context context) {
        super(context);
    }

    public void setDrawCenterText(boolean enabled) {
        mDrawCenterText = enabled;
    }

    public void setDrawHoleEnabled(boolean enabled) {
        mDrawHole = enabled;
    }

    /** In percent of the radius. */
    public void setHoleRadius(float percent) {
        mHoleRadiusPercent = percent;
    }

    /** Whether each slice shows its label. */
    public void setDrawSliceText(boolean enabled) {
        mDrawSliceText = enabled;
    }

    /** Slices show their share of the total in percent instead of their values. */
    public void setUsePercentValues(boolean enabled) {
        mUsePercentValues = enabled;
    }

    private float total(PieDataSet set) {
        float sum = 0;
        for (PieEntry e : set.getValues())
            sum += Math.abs(e.getY());
        return sum;
    }

    private float innerRadius() {
        return mDrawHole ? mCircle.width() / 2 * mHoleRadiusPercent / 100f : 0;
    }

    @Override
    protected void collectLegendEntries(List<String> labels, List<Integer> colors) {
        PieDataSet set = mData.getDataSet();
        for (int i = 0; i < set.getEntryCount(); i++) {
            labels.add(set.getEntryForIndex(i).getLabel());
            colors.add(set.getColor(i));
        }
    }

    @Override
    protected void drawData(Canvas canvas, RectF content) {
        PieDataSet set = mData.getDataSet();
        float radius = Math.min(content.width(), content.height()) / 2;
        mCircle.set(content.centerX() - radius, content.centerY() - radius, content.centerX() + radius, content.centerY() + radius);
        float inner = innerRadius();
        RectF innerCircle = new RectF(mCircle.centerX() - inner, mCircle.centerY() - inner, mCircle.centerX() + inner, mCircle.centerY() + inner);
        float total = total(set);
        if (total == 0 || radius <= 0)
            return;
        float gap = (float) Math.toDegrees(dp(set.getSliceSpace()) / radius);
        float angle = START_ANGLE;
        mTextPaint.setTextAlign(Paint.Align.CENTER);
        for (int i = 0; i < set.getEntryCount(); i++) {
            PieEntry e = set.getEntryForIndex(i);
            float sweep = Math.abs(e.getY()) / total * 360f * mPhaseY;
            float drawn = sweep > gap * 2 ? sweep - gap : sweep;
            float from = angle + (sweep - drawn) / 2;
            Path path = new Path();
            path.arcTo(mCircle, from, drawn);
            if (inner > 0)
                path.arcTo(innerCircle, from + drawn, -drawn);
            else
                path.lineTo(mCircle.centerX(), mCircle.centerY());
            path.close();
            mPaint.setStyle(Paint.Style.FILL);
            mPaint.setColor(set.getColor(i));
            canvas.drawPath(path, mPaint);

            double mid = Math.toRadians(angle + sweep / 2);
            float r = (radius + inner) / 2;
            float x = mCircle.centerX() + (float) (r * Math.cos(mid));
            float y = mCircle.centerY() + (float) (r * Math.sin(mid));
            mTextPaint.setTextSize(dp(set.getValueTextSize()));
            mTextPaint.setColor(set.getValueTextColor());
            float value = mUsePercentValues ? Math.abs(e.getY()) / total * 100f : e.getY();
            if (sweep > 0)
                canvas.drawText(set.formatValue(value), x, y, mTextPaint);
            if (mDrawSliceText && e.getLabel() != null && sweep > 0)
                canvas.drawText(e.getLabel(), x, y + mTextPaint.getTextSize(), mTextPaint);
            angle += sweep;
        }
        if (mDrawCenterText && set.getLabel() != null && !set.getLabel().isEmpty()) {
            mTextPaint.setColor(Color.BLACK);
            canvas.drawText(set.getLabel(), mCircle.centerX(), mCircle.centerY(), mTextPaint);
        }
    }

    @Override
    protected Highlight getHighlightByTouchPoint(float x, float y) {
        if (mData == null || mCircle.isEmpty())
            return null;
        float dx = x - mCircle.centerX(), dy = y - mCircle.centerY();
        double dist = Math.sqrt(dx * dx + dy * dy);
        if (dist > mCircle.width() / 2 || dist < innerRadius())
            return null;
        double touchAngle = (Math.toDegrees(Math.atan2(dy, dx)) - START_ANGLE + 720) % 360;
        PieDataSet set = mData.getDataSet();
        float total = total(set), angle = 0;
        for (int i = 0; i < set.getEntryCount(); i++) {
            float sweep = Math.abs(set.getEntryForIndex(i).getY()) / total * 360f;
            if (touchAngle < angle + sweep) {
                double mid = Math.toRadians(START_ANGLE + angle + sweep / 2);
                float r = (mCircle.width() / 2 + innerRadius()) / 2;
                return new Highlight(i, 0, -1, mCircle.centerX() + (float) (r * Math.cos(mid)),
                        mCircle.centerY() + (float) (r * Math.sin(mid)));
            }
            angle += sweep;
        }
        return null;
    }

    @Override
    protected Entry getEntryForHighlight(Highlight h) {
        PieDataSet set = mData.getDataSet();
        int index = (int) h.getX();
        return index >= 0 && index < set.getEntryCount() ? set.getEntryForIndex(index) : null;
    }
}
