// Stand-in for the DateSlider library's ScrollLayout (not served): one time unit shown as the
// previous, current and next label; a tap on a neighbour moves the time one unit that way.
package com.googlecode.melvono.widgets.DateSlider;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.Calendar;

import com.googlecode.melvono.widgets.DateSlider.labeler.Labeler;

public class ScrollLayout extends LinearLayout {

	public interface OnScrollListener {
		void onScroll(Calendar time);
	}

	private Labeler labeler;
	private OnScrollListener listener;
	private Calendar time = Calendar.getInstance();
	private final TextView[] labels = new TextView[3];

	public ScrollLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(HORIZONTAL);
		setGravity(Gravity.CENTER);
	}

	/**
	 * @param labelerClass full name of the Labeler class of the unit
	 * @param format the labeler's format of a label
	 */
	public void setParams(String labelerClass, String format, int objWidth, int objHeight) {
		try {
			labeler = (Labeler) Class.forName(labelerClass).getConstructor(String.class).newInstance(format);
		} catch (ReflectiveOperationException e) {
			throw new IllegalArgumentException("no labeler " + labelerClass, e);
		}
		removeAllViews();
		for (int i = 0; i < labels.length; i++) {
			final int step = i - 1;
			TextView label = new TextView(getContext());
			label.setGravity(Gravity.CENTER);
			label.setAlpha(step == 0 ? 1f : 0.5f);
			label.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					if (step != 0 && listener != null)
						listener.onScroll(labeler.add(time, step));
				}
			});
			labels[i] = label;
			addView(label, new LayoutParams(objWidth, objHeight));
		}
		setTime(time);
	}

	public void setOnScrollListener(OnScrollListener l) {
		listener = l;
	}

	public void setTime(Calendar time) {
		this.time = (Calendar) time.clone();
		if (labeler == null)
			return;
		for (int i = 0; i < labels.length; i++)
			labels[i].setText(labeler.getText(labeler.add(this.time, i - 1)));
	}
}
