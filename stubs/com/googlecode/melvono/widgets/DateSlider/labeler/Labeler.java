// Stand-in for the DateSlider library's labelers (not served): one time unit of a ScrollLayout,
// how to step it and how to label a time.
package com.googlecode.melvono.widgets.DateSlider.labeler;

import java.util.Calendar;

public abstract class Labeler {

	protected final String format;
	private final int field;

	protected Labeler(String format, int field) {
		this.format = format;
		this.field = field;
	}

	/** A copy of time moved by steps units. */
	public Calendar add(Calendar time, int steps) {
		Calendar c = (Calendar) time.clone();
		c.add(field, steps);
		return c;
	}

	/** The label of time: the format applied to the time (each conversion gets the time). */
	public String getText(Calendar time) {
		return String.format(format, time, time, time, time);
	}
}
