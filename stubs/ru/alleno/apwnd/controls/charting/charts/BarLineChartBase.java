// Stand-in for the repackaged chart library (not served by any registry): what bar and line
// charts share: the x axis with its labels, the value axes, the grid and the mapping of values to
// pixels.
package ru.alleno.apwnd.controls.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;

import ru.alleno.apwnd.controls.charting.components.XAxis;
import ru.alleno.apwnd.controls.charting.components.YAxis;
import ru.alleno.apwnd.controls.charting.data.ChartData;

public abstract class BarLineChartBase<T extends ChartData<?>> extends Chart<T> {
    private final YAxis mAxisLeft = new YAxis(YAxis.AxisDependency.LEFT);
    private final YAxis mAxisRight = new YAxis(YAxis.AxisDependency.RIGHT);
    private boolean mKeepPositionOnRotation = false;
    protected float mXMin, mXMax, mYMin, mYMax;
    protected final RectF mContent = new RectF();

    public BarLineChartBase(Context context) {
        super(context);
    }

    public YAxis getAxisLeft() {
        return mAxisLeft;
    }

    public YAxis getAxisRight() {
        return mAxisRight;
    }

    public void setKeepPositionOnRotation(boolean enabled) {
        mKeepPositionOnRotation = enabled;
    }

    /** Sets mXMin..mXMax and mYMin..mYMax to the range the data needs. */
    protected abstract void calcRanges();

    protected abstract void drawValues(Canvas canvas);

    protected float px(float x) {
        return mContent.left + (x - mXMin) / (mXMax - mXMin) * mContent.width();
    }

    protected float py(float y) {
        return mContent.bottom - (y - mYMin) / (mYMax - mYMin) * mContent.height();
    }

    protected float xValue(float px) {
        return mXMin + (px - mContent.left) / mContent.width() * (mXMax - mXMin);
    }

    protected float yValue(float py) {
        return mYMin + (mContent.bottom - py) / mContent.height() * (mYMax - mYMin);
    }

    /** A step of 1, 2 or 5 times a power of ten that cuts the range into about five parts. */
    private static float step(float range) {
        double raw = range / 5;
        double magnitude = Math.pow(10, Math.floor(Math.log10(raw)));
        double[] nice = { 1, 2, 5, 10 };
        for (double n : nice)
            if (raw <= n * magnitude)
                return (float) (n * magnitude);
        return (float) (10 * magnitude);
    }

    private String yLabel(YAxis axis, float value) {
        return axis.getValueFormatter().getFormattedValue(value, axis);
    }

    @Override
    protected void drawData(Canvas canvas, RectF content) {
        calcRanges();
        if (mYMax == mYMin)
            mYMax = mYMin + 1;
        if (mXMax == mXMin)
            mXMax = mXMin + 1;
        float step = step(mYMax - mYMin);
        mYMax = (float) (Math.ceil(mYMax / step) * step);
        mYMin = (float) (Math.floor(mYMin / step) * step);

        mTextPaint.setTextSize(dp(mXAxis.getTextSize()));
        float labelHeight = mTextPaint.getTextSize() * 1.3f;
        float left = 0;
        if (mAxisLeft.isDrawLabelsEnabled())
            for (float v = mYMin; v <= mYMax + step / 2; v += step)
                left = Math.max(left, mTextPaint.measureText(yLabel(mAxisLeft, v)) + dp(4));
        float right = 0;
        if (mAxisRight.isDrawLabelsEnabled())
            for (float v = mYMin; v <= mYMax + step / 2; v += step)
                right = Math.max(right, mTextPaint.measureText(yLabel(mAxisRight, v)) + dp(4));
        float xLabels = labelHeight;
        boolean upright = mXAxis.getLabelRotationAngle() != 0;
        if (upright) {
            xLabels = 0;
            for (float x = (float) Math.ceil(mXMin); x <= mXMax; x += mXAxis.getGranularity())
                xLabels = Math.max(xLabels, mTextPaint.measureText(mXAxis.getValueFormatter().getFormattedValue(x, mXAxis)) + dp(4));
        }
        boolean bottom = mXAxis.getPosition() == XAxis.XAxisPosition.BOTTOM;
        mContent.set(content.left + left, content.top + (bottom ? labelHeight / 2 : xLabels),
                content.right - right, content.bottom - (bottom ? xLabels : labelHeight / 2));

        // grid and value axis labels
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeWidth(dp(0.7f));
        for (float v = mYMin; v <= mYMax + step / 2; v += step) {
            float y = py(v);
            mPaint.setColor(mAxisLeft.getGridColor());
            canvas.drawLine(mContent.left, y, mContent.right, y, mPaint);
            mTextPaint.setColor(Color.BLACK);
            if (mAxisLeft.isDrawLabelsEnabled()) {
                mTextPaint.setTextAlign(Paint.Align.RIGHT);
                canvas.drawText(yLabel(mAxisLeft, v), mContent.left - dp(3), y + mTextPaint.getTextSize() / 3, mTextPaint);
            }
            if (mAxisRight.isDrawLabelsEnabled()) {
                mTextPaint.setTextAlign(Paint.Align.LEFT);
                canvas.drawText(yLabel(mAxisRight, v), mContent.right + dp(3), y + mTextPaint.getTextSize() / 3, mTextPaint);
            }
        }
        // category grid and labels
        for (float x = (float) Math.ceil(mXMin); x <= mXMax; x += mXAxis.getGranularity()) {
            float cx = px(x);
            mPaint.setColor(mXAxis.getGridColor());
            canvas.drawLine(cx, mContent.top, cx, mContent.bottom, mPaint);
            if (!mXAxis.isDrawLabelsEnabled())
                continue;
            String label = mXAxis.getValueFormatter().getFormattedValue(x, mXAxis);
            mTextPaint.setColor(Color.BLACK);
            float y = bottom ? mContent.bottom + dp(2) : mContent.top - dp(2) - (upright ? xLabels : 0);
            if (upright) {
                canvas.save();
                canvas.rotate(mXAxis.getLabelRotationAngle(), cx, y);
                mTextPaint.setTextAlign(Paint.Align.RIGHT);
                canvas.drawText(label, cx - dp(2), y + mTextPaint.getTextSize() / 3, mTextPaint);
                canvas.restore();
            } else {
                mTextPaint.setTextAlign(Paint.Align.CENTER);
                canvas.drawText(label, cx, y + mTextPaint.getTextSize(), mTextPaint);
            }
        }
        mPaint.setColor(Color.DKGRAY);
        canvas.drawLine(mContent.left, py(0 < mYMin ? mYMin : Math.min(0, mYMax)), mContent.right,
                py(0 < mYMin ? mYMin : Math.min(0, mYMax)), mPaint);
        canvas.save();
        canvas.clipRect(mContent.left, content.top, mContent.right, mContent.bottom);
        drawValues(canvas);
        canvas.restore();
    }
}
