// Stand-in for the DateSlider library's WeekLabeler (not served): steps the time by weeks and labels
// it with its week number.
package com.googlecode.melvono.widgets.DateSlider.labeler;

import java.util.Calendar;

public class WeekLabeler extends Labeler {
	public WeekLabeler(String format) {
		super(format, Calendar.WEEK_OF_YEAR);
	}

	@Override
	public String getText(Calendar time) {
		return String.format(format, time.get(Calendar.WEEK_OF_YEAR));
	}
}
