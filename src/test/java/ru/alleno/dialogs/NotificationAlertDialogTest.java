package ru.alleno.dialogs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.app.Dialog;
import android.widget.Button;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import ru.alleno.agentp2.AgentP2;
import ru.alleno.agentp2.DeviceSetup;
import ru.alleno.agentp2.R;
import ru.alleno.agentp2.StartState;
import ru.alleno.utils.Notification;

@RunWith(RobolectricTestRunner.class)
public class NotificationAlertDialogTest {

	@Before
	public void setUp() throws Exception {
		StartState.reset();
	}

	private static String text(int id) {
		return RuntimeEnvironment.getApplication().getString(id);
	}

	private static List<String> rows(Dialog checklist) {
		ListView lv = checklist.findViewById(R.id.notification_dialog_lv);
		List<String> rows = new ArrayList<String>();
		for (int i = 0; i < lv.getAdapter().getCount(); i++)
			rows.add(((Notification) lv.getAdapter().getItem(i)).getNotificationName().toString());
		return rows;
	}

	@Test
	public void listsWhatIsWrongAndOkWithImportantRowAsksThenExits() throws Exception {
		AgentP2 a = Robolectric.buildActivity(AgentP2.class).setup().get();
		StartState.idle();

		Dialog checklist = StartState.showing(R.id.ndbl_ButtonOk);
		assertNotNull(checklist);
		List<String> rows = rows(checklist);
		assertTrue(rows.toString(), rows.contains(text(R.string.NAD_MDMisNotInstalled)));
		assertTrue(rows.contains(text(R.string.NAD_NotGrantedPermission)));
		assertTrue(rows.contains(text(R.string.NAD_HaventOverlayPermission)));
		Button ok = checklist.findViewById(R.id.ndbl_ButtonOk);
		assertEquals(text(R.string.exit), ok.getText().toString());

		ok.performClick();
		StartState.idle();
		AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(text(R.string.notification_alert_dialog_notification_message),
				org.robolectric.Shadows.shadowOf(confirm).getMessage().toString());
		confirm.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();   // "yes"
		StartState.idle();

		assertTrue(a.isFinishing());
		assertFalse(checklist.isShowing());
	}

	@Test
	public void recheckOnReturnThenOkLaunchesTheLicenceCheck() throws Exception {
		DeviceSetup.installMdm();
		ActivityController<AgentP2> controller = Robolectric.buildActivity(AgentP2.class).setup();
		StartState.idle();
		Dialog checklist = StartState.showing(R.id.ndbl_ButtonOk);
		Button ok = checklist.findViewById(R.id.ndbl_ButtonOk);
		assertEquals(text(R.string.exit), ok.getText().toString());

		// the user fixes everything in Settings and comes back
		DeviceSetup.putDeviceInOrder(controller.get());
		controller.pause().resume();
		StartState.idle();
		assertEquals(text(R.string.resume), ok.getText().toString());
		ok.performClick();

		assertTrue(StartState.waitFor(() -> StartState.showing(R.id.new_auth_button_enter) != null));
		assertFalse(checklist.isShowing());
		assertFalse(controller.get().isFinishing());
	}
}
