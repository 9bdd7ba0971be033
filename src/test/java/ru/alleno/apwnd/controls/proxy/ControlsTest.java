package ru.alleno.apwnd.controls.proxy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;

import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import ru.alleno.agentp2.AgentP2;
import ru.alleno.apwnd.widget.ExactLayout;
import ru.alleno.corestub.CoreLog;

@RunWith(RobolectricTestRunner.class)
public class ControlsTest {
	private AgentP2 activity;
	private ExactLayout host;

	@Before
	public void setUp() {
		activity = CoreHost.start();
		host = new ExactLayout(activity);
		activity.setContentView(host);
	}

	@Test
	public void coreCreatesSimpleControlsAtExactPositionsAndGetsTheirClicks() {
		Context c = activity;
		Label label = CoreHost.wrap(new Label(c, 10, 20, 200, 40, "AlignCenter,Border"), 11);
		Button button = CoreHost.wrap(new Button(c, 10, 70, 200, 60), 12);
		CheckBox check = CoreHost.wrap(new CheckBox(c, 10, 140, 200, 40), 13);
		TextBox text = CoreHost.wrap(new TextBox(c, 10, 190, 200, 50), 14);
		SelectionBox sel = CoreHost.wrap(new SelectionBox(c, 10, 250, 200, 50), 15);
		DrawingBox draw = CoreHost.wrap(new DrawingBox(c, 220, 20, 100, 100), 16);
		PictureBox pic = CoreHost.wrap(new PictureBox(c, 220, 130, 100, 100), 17);
		GroupBox group = CoreHost.wrap(new GroupBox(c, 220, 240, 120, 120), 18);
		ScrollBox scroll = CoreHost.wrap(new ScrollBox(c, 10, 310, 200, 100), 19);
		for (View v : new View[] { label, button, check, text, sel, draw, pic, group, scroll })
			host.addView(v);
		label.setText("Клиент");
		button.setText("OK");
		CoreHost.layout(host, 480, 800);
		CoreLog.clear();

		assertEquals(Arrays.asList(10, 70, 200, 60),
				Arrays.asList(button.getLeft(), button.getTop(), button.getWidth(), button.getHeight()));
		assertEquals(Arrays.asList(220, 240, 120, 120),
				Arrays.asList(group.getLeft(), group.getTop(), group.getWidth(), group.getHeight()));

		button.performClick();
		label.performClick();
		check.performClick();
		assertTrue(check.isChecked());
		assertTrue(button.performLongClick());
		assertEquals(Arrays.asList("EventHelper.NotifyEvent[12, Press, []]", "EventHelper.NotifyEvent[11, Press, []]",
				"EventHelper.NotifyEvent[13, Press, []]", "EventHelper.NotifyEvent[12, OnLongClick, []]"),
				CoreLog.find("EventHelper.NotifyEvent"));
	}

	@Test
	public void textBoxReportsEditsAndEnterToTheCore() {
		TextBox text = CoreHost.wrap(new TextBox(activity, 0, 0, 300, 60), 21);
		text.setWrapperPtr(21);
		host.addView(text);
		CoreLog.clear();

		text.setText("12");
		text.onEditorAction(EditorInfo.IME_ACTION_DONE);

		assertEquals(Arrays.asList("EventHelper.NotifyEvent[21, OnTextChanged, []]", "TextBox.onEnterPressEvent[21]"),
				CoreLog.entries());
	}

	@Test
	public void textBoxFormatsAndReadOnlyKeepTheText() {
		TextBox number = CoreHost.wrap(new TextBox(activity, 0, 0, 300, 60), 22);
		TextBox name = CoreHost.wrap(new TextBox(activity, 0, 70, 300, 60), 23);
		host.addView(number);
		host.addView(name);
		number.setNumberFormat(2);
		name.setStringFormat(5);

		number.setText("12.345");
		name.setText("Абрикос");
		name.setReadOnly(true);
		name.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_A));

		assertEquals("12.34", number.getTextStr());
		assertEquals("Абрик", name.getTextStr());
		assertTrue(name.isReadOnly());
	}

	@Test
	public void clearIconIsTappedWhereItIsInAContainerOffTheLeftEdge() {
		ExactLayout panel = new ExactLayout(activity);
		host.addView(panel, new ExactLayout.LayoutParams(200, 0, 260, 100));
		TextBox text = CoreHost.wrap(new TextBox(activity, 0, 0, 200, 60), 25);
		panel.addView(text);
		text.setClearable(true);
		text.setText("Абрикос");
		CoreHost.layout(host, 480, 800);

		tap(host, 220, 30);
		assertEquals("Абрикос", text.getTextStr());
		tap(host, 390, 30);
		assertEquals("", text.getTextStr());
	}

	@Test
	public void microphoneIconGoesWhenTheMicrophoneIsTurnedOff() {
		TextBox text = CoreHost.wrap(new TextBox(activity, 0, 0, 300, 60), 26);
		host.addView(text);

		text.setMicrophone(true);
		assertNotNull(text.getCompoundDrawables()[2]);
		text.setMicrophone(false);
		assertNull(text.getCompoundDrawables()[2]);
	}

	@Test
	public void selectionBeyondTheTextStopsAtItsEnd() {
		TextBox text = CoreHost.wrap(new TextBox(activity, 0, 0, 300, 60), 27);
		host.addView(text);
		text.setText("12");

		text.setSelection(3, 9);
		assertEquals(Arrays.asList(2, 2), Arrays.asList(text.getSelectionStart(), text.getSelectionEnd()));
	}

	private static void tap(View root, float x, float y) {
		root.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
		root.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, x, y, 0));
	}

	@Test
	public void selectionBoxKeepsItsLinesThroughStyleChanges() {
		SelectionBox sel = CoreHost.wrap(new SelectionBox(activity, 0, 0, 300, 120), 24);
		host.addView(sel);

		sel.XmlInitialize(true, "Адрес:\nул. Ленина, 1", true, 1);
		sel.setDisabled(true);

		assertTrue(sel.isMultiline());
		assertEquals(Integer.MAX_VALUE, sel.getMaxLines());
	}
}
