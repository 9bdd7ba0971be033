package ru.alleno.apwnd.events;

import ru.alleno.apwnd.controls.GridBase;
import ru.alleno.apwnd.controls.proxy.DataGrid;

/**
 * Обработчик событий таблицы DataGrid (строки запрашиваются у ядра): смена текущей ячейки передаётся ядру событием
 * {@link EventType#OnCurrentRowChanged} с идентификатором строки и индексом колонки.
 */
public class DataGridEventListener extends GridEventListener<DataGrid> implements GridBase.OnCellActionListener {

	public DataGridEventListener(DataGrid target) {
		super(target);
	}

	@Override
	protected void SubscribeForEvents(DataGrid target) {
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
