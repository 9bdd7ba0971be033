/*
 * Lets the user draw freehand lines with a finger onto a bitmap supplied through setBitmap(),
 * which also wraps it in the Canvas that touch handling draws on. Touch points are shifted by the
 * padding to match onDraw, which clips to the padded area, draws the bitmap at the padding offset
 * and tints it while the view is disabled. Colour and stroke width apply only to strokes drawn
 * afterwards.
 */
package ru.alleno.apwnd.controls;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.MotionEvent;
import android.view.View;

import ru.alleno.apwnd.R;

public class DrawingBox extends View
{
	private static final int[] SELECTED_STATE_SET = { android.R.attr.state_selected };

	/**
	 * Strokes are painted straight into this bitmap, so they last across redraws and also appear
	 * in the caller's reference to it.
	 */
	private Bitmap _bitmap = null;
	private Canvas _canvas = null;
	
    private Paint _paint = new Paint();

	private boolean _isSelected = false;
	private ViewMeasures _measures = new ViewMeasures(this);
	
	/**
	 * Previous touch point in bitmap coordinates, where the next segment starts.
	 */
	private float _lastX = 0.f;
	private float _lastY = 0.f;
	
	public DrawingBox(Context context)
	{
		super(context);

		setFocusable(true);
		
        _paint.setAntiAlias(true);
        _paint.setDither(true);
        _paint.setStyle(Paint.Style.STROKE);
        _paint.setColor(Color.WHITE);
        _paint.setStrokeWidth(2.3f);
        _paint.setStrokeJoin(Paint.Join.ROUND);
      }
    
    public DrawingBox(Context context, int left, int top, int width, int height)
    {
    	this(context);
    	_measures.setMeasures(left, top, width, height);
    }

	public ViewMeasures getMeasures()
	{
		return _measures;
	}

	/**
	 * Only strokes drawn afterwards use the new colour; strokes already in the bitmap keep theirs.
	 */
	public void setColor(int color)
	{
		_paint.setColor(color);
		invalidate();
	}
	
	public int getColor()
	{
		return _paint.getColor();
	}
	
	public boolean getSelected()
	{
		return _isSelected;
	}
	
	@Override
	public void setSelected(boolean isSelected)
	{
		_isSelected = isSelected;
		super.setSelected(_isSelected);
	}

	@Override
    protected int[] onCreateDrawableState(int extraSpace)
	{
		int[] states = super.onCreateDrawableState(SELECTED_STATE_SET.length + extraSpace);
		if(_isSelected)
		{
			mergeDrawableStates(states, SELECTED_STATE_SET);
		}
		return states;
	}

	public void setStrokeWidth(float strokeWidth)
	{
		_paint.setStrokeWidth(strokeWidth);
		invalidate();
	}
	
	public float getStrokeWidth()
	{
		return _paint.getStrokeWidth();
	}
	
	public void setBitmap(Bitmap bitmap)
	{
		_bitmap = bitmap;
		if(_bitmap != null)
			_canvas = new Canvas(_bitmap);
		else
			_canvas = null;
		invalidate();
	}

    @Override
    protected void onDraw(Canvas canvas)
    {
        super.onDraw(canvas);

        if(_bitmap != null)
        {
        	canvas.save();
        	
        	// kind of view clipping by padding
        	canvas.clipRect(getPaddingLeft(),
        					getPaddingTop(),
        					getMeasuredWidth() - getPaddingRight(),
        					getMeasuredHeight() - getPaddingBottom());
        	canvas.translate(getPaddingLeft(), getPaddingTop());

        	canvas.drawBitmap(_bitmap, 0, 0, null);
            
            if(!isEnabled())
            {
                canvas.drawColor(getContext().getResources().getColor(R.color.control_disabled));
            }

        	canvas.restore();
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event)
    {
    	// Without a bitmap, or while the view is disabled, events go only to the superclass.
    	if(_canvas != null && isEnabled())
    	{
	    	switch(event.getAction())
	    	{
	    	case MotionEvent.ACTION_DOWN:
	    	case MotionEvent.ACTION_MOVE:

	    		// Padding is subtracted so the point matches the bitmap drawn at the padding
	    		// offset; a touch at (30, 40) with padding 10 lands on (20, 30).
	    		float x = event.getX() - getPaddingLeft();
	    		float y = event.getY() - getPaddingTop();

	    		// DOWN only records the start point, and each MOVE draws a segment from the
	    		// previous point to the current one.
	    		if (event.getAction() == MotionEvent.ACTION_MOVE)
	    			_canvas.drawLine(_lastX, _lastY, x, y, _paint);
	    		
				_lastX = x;
				_lastY = y;

	            invalidate();

	    		break;
	    	default:
				// Any other action, such as up or cancel, resets the last point; the next gesture
				// begins with DOWN, which overwrites it before use.
				_lastX = 0.f;
				_lastY = 0.f;
	    		break;
	    	}
    	}
    	
        super.onTouchEvent(event);
        // Returning true keeps the rest of the gesture's events coming to this view.
        return true;
    }
}
