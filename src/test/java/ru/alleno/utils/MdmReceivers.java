package ru.alleno.utils;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ResolveInfo;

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

	/**
	 * Hands a broadcast of another app to this app's receiver that the manifest declares for it, as
	 * the system does (Robolectric delivers none to manifest receivers here); the receiver used.
	 */
	public static BroadcastReceiver deliver(Intent intent) throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		Intent toApp = new Intent(intent).setPackage(app.getPackageName());
		List<ResolveInfo> receivers = app.getPackageManager().queryBroadcastReceivers(toApp, 0);
		if (receivers.size() != 1)
			throw new AssertionError("receivers for " + intent.getAction() + ": " + receivers.size());
		BroadcastReceiver receiver = (BroadcastReceiver) Class.forName(receivers.get(0).activityInfo.name).newInstance();
		receiver.onReceive(app, intent);
		return receiver;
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
