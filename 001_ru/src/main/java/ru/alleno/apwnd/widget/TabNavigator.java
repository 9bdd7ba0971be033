/*
 * Draws a row of equal-sized markers, one per tab, starting at the left edge. The marker at the
 * selected index is drawn with the selected state. Its measured size is the marker size times the
 * tab count, plus padding.
 */
package ru.alleno.apwnd.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;
import android.view.View;

import ru.alleno.apwnd.R;
import ru.alleno.apwnd.system.SystemInfo;

public class TabNavigator extends View {
	private int _tabsCount = 0;

	private int _selectedTab = 0;

	private Drawable _markerDrawable = null;

	/**
	 * Default of 12dp converted to pixels with the display metrics; the height starts equal to the
	 * width.
	 */
	private float _markerWidth = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 12, SystemInfo
			.getDisplayMetrics(getContext()));

	private float _markerHeight = _markerWidth;

	public TabNavigator(Context context) {
		super(context);
		setMarkerResourceId(R.drawable.tab_navigation_marker);
	}

	public void setTabsCount(int tabsCount) {
		_tabsCount = tabsCount;
		requestLayout();
		invalidate();
	}

	public void setSelectedTab(int selectedTab) {
		_selectedTab = selectedTab;
		requestLayout();
		invalidate();
	}

	public void setMarkerDrawable(Drawable markerDrawable) {
		_markerDrawable = markerDrawable;
		requestLayout();
		invalidate();
	}

	public void setMarkerResourceId(int resId) {
		setMarkerDrawable(getContext().getResources().getDrawable(resId));
	}

	public void setMarkerSize(float markerWidth, int markerHeight) {
		_markerWidth = markerWidth;
		_markerHeight = markerHeight;
		requestLayout();
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (_markerDrawable != null) {
			_markerDrawable.setBounds(0, 0, (int) _markerWidth, (int) _markerHeight);
			// A stateful drawable, such as a state list, switches to its selected look for the
			// current tab only.
			int[] state_empty = new int[] {}, state_selected = new int[] { android.R.attr.state_selected };
			for (int i = 0; i < _tabsCount; i++) {
				if (_markerDrawable.isStateful()) _markerDrawable.setState((i == _selectedTab) ? state_selected
						: state_empty);
				canvas.save();
				{
					// Each marker is shifted right by i marker widths. save and restore stop the
					// translations from adding up across markers.
					canvas.translate(i * _markerWidth, 0);
					_markerDrawable.draw(canvas);
				}
				canvas.restore();
			}
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// For example, 5 tabs with 24px markers give 120px plus padding; the measure specs from
		// the parent are not consulted.
		int w = (int) (_markerWidth * _tabsCount), h = (int) _markerHeight;
		w += getPaddingLeft() + getPaddingRight();
		h += getPaddingTop() + getPaddingBottom();
		w = Math.max(w, getSuggestedMinimumWidth());
		h = Math.max(h, getSuggestedMinimumHeight());
		setMeasuredDimension(w, h);
	}
}
