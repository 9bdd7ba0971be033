// Stand-in for the DateSlider library's MinuteLabeler (not served): steps the time by Calendar.MINUTE.
package com.googlecode.melvono.widgets.DateSlider.labeler;

import java.util.Calendar;

public class MinuteLabeler extends Labeler {
	public MinuteLabeler(String format) {
		super(format, Calendar.MINUTE);
	}
}
