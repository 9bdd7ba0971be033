package ru.alleno.apservice;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.ContentValues;
import android.net.Uri;
import android.util.Base64;

import java.nio.charset.StandardCharsets;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import ru.alleno.agentp2.AgentP2;
import ru.alleno.corestub.CoreLog;
import ru.alleno.utils.ContentProviderHelper;

@RunWith(RobolectricTestRunner.class)
public class ApServiceContentProviderTest {
	private static final Uri LICENSE = Uri.parse("content://ru.alleno.apservice/licensedata/8ffb34a3-248b-452e-83d0-65e4f0915b63");
	private AgentP2 agent;

	@Before
	public void setUp() {
		CoreLog.clear();
		Robolectric.setupContentProvider(ApServiceContentProvider.class, "ru.alleno.apservice");
		agent = Robolectric.buildActivity(AgentP2.class).setup().get();
	}

	private static ContentValues values(String data, String sign) {
		ContentValues v = new ContentValues();
		v.put("data", Base64.encodeToString(data.getBytes(StandardCharsets.UTF_8), Base64.DEFAULT));
		v.put("sign", Base64.encodeToString(sign.getBytes(StandardCharsets.UTF_8), Base64.DEFAULT));
		return v;
	}

	@Test
	public void storesWhatItIsGivenAndTheMainAppReadsIt() {
		agent.getContentResolver().insert(LICENSE, values("licence-blob", "signature"));
		assertArrayEquals("licence-blob".getBytes(StandardCharsets.UTF_8),
			ContentProviderHelper.getStringBytes(agent, ContentProviderHelper.LICENSE_DATA_STORED, 0));
		assertArrayEquals("signature".getBytes(StandardCharsets.UTF_8),
			ContentProviderHelper.getStringBytes(agent, ContentProviderHelper.LICENSE_DATA_STORED, 1));
		assertEquals("[ApServiceContentProvider.saveData[.licenseid, 12, 9]]", CoreLog.find("ApServiceContentProvider.saveData").toString());
	}

	@Test
	public void givesNothingItWasNotGiven() {
		// nothing stored: no licence data, for either key
		assertNull(ContentProviderHelper.getStringBytes(agent, ContentProviderHelper.LICENSE_DATA_STORED, 0));
		assertNull(ContentProviderHelper.getStringBytes(agent, 1, 0));
		// empty data is not stored, and info is kept apart from the licence data
		agent.getContentResolver().insert(LICENSE, values("", "s"));
		agent.getContentResolver().insert(Uri.parse("content://ru.alleno.apservice/licensedata/e59dc92b-5114-4696-ab2c-82f1fcc04854"), values("info", "s"));
		assertNull(ContentProviderHelper.getStringBytes(agent, ContentProviderHelper.LICENSE_DATA_STORED, 0));
		assertArrayEquals("info".getBytes(StandardCharsets.UTF_8), ContentProviderHelper.getStringBytes(agent, 1, 0));
	}
}
