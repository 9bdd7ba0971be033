// Stand-in for the repackaged chart library (not served by any registry): the series type the
// library's shape renderer (renderer/scatter/IShapeRenderer) draws.
package ru.alleno.apwnd.controls.charting.interfaces.datasets;

import ru.alleno.apwnd.controls.charting.data.Entry;

public interface IScatterDataSet extends IDataSet<Entry> {
}
