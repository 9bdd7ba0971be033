// Stand-in for the DateSlider library's DayDateLabeler (not served): steps the time by Calendar.DAY_OF_MONTH.
package com.googlecode.melvono.widgets.DateSlider.labeler;

import java.util.Calendar;

public class DayDateLabeler extends Labeler {
	public DayDateLabeler(String format) {
		super(format, Calendar.DAY_OF_MONTH);
	}
}
