package ru.alleno.apwnd.controls.proxy;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;

import java.util.Arrays;
import java.util.Calendar;

import com.googlecode.melvono.widgets.DateSlider.DateSlider;
import com.googlecode.melvono.widgets.DateSlider.ScrollLayout;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import ru.alleno.agentp2.AgentP2;
import ru.alleno.apwnd.R;
import ru.alleno.apwnd.system.CHelper;
import ru.alleno.apwnd.widget.ExactLayout;
import ru.alleno.corestub.CoreLog;

@RunWith(RobolectricTestRunner.class)
public class DateTimePickerTest {
	private DateTimePicker picker;

	@Before
	public void setUp() {
		AgentP2 activity = CoreHost.start();
		ExactLayout host = new ExactLayout(activity);
		activity.setContentView(host);
		picker = CoreHost.wrap(new DateTimePicker(activity, 10, 10, 300, 60), 41);
		host.addView(picker);
		Calendar c = Calendar.getInstance();
		c.clear();
		c.set(2024, Calendar.MARCH, 5, 10, 30);
		picker.setRawData(CHelper.boxDateTimeValue(c));
	}

	private short[] expected(int year, int month, int day, int hour, int minute) {
		Calendar c = Calendar.getInstance();
		c.clear();
		c.set(year, month, day, hour, minute);
		return CHelper.boxDateTimeValue(c);
	}

	@Test
	public void pickerDialogHandsTheEditedDateToTheCore() {
		picker.XmlInitialize(true, true, false, true, false);
		CoreLog.clear();

		picker.performTap();
		Dialog dialog = ShadowDialog.getLatestDialog();
		DatePicker dp = find((ViewGroup) dialog.getWindow().getDecorView(), DatePicker.class);
		dp.updateDate(2024, Calendar.APRIL, 7);
		dialog.findViewById(R.id.button_OK).performClick();

		assertArrayEquals(expected(2024, Calendar.APRIL, 7, 10, 30), picker.getRawData());
		assertEquals(Arrays.asList("EventHelper.NotifyEvent[41, OnDateEdited, []]"), CoreLog.entries());
	}

	@Test
	public void alternativeSliderDialogStepsTheDayAndHandsItOver() {
		picker.XmlInitialize(true, true, false, true, true);
		CoreLog.clear();

		picker.performTap();
		DateSlider slider = (DateSlider) ShadowDialog.getLatestDialog();
		ScrollLayout days = (ScrollLayout) slider.findViewById(R.id.defdatesliderDay);
		days.getChildAt(2).performClick(); // the next day
		days.getChildAt(2).performClick();
		slider.findViewById(R.id.dateSliderOkButton).performClick();

		assertArrayEquals(expected(2024, Calendar.MARCH, 7, 10, 30), picker.getRawData());
		assertEquals(Arrays.asList("EventHelper.NotifyEvent[41, OnDateEdited, []]"), CoreLog.entries());
	}

	@Test
	public void cancelledDialogLeavesValueAndCoreAlone() {
		picker.XmlInitialize(true, true, true, true, true);
		CoreLog.clear();

		picker.performTap();
		DateSlider slider = (DateSlider) ShadowDialog.getLatestDialog();
		((ScrollLayout) slider.findViewById(R.id.dtsliderDay)).getChildAt(0).performClick();
		slider.findViewById(R.id.dateSliderCancelButton).performClick();

		assertArrayEquals(expected(2024, Calendar.MARCH, 5, 10, 30), picker.getRawData());
		assertEquals(Arrays.asList(), CoreLog.entries());
	}

	static <T extends View> T find(ViewGroup group, Class<T> type) {
		for (int i = 0; i < group.getChildCount(); i++) {
			View child = group.getChildAt(i);
			if (type.isInstance(child))
				return type.cast(child);
			if (child instanceof ViewGroup) {
				T found = find((ViewGroup) child, type);
				if (found != null)
					return found;
			}
		}
		return null;
	}
}
