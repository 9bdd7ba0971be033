package ru.alleno.corestub;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import ru.alleno.apwnd.wrappers.CellDataWrapper;

/** Core stand-in for CellDataWrapper: each reference taken on or released from a core cell is recorded in CoreLog. */
@Implements(CellDataWrapper.class)
public class ShadowCellDataWrapper {

	@Implementation
	protected static void incCellRef(long cellPtr) {
		CoreLog.record("CellDataWrapper.incCellRef", cellPtr);
	}

	@Implementation
	protected static void freeCell(long cellPtr) {
		CoreLog.record("CellDataWrapper.freeCell", cellPtr);
	}
}
