// Stand-in for the DateSlider library's MonthLabeler (not served): steps the time by Calendar.MONTH.
package com.googlecode.melvono.widgets.DateSlider.labeler;

import java.util.Calendar;

public class MonthLabeler extends Labeler {
	public MonthLabeler(String format) {
		super(format, Calendar.MONTH);
	}
}
