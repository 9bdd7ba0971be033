// Stand-in for the DateSlider library's DateTimeSlider (not served): a date and a time of day.
package com.googlecode.melvono.widgets.DateSlider;

import android.content.Context;
import android.os.Bundle;
import android.view.Window;

import java.util.Calendar;

public class DateTimeSlider extends DateSlider {

	public DateTimeSlider(Context context, OnDateSetListener callBack, Calendar calendar) {
		super(context, R.layout.datetimeslider, callBack, calendar);
	}

	@Override
	public void onCreate(Bundle state) {
		super.onCreate(state);
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(mLayoutID);

		((ScrollLayout) findViewById(R.id.dtsliderMonthYear)).setParams("com.googlecode.melvono.widgets.DateSlider.labeler.MonthYearLabeler", "%tB %tY", convertDP(200), convertDP(60));
		((ScrollLayout) findViewById(R.id.dtsliderDay)).setParams("com.googlecode.melvono.widgets.DateSlider.labeler.DayDateLabeler", "%td %ta", convertDP(60), convertDP(60));
		((ScrollLayout) findViewById(R.id.dtsliderTime)).setParams("com.googlecode.melvono.widgets.DateSlider.labeler.HourLabeler", "%tH:%tM", convertDP(80), convertDP(60));

		Init();
	}
}
