// Stand-in for the DateSlider library's DefaultDateSlider (not served): a date as month with year and day.
package com.googlecode.melvono.widgets.DateSlider;

import android.content.Context;
import android.os.Bundle;
import android.view.Window;

import java.util.Calendar;

public class DefaultDateSlider extends DateSlider {

	public DefaultDateSlider(Context context, OnDateSetListener callBack, Calendar calendar) {
		super(context, R.layout.defaultdateslider, callBack, calendar);
	}

	@Override
	public void onCreate(Bundle state) {
		super.onCreate(state);
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(mLayoutID);

		((ScrollLayout) findViewById(R.id.defdatesliderMonthYear)).setParams("com.googlecode.melvono.widgets.DateSlider.labeler.MonthYearLabeler", "%tB %tY", convertDP(200), convertDP(60));
		((ScrollLayout) findViewById(R.id.defdatesliderDay)).setParams("com.googlecode.melvono.widgets.DateSlider.labeler.DayDateLabeler", "%td %ta", convertDP(60), convertDP(60));

		Init();
	}
}
