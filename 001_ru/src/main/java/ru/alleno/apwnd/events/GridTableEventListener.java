package ru.alleno.apwnd.events;

import ru.alleno.apwnd.controls.proxy.GridTable;

/**
 * Обработчик событий таблицы GridTable (строки хранятся в Java).
 */
public class GridTableEventListener extends GridEventListener<GridTable> {

	public GridTableEventListener(GridTable target) {
		super(target);
	}

	@Override
	protected Object rowId(int row) {
		return _target.getRowId(row);
	}
}
