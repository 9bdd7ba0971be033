/*
 * Callback carrying a view's new and old size, plus an interface for views that accept that
 * callback.
 */
package ru.alleno.apwnd.widget;

import android.view.View;

public interface IOnViewSizeChangedListener 
{
	void onViewSizeChanged(View view, int w, int h, int oldw, int oldh);
	
	public interface IViewNotifyingSizeChanged
	{
		void setOnViewSizeChangedListener(IOnViewSizeChangedListener listener);
	}
}
