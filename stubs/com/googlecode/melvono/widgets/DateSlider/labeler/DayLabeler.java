// Stand-in for the DateSlider library's DayLabeler (not served): steps the time by Calendar.DAY_OF_YEAR.
package com.googlecode.melvono.widgets.DateSlider.labeler;

import java.util.Calendar;

public class DayLabeler extends Labeler {
	public DayLabeler(String format) {
		super(format, Calendar.DAY_OF_YEAR);
	}
}
