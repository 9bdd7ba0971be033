package ru.alleno.apwnd.barcodescanners;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Looper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import ru.alleno.agentp2.AgentP2;

@RunWith(RobolectricTestRunner.class)
public class BarcodeScannersTest {

	@Test
	public void hardwareScanIsClaimedParsedAndHandedToTheTopCallback() {
		PackageInfo driver = new PackageInfo();
		driver.packageName = "com.honeywell.aidc";
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(driver);
		AgentP2 activity = Robolectric.buildActivity(AgentP2.class).setup().get();
		final List<String> codes = new ArrayList<String>();
		BarcodeScannerCallback callback = new BarcodeScannerCallback() {
			@Override
			public void onComplite(String code) {
				codes.add(code);
			}
		};
		BarcodeScannersManager.instance.register(callback);
		try {
			boolean claimed = false;
			for (Intent sent : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents())
				claimed |= "com.honeywell.aidc.action.ACTION_CLAIM_SCANNER".equals(sent.getAction());
			assertTrue(claimed);

			activity.sendBroadcast(new Intent("com.honeywell.sample.action.BARCODE_DATA").putExtra("data", "0104601\u001D21XY"));
			shadowOf(Looper.getMainLooper()).idle();

			assertEquals(Arrays.asList("0104601 21XY 010460121XY 0104601\u001D21XY"), codes);
		} finally {
			BarcodeScannersManager.instance.unregister(callback);
			activity.finish();
		}
	}

	@Test
	public void codesWithoutTwoGroupsStayAsScanned() {
		assertEquals("\u001D0104601", ScannerUtils.parseCode("\u001D0104601"));
		assertEquals("4601234567890", ScannerUtils.parseCode("4601234567890"));
		assertEquals("01 21 0121 \u001D01\u001D21", ScannerUtils.parseCode("\u001D01\u001D21"));
	}
}
