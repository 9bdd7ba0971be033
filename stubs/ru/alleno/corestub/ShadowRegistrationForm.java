package ru.alleno.corestub;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import ru.alleno.agentp2.RegistrationForm;

/**
 * Core stand-in for the registration check: it records the entered licence and key and refuses
 * them, as the core does with no valid registration: 1 (wrong key) when a key is given, else 2
 * (wrong licence).
 */
@Implements(RegistrationForm.class)
public class ShadowRegistrationForm {

	@Implementation
	protected int onOKButton(String edtLic, String edtKey, int spinnerType) {
		CoreLog.record("RegistrationForm.onOKButton", edtLic, edtKey, spinnerType);
		return edtKey.isEmpty() ? 2 : 1;
	}

	@Implementation
	protected int onCancelButton() {
		CoreLog.record("RegistrationForm.onCancelButton");
		return 0;
	}
}
