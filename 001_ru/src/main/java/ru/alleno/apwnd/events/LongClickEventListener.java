package ru.alleno.apwnd.events;

import android.view.View;

/**
 * Передаёт ядру долгое нажатие на элемент как событие {@link EventType#OnLongClick}; долгое
 * нажатие считается обработанным, так что за ним не следует обычное нажатие.
 */
public class LongClickEventListener extends ViewEventListener<View>
		implements View.OnLongClickListener {

	public LongClickEventListener(View target) {
		super(target);
	}

	@Override
	protected void SubscribeForEvents(View target) {
		super.SubscribeForEvents(target);
		target.setOnLongClickListener(this);
	}

	@Override
	public boolean onLongClick(View v) {
		EventHelper.NotifyEvent(getWrapperPtr(), EventType.OnLongClick);
		return true;
	}
}
