// Stand-in for the DateSlider library's YearLabeler (not served): steps the time by Calendar.YEAR.
package com.googlecode.melvono.widgets.DateSlider.labeler;

import java.util.Calendar;

public class YearLabeler extends Labeler {
	public YearLabeler(String format) {
		super(format, Calendar.YEAR);
	}
}
