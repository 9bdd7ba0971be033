package ru.alleno.corestub;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.robolectric.RuntimeEnvironment;

import ru.alleno.apwnd.controls.proxy.GridRow;
import ru.alleno.apwnd.controls.proxy.ValueWrapper;
import ru.alleno.apwnd.system.CHelper;

/**
 * Stand-in for the native core's grid data: the record sets behind DataGrids (paged to the Java
 * layer through EventHelper.NotifyDataGridSelect, sorted through NotifyDataGridSort, saved through
 * NotifyOnDataGridSaving) and the row-compare handlers a script sets for GridTable sorting
 * (EventHelper.OnRowsCompare). A record's cells are String (text), Double (number), Calendar
 * (date and time) or String[] (list: the items, the current one first).
 */
public final class CoreGrids {

	/** The script's row-compare handler of a grid: compares two rows by a column. */
	public interface RowsCompare {
		int compare(GridRow a, GridRow b, int column);
	}

	/** A record set of the core. */
	public static final class Source {
		final List<Object> keys = new ArrayList<Object>();
		final List<Object[]> records = new ArrayList<Object[]>();
		/** false: the record set is closed, a select answers -1. */
		public boolean actual = true;
		/** false: the script's OnSaving handler refuses every change. */
		public boolean acceptSaves = true;

		public Source add(Object key, Object... cells) {
			keys.add(key);
			records.add(cells.clone());
			return this;
		}

		public Object[] record(Object key) {
			int i = keys.indexOf(key);
			return i >= 0 ? records.get(i) : null;
		}

		public List<Object> keys() {
			return new ArrayList<Object>(keys);
		}

		public int size() {
			return records.size();
		}
	}

	private static final Map<Long, Source> sources = new HashMap<Long, Source>();
	private static final Map<Long, RowsCompare> compares = new HashMap<Long, RowsCompare>();

	private CoreGrids() {
	}

	/** The record set of the DataGrid with this wrapper (created empty on first use). */
	public static synchronized Source source(long wrapperPtr) {
		Source s = sources.get(wrapperPtr);
		if (s == null)
			sources.put(wrapperPtr, s = new Source());
		return s;
	}

	public static synchronized void setRowsCompare(long wrapperPtr, RowsCompare compare) {
		compares.put(wrapperPtr, compare);
	}

	public static synchronized void clear() {
		sources.clear();
		compares.clear();
	}

	static synchronized int count(long wrapperPtr) {
		Source s = sources.get(wrapperPtr);
		return s == null ? 0 : s.size();
	}

	static synchronized int select(long wrapperPtr, int start, int count, Object[] rows, Object[] keys) {
		Source s = sources.get(wrapperPtr);
		if (s == null)
			return 0;
		if (!s.actual)
			return -1;
		int n = 0;
		for (int i = Math.max(start, 0); i < s.size() && n < count && n < rows.length; i++, n++) {
			rows[n] = toRow(s.records.get(i));
			keys[n] = s.keys.get(i);
		}
		return n;
	}

	private static GridRow toRow(Object[] cells) {
		GridRow row = new GridRow(RuntimeEnvironment.getApplication());
		for (Object cell : cells) {
			if (cell instanceof Double)
				row.setCellTypeNumber(-1, 2, true, (Double) cell);
			else if (cell instanceof Calendar)
				row.setCellTypeDateTime(-1, false, true, true, CHelper.boxDateTimeValue((Calendar) cell));
			else if (cell instanceof String[]) {
				String[] items = (String[]) cell;
				row.setCellTypeComboBox(-1, items, items.length > 0 ? items[0] : null);
			} else
				row.setCellTypeText(-1, 0, cell == null ? "" : cell.toString());
		}
		return row;
	}

	static synchronized boolean save(long wrapperPtr, Object rowId, Object row) {
		Source s = sources.get(wrapperPtr);
		Object key = rowId instanceof ValueWrapper ? ((ValueWrapper) rowId).getValue() : rowId;
		Object[] record = s != null ? s.record(key) : null;
		if (record == null || !s.acceptSaves || !(row instanceof GridRow))
			return false;
		GridRow r = (GridRow) row;
		for (int i = 0; i < record.length && i < r.getCellsCount(); i++) {
			Object v = r.getCellValue(i);
			if (record[i] instanceof Calendar && v instanceof short[])
				record[i] = CHelper.unboxDateTimeValue((short[]) v);
			else if (record[i] instanceof String[]) {
				String[] items = ((String[]) record[i]).clone();
				List<String> list = new ArrayList<String>(java.util.Arrays.asList(items));
				list.remove(v);
				list.add(0, (String) v);
				record[i] = list.toArray(new String[0]);
			} else
				record[i] = v;
		}
		return true;
	}

	@SuppressWarnings({"rawtypes", "unchecked"})
	static synchronized boolean sort(long wrapperPtr, final int column, final int direction) {
		final Source s = sources.get(wrapperPtr);
		if (s == null || direction == 0)
			return false;
		List<Integer> order = new ArrayList<Integer>();
		for (int i = 0; i < s.size(); i++)
			order.add(i);
		Collections.sort(order, new Comparator<Integer>() {
			@Override
			public int compare(Integer a, Integer b) {
				Object x = s.records.get(a)[column], y = s.records.get(b)[column];
				if (x instanceof String[]) {
					x = ((String[]) x)[0];
					y = ((String[]) y)[0];
				}
				int r = x == null ? (y == null ? 0 : -1) : y == null ? 1 : ((Comparable) x).compareTo(y);
				return direction > 0 ? r : -r;
			}
		});
		List<Object> keys = new ArrayList<Object>();
		List<Object[]> records = new ArrayList<Object[]>();
		for (int i : order) {
			keys.add(s.keys.get(i));
			records.add(s.records.get(i));
		}
		s.keys.clear();
		s.keys.addAll(keys);
		s.records.clear();
		s.records.addAll(records);
		return true;
	}

	static synchronized Integer compare(long wrapperPtr, Object a, Object b, int column) {
		RowsCompare c = compares.get(wrapperPtr);
		return c != null && a instanceof GridRow && b instanceof GridRow ? c.compare((GridRow) a, (GridRow) b, column) : null;
	}
}
