package ru.alleno.licensing.presentation.dialogs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.support.v4.app.DialogFragment;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import ru.alleno.agentp2.AgentP2;
import ru.alleno.agentp2.DeviceSetup;
import ru.alleno.agentp2.R;
import ru.alleno.agentp2.StartState;
import ru.alleno.licensing.data.Storages.LicenseSharedPreferencesMDMWrapper;
import ru.alleno.licenseserver.LicenseServerStandIn;

@RunWith(RobolectricTestRunner.class)
public class ActivationDialogTest {
	private LicenseServerStandIn server;
	private ActivityController<AgentP2> controller;
	private Dialog activation;

	@Before
	public void setUp() throws Exception {
		StartState.reset();
		server = new LicenseServerStandIn().start();
		System.setProperty("ru.alleno.licensing.url", server.url());
		controller = StartState.startInOrder();
		assertTrue(StartState.waitFor(() -> StartState.showing(R.id.new_auth_button_enter) != null));
		activation = StartState.showing(R.id.new_auth_button_enter);
	}

	@After
	public void tearDown() throws Exception {
		server.stop();
		DeviceSetup.startLicenseServer();
	}

	private static String text(int id) {
		return RuntimeEnvironment.getApplication().getString(id);
	}

	private void activate(String code) {
		((EditText) activation.findViewById(R.id.new_auth_activation_code_field)).setText(code);
		((EditText) activation.findViewById(R.id.new_auth_worker_name_field)).setText("Иванов");
		activation.findViewById(R.id.new_auth_button_enter).performClick();
	}

	private boolean sent(String path) {
		for (String r : server.requests())
			if (r.contains(path))
				return true;
		return false;
	}

	@Test
	public void codeFailingTheLocalCheckIsRefusedInTheDialog() throws Exception {
		activate("1144034264628897");
		StartState.idle();

		EditText field = activation.findViewById(R.id.new_auth_activation_code_field);
		assertEquals("1144-0342-6462-8897", field.getText().toString());
		assertEquals(text(R.string.incorrect_license_activation_code), field.getError().toString());
		assertFalse(sent("/DeviceActivationCode"));
	}

	@Test
	public void codePassingTheLocalCheckIsSentAndTheRefusalShown() throws Exception {
		activate("1144024264628897");
		TextView error = activation.findViewById(R.id.new_auth_error_text);

		assertTrue(StartState.waitFor(() -> sent("/DeviceActivationCode")
				&& text(R.string.incorrect_license_activation_code).equals(error.getText().toString())));
		assertTrue(activation.isShowing());
		assertEquals("", LicenseSharedPreferencesMDMWrapper.read("LICENSE_ACTIVATION_CODE", "?"));
		assertFalse(AgentP2.isMTStarted());
	}

	@Test
	public void restoringTheDeviceIdShowsTheRefusal() throws Exception {
		activation.findViewById(R.id.btn_restore_device_id).performClick();
		StartState.idle();
		DialogFragment form = (DialogFragment) controller.get().getSupportFragmentManager().findFragmentByTag("restoreDialog");
		android.app.AlertDialog dialog = (android.app.AlertDialog) form.getDialog();
		((TextView) dialog.findViewById(R.id.email)).setText("user@mail.example");
		((TextView) dialog.findViewById(R.id.code)).setText("1144-0242-6462-8897");
		dialog.getButton(android.app.AlertDialog.BUTTON_POSITIVE).performClick();

		assertTrue(StartState.waitFor(() -> text(R.string.restore_form_error).equals(ShadowToast.getTextOfLatestToast())));
		assertFalse(AgentP2.isMTStarted());
	}
}
