package ru.alleno.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class ConfigurationHelperTest {

	@Test
	public void databaseLoadErrorAsksWithTheCoresTexts() throws Exception {
		Activity a = Robolectric.buildActivity(Activity.class).setup().get();
		File backup = File.createTempFile("backup", ".db");

		// error 47 with a backup to restore, then without one
		ConfigurationHelper.ProcessErrorDataBase(a, 47, backup.getPath());
		AlertDialog restore = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("errorDataBaseLoadRestoreBackup", shadowOf(restore).getMessage().toString());
		assertEquals("errorDataBaseOk", restore.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());

		ConfigurationHelper.ProcessErrorDataBase(a, 47, null);
		assertEquals("errorDataBaseLoadNoBackup", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
	}

	@Test
	public void aConfigurationWithoutMainXmlLeavesTheInfoAsItWas() throws Exception {
		ConfigurationInfo info = ConfigurationInfo.getInstance();
		String version = info.GetVersion();
		info.init(Files.createTempDirectory("config") + File.separator);
		assertEquals(version, info.GetVersion());
	}

	@Test
	public void aConfigurationNeverReadIsNotTheDefaultDictionary() {
		ConfigurationInfo.getInstance().init(null, null, null, null, null);
		assertFalse(new ConfigurationHelper(RuntimeEnvironment.getApplication()).isSetDefaultDictionary());
	}
}
