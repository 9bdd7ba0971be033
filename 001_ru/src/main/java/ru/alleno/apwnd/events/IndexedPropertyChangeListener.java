package ru.alleno.apwnd.events;

import java.beans.PropertyChangeListener;

/**
 * Обработчик изменения свойства, помнящий индекс поля, к которому он относится.
 */
public abstract class IndexedPropertyChangeListener implements PropertyChangeListener {

	private final int _index;

	public IndexedPropertyChangeListener(int index) {
		_index = index;
	}

	public int getIndex() {
		return _index;
	}
}
