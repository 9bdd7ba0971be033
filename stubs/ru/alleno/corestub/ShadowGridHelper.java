package ru.alleno.corestub;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import ru.alleno.apwnd.controls.proxy.GridHelper;

/** Core stand-in: a DataGrid's row count is the size of its record set in {@link CoreGrids}. */
@Implements(GridHelper.class)
public class ShadowGridHelper {

	@Implementation
	protected static int getDataGridRowsCount(long dataGridWrapperPtr) {
		return CoreGrids.count(dataGridWrapperPtr);
	}
}
