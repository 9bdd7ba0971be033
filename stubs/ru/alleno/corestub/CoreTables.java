package ru.alleno.corestub;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import ru.alleno.apwnd.controls.proxy.TableBox;
import ru.alleno.apwnd.data.IDataSource;
import ru.alleno.apwnd.wrappers.CellDataWrapper;

/**
 * Stand-in for the native core's TableBox data: a table is the data source the core hands to
 * TableBox.setDataSource, its rows are structure cells in {@link CoreCells} (members by column
 * data member), each with an optional appearance structure and comment. Columns are known to the
 * core by pointer and read the row member of their name.
 */
public final class CoreTables {

	public static final class Row implements IDataSource.IDataSourceItem {
		final long rowPtr;
		final long appearancePtr;
		String comment;
		long commentAppearancePtr;

		Row(long rowPtr, long appearancePtr) {
			this.rowPtr = rowPtr;
			this.appearancePtr = appearancePtr;
		}
	}

	public static final class Table implements IDataSource {
		final List<Row> rows = new ArrayList<Row>();
		TableBox box;

		/** Adds a row: its members and (or null) its appearance structure. */
		public Table row(Map<String, ?> data, Map<String, ?> appearance) {
			rows.add(new Row(CoreCells.put(data), appearance != null ? CoreCells.put(appearance) : 0));
			return this;
		}

		public Table comment(int row, String text, Map<String, ?> appearance) {
			Row r = rows.get(row);
			r.comment = text;
			r.commentAppearancePtr = appearance != null ? CoreCells.put(appearance) : 0;
			return this;
		}

		public long rowPtr(int row) {
			return rows.get(row).rowPtr;
		}

		@Override
		public int getItemsCount() {
			return rows.size();
		}

		@Override
		public IDataSourceItem getItem(int position) {
			return rows.get(position);
		}

		@Override
		public long getItemId(int position) {
			return rows.get(position).rowPtr;
		}
	}

	private static final Map<Long, Table> tables = new HashMap<Long, Table>();
	private static final Map<Long, String> columns = new HashMap<Long, String>();

	private CoreTables() {
	}

	/** The core's table behind the TableBox box, which gets wrapper pointer wrapperPtr. */
	public static synchronized Table create(TableBox box, long wrapperPtr) {
		Core.wrap(box, wrapperPtr);
		Table t = new Table();
		t.box = box;
		tables.put(wrapperPtr, t);
		return t;
	}

	/** The pointer of the core's column that reads the row member dataMember. */
	public static synchronized long column(String dataMember) {
		long ptr = CoreCells.put(dataMember);
		columns.put(ptr, dataMember);
		return ptr;
	}

	public static synchronized void clear() {
		tables.clear();
		columns.clear();
	}

	static synchronized Table table(long wrapperPtr) {
		return tables.get(wrapperPtr);
	}

	static synchronized String columnMember(long columnPtr) {
		return columns.get(columnPtr);
	}

	static TableBox.CommentInfo commentInfo(long wrapperPtr, int row) {
		Table t = table(wrapperPtr);
		if (t == null || row < 0 || row >= t.rows.size() || t.rows.get(row).comment == null)
			return null;
		Row r = t.rows.get(row);
		return t.box.new CommentInfo(r.comment, r.commentAppearancePtr != 0 ? new CellDataWrapper(r.commentAppearancePtr) : null);
	}
}
