// Stand-in for the repackaged chart library (not served by any registry).
package ru.alleno.apwnd.controls.charting.data;

import java.util.List;

import ru.alleno.apwnd.controls.charting.interfaces.datasets.ILineDataSet;

public class LineData extends ChartData<ILineDataSet> {
    public LineData(List<ILineDataSet> dataSets) {
        super(dataSets);
    }
}
