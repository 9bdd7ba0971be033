package ru.alleno.licensing.domain;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import ru.alleno.licensing.presentation.dialogs.NotificationActivity;
import ru.alleno.utils.Logging.FLog;

/** The grace-period notice LicenseChecker posts: tapping it opens the notice screen, OK closes it. */
@RunWith(RobolectricTestRunner.class)
public class NoticeScreenTest {

	@Test
	public void theNoticeOpensTheNoticeScreenWithItsTextAndOkClosesIt() {
		Context app = RuntimeEnvironment.getApplication();
		FLog.INSTANCE.init(app);
		LicenseUtils.ShowNotificationExpiryWithoutCheck(app, 3 * 3600_000);

		Notification n = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications().get(0);
		String text = n.extras.getCharSequence(Notification.EXTRA_TEXT).toString();
		ActivityController<NotificationActivity> screen = Robolectric.buildActivity(NotificationActivity.class,
				shadowOf(n.contentIntent).getSavedIntent()).setup();
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(text, String.valueOf(shadowOf(d).getMessage()));
		d.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(screen.get().isFinishing());
	}
}
