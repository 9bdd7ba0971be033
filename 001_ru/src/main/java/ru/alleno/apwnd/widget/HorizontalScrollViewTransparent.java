/*
 * Horizontal scroll view that never intercepts its children's touches and relays its own touch
 * stream to a TransparentTouchDispatcher built on itself. Once the finger moves horizontally past
 * the system touch slop, the dispatcher receives one ACTION_CANCEL and then nothing more until the
 * next ACTION_DOWN.
 */
package ru.alleno.apwnd.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

public class HorizontalScrollViewTransparent extends HorizontalScrollViewFixed implements ITransparentTouchListener
{
	
	private ITransparentTouchListener.TransparentTouchDispatcher _transparentTouchDispatcher = new ITransparentTouchListener.TransparentTouchDispatcher(this);

	
	public HorizontalScrollViewTransparent(Context context) 
	{
		super(context);
		initialize();
	}
	
	public HorizontalScrollViewTransparent(Context context, AttributeSet attrs) 
	{
		super(context, attrs);
		initialize();
	}
	
	public HorizontalScrollViewTransparent(Context context, AttributeSet attrs, int defStyle) 
	{
		super(context, attrs, defStyle);
		initialize();
	}
	
	private void initialize()
	{
		ViewConfiguration vc = ViewConfiguration.get(getContext());
		TRANSPARENT_TOUCH_SLOP = vc.getScaledTouchSlop();
	}
	
	@Override
    public boolean onInterceptTouchEvent(MotionEvent event)
    {
        // Super still sees the event so its scrolling state stays current, but returning false
        // lets each event continue to the children.
        super.onInterceptTouchEvent(event);
        return false;
    }
    
    private float TRANSPARENT_TOUCH_SLOP;
    private boolean _isCanceled = false;
    private float _downX = -1;
    @Override
    public boolean onTouchEvent(MotionEvent event)
    {
    	int action = event.getAction();
    	
        // The action is saved and set back after super, so the checks below compare against the
        // action the event arrived with.
        boolean handled = super.onTouchEvent(event);
        
        event.setAction(action);
        
        if (action == MotionEvent.ACTION_DOWN)
        {
        	_downX = event.getX();
        	_isCanceled = false; 
        }
        
        // Example: with a 16 px slop and a down at x=100, a move to x=117 cancels the forwarded
        // stream.
        if (!_isCanceled && Math.abs(event.getX() - _downX) > TRANSPARENT_TOUCH_SLOP)
        {
        	event.setAction(MotionEvent.ACTION_CANCEL);
            _transparentTouchDispatcher.onTouchEvent(event);
            event.setAction(action);
            
            _isCanceled = true;
        }
        
        if (!_isCanceled && handled)
    		_transparentTouchDispatcher.onTouchEvent(event);

        return handled;
    }
    
    /**
     * Always claims the event, so the dispatcher can hand events to this view when no child target
     * was found.
     */
    @Override
    public boolean onTransparentTouchEvent(MotionEvent event)
    {
		return true;
    }
    
    
}
