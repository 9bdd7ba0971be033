package ru.alleno.corestub;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import ru.alleno.agentp2.BluetoothScanner;

/** Core stand-in: each barcode the Bluetooth scanner hands to the core is recorded in CoreLog. */
@Implements(BluetoothScanner.class)
public class ShadowBluetoothScanner {

	@Implementation
	protected void OnGetBarcode(long wrapperPtr, String barcodeId) {
		CoreLog.record("BluetoothScanner.OnGetBarcode", wrapperPtr, barcodeId);
	}
}
