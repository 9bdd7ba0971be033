/*
 * Sets up a date-picking dialog with three scroll rows: year, month and day. Each ScrollLayout
 * gets a labeler class name, a date format string and two sizes converted from dp. Init is called
 * only after all three rows are configured.
 */
package com.googlecode.melvono.widgets.DateSlider;

import android.content.Context;
import android.os.Bundle;
import android.view.Window;

import java.util.Calendar;

public class AlternativeDateSlider extends DateSlider {

    public AlternativeDateSlider(Context context, OnDateSetListener callBack, Calendar calendar) {
        // Without bounds, null min and max dates go to the five-argument constructor.
        this( context, callBack, calendar, null, null);
    }

    public AlternativeDateSlider(Context context, OnDateSetListener callBack, Calendar calendar, Calendar minDate, Calendar maxDate) {
        super(context, R.layout.altdateslider, callBack, calendar, minDate, maxDate);
    }

    @Override
    public void onCreate(Bundle state)
    {
        super.onCreate(state);

        // Window features must be requested before setContentView, or Android rejects them.
        requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
        setContentView(mLayoutID);

        ScrollLayout sl = (ScrollLayout) findViewById(R.id.altdatesliderYear);
        sl.setParams("com.googlecode.melvono.widgets.DateSlider.labeler.YearLabeler", "%tY", convertDP(180), convertDP(50));

        sl = (ScrollLayout) findViewById(R.id.altdatesliderMonth);
        sl.setParams("com.googlecode.melvono.widgets.DateSlider.labeler.MonthLabeler", "%tB", convertDP(160), convertDP(50));

        sl = (ScrollLayout) findViewById(R.id.altdatesliderDay);
        // "%td %ta" gives a two-digit day of month and an abbreviated weekday name.
        sl.setParams("com.googlecode.melvono.widgets.DateSlider.labeler.DayDateLabeler", "%td %ta", convertDP(45), convertDP(60));

        // Init runs last, once every row has its parameters.
        Init();
    }

}
