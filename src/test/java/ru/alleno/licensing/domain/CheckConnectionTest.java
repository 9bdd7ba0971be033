package ru.alleno.licensing.domain;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import ru.alleno.agentp2.AgentP2;
import ru.alleno.agentp2.DeviceSetup;
import ru.alleno.agentp2.R;
import ru.alleno.agentp2.StartState;
import ru.alleno.corestub.CoreLog;
import ru.alleno.licenseserver.LicenseServerStandIn;

@RunWith(RobolectricTestRunner.class)
public class CheckConnectionTest {

	@Before
	public void setUp() throws Exception {
		StartState.reset();
		// a licence server address where nothing listens
		LicenseServerStandIn gone = new LicenseServerStandIn().start();
		String url = gone.url();
		gone.stop();
		System.setProperty("ru.alleno.licensing.url", url);
	}

	@After
	public void tearDown() throws Exception {
		DeviceSetup.startLicenseServer();
	}

	private static String text(int id) {
		return RuntimeEnvironment.getApplication().getString(id);
	}

	private static AlertDialog checkConnection() {
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		return d != null && d.isShowing() && d.getButton(AlertDialog.BUTTON_POSITIVE) != null
				&& text(R.string.check_connection_dialog_repeat).equals(d.getButton(AlertDialog.BUTTON_POSITIVE).getText().toString()) ? d : null;
	}

	@Test
	public void unreachableServerAsksRepeatOrExitAndExitClosesTheApp() throws Exception {
		ActivityController<AgentP2> controller = StartState.startInOrder();

		assertTrue(StartState.waitFor(() -> checkConnection() != null));
		AlertDialog dialog = checkConnection();
		assertEquals(text(R.string.no_connection_to_server), shadowOf(dialog).getMessage().toString());
		assertEquals(text(R.string.no_connection_to_server), ShadowToast.getTextOfLatestToast());
		assertEquals(text(R.string.exit), dialog.getButton(AlertDialog.BUTTON_NEGATIVE).getText().toString());

		dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		StartState.idle();
		assertEquals(1, CoreLog.find("AgentP2.KillJNI").size());
		assertTrue(controller.get().isFinishing());
		assertFalse(AgentP2.isMTStarted());
	}
}
