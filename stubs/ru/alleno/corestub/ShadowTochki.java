package ru.alleno.corestub;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import ru.alleno.utils.tochki.Tochki;

/** Core stand-in: the Tochki app's state reported to the core goes to CoreLog. */
@Implements(Tochki.class)
public class ShadowTochki {

	@Implementation
	protected void OnAppStateReceived(String state) {
		CoreLog.record("Tochki.OnAppStateReceived", state);
	}
}
