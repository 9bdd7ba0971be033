package ru.alleno.apwnd.events;

import android.view.View;

import ru.alleno.apwnd.controls.IWrapped;

/**
 * Основа обработчиков событий элемента: подписывается на события target при создании и передаёт их
 * ядру по указателю обёртки элемента. Наследники расширяют {@link #SubscribeForEvents}.
 */
public class ViewEventListener<T extends View> {

	protected final T _target;

	public ViewEventListener(T target) {
		_target = target;
		SubscribeForEvents(target);
	}

	/** Подписывается на события target; база событий общих для всех элементов не передаёт. */
	protected void SubscribeForEvents(T target) {
	}

	/** Указатель обёртки элемента; 0, если элемент не обёрнут. */
	protected long getWrapperPtr() {
		return (_target instanceof IWrapped) ? ((IWrapped) _target).getWrapperPtr() : 0;
	}
}
