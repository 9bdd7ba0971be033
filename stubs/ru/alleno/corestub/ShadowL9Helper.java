package ru.alleno.corestub;

import android.content.res.Resources;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import ru.alleno.apwnd.wrappers.L9Helper;

/**
 * Core stand-in for L9Helper: a script error raised by the Java layer is recorded in CoreLog; the
 * icon sizes are the core's standard icon (32 dp) at the display's density. The core holds no
 * cells here, so colour, icon and drawable of a cell stay null.
 */
@Implements(L9Helper.class)
public class ShadowL9Helper {

	private static final int ICON_SIZE_DP = 32;

	@Implementation
	protected static void throwL9Exeption(int errorCode) {
		CoreLog.record("L9Helper.throwL9Exeption", errorCode);
	}

	@Implementation
	protected static Integer getActiveIconSize() {
		return Math.round(ICON_SIZE_DP * Resources.getSystem().getDisplayMetrics().density);
	}

	@Implementation
	protected static Integer getDefaultIconSize() {
		return getActiveIconSize();
	}
}
