/*
 * Wraps a ScrollView whose one scrolling child is an ExactLayout; views added with addView(View)
 * go into that layout, and position and size are kept in a ViewMeasures object.
 */
package ru.alleno.apwnd.controls.proxy;

import android.content.Context;
import android.view.View;
import android.widget.ScrollView;

import ru.alleno.apwnd.controls.IWrapped;
import ru.alleno.apwnd.controls.ViewMeasures;
import ru.alleno.apwnd.widget.ExactLayout;

public class ScrollBox extends ScrollView implements IWrapped {
	private long _wrapperPtr = 0;
	private ViewMeasures _measures = new ViewMeasures(this);
	/**
	 * Field initializers run right after super(context), so getContext() already returns the given
	 * context here.
	 */
	private ExactLayout _layout = new ExactLayout(this.getContext());

	public ScrollBox(Context context, int x, int y, int width, int height) {
		super(context);
		// super.addView is needed here, because the overridden addView would put the layout inside
		// itself.
		super.addView(_layout);
		_measures.setMeasures(x, y, width, height);
	}

	public ScrollBox(Context context) {
		this(context, 0, 0, 0, 0);
	}
	
	public ViewMeasures getMeasures() {
		return _measures;
	}
	
	public void XmlInitializeSize(int x, int y, int width, int height) {
		this.getMeasures().setMeasures(x, y, width, height);
	}
	
	/**
	 * Only this one-argument overload forwards to the layout; other addView overloads still reach
	 * the ScrollView itself.
	 */
	@Override
	public void addView(View child) {
		_layout.addView(child);
	}
	
	@Override
	public long getWrapperPtr(){
		return this._wrapperPtr;
	}
	public void show(boolean show){		
		setVisibility(show ? View.VISIBLE : View.GONE);
	}
	public boolean isVisible(){
        return getVisibility() == View.VISIBLE;
	}
	public boolean getDisabled(){
		return !isEnabled();
	}
	public void setDisabled(boolean disabled) {
		setEnabled(!disabled);
	}
}
