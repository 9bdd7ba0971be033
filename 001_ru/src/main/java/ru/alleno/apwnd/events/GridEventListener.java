package ru.alleno.apwnd.events;

import android.view.View;

/**
 * Основа обработчиков событий таблиц.
 */
public class GridEventListener<T extends View> extends ViewEventListener<T> {

	public GridEventListener(T target) {
		super(target);
	}

	/**
	 * Идентификатор строки в том виде, в каком его принимает ядро: ключ DataGrid (ValueWrapper)
	 * как есть, идентификатор строки GridTable - упакованным long.
	 */
	public static Object boxRowId(Object rowId) {
		return rowId;
	}
}
