// Stand-in for the repackaged chart library (not served by any registry).
package ru.alleno.apwnd.controls.charting.data;

import java.util.Arrays;
import java.util.List;

import ru.alleno.apwnd.controls.charting.interfaces.datasets.IBarDataSet;

/** The series of a bar chart and the width of one bar, in x units. */
public class BarData extends ChartData<IBarDataSet> {
    private float mBarWidth = 0.85f;

    public BarData(IBarDataSet... dataSets) {
        super(Arrays.asList(dataSets));
    }

    public BarData(List<IBarDataSet> dataSets) {
        super(dataSets);
    }

    public void setBarWidth(float width) {
        mBarWidth = width;
    }

    public float getBarWidth() {
        return mBarWidth;
    }

    /**
     * Puts the bars of all series at one x side by side: group i starts at fromX + i * group width,
     * where the group width is the series' bars with barSpace each plus groupSpace.
     */
    public void groupBars(float fromX, float groupSpace, float barSpace) {
        int count = 0;
        for (IBarDataSet set : mDataSets)
            count = Math.max(count, set.getEntryCount());
        float groupWidth = mDataSets.size() * (mBarWidth + barSpace) + groupSpace;
        for (int i = 0; i < count; i++) {
            float x = fromX + i * groupWidth + groupSpace / 2f;
            for (IBarDataSet set : mDataSets) {
                x += barSpace / 2f;
                if (i < set.getEntryCount())
                    set.getEntryForIndex(i).setX(x + mBarWidth / 2f);
                x += mBarWidth + barSpace / 2f;
            }
        }
    }
}
