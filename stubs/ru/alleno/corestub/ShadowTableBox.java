package ru.alleno.corestub;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowLinearLayout;

import ru.alleno.apwnd.controls.proxy.TableBox;

/**
 * Core stand-in: a TableBox reads its rows, cells and comments from the core's table
 * ({@link CoreTables}); each cell and comment read is recorded in CoreLog (a cell with the column's data member).
 */
@Implements(TableBox.class)
public class ShadowTableBox extends ShadowLinearLayout {

	@Implementation
	protected static int getItemsCount(long ptr) {
		CoreTables.Table t = CoreTables.table(ptr);
		return t != null ? t.getItemsCount() : 0;
	}

	@Implementation
	protected static void getItemPtr(long wrapperPtr, int rowPosition, TableBox.RowDataDefinition rowDefinition) {
		CoreTables.Table t = CoreTables.table(wrapperPtr);
		if (t != null && rowPosition >= 0 && rowPosition < t.rows.size())
			rowDefinition.set(t.rows.get(rowPosition).rowPtr, t.rows.get(rowPosition).appearancePtr);
		else
			rowDefinition.set(0, 0);
	}

	@Implementation
	protected static Object getCellValue(long wrapperPtr, long rowDataPtr, long columnPtr) {
		String member = CoreTables.columnMember(columnPtr);
		CoreLog.record("TableBox.getCellValue", wrapperPtr, rowDataPtr, member);
		return member != null ? CoreCells.memberValue(rowDataPtr, member) : null;
	}

	@Implementation
	protected static TableBox.CommentInfo getCommentInfo(long wrapperPtr, int rowPosition) {
		CoreLog.record("TableBox.getCommentInfo", wrapperPtr, rowPosition);
		return CoreTables.commentInfo(wrapperPtr, rowPosition);
	}
}
