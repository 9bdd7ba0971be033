/*
 * Horizontal scroll view that, when it holds exactly one child, corrects its own measured height
 * after the standard measure so the height fits that child.
 */
package ru.alleno.apwnd.widget;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.HorizontalScrollView;

public class HorizontalScrollViewFixed extends HorizontalScrollView 
{
	
	public HorizontalScrollViewFixed(Context context) 
	{
		super(context);	
	}
	
	public HorizontalScrollViewFixed(Context context, AttributeSet attrs) 
	{
		super(context, attrs);	
	}
	
	public HorizontalScrollViewFixed(Context context, AttributeSet attrs, int defStyle) 
	{
		super(context, attrs, defStyle);	
	}
	
	@Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) 
	{
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		
		if (getChildCount() == 1)
		{
			View v = getChildAt(0);			
			int h = v.getMeasuredHeight();
			int hMin = getSuggestedMinimumHeight();			
			Drawable dForeground = getForeground();
			
			Rect padding = new Rect(0, 0, 0, 0);
			
			if (dForeground != null)
			{						
				dForeground.getPadding(padding);					
			}
				
			// Height is the child's height plus this view's vertical padding and the foreground
			// drawable's padding, then raised to the suggested minimum and the foreground's
			// minimum height. For example, a 100 px child with 8 px padding top and bottom gives
			// 116. The new height is resolved against the spec only when it differs from the
			// current measured height.
			h += getPaddingTop() + getPaddingBottom() + padding.top + padding.bottom;
			h = Math.max(h, hMin);
			
			if (dForeground != null)
			{
				h = Math.max(h, dForeground.getMinimumHeight());
			}	
			
			if (getMeasuredHeight() != h)
				this.setMeasuredDimension(resolveSize(getMeasuredWidth(), widthMeasureSpec), resolveSize(h, heightMeasureSpec));
		}
	}

}
