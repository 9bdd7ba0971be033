package ru.alleno.corestub;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowTextView;

import ru.alleno.apwnd.controls.TextBox;

/** Core stand-in: Enter / Done in a text box reaches the core (recorded in CoreLog). */
@Implements(TextBox.class)
public class ShadowTextBox extends ShadowTextView {

	@Implementation
	protected void onEnterPressEvent(long wrapperPtr) {
		CoreLog.record("TextBox.onEnterPressEvent", wrapperPtr);
	}
}
