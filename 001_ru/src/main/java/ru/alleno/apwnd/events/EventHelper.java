package ru.alleno.apwnd.events;

/**
 * Канал сообщений ядру: каждое действие пользователя и каждое событие формы или элемента
 * передаётся обёртке ядра по её указателю. Результат, если он есть, решает ядро.
 * Строки таблиц (proxy.GridRow) и их ключи (proxy.ValueWrapper) передаются как Object.
 */
public class EventHelper {

	/**
	 * Сообщает событие type обёртке wrapperPtr с аргументами args.
	 *
	 * @return ответ обработчика ядра (Boolean true - событие обработано) или null
	 */
	public static native Object NotifyEvent(long wrapperPtr, EventType type, Object... args);

	public static native void NotifyFormInitialize(long wrapperPtr);

	/** @param orientation 0 - портретная, 1 - альбомная */
	public static native void NotifyFormOrientationChanged(long wrapperPtr, int orientation);

	public static native void NotifyFormBackPressed(long wrapperPtr);

	public static native void NotifyCommandBarButtonClick(long buttonPtr);

	public static native void NotifyOnTabChanged(long wrapperPtr, String oldTabId);

	public static native void NotifyMenuItemClick(long menuPtr, long itemDataPtr);

	/**
	 * Запрашивает у ядра count строк таблицы, начиная со start, в массивы rows и keys.
	 *
	 * @return число заполненных строк
	 */
	public static native int NotifyDataGridSelect(long wrapperPtr, int start, int count, Object[] rows, Object[] keys);

	/** @return true, если ядро сохранило строку */
	public static native boolean NotifyOnDataGridSaving(long wrapperPtr, Object rowId, Object row);

	/** @return true, если ядро приняло сортировку по колонке column в направлении direction (1 / -1) */
	public static native boolean NotifyDataGridSort(long wrapperPtr, int column, int direction);

	/** @return результат сравнения строк по колонке column или null, если ядро не сравнивает */
	public static native Integer OnRowsCompare(long wrapperPtr, Object a, Object b, int column);

	public static native void NotifyOnGalleryFinishedScroll(long wrapperPtr);

	public static native boolean NotifyOnGalleryItemLongClick(long wrapperPtr, int position);

	public static native boolean NotifyOnGalleryCurrentItemChanged(long wrapperPtr, int position);

	public static native void NotifyOnPicturePress(long wrapperPtr);

	public static native void NotifyOnControlSizeChanged(long wrapperPtr);

	/** @return Boolean true, если ядро обработало двойное нажатие на ячейку */
	public static native Object NotifyOnGridCellDoubleClick(long wrapperPtr, Object rowId, int column);
}
