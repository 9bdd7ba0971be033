package ru.alleno.apwnd.events;

import android.view.View;
import android.widget.AdapterView;

import ru.alleno.apwnd.controls.ComboBox;
import ru.alleno.apwnd.controls.IWrapped;

/**
 * Listener for ComboBox event processing
 */
public class ComboBoxEventListener extends ViewEventListener<ComboBox>
		implements AdapterView.OnItemSelectedListener {
	
	public ComboBoxEventListener(ComboBox target) {
		super(target);
	}

	@Override
	protected void SubscribeForEvents(ComboBox target) {
		super.SubscribeForEvents(target);

		// Registering here means the listener is attached once the base class has done its own
		// subscriptions.
		target.setOnItemSelectedListener(this);
	}

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        // Only views that implement IWrapped carry a wrapper pointer, so selection changes on any
        // other AdapterView are ignored.
        if (parent instanceof IWrapped) {
            EventHelper.NotifyEvent(((IWrapped) parent).getWrapperPtr(), EventType.OnSelectionChange);
        }
    }

	/**
	 * Callback method to be invoked when the selection disappears from this
	 * view. The selection can disappear for instance when touch is activated
	 * or when the adapter becomes empty.
	 *
	 * @param parent The AdapterView that now contains no selected item.
	 */
	@Override
	public void onNothingSelected(AdapterView<?> parent) {
        // Losing the selection is reported as the same OnSelectionChange event as picking an item,
        // so the wrapper sees both as one kind of change.
        if (parent instanceof IWrapped)
            EventHelper.NotifyEvent(((IWrapped) parent).getWrapperPtr(), EventType.OnSelectionChange);
    }
}
