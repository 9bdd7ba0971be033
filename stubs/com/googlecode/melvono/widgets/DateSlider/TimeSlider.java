// Stand-in for the DateSlider library's TimeSlider (not served): a time of day as hours and minutes.
package com.googlecode.melvono.widgets.DateSlider;

import android.content.Context;
import android.os.Bundle;
import android.view.Window;

import java.util.Calendar;

public class TimeSlider extends DateSlider {

	public TimeSlider(Context context, OnDateSetListener callBack, Calendar calendar) {
		super(context, R.layout.timeslider, callBack, calendar);
	}

	@Override
	public void onCreate(Bundle state) {
		super.onCreate(state);
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(mLayoutID);

		((ScrollLayout) findViewById(R.id.timeSliderHour)).setParams("com.googlecode.melvono.widgets.DateSlider.labeler.HourLabeler", "%tH", convertDP(80), convertDP(60));
		((ScrollLayout) findViewById(R.id.timeSliderMinute)).setParams("com.googlecode.melvono.widgets.DateSlider.labeler.MinuteLabeler", "%tM", convertDP(80), convertDP(60));

		Init();
	}
}
