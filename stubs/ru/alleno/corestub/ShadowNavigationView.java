package ru.alleno.corestub;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowViewGroup;

import ru.alleno.apwnd.widget.NavigationView;

/** Core stand-in: a tap on a navigation drawer item reaches the core's handler (recorded in CoreLog). */
@Implements(NavigationView.class)
public class ShadowNavigationView extends ShadowViewGroup {

	@Implementation
	protected static void cellMethodFromL9(long pointer) {
		CoreLog.record("NavigationView.cellMethodFromL9", pointer);
	}
}
