/*
 * Builds a date-picking dialog with year, week and weekday rows. It overrides setTitle so the
 * title shows a localized caption followed by the selected date. onCreate configures each
 * ScrollLayout with a labeler class name, a format and dp-converted sizes before calling Init.
 */
package com.googlecode.melvono.widgets.DateSlider;

import android.content.Context;
import android.os.Bundle;
import android.view.Window;

import java.util.Calendar;

import ru.alleno.FileSystem.DictHelper;

public class CustomDateSlider extends DateSlider {

    public CustomDateSlider(Context context, OnDateSetListener callBack, Calendar calendar) {
        super(context, R.layout.customdateslider, callBack, calendar);
    }

    @Override
    protected void setTitle()
    {
        // The title is written only when the title view exists.
        if (mTitleText != null)
        {
            Calendar c = getTime();
            // %tA is the full weekday, %te the day without a leading zero, %tm the two-digit month
            // and %ty the two-digit year, so the text reads caption, colon, weekday, then
            // day/month/year.
            mTitleText.setText(DictHelper.GetStringByResId(context, R.string.dateSliderTitle)+String.format(": %tA, %te/%tm/%ty", c, c, c, c));
        }
    }

    @Override
    public void onCreate(Bundle state)
    {
        super.onCreate(state);

        // Requested before setContentView, as Android requires.
        requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
        setContentView(mLayoutID);

        ScrollLayout sl = (ScrollLayout) findViewById(R.id.customdatesliderYear);
        sl.setParams("com.googlecode.melvono.widgets.DateSlider.labeler.YearLabeler", "%tY", convertDP(200), convertDP(55));

        sl = (ScrollLayout) findViewById(R.id.customdatesliderWeek);
        // This row's format uses %d, not a %t date conversion.
        sl.setParams("com.googlecode.melvono.widgets.DateSlider.labeler.WeekLabeler", "week %d", convertDP(100), convertDP(55));

        sl = (ScrollLayout) findViewById(R.id.customdatesliderDay);
        sl.setParams("com.googlecode.melvono.widgets.DateSlider.labeler.DayLabeler", "%tA", convertDP(200), convertDP(56));

        Init();
    }
}
