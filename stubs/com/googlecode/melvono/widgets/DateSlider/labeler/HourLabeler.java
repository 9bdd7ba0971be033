// Stand-in for the DateSlider library's HourLabeler (not served): steps the time by Calendar.HOUR_OF_DAY.
package com.googlecode.melvono.widgets.DateSlider.labeler;

import java.util.Calendar;

public class HourLabeler extends Labeler {
	public HourLabeler(String format) {
		super(format, Calendar.HOUR_OF_DAY);
	}
}
