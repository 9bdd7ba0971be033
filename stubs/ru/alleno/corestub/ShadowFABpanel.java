package ru.alleno.corestub;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowViewGroup;

import ru.alleno.apwnd.widget.FABpanel;

/** Core stand-in: a tap on a form's floating button reaches the core's handler (recorded in CoreLog). */
@Implements(FABpanel.class)
public class ShadowFABpanel extends ShadowViewGroup {

	@Implementation
	protected static void callOnClickMethod(long onClickPointer) {
		CoreLog.record("FABpanel.callOnClickMethod", onClickPointer);
	}
}
