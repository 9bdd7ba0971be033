package ru.alleno.apwnd.controls.proxy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.view.Gravity;
import android.view.KeyEvent;
import android.widget.Toast;

import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import ru.alleno.agentp2.AgentP2;
import ru.alleno.apwnd.R;
import ru.alleno.corestub.CoreLog;

@RunWith(RobolectricTestRunner.class)
public class MessagesTest {
	private AgentP2 activity;

	@Before
	public void setUp() {
		activity = CoreHost.start();
	}

	@Test
	public void questionButtonReachesTheCore() {
		QuestionMessage q = CoreHost.wrap(new QuestionMessage(activity, "Сохранить документ?", "Документ", "YesNoCancel"), 81);
		q.show(true, false);
		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		assertEquals("Нет", dialog.getButton(AlertDialog.BUTTON_NEUTRAL).getText().toString());

		dialog.getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
		CoreHost.idle();

		assertEquals(Arrays.asList("EventHelper.NotifyEvent[81, OnQuestionClosed, [2]]"), CoreLog.entries());
	}

	@Test
	public void questionAskedOverTheScannerWindowClosesIt() {
		android.app.Activity scanner = org.robolectric.Robolectric.buildActivity(android.app.Activity.class).setup().get();
		activity.scannerContext = scanner;

		QuestionMessage q = CoreHost.wrap(new QuestionMessage(activity, "Товар не найден", "", "OK"), 84);
		q.show(true, false);
		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		assertEquals(scanner, q.getContext());
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		CoreHost.idle();

		assertTrue(scanner.isFinishing());
		assertEquals(Arrays.asList("EventHelper.NotifyEvent[84, OnQuestionClosed, [1]]"), CoreLog.entries());
	}

	@Test
	public void backCancelsTheQuestionOnlyWhenTheCoreAllowsIt() {
		QuestionMessage kept = CoreHost.wrap(new QuestionMessage(activity, "Выйти?", "", 1), 82);
		kept.show(true, true);
		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		assertTrue(dialog.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
		CoreHost.idle();
		assertTrue(dialog.isShowing());

		QuestionMessage cancelled = CoreHost.wrap(new QuestionMessage(activity, "Выйти?", "", 1), 83);
		cancelled.show(true, false);
		AlertDialog second = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		second.onBackPressed();
		CoreHost.idle();

		assertFalse(second.isShowing());
		assertEquals(Arrays.asList("EventHelper.NotifyEvent[83, OnQuestionClosed, [0]]"), CoreLog.entries());
	}

	@Test
	public void popupShowsColouredToastAtItsPlace() {
		PopupMessage popup = new PopupMessage(activity, "Заказ отправлен");
		popup.setColor("Красный");
		popup.setLocation("Top, Right", 5, 10);
		popup.show(true);
		CoreHost.idle();

		Toast shown = ShadowToast.getLatestToast();
		assertEquals(Gravity.TOP | Gravity.RIGHT, shown.getGravity());
		assertEquals(R.drawable.popup_background_red, shadowOf(shown.getView().getBackground()).getCreatedFromResId());
		assertEquals("Заказ отправлен", popup.getText());
	}

	@Test
	public void notificationBarPostsAndRemovesItsNotification() {
		NotificationBar bar = new NotificationBar(activity, true, "Обмен", "Получено 5 документов", "Агент Плюс");
		NotificationManager nm = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);

		bar.show(true);
		Notification n = shadowOf(nm).getAllNotifications().get(0);
		assertEquals(R.layout.custom_notification_layout, n.contentView.getLayoutId());
		assertTrue((n.flags & Notification.FLAG_ONGOING_EVENT) != 0);

		bar.show(false);
		assertEquals(0, shadowOf(nm).size());
	}

	@Test
	public void sizesWithoutAFontAreInPointsAndABarMayStartFromTheAppContext() {
		QuestionMessage q = new QuestionMessage(activity, "Выйти?", "Выход", 1);
		q.setHeaderSize(10);
		q.setMessageSize(10);
		assertEquals(10f, q.getHeaderSize(), 0f);

		NotificationBar._activityContext = null;
		new NotificationBar(activity.getApplicationContext(), false, "Обмен", "Готово", "Агент Плюс").show(true);
		assertEquals(1, shadowOf((NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE)).size());
	}
}
