package ru.alleno.apwnd.controls.proxy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import ru.alleno.agentp2.AgentP2;
import ru.alleno.apwnd.widget.FABpanel;
import ru.alleno.apwnd.widget.NavigationView;
import ru.alleno.corestub.CoreLog;
import ru.alleno.corestub.ShadowEventHelper;

@RunWith(RobolectricTestRunner.class)
public class FormTest {
	private AgentP2 activity;
	private Form form;

	@Before
	public void setUp() {
		activity = CoreHost.start();
		form = CoreHost.wrap(new Form(activity), 91);
		form.XmlInitialize("Заказ");
	}

	@Test
	public void coreShowsAndHidesAFormWithItsControls() {
		Label label = CoreHost.wrap(new Label(activity, 20, 30, 300, 50), 92);
		label.setText("Клиент: ООО Ромашка");
		form.addView(label);

		form.show(true);
		CoreHost.idle();
		assertTrue(form.isShowing());
		assertEquals("Заказ", form.getWindow().getAttributes().getTitle().toString());
		assertTrue(label.isAttachedToWindow());
		form.hide();

		assertEquals(Arrays.asList("EventHelper.NotifyFormInitialize[91]", "EventHelper.NotifyEvent[91, Initialize, []]",
				"EventHelper.NotifyEvent[91, Show, []]", "EventHelper.NotifyEvent[91, Hide, []]"),
				CoreLog.find("EventHelper."));
	}

	@Test
	public void keysAndOrientationReachTheCore() {
		form.show(true);
		CoreHost.idle();
		CoreLog.clear();

		form.onBackPressed();
		ShadowEventHelper.answer("OnKeyDown", Boolean.TRUE);
		form.onBackPressed();
		assertTrue(form.onKeyDown(KeyEvent.KEYCODE_MENU, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU)));
		Configuration land = new Configuration(activity.getResources().getConfiguration());
		land.orientation = Configuration.ORIENTATION_LANDSCAPE;
		form.onConfigurationChanged(land);

		assertEquals(Arrays.asList("EventHelper.NotifyEvent[91, OnKeyDown, [2]]", "EventHelper.NotifyFormBackPressed[91]",
				"EventHelper.NotifyEvent[91, OnKeyDown, [2]]", "EventHelper.NotifyEvent[91, OnKeyDown, [1]]",
				"EventHelper.NotifyFormOrientationChanged[91, 1]", "EventHelper.NotifyEvent[91, OnOrientationChanged, [1]]"),
				CoreLog.find("EventHelper."));
	}

	@Test
	public void floatingButtonAndDrawerTapsReachTheCore() {
		Bitmap icon = Bitmap.createBitmap(32, 32, Bitmap.Config.ARGB_8888);
		icon.eraseColor(Color.RED);
		form.addFAB("Добавить", icon, 7001);
		form.show(true);
		CoreHost.idle();
		form.enabledNav(true);
		form.addNavItem(icon, "Клиенты", 7002);
		CoreHost.idle();
		CoreLog.clear();

		View fab = byClass(form.getWindow().getDecorView(), FABpanel.class.getName() + "$FAB").get(0);
		fab.performClick();
		CoreHost.idle();
		NavigationView nav = (NavigationView) byClass(form.getWindow().getDecorView(), NavigationView.class.getName()).get(0);
		ListView items = (ListView) nav.findViewById(ru.alleno.apwnd.R.id.nav_list);
		int last = items.getAdapter().getCount() - 1;
		shadowOf(items).performItemClick(last);
		CoreHost.idle();

		assertEquals(Arrays.asList("FABpanel.callOnClickMethod[7001]", "NavigationView.cellMethodFromL9[7002]"),
				CoreLog.entries());
	}

	@Test
	public void keyboardWedgeAndIntentScannersDeliverBarcodesThroughTheForm() {
		form.show(true);
		CoreHost.idle();
		CoreLog.clear();

		for (char ch : "\n4601234567890".toCharArray())
			form.dispatchKeyEvent(new KeyEvent(0, 0, KeyEvent.ACTION_DOWN,
					ch == '\n' ? KeyEvent.KEYCODE_SPACE : KeyEvent.KEYCODE_0 + (ch - '0'), 0));
		form.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
		activity.sendBroadcast(new Intent("ru.alleno.action.SCANNER_PLUS").putExtra("SCAN_RESULT", "0104601\u001D21AB"));
		CoreHost.idle();

		assertEquals(Arrays.asList("Form.OnGetBarcode[91, 4601234567890]",
				"Form.OnGetBarcode[91, 0104601 21AB 010460121AB 0104601\u001D21AB]"), CoreLog.find("Form."));
	}

	@Test
	public void keysTypedByHandAreNoBarcode() {
		form.show(true);
		CoreHost.idle();
		CoreLog.clear();

		type(1000, 10, "123\n");
		type(2000, 300, "4601234567890\n");
		type(7000, 300, "77");
		type(9000, 10, "4601234567890\n");

		assertEquals(Arrays.asList("Form.OnGetBarcode[91, 4601234567890]"), CoreLog.find("Form."));
	}

	@Test
	public void shiftKeysOfAScannerStayOutOfTheBarcode() {
		form.show(true);
		CoreHost.idle();
		CoreLog.clear();

		for (int letter : new int[] { KeyEvent.KEYCODE_A, KeyEvent.KEYCODE_B }) {
			form.dispatchKeyEvent(new KeyEvent(0, 0, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_SHIFT_LEFT, 0));
			form.dispatchKeyEvent(new KeyEvent(0, 0, KeyEvent.ACTION_DOWN, letter, 0, KeyEvent.META_SHIFT_ON));
		}
		type(0, 0, "123456\n");

		assertEquals(Arrays.asList("Form.OnGetBarcode[91, AB123456]"), CoreLog.find("Form."));
	}

	/** Types the keys one every step ms from time on; '\n' is Enter. */
	private void type(long time, int step, String keys) {
		for (char ch : keys.toCharArray()) {
			form.dispatchKeyEvent(new KeyEvent(time, time, KeyEvent.ACTION_DOWN,
					ch == '\n' ? KeyEvent.KEYCODE_ENTER : KeyEvent.KEYCODE_0 + (ch - '0'), 0));
			time += step;
		}
	}

	@Test
	public void floatingFormTakesTheCoreSizeAndItsOwnTitle() {
		Form floating = CoreHost.wrap(new Form(activity, 0, 0, 300, 200), 93);
		floating.XmlInitialize("Количество");
		floating.show(true);
		CoreHost.idle();

		assertTrue(floating.isShowing());
		assertEquals(300, floating.getMeasures().getWidth());
		assertEquals(200, floating.getMeasures().getHeight());
		assertEquals("Количество", floating.getTitle());
	}

	static List<View> byClass(View v, String className) {
		List<View> found = new ArrayList<View>();
		if (v.getClass().getName().equals(className))
			found.add(v);
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
				found.addAll(byClass(((ViewGroup) v).getChildAt(i), className));
		return found;
	}
}
