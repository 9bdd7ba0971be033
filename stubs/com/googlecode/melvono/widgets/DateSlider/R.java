// Stand-in for the DateSlider library's resource class (the library is not served): its names,
// bound to the ids the app's resource table gives them (ru.alleno.apwnd.R).
package com.googlecode.melvono.widgets.DateSlider;

public final class R {
	public static final class layout {
		public static final int altdateslider = ru.alleno.apwnd.R.layout.altdateslider;
		public static final int customdateslider = ru.alleno.apwnd.R.layout.customdateslider;
		public static final int datetimeslider = ru.alleno.apwnd.R.layout.datetimeslider;
		public static final int defaultdateslider = ru.alleno.apwnd.R.layout.defaultdateslider;
		public static final int timeslider = ru.alleno.apwnd.R.layout.timeslider;
		public static final int dialogtitle = ru.alleno.apwnd.R.layout.dialogtitle;
	}

	public static final class id {
		public static final int altdatesliderYear = ru.alleno.apwnd.R.id.altdatesliderYear;
		public static final int altdatesliderMonth = ru.alleno.apwnd.R.id.altdatesliderMonth;
		public static final int altdatesliderDay = ru.alleno.apwnd.R.id.altdatesliderDay;
		public static final int customdatesliderYear = ru.alleno.apwnd.R.id.customdatesliderYear;
		public static final int customdatesliderWeek = ru.alleno.apwnd.R.id.customdatesliderWeek;
		public static final int customdatesliderDay = ru.alleno.apwnd.R.id.customdatesliderDay;
		public static final int defdatesliderMonthYear = ru.alleno.apwnd.R.id.defdatesliderMonthYear;
		public static final int defdatesliderDay = ru.alleno.apwnd.R.id.defdatesliderDay;
		public static final int dtsliderMonthYear = ru.alleno.apwnd.R.id.dtsliderMonthYear;
		public static final int dtsliderDay = ru.alleno.apwnd.R.id.dtsliderDay;
		public static final int dtsliderTime = ru.alleno.apwnd.R.id.dtsliderTime;
		public static final int timeSliderHour = ru.alleno.apwnd.R.id.timeSliderHour;
		public static final int timeSliderMinute = ru.alleno.apwnd.R.id.timeSliderMinute;
		public static final int dateSliderContainer = ru.alleno.apwnd.R.id.dateSliderContainer;
		public static final int dateSliderOkButton = ru.alleno.apwnd.R.id.dateSliderOkButton;
		public static final int dateSliderCancelButton = ru.alleno.apwnd.R.id.dateSliderCancelButton;
		public static final int dateSliderTitleText = ru.alleno.apwnd.R.id.dateSliderTitleText;
	}

	public static final class string {
		public static final int dateSliderTitle = ru.alleno.apwnd.R.string.dateSliderTitle;
	}
}
