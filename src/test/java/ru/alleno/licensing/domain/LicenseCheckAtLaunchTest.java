package ru.alleno.licensing.domain;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import ru.alleno.agentp2.AgentP2;
import ru.alleno.agentp2.R;
import ru.alleno.agentp2.StartState;
import ru.alleno.corestub.CoreLog;

@RunWith(RobolectricTestRunner.class)
public class LicenseCheckAtLaunchTest {

	@Before
	public void setUp() throws Exception {
		StartState.reset();
	}

	@Test
	public void refusedDeviceGetsTheActivationDialogAndNoCoreStart() throws Exception {
		StartState.startInOrder();

		assertTrue(StartState.waitFor(() -> StartState.showing(R.id.new_auth_button_enter) != null));
		Dialog activation = StartState.showing(R.id.new_auth_button_enter);
		assertEquals(RuntimeEnvironment.getApplication().getString(R.string.device_is_not_registered),
				((TextView) activation.findViewById(R.id.new_auth_error_text)).getText().toString());
		assertNotNull(((TextView) activation.findViewById(R.id.new_auth_version_field_1)).getText());
		assertFalse(AgentP2.isMTStarted());
		assertTrue(CoreLog.find("AgentP2.StartMT").isEmpty());
	}
}
