package ru.alleno.utils;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;

import java.util.ArrayList;
import java.util.List;

import org.robolectric.RuntimeEnvironment;

/**
 * The MDM app (ru.alleno.mdm) as the package manager sees it: one receiver declaring the actions
 * the app answers, so that broadcasts sent to it can be read back.
 */
public class MdmReceivers {
	public static final ComponentName RECEIVER = new ComponentName("ru.alleno.mdm", "ru.alleno.mdm.ActionReceiver");

	public static void install(String... actions) {
		Application app = RuntimeEnvironment.getApplication();
		shadowOf(app.getPackageManager()).addReceiverIfNotPresent(RECEIVER);
		IntentFilter filter = new IntentFilter();
		for (String action : actions)
			filter.addAction(action);
		shadowOf(app.getPackageManager()).addIntentFilterForReceiver(RECEIVER, filter);
	}

	/** Broadcasts sent to the MDM receiver, with the given action. */
	public static List<Intent> sent(String action) {
		List<Intent> found = new ArrayList<Intent>();
		for (Intent i : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents())
			if (RECEIVER.equals(i.getComponent()) && action.equals(i.getAction()))
				found.add(i);
		return found;
	}
}
