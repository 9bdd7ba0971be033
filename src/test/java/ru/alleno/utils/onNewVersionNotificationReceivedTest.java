package ru.alleno.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.widget.TextView;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import ru.alleno.dialogs.AutoUpdaterNotification;

@RunWith(RobolectricTestRunner.class)
public class onNewVersionNotificationReceivedTest {

	@Test
	public void newVersionNoticeFromMdmOpensTheUpdaterNotice() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		Intent fromMdm = new Intent("MDM_serverNewVersionAvailable");
		fromMdm.setPackage(app.getPackageName()); // the MDM app sends it to this package (manifest receivers, API 26+)
		fromMdm.putExtra("MDM_serverInformation", "secret");
		fromMdm.putExtra("version", "2.1");
		// the system hands the MDM's broadcast to the receiver the manifest declares for it
		List<ResolveInfo> receivers = app.getPackageManager().queryBroadcastReceivers(fromMdm, 0);
		assertEquals(1, receivers.size());
		((BroadcastReceiver) Class.forName(receivers.get(0).activityInfo.name).newInstance()).onReceive(app, fromMdm);

		Intent started = shadowOf(app).getNextStartedActivity();
		assertEquals(AutoUpdaterNotification.class.getName(), started.getComponent().getClassName());
		assertEquals("2.1", started.getStringExtra("version"));
		assertFalse(started.hasExtra("MDM_serverInformation"));

		AutoUpdaterNotification notice = Robolectric.buildActivity(AutoUpdaterNotification.class, started).setup().get();
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		assertEquals("Доступна новая версия приложения", ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
		dialog.getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(notice.isFinishing());
	}
}
