package ru.alleno.agentp2;

import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;

import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import ru.alleno.corestub.CoreLog;
import ru.alleno.dialogs.NotificationAlertDialog;
import ru.alleno.licensing.domain.LicenseChecker;
import ru.alleno.licensing.domain.LicenseMessageHandler;
import ru.alleno.licensing.domain.Licensing;

/** Tests' part of the start: resets the static state the start-up code keeps, starts AgentP2, waits. */
public final class StartState {
	private StartState() {
	}

	public static void reset() throws Exception {
		CoreLog.clear();
		set(NotificationAlertDialog.class, null, "_started", false);
		set(NotificationAlertDialog.class, null, "_this", null);
		NotificationAlertDialog._isMDMInstalled = false;
		NotificationAlertDialog._isMDMAvailable = false;
		set(LicenseMessageHandler.class, null, "sActivationDialog", null);
		set(Licensing.class, Licensing.instance, "_client", null);
		set(Licensing.class, Licensing.instance, "activationDialog", null);
		LicenseChecker.instance.setFirstCheck(true);
		stopLicenseTimer();
		set(AgentP2.class, null, "mtStarted", false);
		DeviceSetup.startLicenseServer();
	}

	/** Cancels the periodic re-check: its java.util.Timer runs on the wall clock, so a date from the app's
	 * 1970 clock would fire it again and again into the next tests. */
	public static void stopLicenseTimer() throws Exception {
		Field f = LicenseChecker.class.getDeclaredField("timer");
		f.setAccessible(true);
		java.util.Timer timer = (java.util.Timer) f.get(LicenseChecker.instance);
		if (timer != null)
			timer.cancel();
	}

	static void set(Class<?> cls, Object target, String field, Object value) throws Exception {
		Field f = cls.getDeclaredField(field);
		f.setAccessible(true);
		f.set(target, value);
	}

	/** MDM installed, device in order: AgentP2 goes straight to the licence check. */
	public static ActivityController<AgentP2> startInOrder() {
		DeviceSetup.installMdm();
		DeviceSetup.putDeviceInOrder(RuntimeEnvironment.getApplication());
		ActivityController<AgentP2> controller = Robolectric.buildActivity(AgentP2.class).setup();
		idle();
		return controller;
	}

	public static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Idles the main looper until cond holds (background tasks talk to 127.0.0.1); at most 10 s. */
	public static boolean waitFor(BooleanSupplier cond) throws InterruptedException {
		for (int i = 0; i < 200; i++) {
			idle();
			if (cond.getAsBoolean())
				return true;
			Thread.sleep(50);
		}
		return false;
	}

	/** The latest dialog still showing that holds the view id. */
	public static Dialog showing(int id) {
		Dialog d = ShadowDialog.getLatestDialog();
		return d != null && d.isShowing() && d.findViewById(id) != null ? d : null;
	}
}
