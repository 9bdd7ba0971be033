package ru.alleno.apwnd.events;

import ru.alleno.apwnd.controls.proxy.DataGrid;

/**
 * Обработчик событий таблицы DataGrid (строки запрашиваются у ядра).
 */
public class DataGridEventListener extends GridEventListener<DataGrid> {

	public DataGridEventListener(DataGrid target) {
		super(target);
	}

	@Override
	protected Object rowId(int row) {
		return _target.getRowId(row);
	}
}
