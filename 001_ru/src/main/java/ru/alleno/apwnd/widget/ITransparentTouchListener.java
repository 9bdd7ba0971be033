/*
 * Forwards a host view's touch stream to nested children that implement onTransparentTouchEvent,
 * outside normal Android dispatch. On ACTION_DOWN the dispatcher searches the host's children for
 * one that accepts the event and remembers it. Later events are translated into that child's
 * coordinates until ACTION_UP or ACTION_CANCEL clears it. When no child accepted, events go to the
 * host itself if it implements the interface.
 */
package ru.alleno.apwnd.widget;

import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

public interface ITransparentTouchListener 
{
	boolean onTransparentTouchEvent(MotionEvent ev);
	
	public class TransparentTouchDispatcher
    { 
        private ITransparentTouchListener _target = null;
        private View _view; 
        
        /**
         * A null host throws NullPointerException at once.
         */
        public TransparentTouchDispatcher(View view)
        {
            if (view == null)
            	throw new NullPointerException();
            
            _view = view;
        }
        
	    public boolean onTouchEvent(MotionEvent event)
	    {
	    	int action = event.getAction();
	    	
	    	float curX = event.getX();
	    	float curY =  event.getY();
	    	
	    	// findTarget rewrites the event location into child coordinates as it descends, so the
	    	// location is restored afterwards. A found target has already received this down event
	    	// inside findTarget.
	    	if (action == MotionEvent.ACTION_DOWN && _view instanceof ViewGroup)
	    	{
	    		_target = findTarget(event, (ViewGroup)_view);
	    		event.setLocation(curX, curY);
	    		
	    		if (_target != null)
	    			return true;    		
	    	}
	        
	    	boolean isUpOrCancel = action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL;
	    	
	    	// Saved before clearing so the closing UP or CANCEL still reaches the old target. With
	    	// no target and a host that is not a listener, callTransparentTouchEvent receives null
	    	// and returns false.
	    	ITransparentTouchListener targetCurr = _target;
	    	
	    	boolean handled;
	    	
	    	if (_target == null && _view instanceof ITransparentTouchListener){
	    		 handled = ((ITransparentTouchListener)_view).onTransparentTouchEvent(event);
	    	}
	    	else{
	    		
	    		if (isUpOrCancel)
	    			_target = null;	    	
	    		
	    		handled = callTransparentTouchEvent(targetCurr, event);
	    	}
	    	
	    	return handled;
	    }
    
        private boolean callTransparentTouchEvent(ITransparentTouchListener target, MotionEvent event)
	    {
	    	boolean handled = false;
	    	
	    	if (target != null){
	    	
	    		View v = (View)target;    	
	    		
	    	    // The offset from host to target coordinates is the host's scroll minus the
	    	    // target's left, plus each ancestor's scroll minus its left up to the host.
	    	    // Example: host scrollX 50 and target left 200 inside a container at left 30 give
	    	    // dX = -180, so x=260 becomes 80. Reaching null before the host means the target
	    	    // is not inside it, and the method throws.
	    	    float dX = _view.getScrollX() - ((View)target).getLeft();   
		    	float dY = _view.getScrollY() - ((View)target).getTop();
		    	
		    	View top = (View)v.getParent();
		    	
		    	while (top != null && top != _view)
		    	{
		    		dX += top.getScrollX() - top.getLeft();
		    	    dY +=  top.getScrollY() - top.getTop();
		    	    
		    	    top = (View)top.getParent();
		    	}
		    	
		    	if (top == null)
        			throw new NullPointerException();	    	
		    	
		    	float currentX = event.getX();
		    	float currentY =  event.getY();
		    	
		    	event.setLocation(currentX + dX, currentY + dY);
		    	
		    	handled = target.onTransparentTouchEvent(event);
		    	
		    	event.setLocation(currentX, currentY);	
	    	}
	    	
	        return handled;
	    }
	    
	    private ITransparentTouchListener findTarget(MotionEvent event, ViewGroup group)
	    {
	    	float localX = event.getX();
	    	float localY =  event.getY();
	    	
	    	float scrolledLocalX = localX + group.getScrollX();
	    	float scrolledLocalY = localY + group.getScrollY();
	    	
	    	int sx = (int) scrolledLocalX;
	    	int sy = (int) scrolledLocalY;
	    	
	    	Rect r = new Rect();
	    	
	    	int childCount = group.getChildCount();
	    	
	    	// Children are tried from the last index down, so later-drawn children come first, and
	    	// invisible ones are skipped unless animating. The hit test uses scrolled coordinates:
	    	// x=40 with scrollX 100 hits a child spanning 120 to 220 at local x=20. A hit
	    	// ViewGroup that does not accept the event is searched recursively and that result is
	    	// returned, so the siblings below it are not tried.
	    	for (int i = childCount - 1; i >= 0; i--)
	    	{
	    		View child = group.getChildAt(i);    		
	    		
	    		if (child.getVisibility() != View.VISIBLE && child.getAnimation() == null)
	    			continue;
        		        		
        		child.getHitRect(r);
        		
        		if (r.contains(sx, sy))
        		{
	        		float cX = scrolledLocalX - child.getLeft();
	            	float cY = scrolledLocalY - child.getTop();
	            	
        			event.setLocation(cX, cY);
        			
        			if (child instanceof ITransparentTouchListener && ((ITransparentTouchListener) child).onTransparentTouchEvent(event) == true)
	        		{	   
        				return (ITransparentTouchListener) child;
	        		}
        			else if (child instanceof ViewGroup)
        				return findTarget(event, (ViewGroup)child);
        		}  
	    	}
	    	    	
	        return null;
	    }
     }
	
}
