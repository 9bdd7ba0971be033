// Stand-in for the DateSlider library's MonthYearLabeler (not served): steps the time by Calendar.MONTH.
package com.googlecode.melvono.widgets.DateSlider.labeler;

import java.util.Calendar;

public class MonthYearLabeler extends Labeler {
	public MonthYearLabeler(String format) {
		super(format, Calendar.MONTH);
	}
}
