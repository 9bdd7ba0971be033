// Stand-in for the repackaged chart library (not served by any registry): the base of the
// charts. A chart is a view that draws its data, legend, description and, at a value the user
// taps, its marker; without data it shows its no-data text.
package ru.alleno.apwnd.controls.charting.charts;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

import ru.alleno.apwnd.controls.charting.components.Description;
import ru.alleno.apwnd.controls.charting.components.Legend;
import ru.alleno.apwnd.controls.charting.components.MarkerView;
import ru.alleno.apwnd.controls.charting.components.XAxis;
import ru.alleno.apwnd.controls.charting.data.ChartData;
import ru.alleno.apwnd.controls.charting.data.Entry;
import ru.alleno.apwnd.controls.charting.highlight.Highlight;
import ru.alleno.apwnd.controls.charting.listener.OnChartValueSelectedListener;
import ru.alleno.apwnd.controls.charting.utils.MPPointF;
import ru.alleno.apwnd.controls.charting.utils.ViewPortHandler;

public abstract class Chart<T extends ChartData<?>> extends ViewGroup {
    protected T mData;
    protected final XAxis mXAxis = new XAxis();
    protected final Legend mLegend = new Legend();
    protected Description mDescription = new Description();
    protected final ViewPortHandler mViewPortHandler = new ViewPortHandler();
    private MarkerView mMarker;
    private boolean mDrawMarkers = true;
    private String mNoDataText = "No chart data available.";
    private int mNoDataTextColor = Color.rgb(247, 189, 51);
    private OnChartValueSelectedListener mSelectionListener;
    protected Highlight mHighlight;
    /** How much of the data the running animation shows along x and along y (0..1). */
    protected float mPhaseX = 1f, mPhaseY = 1f;
    protected final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    protected final Paint mTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public Chart(Context context) {
        super(context);
        setWillNotDraw(false);
    }

