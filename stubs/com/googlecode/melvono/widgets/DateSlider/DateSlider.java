// Stand-in for the DateSlider library's base dialog (com.googlecode.melvono, not served): a dialog
// of ScrollLayouts, one per time unit, that edit one time together; OK hands the time to the
// listener, Cancel cancels.
package com.googlecode.melvono.widgets.DateSlider;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class DateSlider extends Dialog {

	public interface OnDateSetListener {
		void onDateSet(DateSlider view, Calendar selectedDate);
	}

	protected final Context context;
	protected final int mLayoutID;
	protected TextView mTitleText;
	protected Calendar mTime;
	protected final Calendar minTime;
	protected final Calendar maxTime;
	private final OnDateSetListener onDateSetListener;
	private final List<ScrollLayout> mScrollerList = new ArrayList<ScrollLayout>();

	public DateSlider(Context context, int layoutID, OnDateSetListener l, Calendar initialTime) {
		this(context, layoutID, l, initialTime, null, null);
	}

	public DateSlider(Context context, int layoutID, OnDateSetListener l, Calendar initialTime,
			Calendar minTime, Calendar maxTime) {
		super(context);
		this.context = context;
		this.mLayoutID = layoutID;
		this.onDateSetListener = l;
		this.mTime = (Calendar) (initialTime != null ? initialTime : Calendar.getInstance()).clone();
		this.minTime = minTime;
		this.maxTime = maxTime;
	}

	/** Joins the content set by the subclass: title, the ScrollLayouts and the OK / Cancel buttons. */
	protected void Init() {
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.dialogtitle);
		mTitleText = (TextView) findViewById(R.id.dateSliderTitleText);

		mScrollerList.clear();
		collectScrollers((ViewGroup) findViewById(R.id.dateSliderContainer));
		for (ScrollLayout sl : mScrollerList) {
			sl.setOnScrollListener(new ScrollLayout.OnScrollListener() {
				@Override
				public void onScroll(Calendar time) {
					setTime(time);
				}
			});
		}

		findViewById(R.id.dateSliderOkButton).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (onDateSetListener != null)
					onDateSetListener.onDateSet(DateSlider.this, getTime());
				dismiss();
			}
		});
		findViewById(R.id.dateSliderCancelButton).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				cancel();
			}
		});
		setTime(mTime);
	}

	private void collectScrollers(ViewGroup group) {
		if (group == null)
			return;
		for (int i = 0; i < group.getChildCount(); i++) {
			View child = group.getChildAt(i);
			if (child instanceof ScrollLayout)
				mScrollerList.add((ScrollLayout) child);
			else if (child instanceof ViewGroup)
				collectScrollers((ViewGroup) child);
		}
	}

	/** Sets the edited time, kept within the minimum and maximum, and shows it everywhere. */
	public void setTime(Calendar time) {
		mTime = (Calendar) time.clone();
		if (minTime != null && mTime.before(minTime))
			mTime = (Calendar) minTime.clone();
		if (maxTime != null && mTime.after(maxTime))
			mTime = (Calendar) maxTime.clone();
		for (ScrollLayout sl : mScrollerList)
			sl.setTime(mTime);
		setTitle();
	}

	public Calendar getTime() {
		return (Calendar) mTime.clone();
	}

	/** Shows the edited time in the title. */
	protected void setTitle() {
		if (mTitleText != null)
			mTitleText.setText(String.format("%te %tB %tY %tR", mTime, mTime, mTime, mTime));
	}

	protected int convertDP(int value) {
		return (int) (value * context.getResources().getDisplayMetrics().density + 0.5f);
	}
}
