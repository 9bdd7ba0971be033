// Stand-in for the repackaged chart library (not served by any registry).
package ru.alleno.apwnd.controls.charting.interfaces.datasets;

import ru.alleno.apwnd.controls.charting.data.BarEntry;

public interface IBarDataSet extends IDataSet<BarEntry> {
}
