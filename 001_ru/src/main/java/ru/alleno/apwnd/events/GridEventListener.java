package ru.alleno.apwnd.events;

import ru.alleno.apwnd.controls.GridBase;

/**
 * Основа обработчиков событий таблиц: смена текущей ячейки передаётся ядру событием
 * {@link EventType#OnCurrentRowChanged} с идентификатором строки и индексом колонки.
 */
public abstract class GridEventListener<T extends GridBase<?>> extends ViewEventListener<T> implements GridBase.OnCellActionListener {

	public GridEventListener(T target) {
		super(target);
	}

	@Override
	protected void SubscribeForEvents(T target) {
		super.SubscribeForEvents(target);
		target.setOnCurrentCellChangedListener(this);
	}

	@Override
	public boolean onAction(GridBase.Column column, int row) {
		EventHelper.NotifyEvent(getWrapperPtr(), EventType.OnCurrentRowChanged,
				boxRowId(rowId(row)), column != null ? column.getIndex() : -1);
		return false;
	}

	/** Идентификатор строки с индексом row у таблицы. */
	protected abstract Object rowId(int row);

	/**
	 * Идентификатор строки в том виде, в каком его принимает ядро: ключ DataGrid (ValueWrapper)
	 * как есть, идентификатор строки GridTable - упакованным long.
	 */
	public static Object boxRowId(Object rowId) {
		return rowId;
	}
}
