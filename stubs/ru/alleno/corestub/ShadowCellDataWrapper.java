package ru.alleno.corestub;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import ru.alleno.apwnd.wrappers.CellDataWrapper;

/** Core stand-in: cell handles read the core's cell store; references are counted and logged. */
@Implements(CellDataWrapper.class)
public class ShadowCellDataWrapper {

	@Implementation
	protected static void incCellRef(long cellPtr) {
		CoreLog.record("CellDataWrapper.incCellRef", cellPtr);
		CoreCells.incRef(cellPtr);
	}

	@Implementation
	protected static void freeCell(long cellPtr) {
		CoreLog.record("CellDataWrapper.freeCell", cellPtr);
		CoreCells.freeRef(cellPtr);
	}

	@Implementation
	protected static Object getCellValue(long cellPtr) {
		return CoreCells.value(cellPtr);
	}

	@Implementation
	protected static Object getCellMemberValue(long cellPtr, Object member) {
		return CoreCells.memberValue(cellPtr, member);
	}

	@Implementation
	protected static long getCellMemberPtr(long cellPtr, Object member) {
		return CoreCells.memberPtr(cellPtr, member);
	}
}
