package ru.alleno.apwnd.events;

import ru.alleno.apwnd.controls.GridBase;
import ru.alleno.apwnd.controls.proxy.GridTable;

/**
 * Обработчик событий таблицы GridTable (строки хранятся в Java): смена текущей ячейки передаётся ядру событием
 * {@link EventType#OnCurrentRowChanged} с идентификатором строки и индексом колонки.
 */
public class GridTableEventListener extends GridEventListener<GridTable> implements GridBase.OnCellActionListener {

	public GridTableEventListener(GridTable target) {
		super(target);
	}

	@Override
	protected void SubscribeForEvents(GridTable target) {
		super.SubscribeForEvents(target);
		target.setOnCurrentCellChangedListener(this);
	}

	@Override
	public boolean onAction(GridBase.Column column, int row) {
		EventHelper.NotifyEvent(getWrapperPtr(), EventType.OnCurrentRowChanged,
				boxRowId(_target.getRowId(row)), column != null ? column.getIndex() : -1);
		return false;
	}
}
