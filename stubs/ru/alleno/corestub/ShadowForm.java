package ru.alleno.corestub;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;

import ru.alleno.apwnd.controls.Form;

/** Core stand-in: barcodes, NFC tags and key hooks a form hands to the core are recorded in CoreLog. */
@Implements(Form.class)
public class ShadowForm extends ShadowDialog {

	@Implementation
	protected void OnGetBarcode(long wrapperPtr, String code) {
		CoreLog.record("Form.OnGetBarcode", wrapperPtr, code);
	}

	@Implementation
	protected void OnNFCread(long wrapperPtr, String tagID, String[] tagText) {
		CoreLog.record("Form.OnNFCread", wrapperPtr, tagID, tagText);
	}

	@Implementation
	protected void OnKeyHook(long wrapperPtr, String subject) {
		CoreLog.record("Form.OnKeyHook", wrapperPtr, subject);
	}
}