    protected float dp(float value) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getResources().getDisplayMetrics());
    }

    public void setData(T data) {
        mData = data;
        mHighlight = null;
        invalidate();
    }

    public T getData() {
        return mData;
    }

    /** The data's values changed: drops the selection and redraws. */
    public void notifyDataSetChanged() {
        mHighlight = null;
        invalidate();
    }

    public XAxis getXAxis() {
        return mXAxis;
    }

    public Legend getLegend() {
        return mLegend;
    }

    public void setDescription(Description description) {
        mDescription = description;
        invalidate();
    }

    public void setMarker(MarkerView marker) {
        mMarker = marker;
    }

    public MarkerView getMarker() {
        return mMarker;
    }

    public void setDrawMarkers(boolean enabled) {
        mDrawMarkers = enabled;
        invalidate();
    }

    public boolean isDrawMarkersEnabled() {
        return mDrawMarkers;
    }

    public void setNoDataText(String text) {
        mNoDataText = text;
    }

    public void setNoDataTextColor(int color) {
        mNoDataTextColor = color;
    }

    public void setOnChartValueSelectedListener(OnChartValueSelectedListener listener) {
        mSelectionListener = listener;
    }

    /** The selected value, or null. */
    public Highlight getHighlighted() {
        return mHighlight;
    }

    public void animateX(int durationMillis) {
        animate(durationMillis, true);
    }

    public void animateY(int durationMillis) {
        animate(durationMillis, false);
    }

    private void animate(int durationMillis, final boolean alongX) {
        ValueAnimator animator = ValueAnimator.ofFloat(0f, 1f);
        animator.setDuration(durationMillis);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float phase = (Float) animation.getAnimatedValue();
                if (alongX)
                    mPhaseX = phase;
                else
                    mPhaseY = phase;
                invalidate();
            }
        });
        animator.start();
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (mData == null) {
            mTextPaint.setColor(mNoDataTextColor);
            mTextPaint.setTextSize(dp(12));
            mTextPaint.setTextAlign(Paint.Align.CENTER);
            canvas.drawText(mNoDataText, getWidth() / 2f, getHeight() / 2f, mTextPaint);
            return;
        }
        RectF area = new RectF(dp(5), dp(5), getWidth() - dp(5), getHeight() - dp(5));
        List<String> labels = new ArrayList<>();
        List<Integer> colors = new ArrayList<>();
        collectLegendEntries(labels, colors);
        drawLegend(canvas, area, labels, colors);
        drawDescription(canvas, area);
        mViewPortHandler.restrainViewPort(area.left, area.top, area.right, area.bottom);
        drawData(canvas, mViewPortHandler.getContentRect());
        if (mDrawMarkers && mMarker != null && mHighlight != null) {
            Entry e = getEntryForHighlight(mHighlight);
            if (e != null) {
                mMarker.refreshContent(e, mHighlight);
                MPPointF offset = mMarker.getOffset();
                float x = Math.max(0, Math.min(getWidth() - mMarker.getWidth(), mHighlight.getXPx() + offset.x));
                float y = Math.max(0, Math.min(getHeight() - mMarker.getHeight(), mHighlight.getYPx() + offset.y));
                canvas.save();
                canvas.translate(x, y);
                mMarker.draw(canvas);
                canvas.restore();
            }
        }
    }

    /** Draws the description at the bottom right corner, above the legend. */
    private void drawDescription(Canvas canvas, RectF area) {
        if (mDescription == null || mDescription.getText().isEmpty())
            return;
        mTextPaint.setColor(Color.BLACK);
        mTextPaint.setTextSize(dp(mDescription.getTextSize()));
        mTextPaint.setTextAlign(Paint.Align.RIGHT);
        float y = Math.min(getHeight() - dp(2), area.bottom - dp(mDescription.getYOffset()));
        canvas.drawText(mDescription.getText(), area.right, y, mTextPaint);
        area.bottom = Math.min(area.bottom, y - mTextPaint.getTextSize());
    }

    /**
     * Lays the legend out in rows at the top or bottom (one column at the left or right side when
     * it is centred vertically), draws it and takes its room from area.
     */
    private void drawLegend(Canvas canvas, RectF area, List<String> labels, List<Integer> colors) {
        if (labels.isEmpty())
            return;
        float form = dp(8), gap = dp(6), lineHeight = dp(14);
        mTextPaint.setTextSize(dp(11));
        mTextPaint.setTextAlign(Paint.Align.LEFT);
        float[] widths = new float[labels.size()];
        float widest = 0;
        for (int i = 0; i < labels.size(); i++) {
            widths[i] = form + gap / 2 + mTextPaint.measureText(labels.get(i)) + gap;
            widest = Math.max(widest, widths[i]);
        }
        List<int[]> rows = new ArrayList<>();
        boolean column = mLegend.getVerticalAlignment() == Legend.LegendVerticalAlignment.CENTER;
        if (column) {
            for (int i = 0; i < labels.size(); i++)
                rows.add(new int[] { i, i + 1 });
        } else {
            int start = 0;
            float rowWidth = 0;
            for (int i = 0; i < labels.size(); i++) {
                if (mLegend.isWordWrapEnabled() && i > start && rowWidth + widths[i] > area.width()) {
                    rows.add(new int[] { start, i });
                    start = i;
                    rowWidth = 0;
                }
                rowWidth += widths[i];
            }
            rows.add(new int[] { start, labels.size() });
        }
        float blockHeight = rows.size() * lineHeight;
        float top;
        if (column)
            top = area.centerY() - blockHeight / 2;
        else if (mLegend.getVerticalAlignment() == Legend.LegendVerticalAlignment.TOP)
            top = area.top;
        else
            top = area.bottom - blockHeight;
        for (int r = 0; r < rows.size(); r++) {
            int[] row = rows.get(r);
            float rowWidth = 0;
            for (int i = row[0]; i < row[1]; i++)
                rowWidth += widths[i];
            float x;
            if (column)
                x = mLegend.getHorizontalAlignment() == Legend.LegendHorizontalAlignment.RIGHT ? area.right - widest : area.left;
            else if (mLegend.getHorizontalAlignment() == Legend.LegendHorizontalAlignment.RIGHT)
                x = area.right - rowWidth;
            else if (mLegend.getHorizontalAlignment() == Legend.LegendHorizontalAlignment.CENTER)
                x = area.centerX() - rowWidth / 2;
            else
                x = area.left;
            float cy = top + r * lineHeight + lineHeight / 2;
            for (int i = row[0]; i < row[1]; i++) {
                mPaint.setColor(colors.get(i));
                mPaint.setStyle(Paint.Style.FILL);
                switch (mLegend.getForm()) {
                    case CIRCLE:
                        canvas.drawCircle(x + form / 2, cy, form / 2, mPaint);
                        break;
                    case LINE:
                        mPaint.setStrokeWidth(dp(3));
                        canvas.drawLine(x, cy, x + form, cy, mPaint);
                        break;
                    default:
                        canvas.drawRect(x, cy - form / 2, x + form, cy + form / 2, mPaint);
                }
                mTextPaint.setColor(Color.BLACK);
                canvas.drawText(labels.get(i), x + form + gap / 2, cy + mTextPaint.getTextSize() / 3, mTextPaint);
                x += widths[i];
            }
        }
        if (column) {
            if (mLegend.getHorizontalAlignment() == Legend.LegendHorizontalAlignment.RIGHT)
                area.right -= widest;
            else
                area.left += widest;
        } else if (mLegend.getVerticalAlignment() == Legend.LegendVerticalAlignment.TOP)
            area.top += blockHeight;
        else
            area.bottom -= blockHeight;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (mData == null || !isEnabled())
            return false;
        if (event.getActionMasked() == MotionEvent.ACTION_UP) {
            Highlight h = getHighlightByTouchPoint(event.getX(), event.getY());
            if (h == null || (mHighlight != null && mHighlight.getX() == h.getX()
                    && mHighlight.getDataSetIndex() == h.getDataSetIndex() && mHighlight.getStackIndex() == h.getStackIndex())) {
                mHighlight = null;
                if (mSelectionListener != null)
                    mSelectionListener.onNothingSelected();
            } else {
                mHighlight = h;
                if (mSelectionListener != null)
                    mSelectionListener.onValueSelected(getEntryForHighlight(h), h);
            }
            invalidate();
        }
        return true;
    }

    /** The legend's labels and colours. */
    protected abstract void collectLegendEntries(List<String> labels, List<Integer> colors);

    /** Draws the data into content. */
    protected abstract void drawData(Canvas canvas, RectF content);

    /** The value drawn at the point, or null. */
    protected abstract Highlight getHighlightByTouchPoint(float x, float y);

    protected abstract Entry getEntryForHighlight(Highlight h);
}
