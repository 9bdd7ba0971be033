package ru.alleno.licensing.domain;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.Context;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowNotificationManager;
import org.robolectric.shadows.ShadowSystem;

import ru.alleno.agentp2.AgentP2;
import ru.alleno.agentp2.DeviceSetup;
import ru.alleno.agentp2.R;
import ru.alleno.agentp2.StartState;
import ru.alleno.licensing.data.Storages.LicenseSharedPreferencesMDMWrapper;
import ru.alleno.licenseserver.LicenseServerStandIn;

/** The periodic re-check while the licence server can't be reached: grace notice, then the block. */
@RunWith(RobolectricTestRunner.class)
public class LicenseCheckerTest {
	private static final long HOUR = 3600_000L;
	private AgentP2 activity;
	private ShadowNotificationManager notifications;

	@Before
	public void setUp() throws Exception {
		StartState.reset();
		activity = StartState.startInOrder().get();
		assertTrue(StartState.waitFor(() -> StartState.showing(R.id.new_auth_button_enter) != null));
		// the server goes away
		LicenseServerStandIn gone = new LicenseServerStandIn().start();
		String url = gone.url();
		gone.stop();
		System.setProperty("ru.alleno.licensing.url", url);
		Licensing.instance._client = null;
		LicenseSharedPreferencesMDMWrapper.setCheckIntervalDate(HOUR);
		notifications = shadowOf((NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE));
	}

	@After
	public void tearDown() throws Exception {
		StartState.stopLicenseTimer();
		DeviceSetup.startLicenseServer();
	}

	private static String text(int id) {
		return RuntimeEnvironment.getApplication().getString(id);
	}

	private static AlertDialog timeIsUp() {
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		return d != null && d.isShowing() && text(R.string.verifying_error_time_is_up).equals(String.valueOf(shadowOf(d).getMessage())) ? d : null;
	}

	@Test
	public void withinGraceTheUserIsWarnedAndTheCoreStaysStopped() throws Exception {
		long now = ShadowSystem.currentTimeMillis();   // the app's clock under Robolectric
		LicenseSharedPreferencesMDMWrapper.setExpiryWithoutCheckDate(now + 2 * 24 * HOUR + HOUR);
		LicenseSharedPreferencesMDMWrapper.setNotificationExpiryWithoutCheckDate(now - HOUR);

		LicenseChecker.instance.periodicTask(activity).execute();

		assertTrue(StartState.waitFor(() -> notifications.size() == 1));
		String shown = notifications.getAllNotifications().get(0).extras.getCharSequence(android.app.Notification.EXTRA_TEXT).toString();
		assertTrue(shown, shown.startsWith(text(R.string.license_lockout) + String.format(text(R.string.notification_expiry_without_check_days1), 2)));
		assertEquals(null, timeIsUp());
		assertFalse(AgentP2.isMTStarted());
	}

	@Test
	public void afterGraceTheCheckConnectionDialogBlocks() throws Exception {
		LicenseSharedPreferencesMDMWrapper.setExpiryWithoutCheckDate(ShadowSystem.currentTimeMillis() - 1);

		LicenseChecker.instance.periodicTask(activity).execute();

		assertTrue(StartState.waitFor(() -> timeIsUp() != null));
		assertEquals(0, notifications.size());
		assertFalse(AgentP2.isMTStarted());
	}
}
