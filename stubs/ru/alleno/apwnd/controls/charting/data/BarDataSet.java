// Stand-in for the repackaged chart library (not served by any registry).
package ru.alleno.apwnd.controls.charting.data;

import java.util.List;

import ru.alleno.apwnd.controls.charting.interfaces.datasets.IBarDataSet;

/** A bar series; stacked when its entries have segment values, each segment labelled. */
public class BarDataSet extends DataSet<BarEntry> implements IBarDataSet {
    private String[] mStackLabels = new String[0];

    public BarDataSet(List<BarEntry> values, String label) {
        super(values, label);
    }

    public void setStackLabels(String[] labels) {
        mStackLabels = labels != null ? labels : new String[0];
    }

    public String[] getStackLabels() {
        return mStackLabels;
    }

    public boolean isStacked() {
        for (BarEntry e : mValues)
            if (e.isStacked() && e.getYVals().length > 1)
                return true;
        return false;
    }
}
