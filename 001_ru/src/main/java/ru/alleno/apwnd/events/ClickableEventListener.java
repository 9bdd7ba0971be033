package ru.alleno.apwnd.events;

import android.view.View;

/**
 * Передаёт ядру нажатие на элемент как событие {@link EventType#Press}.
 */
public class ClickableEventListener<T extends View> extends ViewEventListener<T>
		implements View.OnClickListener {

	public ClickableEventListener(T target) {
		super(target);
	}

	@Override
	protected void SubscribeForEvents(T target) {
		super.SubscribeForEvents(target);
		target.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		EventHelper.NotifyEvent(getWrapperPtr(), EventType.Press);
	}
}
